/*
 * Builds and posts one note's sync upload: under TemplateManager.LOCK it confirms the note header
 * still matches the SyncItemInfo and, if dirty, reads and parses the note file. It then hashes
 * attachments, serializes header, optional body and attachment list into a positional binary
 * request, and posts it with a CancelChecker so a later edit aborts the transfer. parseResponse
 * yields either final server state or an upload token with skipped attachment names; a token with
 * attachments leads to a multipart upload. SyncState is touched only under its lock, and its
 * folderEntries entry is written before the post and replaced after success.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.storage.IdList;
import com.selrara.fiinote.storage.SyncItemInfo;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.transfer.CancelCheck;
import com.selrara.fiinote.transfer.HttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Holds one parsed reply: resultCode plus either the server state fields or an upload token and
 * skipped attachment names.
 */
public final class SyncResponse2 extends SyncBase{

	public int syncMode;
	public int serverTime;
	public int serverRevision;
	public String[] skippedAttachments;
	/**
	 * Non-null only when the server asks for attachments in a second, multipart step.
	 */
	private String uploadToken;
	
	private SyncResponse2(int status){
		this.resultCode = status;
	}
	
	/**
	 * Returns 0 on success; 4 when state is missing, the note vanished or changed, or the sync key
	 * is absent or stale; 998 when needsSync refuses; otherwise the server or multipart code.
	 * emptyBuffer is passed to every AppUtils number writer.
	 */
	public static int upload(SyncItemInfo n,SyncItemInfo prevState,byte[] emptyBuffer,CancelCheck cancelCheck){
		SyncState syncState=SyncState.getInstance();
		if(syncState == null)
			return 4;
		
		TemplateManager tm=TemplateManager.getInstance();
		
		if(tm == null)
			return 4;
		
		String noteId=n.dirName;
		File dir=null;
		String newNoteId=null;
		NoteFile newNoteFile=null;
		
		synchronized(TemplateManager.LOCK){
			NoteHeader existing=tm.templates.get(noteId);
			if(existing == null || existing.timeStamp != n.timeStamp){
				return 4;
			}
			// dirty is cleared and set again only once the note file was read and parsed, so a set
			// flag later means newNoteFile and newNoteId both exist.
			if(n.dirty){
				n.dirty=false;
				dir=existing.findNoteFile();
				if(dir != null){
					String fileName=dir.getName();
					// Data file name is the directory name minus its last five characters plus
					// .note; read or parse failures leave newNoteFile null and only the header is
					// sent.
					fileName=fileName.substring(0,fileName.length()-5)+".note";
					File data=new File(dir,fileName);
					if(data.exists()){
						InputStream in=null;
						byte[] buf=null;
						try{
							in=new FileInputStream(data);
							buf=AppUtils.readAll(in,null);
						}
						catch(Exception ex){
						}
						finally{
							if(in != null){
								try{
									in.close();
								}
								catch(Exception e){
								}
							}
						}
						if(buf != null){
							try{
								newNoteFile = new NoteFile(null, null, null, null);
								newNoteFile.parseBytes(buf, null, -1, false, false, false);
								newNoteId=NoteEntry.newId();
								n.dirty=true;
							}
							catch(Exception ex){
								newNoteFile=null;
							}
						}
					}
				}
			}
		}
		
		HashMap<String,AttachmentInfo> uploadAttachments = new HashMap<String,AttachmentInfo>();
		{
			HashSet<String> attachmentSet=new HashSet<String>();
			if(newNoteFile != null)
				newNoteFile.collectAttachments(attachmentSet,false,null,true);
			long attachmentSize=0;
			if(attachmentSet.size() != 0){
				for(String fname:attachmentSet){
					// dir is non-null here because attachments come only from newNoteFile, which
					// is set only inside the dir != null branch.
					File sourceFile=new File(dir.getAbsolutePath()+"/attach/"+fname);
					// The running total stays below Integer.MAX_VALUE so the int size written
					// later is exact; with 2,000,000,000 bytes collected, a 200,000,000-byte file
					// is skipped. Files whose hash fails are skipped too.
					if(sourceFile.exists() && sourceFile.length()+attachmentSize<Integer.MAX_VALUE){
						String hash;
						try {
							hash = HttpClient.computeFileId(sourceFile, copyBuffer);
						}
						catch (IOException ex) {
							ex.printStackTrace();
							continue;
						}
						long newSize=attachmentSize+sourceFile.length();
						uploadAttachments.put(fname, new AttachmentInfo(fname, sourceFile, hash, sourceFile.length()));
						attachmentSize=newSize;
					}
				}
			}
			// Size goes to the quota check in KiB by integer division, so 3,000 bytes of
			// attachments count as 2.
			if(!syncState.needsSync(AppSettings.isRegistered(null), (int)(attachmentSize/1024)))
				return 998;
		}
		
		String syncKey;
		String syncIdStr;
		synchronized(syncState.lock){
			syncKey=syncState.syncKey;
			syncIdStr=syncState.getSyncId();
			// 604800000 ms is seven days; an older sync state aborts with 4.
			if(syncKey == null || syncState.isStale(604800000L)){
				return 4;
			}
		}
		ByteArrayOutputStream bo=new ByteArrayOutputStream();
		
		boolean attachmentExists=!uploadAttachments.isEmpty();
		try{
			// Every field below is positional, so the write order is the wire format.
			bo.write(0);
			AppUtils.writeShortString(bo, syncKey);
			AppUtils.writeShortString(bo, syncIdStr);
			AppUtils.writeShortString(bo, n.dirName);
			// -1 says no live previous version exists, either none or a deleted one.
			AppUtils.writeLong(bo, (prevState == null || prevState.deleted ? -1 : prevState.timeStamp), emptyBuffer);
			AppUtils.writeLong(bo, n.timeStamp, emptyBuffer);
			AppUtils.writeLong(bo, n.revision, emptyBuffer);
			byte flags=0;
			if(n.dirty)
				flags |= 1;
			if(n.isItalic)
				flags |= 2;
			if(n.priority == 1) 
				flags |= 4;
			if(n.locked)
				flags |= 8;
			if(n.style == 1) 
				flags |= 16;
			
			// Bits: 1 body included, 2 italic, 4 priority 1, 8 locked, 16 style 1.
			bo.write(flags);

			// the header as dtpl.jsp returns it
			AppUtils.writeString(bo, n.noteName, emptyBuffer);
			AppUtils.writeShort(bo, n.pageWidth, emptyBuffer);
			AppUtils.writeShort(bo, (short) n.scrollX, emptyBuffer);
			// tabIndex goes out plus one, so -1 is sent as 0.
			AppUtils.writeShort(bo, (n.tabIndex+1), emptyBuffer);
			bo.write(n.lineSpacing);
			AppUtils.writeInt(bo, n.cursorPos, emptyBuffer);
			bo.write(n.indent);
			AppUtils.writeInt(bo, n.fileSize, emptyBuffer);
			AppUtils.writeShort(bo, n.position, emptyBuffer);
			AppUtils.writeString(bo, n.subtitle, emptyBuffer);
			bo.write(n.fontSize&0xff);
			bo.write(n.alignment&0xff);
			AppUtils.writeString(bo, n.nameText, emptyBuffer);
			// The body block follows exactly when flag bit 1 was set.
			if(n.dirty){
				AppUtils.writeShortString(bo, newNoteId);
				AppUtils.writeLong(bo, newNoteFile.modifiedTime, emptyBuffer);
				AppUtils.writeString(bo, newNoteFile.title, emptyBuffer);
				AppUtils.writeLong(bo, newNoteFile.createdTime, emptyBuffer);
				AppUtils.writeShort(bo, newNoteFile.zoomPercent, emptyBuffer);
				AppUtils.writeShort(bo, (short) newNoteFile.layoutMode, emptyBuffer);
				AppUtils.writeShort(bo, (newNoteFile.pageWidth+1), emptyBuffer);
				bo.write(newNoteFile.lineStyle);
				bo.write(newNoteFile.darkMode);
				AppUtils.writeInt(bo, newNoteFile.lineColor, emptyBuffer);
				bo.write(newNoteFile.fontSize);
				AppUtils.writeInt(bo, newNoteFile.textColor, emptyBuffer);
				AppUtils.writeShort(bo, newNoteFile.fontStyle, emptyBuffer);
				AppUtils.writeString(bo, newNoteFile.fontName, emptyBuffer);
				bo.write(newNoteFile.backgroundIndex&0xff);
				bo.write(newNoteFile.lineSpacingIndex&0xff);
				bo.write(newNoteFile.alignMode);
				AppUtils.writeString(bo, newNoteFile.themeId, emptyBuffer);
				byte b=0;
				// Bit 1 in this byte marks a body with no attachments.
				if(uploadAttachments.isEmpty())
					b|=1;
				if(newNoteFile.rtl)
					b|=2;
				if(newNoteFile.isBold)
					b|=4;
				bo.write(b);
				AppUtils.writeLongString(bo, newNoteFile.getTextSource(), emptyBuffer);
				AppUtils.writeLongString(bo, newNoteFile.getDraftSource(), emptyBuffer);
				AppUtils.writeShort(bo, (short) uploadAttachments.size(), emptyBuffer);
				for(AttachmentInfo fi:uploadAttachments.values()){
					AppUtils.writeShortString(bo, fi.fileName);
					AppUtils.writeShortString(bo, fi.hash);
					// The int cast is exact because of the running-total bound above.
					AppUtils.writeInt(bo, (int)fi.size, emptyBuffer);
				}
			}

			// give up if the note changed while the request was built
			synchronized(TemplateManager.LOCK){
				NoteHeader existing=tm.templates.get(noteId);
				if(existing == null || existing.timeStamp != n.timeStamp){
					return 4;
				}
			}
		}
		catch (IOException eu) {}
		
		SyncResponse2 response;
		byte[] data=bo.toByteArray();
		CancelCheck cancel=new CancelChecker(cancelCheck, tm, n);
		// The timestamp is added to this note's IdList and saved before the post; on success the
		// list is later replaced by one holding only this timestamp, while early returns keep the
		// added entry.
		synchronized(syncState.lock){
			IdList il=syncState.folderEntries.get(n.dirName);
			if(il==null) {
				il=new IdList(0);
				syncState.folderEntries.put(noteId,il);
			}
			il.add(n.timeStamp);
			syncState.save(true);
		}

		response = parseResponse(HttpClient.post("http://"+AppSettings.serverHost+"/sync/utpl.jsp", data, cancel,copyBuffer));

		if(response.resultCode != 0)
			return response.resultCode;

		// No token: store the server state. Token with attachments: send them by multipart, then
		// store its state. Token without attachments: no state update, only the bookkeeping below.
		if(attachmentExists || response.uploadToken == null){
			if(response.uploadToken == null){
				synchronized(syncState.lock){
					syncState.syncMode=response.syncMode;
					syncState.serverTime=response.serverTime;
					syncState.serverRevision=response.serverRevision;
					syncState.synced=true;
				}
			}
			else{
				if(response.skippedAttachments != null){
					for(String att:response.skippedAttachments){
						uploadAttachments.remove(att);
					}
				}
				// Skipped names are dropped first so only attachments the server lacks are sent.
				UploadResult uploadResult = UploadResult.sendMultipart(response.uploadToken, n.dirName, newNoteId, uploadAttachments.values().toArray(new AttachmentInfo[0]), cancel);
				if(uploadResult.resultCode != 0)
					return uploadResult.resultCode;
				synchronized(syncState.lock){
					syncState.syncMode=uploadResult.flags;
					syncState.serverTime=uploadResult.serverTime;
					syncState.serverRevision=uploadResult.serverRevision;
					syncState.synced=true;
				}
			}
		}
		
		{
			// The instance is fetched again after the network calls and may be gone by then, which
			// yields 4.
			syncState=SyncState.getInstance();
			if(syncState==null)
				return 4;
			synchronized(syncState.lock){
				syncState.folderEntries.put(n.dirName,new IdList(n.timeStamp));
				// maxRevision only grows toward the previous version's revision.
				if(prevState != null && syncState.maxRevision<prevState.revision)
					syncState.maxRevision = prevState.revision;
				syncState.save(true);
			}
		}
		
		// Always 0 here, since nonzero codes returned earlier.
		return response.resultCode;
	}
	
