/*
 * Reconciles local calendar pages with the server's list. The request carries the sync key, the
 * device id and the last calendar timestamp, then the locally changed page names and the names
 * recorded in the sync state but missing locally. For each returned entry it then decides, under
 * the sync state lock, whether to fetch, push, delete locally, remove remotely or skip; the
 * network calls run outside the lock. The sync state and calendar index are looked up again after
 * the request. Orphan records still without a page are dropped at the end, and on a full sync
 * every local page absent from the reply is pushed.
 */
package com.selrara.fiinote.sync;

import android.content.Context;

import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.CalendarIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.storage.CalendarEntry;
import com.selrara.fiinote.storage.IdList;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.transfer.CancelCheck;
import com.selrara.fiinote.transfer.HttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public final class CalendarSync extends SyncBase{
	/**
	 * Server entries keyed by page name in reply order, filled by parseCalendarList.
	 */
	public LinkedHashMap entries=new LinkedHashMap();
	
	private CalendarSync(int result){
		this.resultCode =result;
	}
	
	public static int syncCalendar(ProgressTaskDialog progress,byte[] buffer,CancelCheck cancelCheck){
		int result=4;
		final SyncState sync=SyncState.getInstance();
		if(sync==null){
			return result;
		}
		final CalendarIndex cal=CalendarIndex.getInstance();
		if(cal==null){
			return result;
		}
		String key,deviceId;
		long lastSync;
		LinkedList pages=new LinkedList();
		HashSet<String> orphaned=new HashSet<String>();
		synchronized(sync.lock){
			key=sync.syncKey;
			deviceId=sync.getSyncId();
			if(key==null||sync.isStale(7*24*3600*1000L)){
				return 4;
			}
			lastSync=sync.calendarTimestamp;
			// A zero timestamp means a full sync: no changed or orphan names are sent, and all
			// local pages are gathered after the reply instead.
			if(lastSync!=0){
				cal.collectModified(sync,pages);
				if(pages.size()>50){
					// too many changed items: send none and reset the timestamp
					pages.clear();
					lastSync=0;
				}
				else {
					// Names with a sync record but no page in the index become orphans; they are
					// reported to the server and later forgotten unless the reply handles them.
					for(Iterator i=sync.pageEntries.keySet().iterator();i.hasNext();){
						String name=(String)i.next();
						if(!cal.exists2(name)){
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
			AppUtils.writeShort(out,(short)pages.size(),buffer);
			for(Iterator i=pages.iterator();i.hasNext();){
				String name=(String)i.next();
				AppUtils.writeShortString(out,name);
			}
			AppUtils.writeInt(out,orphaned.size(),buffer);
			for(Iterator i=orphaned.iterator();i.hasNext();){
				String name=(String)i.next();
				AppUtils.writeShortString(out,name);
			}
		}catch(IOException e){}
		byte[] respbuffer=HttpClient.post("http://"+AppSettings.serverHost+"/sync/lcal.jsp", out.toByteArray(),cancelCheck,copyBuffer);
		CalendarSync response=parseCalendarList(respbuffer);
		if(response.resultCode!=0)
			return response.resultCode;
		final SyncState sync2=SyncState.getInstance();
		if(sync2==null)
			return result;
		final CalendarIndex cal2=CalendarIndex.getInstance();
		if(cal2==null)
			return result;
		if(progress!=null)
			progress.incrementProgressBy(2);
		for(Iterator i=response.entries.values().iterator();i.hasNext();){
			if(cancelCheck.check())
				return 4;
			CalendarEntry remote=(CalendarEntry)i.next();
			long localCalTimestamp=0;
			int action=0;
			synchronized(sync2.lock){
				String calDir=AppSettings.load((Context)null).appDir+"calendar/";
				File file=new File(calDir+remote.name+".ntc");
				// Canonical paths keep a remote name containing '..' from reaching a file outside
				// the calendar directory; such entries are skipped.
				if(!isInsideDir(new File(calDir),file)){
					continue;
				}
				if(!file.exists()){
					if(remote.deleted){
						cal2.remove(remote.name);
						CalendarPageRemover.removeLocal(sync2,remote);
						continue;
					}
					IdList ids=(IdList)sync2.pageEntries.get(remote.name);
					// No local file: an unrecorded remote hash gives action 1 (fetch), while a
					// hash already recorded here gives action 4 (removeRemote).
					if(ids==null||!ids.contains(remote.hash)){
						if(ids!=null){
							orphaned.remove(remote.name);
						}
						action=1;
					}
					else{
						action=4;
					}
				}
				else{
					orphaned.remove(remote.name);
					localCalTimestamp=cal2.getLastModified(remote.name);
					if(remote.deleted){
						Long firstId=IdList.firstIdOrNull((IdList)sync2.pageEntries.get(remote.name));
						// A remote deletion is applied locally only when the local timestamp still
						// equals the id firstIdOrNull yields, so the page is unchanged since the
						// last sync; otherwise action 2 pushes it back.
						if(firstId!=null&&localCalTimestamp==firstId.longValue()){
							file.delete();
							cal2.remove(remote.name);
							CalendarPageRemover.removeLocal(sync2,remote);
							continue;
						}
						action=2;
					}
					else{
						IdList ids=(IdList)sync2.pageEntries.get(remote.name);
						if(ids==null){
							action=2;
						}
						else{
							if(!ids.contains(remote.hash)){
								Long firstId=IdList.firstIdOrNull(ids);
								// Example: firstIdOrNull yields 1000 and remote hash 1200 is
								// unrecorded; a local timestamp of 1000 gives action 1 (fetch),
								// and 1100 gives action 2 (push).
								if(firstId==null||localCalTimestamp!=firstId.longValue()){
									action=2;
								}
								else{
									action=1;
								}
							}
							else{
								// Both sides match the record, so only calendarTimestamp moves
								// forward and is saved.
								if(localCalTimestamp==IdList.firstIdOrNull(ids).longValue()){
									if(sync2.calendarTimestamp<remote.timestamp){
										sync2.calendarTimestamp=remote.timestamp;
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
				result=UsageSync.pushUsage(remote.name,remote,buffer,cancelCheck);
				// Here 5 from pushUsage is accepted besides 0; any other code aborts the whole
				// sync.
				if(result!=5&&result!=0)
					return result;
			}
			else if(action==1){
				result=CalendarPageFetcher.fetch(remote,localCalTimestamp,cancelCheck);
				if(result!=0)
					return result;
			}
			else if(action==4){
				result=CalendarPageRemover.removeRemote(remote,buffer,cancelCheck);
				if(result!=0)
					return result;
			}
		}
		if(!orphaned.isEmpty()){
			// forget sync records of items that are gone locally
			synchronized(sync2.lock){
				boolean changed=false;
				synchronized(NoteManager.lock){
					for(Iterator i=orphaned.iterator();i.hasNext();){
						String name=(String)i.next();
						// Rechecked under the note lock because a page may have appeared since the
						// first pass.
						if(!cal2.exists2(name)){
							sync2.pageEntries.remove(name);
							changed=true;
						}
					}
				}
				if(changed){
					sync2.save(true);
				}
			}			
		}
		// On a full sync, pages was empty when sent; it is now refilled with every key, so pages
		// missing from the reply are pushed with a null remote entry.
		if(lastSync==0)
			cal2.collectKeys(pages);
		for(Iterator i=pages.iterator();i.hasNext();){
			String name=(String)i.next();
			if(!response.entries.containsKey(name)){
				result=UsageSync.pushUsage(name,null,buffer,cancelCheck);
				if(result!=0)
					return result;
			}
		}
		return 0;
	}
	
	/**
	 * Appending the separator keeps a sibling such as calendar2 from matching calendar; an
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir,File file){
		try{
			String base=dir.getCanonicalPath()+File.separator;
			return file.getCanonicalPath().startsWith(base);
		}catch(IOException e){
			return false;
		}
	}
	
	private static CalendarSync parseCalendarList(byte[] response){
		int result=parseStatus(response);
		if(result!=0){
			return new CalendarSync(result);
		}
		ByteArrayInputStream bis=null;
		byte[] buffer=new byte[8];
		CalendarSync sync=new CalendarSync(result);
		try{
			bis=new ByteArrayInputStream(response);
			// After the three leading bytes come an unsigned short count, then per entry a string
			// name, a long timestamp, a flag byte (1 means deleted) and, only when not deleted, a
			// long hash.
			bis.skip(3);
			int count=AppUtils.readUnsignedShort(bis,buffer);
			for(int i=0;i<count;i++){
				CalendarEntry entry=new CalendarEntry();
				entry.name=AppUtils.readString(bis);
				entry.timestamp=AppUtils.readLong(bis,buffer);
				if(bis.read()==1)
					entry.deleted=true;
				else
					entry.deleted=false;
				if(!entry.deleted)
					entry.hash=AppUtils.readLong(bis,buffer);
				// A repeated name replaces the earlier entry's value.
				sync.entries.put(entry.name,entry);
			}
		}catch(Exception e){
			e.printStackTrace();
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
