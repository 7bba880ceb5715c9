/*
 * Asks the sync server for a group page, identified by a long id, and returns the server's result
 * code. As in the export request, it reads the sync key and id under the SyncState lock and
 * returns 4 when the state or key is missing or stale. It then posts the key, the id and the long,
 * and parses the reply. Only code 0 copies quota and used into the state, which is saved while the
 * lock is still held.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.transfer.CancelCheck;
import com.selrara.fiinote.transfer.HttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class GroupPageResponse extends SyncBase {
	
	private GroupPageResponse(int code) {
		this.resultCode = code;
	}
	
	public int quota;
	public int used;
	
	public static int requestGroupPage(long id,byte[] buffer,CancelCheck cancel) {
		
		SyncState state = SyncState.getInstance();
		if ( state == null )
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
		
		final byte[] buff = new byte[20];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(0);
			AppUtils.writeShortString(out, syncKey);
			AppUtils.writeShortString(out, syncId);
			// The caller's buffer goes to writeLong with the stream, while buff below is a
			// separate array given to the post call.
			AppUtils.writeLong(out, id, buffer);
		} catch ( Exception e ) {
			
		}
		byte[] postBuff = out.toByteArray();
		
		byte[] recvBuf = HttpClient.post("http://" + AppSettings.serverHost + "/sync/grpage.jsp", postBuff, cancel, buff);
		GroupPageResponse resp = parseGroupPage(recvBuf);
		
		if ( resp.resultCode == 0 ) {
			
			synchronized(state.lock) {
				state.quota = resp.quota;
				state.used = resp.used;
				state.save(true);
			}
		}
		
		return resp.resultCode;
	}
	
	private static GroupPageResponse parseGroupPage(byte[] buff) {
		
		ByteArrayInputStream st = null;
		final int rc = parseStatus(buff);
		
		if ( rc == 0 ) {
			
			final byte[] recvBuf = new byte[8];
			final GroupPageResponse lr = new GroupPageResponse(rc);
			
			try {
				
				st = new ByteArrayInputStream(buff);
				// No URL comes before the two ints here. Only code 0 is parsed, so a 998 reply
				// yields a response with just its code.
				st.skip(3);
				
				lr.quota = AppUtils.readInt(st, recvBuf);
				lr.used = AppUtils.readInt(st, recvBuf);
			}
			catch ( Exception e ) {
				e.printStackTrace();
			}
			finally {
				if ( st != null ) {
					try {
						st.close();
					}
					catch ( Exception ig ) {}
				}
			}
			
			return lr;
		}
		else {
			return new GroupPageResponse(rc);
		}
	}
}
