/*
 * Downloads one template from the sync server and installs it in the local template directory.
 * syncTemplate checks the sync key and staleness. When preInfo is given, it also checks that the
 * local template still carries preInfo's timestamp. It then posts the directory name, and
 * parseResponse fills info from the reply; for starred items it also fills the response's note
 * settings and attachment map. Non-local items are staged in the temp directory as a .tpl header
 * file and, if starred, a content folder with the downloaded attachments and a written note file.
 * Holding the SyncState lock and then TemplateManager.LOCK, it rechecks preInfo, renames the
 * staged files into place with the layout watcher paused, records the entry and saves the state.
 */
package com.selrara.fiinote.sync;

import android.content.Context;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.FileWatcher;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.storage.IdList;
import com.selrara.fiinote.storage.SyncItemInfo;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.transfer.CancelCheck;
import com.selrara.fiinote.transfer.HttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class TemplateSyncResponse extends SyncBase {

	public HashMap attachments = new HashMap();
	public int type;
	public int scale;
	public int level;
	public int mode;
	public String signature;
	public String path;
	public int order;
	public int option;
	public String title;
	public String remark;
	public int kind;
	public int status;
	public boolean locked;
	public boolean encrypted;
	public int state;
	public int pageCount;
	public int size;
	String owner;
	public long created;
	public int revision;
	public long modified;
	public long lastSync;
	public long timestamp;

	private TemplateSyncResponse(int code) {
		this.resultCode = code;
	}
	
	/**
	 * Returns 0 after installing, 4 on any local failure, or the server's nonzero code. A local
	 * item returns right after parsing, with info updated and nothing written to disk.
	 */
	public static int syncTemplate(SyncItemInfo info,SyncItemInfo preInfo,CancelCheck cancel) {
		
		SyncState state = SyncState.getInstance();
		if ( state == null )
			return 4;
		
		TemplateManager tm = TemplateManager.getInstance();
		if ( tm == null )
			return 4;
		
		String syncKey;
		String syncId;
		
		synchronized(state.lock) {
			syncKey = state.syncKey;
			syncId = state.getSyncId();
			// 604800000 ms = 7 days
			if ( syncKey == null || state.isStale(604800000L) )
				return 4;
		}
		
		// the local template must still match the one the caller saw
		synchronized(TemplateManager.LOCK) {
			if ( preInfo != null ) {
				NoteHeader ex = (NoteHeader) tm.templates.get(preInfo.dirName);
				if ( ex == null || ex.timeStamp != preInfo.timeStamp )
					return 4;
			}
		}
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(0);
			AppUtils.writeShortString(out, syncKey);
			AppUtils.writeShortString(out, syncId);
			AppUtils.writeShortString(out, info.dirName);
		} catch ( IOException e ) {
			
		}
		byte[] buffer = out.toByteArray();
		
		final byte[] postBuff = buffer;
		final String url = "http://" + AppSettings.serverHost + "/sync/dtpl.jsp";
		byte[] recvBuf = HttpClient.post(url, postBuff, cancel, copyBuffer);
		
		TemplateSyncResponse resp = parseResponse(info, recvBuf);
		if ( resp.resultCode != 0 || info.local )
			return resp.resultCode;
		
		// The temp dir is wiped first, so leftovers from an earlier run cannot be renamed into
		// place.
		File tmpdir = new File(AppSettings.syncTempDir);
		AppUtils.deleteRecursive(tmpdir);
		tmpdir.mkdirs();
		
		NoteHeader header = new NoteHeader(info);
		
		File tplfile = new File(tmpdir,header.dirName + ".tpl");
		byte[] tplBytes = header.toBytes();
		try {
			AppUtils.writeAndSync(new FileOutputStream(tplfile), tplBytes);
		} catch ( Exception e ) {
			return 4;
		}
		
		File tplcontent = null;
		if ( info.isStarred ) {
			
			// One fresh id names both the .notz folder and the .note file inside it, so the
			// content moves as a single folder.
			String tplStamp = NoteEntry.newId();
			tplcontent = new File(tmpdir,header.dirName + "/" + tplStamp + ".notz");
			
			tplcontent.mkdirs();
			
			Iterator it = resp.attachments.entrySet().iterator();
			while ( it.hasNext() ) {
				
				Map.Entry ent = (Map.Entry) it.next();
				
				final String attachName = tplcontent + "/attach/" + (String) ent.getKey();
				final String attachDl = "http://" + AppSettings.serverHost + "/fc/download.jsp?bkp=" + ent.getValue() + "&name=1";
				final File downloadFile = new File(attachName);
				// Attachment names come from the server reply, so each resolved path must stay
				// strictly inside the attach folder. A name such as ../x resolves outside it and
				// aborts with 4.
				if ( !isInside(new File(tplcontent, "attach"), downloadFile) )
					return 4;
				if ( HttpClient.downloadToFile(attachDl, downloadFile, cancel, copyBuffer) != 0 )
					return 4;
			}
			
			// Names differ across the two sides, for example resp.owner becomes f.title and
			// resp.lastSync becomes f.createdTime. Any change here must stay in step with
			// parseResponse.
			NoteFile f = new NoteFile(null,null,null,null);
			f.setTextSource(resp.title);
			f.setDraftSource(resp.remark);
			f.textTime = resp.timestamp;
			f.attachTime = resp.modified;
			f.title = resp.owner;
			f.createdTime = resp.lastSync;
			f.modifiedTime = resp.created;
			f.zoomPercent = resp.revision;
			f.layoutMode = resp.pageCount;
			f.lineSpacingIndex = resp.status;
			f.lineStyle = resp.type;
			f.lineColor = resp.size;
			f.fontName = resp.signature;
			f.textColor = resp.level;
			f.fontSize = resp.state;
			f.fontStyle = resp.mode;
			f.rtl = resp.encrypted;
			f.darkMode = resp.scale;
			f.themeId = resp.path;
			f.backgroundIndex = resp.order;
			f.isBold = resp.locked;
			f.alignMode = resp.option;
			f.pageWidth = resp.kind;
			
			File tmpfile = new File(tplcontent,tplStamp + ".note");
			if ( !f.writeToFile(tmpfile) )
				return 4;
		}
		
		// Both instances are read again after the downloads. A null at this point returns 4 and
		// leaves the staged files in the temp dir.
		state = SyncState.getInstance();
		if ( state == null )
			return 4;
		
		tm = TemplateManager.getInstance();
		if ( tm == null )
			return 4;
		
		synchronized(state.lock) {
			
			synchronized(TemplateManager.LOCK) {
				
				final AppSettings settings = AppSettings.load((Context) null);
				final FileWatcher file = settings.layout;
				
				if ( file == null )
					return 4;
				
				// Watching is paused while files move. The finally restarts it on every exit from
				// the try, including the returns with 4.
				file.observer.stopWatching();
				try {
				
				if ( preInfo != null ) {
					NoteHeader ex = (NoteHeader) tm.templates.get(preInfo.dirName);
					if ( ex == null || ex.timeStamp != preInfo.timeStamp )
						return 4;
				}
				
				// move the downloaded template from the temp dir into place
				File tfile = new File(AppSettings.templateDir + header.dirName);
				AppUtils.deleteRecursive(tfile);
				tfile.mkdirs();
				
				File tfile2 = new File(AppSettings.templateDir + header.dirName + ".tpl");
				tfile2.delete();
				
				// The .notz folder moves first and the .tpl header moves after it, so the header
				// appears only once the content is in place.
				if ( info.isStarred && !tplcontent.renameTo(new File(tfile,tplcontent.getName())) )
					return 4;
				
				if ( !tplfile.renameTo(tfile2) )
					return 4;
				tm.templates.put(header.dirName,header);
				} finally {
					file.observer.startWatching();
				}
			}
			
			// Records the installed timestamp for this directory. maxRevision only ever rises: a
			// stored 12 with an info.revision of 9 stays 12.
			state.folderEntries.put(info.dirName, new IdList(info.timeStamp));
			if ( state.maxRevision < info.revision )
				state.maxRevision = info.revision;
			state.save(true);
			return 0;
		}
	}
	
	/**
	 * Compares canonical paths and requires a separator after base, so neither base itself nor a
	 * sibling such as attach2 counts as inside. An IOException counts as outside.
	 */
	private static boolean isInside(File base, File f) {
		try {
			String b = base.getCanonicalPath();
			String p = f.getCanonicalPath();
			return p.startsWith(b + File.separator);
		} catch ( IOException e ) {
			return false;
		}
	}
	
	/**
	 * Fills the caller's info in place, so it changes even when the later install fails. Any read
	 * error sets code 4.
	 */
	private static TemplateSyncResponse parseResponse(SyncItemInfo info,byte[] recvBuf) {
		
		ByteArrayInputStream bais = null;
		int rc = parseStatus( recvBuf );
		
		TemplateSyncResponse resp = new TemplateSyncResponse(rc);
		if ( rc != 0 )
			return resp;
		
		final byte[] readBuf = new byte[8];
		int v;
		
		try {
			
			bais = new ByteArrayInputStream(recvBuf);
			bais.skip(3);
			
			info.timeStamp = AppUtils.readLong(bais,readBuf);
			info.noteName = AppUtils.readShortString(bais,readBuf);
			
			// flag byte
			v = bais.read();
			// Each bit is tested on its own: 1 is starred, 2 italic and 8 locked, while 4 and 16
			// choose 1 or 2 for priority and style. For example, v=5 gives starred, priority 1 and
			// style 2.
			info.isStarred = (v & 1) == 1;
			info.isItalic = (v & 2) == 2;
			info.priority = (v & 4) == 4 ? 1 : 2;
			info.locked = (v & 8) == 8;
			info.style = (v & 16) == 16 ? 1 : 2;
			info.pageWidth = AppUtils.readUnsignedShort(bais, readBuf);
			info.scrollX = AppUtils.readShort(bais, readBuf);
			// The wire value is one higher, so 0 on the wire becomes -1.
			info.tabIndex = AppUtils.readUnsignedShort(bais, readBuf) - 1;
			info.lineSpacing = bais.read();
			info.cursorPos = AppUtils.readInt(bais, readBuf);
			info.indent = bais.read();
			info.fileSize = AppUtils.readInt(bais, readBuf);
			info.position = AppUtils.readUnsignedShort(bais,readBuf);
			info.subtitle = AppUtils.readShortString(bais, readBuf);
			info.fontSize = bais.read();
			info.alignment = bais.read();
			info.nameText = AppUtils.readShortString(bais,readBuf);
			
			// The settings block is present only for starred items, matching the content that
			// syncTemplate writes.
			if ( info.isStarred ) {
				
				resp.created = AppUtils.readLong(bais,readBuf);
				resp.owner = AppUtils.readShortString(bais, readBuf);
				resp.lastSync = AppUtils.readLong(bais, readBuf);
				resp.revision = AppUtils.readUnsignedShort(bais, readBuf);
				resp.pageCount = AppUtils.readShort(bais, readBuf);
				// stored as pageWidth+1, as utpl.jsp sends it
				resp.kind = AppUtils.readUnsignedShort(bais, readBuf) - 1;
				resp.type = bais.read();
				resp.scale = bais.read();
				resp.size = AppUtils.readInt(bais, readBuf);
				resp.state = bais.read();
				resp.level = AppUtils.readInt(bais, readBuf);
				resp.mode = AppUtils.readUnsignedShort(bais, readBuf);
				resp.signature = AppUtils.readShortString(bais, readBuf);
				resp.order = bais.read();
				resp.status = bais.read();
				resp.option = bais.read();
				resp.path = AppUtils.readShortString(bais, readBuf);
				
				// Only bits 2 and 4 of this byte are used, and both fields stay false otherwise.
				v = bais.read();
				if ( (v & 2) == 2 )
					resp.encrypted = true;
				if ( (v & 4) == 4 )
					resp.locked = true;
				resp.title = AppUtils.readLongString(bais, readBuf);
				resp.remark = AppUtils.readLongString(bais, readBuf);
				
				int count = AppUtils.readShort(bais, readBuf);
				
				// attachment list: value first, then the file name used as key
				for ( int i = 0; i < count; ++i ) {
					String ft = AppUtils.readString(bais);
					String fn = AppUtils.readString(bais);
					resp.attachments.put(fn, ft);
				}
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
			resp.resultCode = 4;
		}
		finally {
			if ( bais != null ) {
				try {
					bais.close();
				}
				catch ( Exception ig ) {}
			}
		}
		
		return resp;
	}
}
