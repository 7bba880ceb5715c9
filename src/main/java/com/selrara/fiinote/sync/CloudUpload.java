package com.selrara.fiinote.sync;

import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.transfer.CancelCheck;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Uploads one attachment of a note (/sync/ua.jsp): prefix, S1 noteId, I8 syncTime, I8 serverTime,
 * S1 fileName, I4 length, the bytes. The reply carries u8 accountType, I4 KB used, I4 files kept
 * and I8 the note's new serverTime. 998 when the file does not fit in the account's space.
 */
public final class CloudUpload extends SyncBase {
	public int accountType;
	public int usedChunks;
	public int dirtyCount;
	public long serverTime;

	private CloudUpload(int resultCode) {
		this.resultCode = resultCode;
	}

	public static CloudUpload upload(boolean registered, File file, String noteId, long syncTime, long serverTime, String fileName, byte[] buffer, CancelCheck check) {
		SyncState state = SyncState.getInstance();
		if (state == null)
			return new CloudUpload(4);
		synchronized (state.lock) {
			if (!state.needsSync(registered, (int) (file.length() / 1024)))
				return new CloudUpload(998);
		}
		ByteArrayOutputStream out = SyncRequest.start();
		if (out == null)
			return new CloudUpload(4);
		FileInputStream in = null;
		try {
			AppUtils.writeShortString(out, noteId);
			AppUtils.writeLong(out, syncTime, buffer);
			AppUtils.writeLong(out, serverTime, buffer);
			AppUtils.writeShortString(out, fileName);
			AppUtils.writeInt(out, (int) file.length(), buffer);
			in = new FileInputStream(file);
			byte[] copy = new byte[8192];
			for (int n; (n = in.read(copy)) != -1;)
				out.write(copy, 0, n);
		}
		catch (IOException e) {
			return new CloudUpload(4);
		}
		finally {
			if (in != null)
				try {
					in.close();
				}
				catch (IOException e) {
				}
		}
		byte[] reply = SyncRequest.post("ua.jsp", out, check);
		CloudUpload result = new CloudUpload(parseStatus(reply));
		if (result.resultCode == 0) {
			ByteArrayInputStream bin = new ByteArrayInputStream(reply, 3, reply.length - 3);
			try {
				result.accountType = bin.read();
				result.usedChunks = AppUtils.readInt(bin, buffer);
				result.dirtyCount = AppUtils.readInt(bin, buffer);
				result.serverTime = AppUtils.readLong(bin, buffer);
			}
			catch (IOException e) {
				return new CloudUpload(4);
			}
		}
		return result;
	}
}
