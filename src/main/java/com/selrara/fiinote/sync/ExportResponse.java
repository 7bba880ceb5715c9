/*
 * Requests an export from the sync server and returns the parsed reply. requestExport reads the
 * sync key and id from the shared SyncState under its lock, and returns code 4 when there is no
 * state, no key or the state is stale. Otherwise it posts a small binary request and hands the
 * reply bytes to parseExport. On code 0 or 998 the returned quota and usage are copied back into
 * the SyncState under the same lock, and exportDone is set.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.transfer.CancelCheck;
import com.selrara.fiinote.transfer.HttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class ExportResponse extends SyncBase {

	public String exportUrl;
	public int quota;
	public int used;

	public ExportResponse(int code) {
		this.resultCode = code;
	}
	
	public static ExportResponse requestExport(String tag,CancelCheck cancel) {
		
		SyncState state = SyncState.getInstance();
		if ( state == null )
			return new ExportResponse(4);
		
		String syncKey;
		String syncId;
		
		synchronized(state.lock) {
			syncKey = state.syncKey;
			syncId = state.getSyncId();
			// 604800000 ms = 7 days
			if ( syncKey == null || state.isStale(604800000L) )
				return new ExportResponse(4);
		}
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// The request body is a leading zero byte followed by the key, the id and the tag,
			// each written as a short string.
			out.write(0);
			AppUtils.writeShortString(out, syncKey);
			AppUtils.writeShortString(out, syncId);
			AppUtils.writeShortString(out, tag);
		} catch ( Exception e ) {
		
		}
		byte[] buffer = out.toByteArray();
		
		byte[] recvBuf = HttpClient.post("http://" + AppSettings.serverHost + "/sync/gexport.jsp", buffer, cancel, copyBuffer);
		ExportResponse resp = parseExport(recvBuf);
		
		if ( resp.resultCode == 0 || resp.resultCode == 998 ) {
			
			synchronized(state.lock) {
				state.quota = resp.quota;
				state.used = resp.used;
				state.exportDone = true;
			}
		}
		
		return resp;
	}
	
	private static ExportResponse parseExport(byte[] buff) {
		
		ByteArrayInputStream st = null;
		final int rc = parseStatus(buff);
		
		if ( rc == 0 || rc == 998 ) {
			
			final byte[] recvBuf = new byte[8];
			final ExportResponse lr = new ExportResponse(rc);
			
			try {
				
				st = new ByteArrayInputStream(buff);
				// The URL and two ints follow three leading bytes. If a read fails, the response
				// keeps its status code and only the fields read so far.
				st.skip(3);
				
				lr.exportUrl = AppUtils.readString(st);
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
			return new ExportResponse(rc);
		}
	}
}
