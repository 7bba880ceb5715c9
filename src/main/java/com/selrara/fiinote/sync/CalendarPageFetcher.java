/*
 * Downloads one calendar page from the server and installs it here. The request carries the page
 * name. The reply's version and page bytes are read. Then, under sync.lock, the page file is
 * written atomically, but only while the check has not cancelled and the page's local time still
 * equals localTimestamp. After that it records the written file's time in CalendarIndex, puts an
 * IdList of that time plus the server version into pageEntries, and saves the state. It returns 0
 * on success, the server's status when that is not 0, or 4 on any local failure.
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
import java.io.IOException;

/**
 * Brings the server's newer copy of a calendar page here (/sync/dcal.jsp: prefix, S1 name; reply
 * I8 version, I4 length, the page bytes). The page is replaced only while it still has the time
 * localTimestamp the sync saw (0 for a missing page).
 */
public final class CalendarPageFetcher {
	private CalendarPageFetcher() { }

	public static int fetch(CalendarEntry remote, long localTimestamp, CancelCheck check) {
		ByteArrayOutputStream out = SyncRequest.start();
		if (out == null)
			return 4;
		try {
			AppUtils.writeShortString(out, remote.name);
		}
		catch (IOException e) {
			return 4;
		}
		byte[] reply = SyncRequest.post("dcal.jsp", out, check);
		int status = SyncBase.parseStatus(reply);
		if (status != 0)
			return status;
		byte[] buffer = new byte[8];
		long version;
		byte[] page;
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(reply, 3, reply.length - 3);
			version = AppUtils.readLong(in, buffer);
			page = new byte[AppUtils.readInt(in, buffer)];
			// A reply shorter than its announced length returns 4 rather than installing a cut
			// page.
			if (in.read(page, 0, page.length) != page.length)
				return 4;
		}
		catch (IOException e) {
			return 4;
		}
		SyncState sync = SyncState.getInstance();
		CalendarIndex cal = CalendarIndex.getInstance();
		if (sync == null || cal == null)
			return 4;
		synchronized (sync.lock) {
			// This is checked under the lock so that a local edit made during the download is kept
			// and not overwritten, because it changed the page's time away from localTimestamp.
			if (check.check() || cal.getLastModified(remote.name) != localTimestamp)
				return 4;
			String dir = AppSettings.load((Context) null).appDir + "calendar/";
			File file = new File(dir + remote.name + ".ntc");
			try {
				if (!AppUtils.writeAtomically(dir, file.getAbsolutePath(), "cal", page, -1L, -1L))
					return 4;
			}
			catch (IOException e) {
				return 4;
			}
			long written = file.lastModified();
			cal.putTimestamp(remote.name, written);
			IdList ids = new IdList(written);
			ids.add(version);
			sync.pageEntries.put(remote.name, ids);
			sync.save(true);
		}
		return 0;
	}
}
