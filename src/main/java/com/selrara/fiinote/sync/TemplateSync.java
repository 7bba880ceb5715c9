/*
 * Reconciles local templates with the server's template list. The request carries the key, the
 * device id and the last template timestamp, then the changed template directory names and the
 * orphaned record names. Each returned entry is classified under the sync state lock and then
 * handled by a network call outside it. Local versions are SyncItemInfo objects built from
 * NoteHeader entries under the note lock, compared by timeStamp against the IdList recorded in
 * folderEntries. Orphan records still without a template are dropped at the end, and a full sync
 * uploads every local template missing from the reply.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.storage.IdList;
import com.selrara.fiinote.storage.SyncItemInfo;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.transfer.CancelCheck;
import com.selrara.fiinote.transfer.HttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public final class TemplateSync extends SyncBase{
	/**
	 * Server entries keyed by directory name in reply order.
	 */
	public LinkedHashMap entries=new LinkedHashMap();
	
	private TemplateSync(int result){
		this.resultCode =result;
	}
	
	public static int syncTemplates(ProgressTaskDialog progress,byte[] buffer,CancelCheck cancelCheck){
		int result=4;
		final SyncState sync=SyncState.getInstance();
		if(sync==null){
			return result;
		}
		final TemplateManager templateManager=TemplateManager.getInstance();
		if(templateManager==null){
			return result;
		}
		String key;
		String deviceId;
		long lastSync;
		LinkedList pages=new LinkedList();
		HashSet<String> orphaned=new HashSet<String>();
		synchronized(sync.lock){
			key=sync.syncKey;
			deviceId=sync.getSyncId();
			if(key==null||sync.isStale(7*24*3600*1000L)){
				return 4;
			}
			lastSync=sync.templateTimestamp;
			// A zero timestamp means a full sync: nothing is listed now, and all templates are
			// collected after the reply.
			if(lastSync!=0){
				templateManager.collectChanged(sync,pages);
				if(pages.size()>50){
					// too many changed items: send none and reset the timestamp
					pages.clear();
					lastSync=0;
				}
				else {
					// Records whose template is no longer loaded become orphans.
					for(Iterator i=sync.folderEntries.keySet().iterator();i.hasNext();){
						String name=(String)i.next();
						if(!templateManager.templates.containsKey(name)){
							orphaned.add(name);
						}
					}
				}
			}			
		}
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		try{
			out.write(0);
			AppUtils.writeShortString(out,key);
			AppUtils.writeShortString(out,deviceId);
			AppUtils.writeLong(out,lastSync,buffer);
			// Changed items are SyncItemInfo objects sent by dirName; after the size check the
			// list holds at most 50.
			AppUtils.writeShort(out,(short)pages.size(),buffer);
			for(Iterator i=pages.iterator();i.hasNext();){
				SyncItemInfo entry=(SyncItemInfo)i.next();
				AppUtils.writeShortString(out,entry.dirName);
			}
			AppUtils.writeInt(out,orphaned.size(),buffer);
			for(Iterator i=orphaned.iterator();i.hasNext();){
				String name=(String)i.next();
				AppUtils.writeShortString(out,name);
			}
		}catch(IOException e){}
		byte[] respbuffer=HttpClient.post("http://"+AppSettings.serverHost+"/sync/ltpl.jsp", out.toByteArray(),cancelCheck,copyBuffer);
		TemplateSync templateSync=parseTemplateList(respbuffer);
		if(templateSync.resultCode!=0)
			return templateSync.resultCode;
		final SyncState sync2=SyncState.getInstance();
		if(sync2==null)
			return result;
		final TemplateManager templateManager2=TemplateManager.getInstance();
		if(templateManager2==null){
			return result;
		}
		if(progress!=null)
			progress.incrementProgressBy(2);
		for(Iterator i=templateSync.entries.values().iterator();i.hasNext();){
			if(cancelCheck.check())
				return 4;
			SyncItemInfo remote=(SyncItemInfo)i.next();
			SyncItemInfo local;
			int action=0;
			synchronized(sync2.lock){
				// findTemplate returns a new SyncItemInfo, so local stays usable after the lock is
				// released.
				local=findTemplate(templateManager2, remote.dirName);
				if(local==null){
					// Template absent locally: a remote deletion only clears local records. An
					// unrecorded remote version gives action 1 (syncTemplate), and a recorded one
					// gives action 4 (TemplateDownloader.download).
					if(remote.deleted){
						TemplateDownloader.removeLocal(sync2,remote);
						continue;
					}
					IdList ids=(IdList)sync2.folderEntries.get(remote.dirName);
					if(ids==null||!ids.contains(remote.timeStamp)){
						if(ids!=null){
							orphaned.remove(remote.dirName);
						}
						action=1;
					}
					else{
						action=4;
					}
				}
				else{
					orphaned.remove(remote.dirName);
					if(remote.deleted){
						IdList ids=(IdList)sync2.folderEntries.get(remote.dirName);
						// A local timeStamp equal to the id firstIdOrNull yields means the
						// template is unchanged since the last sync, so the remote deletion is
						// applied; otherwise action 2 uploads it.
						if(ids!=null&&local.timeStamp==IdList.firstIdOrNull(ids).longValue()){
							templateManager2.deleteTemplate(remote.dirName);
							TemplateDownloader.removeLocal(sync2,remote);
							continue;
						}
						action=2;
					}
					else{
						IdList ids=(IdList)sync2.folderEntries.get(remote.dirName);
						if(ids==null){
							action=2;
						}
						else{
							if(!ids.contains(remote.timeStamp)){
								// Example: firstIdOrNull yields 500 and remote version 700 is
								// unrecorded; a local 500 gives action 1, and a local 650 gives
								// action 2.
								if(local.timeStamp!=IdList.firstIdOrNull(ids).longValue()){
									action=2;
								}
								else{
									action=1;
								}
							}
							else{
								// Both sides match the record, so only templateTimestamp moves
								// forward and is saved.
								if(local.timeStamp==IdList.firstIdOrNull(ids).longValue()){
									if(sync2.templateTimestamp<remote.timestamp){
										sync2.templateTimestamp=remote.timestamp;
										sync2.save(true);
									}
									continue;
								}
								action=2;
							}
						}
					}
				}
			}
			if(action==2){
				result=SyncResponse2.upload(local,remote,buffer,cancelCheck);
				// Upload accepts 5 as well as 0 here, while the final pass continues only on 0.
				if(result!=5&&result!=0)
					return result;
			}
			else if(action==1){
				result=TemplateSyncResponse.syncTemplate(remote, local, cancelCheck);
				if(result!=0)
					return result;
			}
			else if(action==4){
				result=TemplateDownloader.download(remote,buffer,cancelCheck);
				if(result!=0)
					return result;
			}
			
		}
		if(!orphaned.isEmpty()){
			// forget sync records of templates that are gone locally
			synchronized(sync2.lock){
				boolean changed=false;
				synchronized(NoteManager.lock){
					for(Iterator i=orphaned.iterator();i.hasNext();){
						String name=(String)i.next();
						// Checked again because a template may have been added during the loop.
						if(!templateManager2.templates.containsKey(name)){
							sync2.folderEntries.remove(name);
							changed=true;
						}
					}
				}
				if(changed){
					sync2.save(true);
				}
			}			
		}
		// On a full sync, all templates are gathered so that those absent from the reply are
		// uploaded with a null remote.
		if(lastSync==0)
			templateManager2.collectAll(pages);
		for(Iterator i=pages.iterator();i.hasNext();){
			SyncItemInfo item=(SyncItemInfo)i.next();
			if(!templateSync.entries.containsKey(item.dirName)){
				result=SyncResponse2.upload(item,null,buffer,cancelCheck);
				if(result!=0)
					return result;
			}
		}
		return 0;
	}
	
	private static SyncItemInfo findTemplate(TemplateManager tmap,String fname){
		// Returns null when no template has that name; the map lookup runs under the note lock.
		SyncItemInfo tmp=null;
		synchronized(NoteManager.lock){
			NoteHeader header=(NoteHeader)tmap.templates.get(fname);
			if(header!=null){
				tmp=new SyncItemInfo(header);
			}
		}	
		return tmp;
	}
	private static TemplateSync parseTemplateList(byte[] response){
		int result=parseStatus(response);
		if(result!=0){
			return new TemplateSync(result);
		}
		ByteArrayInputStream bis=null;
		byte[] buffer=new byte[8];
		TemplateSync sync=new TemplateSync(result);
		try{
			bis=new ByteArrayInputStream(response);
			// Same layout as the calendar list, except the version long goes into timeStamp and
			// the sync time into timestamp.
			bis.skip(3);
			int count=AppUtils.readUnsignedShort(bis,buffer);
			for(int i=0;i<count;i++){
				String name=AppUtils.readString(bis);
				SyncItemInfo entry=new SyncItemInfo(name);
				entry.timestamp=AppUtils.readLong(bis,buffer);
				entry.deleted=(bis.read()==1);
				if(!entry.deleted)
					entry.timeStamp=AppUtils.readLong(bis,buffer);
				sync.entries.put(name,entry);
			}
		}catch(Exception e){
			e.printStackTrace();
			// Code 4 on any read failure; entries parsed so far are kept.
			sync.resultCode=4;
		}
		finally{
			try{
				if(bis!=null)
					bis.close();
			}catch(Exception e){
			}
		}
		return sync;
	}
}
