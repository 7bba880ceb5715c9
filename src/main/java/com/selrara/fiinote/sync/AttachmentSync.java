/*
 * Sends one request listing attachment file names for a named item to the sync server and returns
 * the status parsed from the reply. The stored sync key and device id are read under the sync
 * state lock. The request is built only when a key exists and the state is not stale.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.transfer.CancelCheck;
import com.selrara.fiinote.transfer.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class AttachmentSync extends SyncBase{
	public static int syncAttachments(String pname,long timestamp,String[] fileList,byte[] buffer,CancelCheck cancelCheck){
		int result=4;
		final SyncState sync=SyncState.getInstance();
		if(sync==null){
			return result;
		}
		String key,deviceId;
		synchronized(sync.lock){
			key=sync.syncKey;
			deviceId=sync.getSyncId();
			// 7*24*3600*1000L is 604,800,000 ms, or seven days; a null key or stale state returns
			// 4 before any request is built.
			if(key==null||sync.isStale(7*24*3600*1000L)){
				return result;
			}					
		}
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		try{
			out.write(0);
			AppUtils.writeShortString(out, key);
			AppUtils.writeShortString(out, deviceId);
			AppUtils.writeShortString(out, pname);
			AppUtils.writeLong(out, timestamp, buffer);
			// A null list is sent as a count of 0; the count is cast to short, so more than 32,767
			// names would wrap.
			if(fileList!=null){
				AppUtils.writeShort(out, (short)fileList.length, buffer);
				for(int i=0;i<fileList.length;i++){
					AppUtils.writeShortString(out, fileList[i]);					
				}
			}
			else
				AppUtils.writeShort(out, (short)0, buffer);
		}catch(IOException e){
		}
		byte[] respbuffer=HttpClient.post("http://"+AppSettings.serverHost+"/sync/sat.jsp", out.toByteArray(),cancelCheck,copyBuffer);
		result=parseStatus(respbuffer);
		return result;
	}
}
