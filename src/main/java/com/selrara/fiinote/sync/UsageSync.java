/*
 * Uploads one calendar page file and records the result. It takes the page's local time from
 * CalendarIndex and reads the file. It then posts the name, the server version being replaced,
 * that time and the bytes. On status 0 it reads the new version from the reply. Under sync.lock it
 * stores an IdList of the local time plus that version in pageEntries and saves the state. It
 * returns 0, 5 when the file cannot be read, the server's status when that is not 0, or 4
 * otherwise.
 */
package com.selrara.fiinote.sync;

import android.content.Context;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.CalendarIndex;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.storage.CalendarEntry;
import com.selrara.fiinote.storage.IdList;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.transfer.CancelCheck;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Sends a calendar page changed here to the server (/sync/ucal.jsp: prefix, S1 name, I8 the
 * server version it replaces or -1, I8 local time, I4 length, the page bytes; reply I8 the new
 * version). 5 when the page is gone.
 */
public final class UsageSync {
	private UsageSync() { }

	public static int pushUsage(String name, CalendarEntry previous, byte[] buffer, CancelCheck check) {
		CalendarIndex cal = CalendarIndex.getInstance();
		if (cal == null)
			return 4;
		File file = new File(AppSettings.load((Context) null).appDir + "calendar/" + name + ".ntc");
		long localTimestamp = cal.getLastModified(name);
		byte[] page;
		try {
			FileInputStream in = new FileInputStream(file);
			page = AppUtils.readAll(in, null);
		}
		catch (IOException e) {
			return 5;
		}
		ByteArrayOutputStream out = SyncRequest.start();
		if (out == null || page == null)
			return 4;
		try {
			AppUtils.writeShortString(out, name);
			// -1 tells the server there is no live version to replace, because there is no earlier
			// entry or it was deleted.
			AppUtils.writeLong(out, previous == null || previous.deleted ? -1L : previous.hash, buffer);
			AppUtils.writeLong(out, localTimestamp, buffer);
			AppUtils.writeInt(out, page.length, buffer);
			out.write(page);
		}
		catch (IOException e) {
			return 4;
		}
		byte[] reply = SyncRequest.post("ucal.jsp", out, check);
		int status = SyncBase.parseStatus(reply);
		if (status != 0)
			return status;
		long version;
		try {
			version = AppUtils.readLong(new ByteArrayInputStream(reply, 3, reply.length - 3), buffer);
		}
		catch (IOException e) {
			return 4;
		}
		SyncState sync = SyncState.getInstance();
		if (sync == null)
			return 4;
		synchronized (sync.lock) {
			IdList ids = new IdList(localTimestamp);
			ids.add(version);
			sync.pageEntries.put(name, ids);
			sync.save(true);
		}
		return 0;
	}
}
