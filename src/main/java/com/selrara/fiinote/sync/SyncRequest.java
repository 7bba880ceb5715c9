package com.selrara.fiinote.sync;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.transfer.CancelCheck;
import com.selrara.fiinote.transfer.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Starts a request with the prefix every sync call sends (byte 0, S1 userId, S1 token) and posts
 * it. start returns null when there is no fresh login.
 */
final class SyncRequest {
	private SyncRequest() { }

	static ByteArrayOutputStream start() {
		SyncState state = SyncState.getInstance();
		if (state == null)
			return null;
		String key, token;
		synchronized (state.lock) {
			key = state.syncKey;
			token = state.getSyncId();
			// 604800000 ms = 7 days
			if (key == null || state.isStale(604800000L))
				return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(0);
			AppUtils.writeShortString(out, key);
			AppUtils.writeShortString(out, token);
		}
		catch (IOException e) {
			return null;
		}
		return out;
	}

	static byte[] post(String page, ByteArrayOutputStream body, CancelCheck cancel) {
		return HttpClient.post("http://" + AppSettings.serverHost + "/sync/" + page, body.toByteArray(), cancel, SyncBase.copyBuffer);
	}

	/** Posts the prefix and one S1 name to page; the server's status, or 4 without a login. */
	static int postName(String page, String name, CancelCheck cancel) {
		ByteArrayOutputStream out = start();
		if (out == null)
			return 4;
		try {
			AppUtils.writeShortString(out, name);
		}
		catch (IOException e) {
			return 4;
		}
		return SyncBase.parseStatus(post(page, out, cancel));
	}
}
