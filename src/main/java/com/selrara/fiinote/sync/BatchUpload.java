package com.selrara.fiinote.sync;

import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.transfer.CancelCheck;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Drops attachments the local note no longer has from the server's copy (/sync/ra.jsp): prefix,
 * S1 noteId, I8 syncTime, I8 serverTime, I2 n x S1 name. The reply carries I8 the new serverTime.
 */
public final class BatchUpload extends SyncBase {
	public long serverTime;

	private BatchUpload(int resultCode) {
		this.resultCode = resultCode;
	}

	public static BatchUpload uploadBatch(String noteId, long syncTime, long serverTime, String[] names, byte[] buffer, CancelCheck check) {
		ByteArrayOutputStream out = SyncRequest.start();
		if (out == null)
			return new BatchUpload(4);
		try {
			AppUtils.writeShortString(out, noteId);
			AppUtils.writeLong(out, syncTime, buffer);
			AppUtils.writeLong(out, serverTime, buffer);
			AppUtils.writeShort(out, names.length, buffer);
			for (String name : names)
				AppUtils.writeShortString(out, name);
		}
		catch (IOException e) {
			return new BatchUpload(4);
		}
		byte[] reply = SyncRequest.post("ra.jsp", out, check);
		BatchUpload result = new BatchUpload(parseStatus(reply));
		if (result.resultCode == 0) {
			try {
				result.serverTime = AppUtils.readLong(new ByteArrayInputStream(reply, 3, reply.length - 3), buffer);
			}
			catch (IOException e) {
				return new BatchUpload(4);
			}
		}
		return result;
	}
}