	/**
	 * A nonzero status yields a response holding only that code; otherwise the reply is read after
	 * its three leading bytes.
	 */
	private static SyncResponse2 parseResponse(byte[] reply){
		int status = parseStatus(reply);
		if(status != 0){
			return new SyncResponse2(status);
		}
		byte[] emptyBuffer= new byte[8];
		SyncResponse2 response=new SyncResponse2(status);
		InputStream in=null;
		try{
			in=new ByteArrayInputStream(reply);
			// skip the status header
			in.skip(3);
			response.uploadToken = AppUtils.readString(in);
			// A null token means server state follows; otherwise a short count of skipped names
			// follows, and a count of zero or less leaves the array null.
			if(response.uploadToken == null){
				response.syncMode = in.read();
				response.serverTime=AppUtils.readInt(in, emptyBuffer);
				response.serverRevision=AppUtils.readInt(in, emptyBuffer);
			}
			else{
				short cb=AppUtils.readShort(in, emptyBuffer);
				if(cb>0){
					response.skippedAttachments=new String[cb];
					for(int i=0;i<cb;++i){
						response.skippedAttachments[i]=AppUtils.readString(in);
					}
				}
			}
		}
		catch(Exception ey){
			ey.printStackTrace();
		}
		finally{
			if(in != null){
				try{
					in.close();
				}
				catch(Exception e){
					
				}
			}
		}
		return response;
	}

}
