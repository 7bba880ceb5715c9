/*
 * Background task behind the URL prompt. runInBackground downloads the URL; for a result of kind 2
 * it parses the payload as a note, fetches the attachments and saves the note. onResult then opens
 * the result or shows a toast. The shared NetworkState is passed to every download call, and its
 * cancelled flag also makes onResult ignore the result.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.NoteCacheEntry;
import com.selrara.fiinote.storage.BackupFile;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.transfer.DownloadResult;
import com.selrara.fiinote.transfer.HttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

final class UrlDownloadTask implements BackgroundTask {
	final UrlInputHandler outer;
	private final String url;
	private final NetworkState flag;
	private final Context context;
	UrlDownloadTask(UrlInputHandler outer, String url, NetworkState flag, Context context) {
		this.outer = outer;
		this.url = url;
		this.flag = flag;
		this.context = context;
	}
	
	/**
	 * Returns true only if f's canonical path lies under dir. The separator is appended so that a
	 * dir of /a/b does not match /a/bc/x. An IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File f) {
		try {
			String base = dir.getCanonicalPath();
			String path = f.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns null when parsing throws, the sync state is missing or the save fails. Results of
	 * any kind other than 2 come back unparsed.
	 */
	private DownloadResult downloadNote() {
		DownloadResult result = null;
		byte[] tmpBuf = new byte[32768];
		result = HttpClient.download(url, flag, tmpBuf);
		int status = result.kind;
		try {
			if (status == 2) {
				// Fields are read in a fixed order, so each skipped read must stay in place or
				// every later field shifts.
				DataReader in = new DataReader(new BufferedReader(new InputStreamReader(new java.io.ByteArrayInputStream(result.data), "UTF-8"), 8192));
				in.readByte();
				// A second byte of 1 throws, and the catch turns that into a null result.
				if (in.readByte() == 1) throw new Exception();

				NoteCacheEntry entry = new NoteCacheEntry();
				// This first string serves both as the id used to look up an already imported note
				// and as a new note's storage name.
				entry.title = in.readShortString();
				entry.modified = in.readLong();
				in.readLong();
				in.readLong();

				entry.note = new NoteFile("##notes/##unfiled", NoteEntry.newId(), null, null);
				entry.note.title = in.readShortString();
				in.readByte();
				in.readShortString();
				entry.note.setTextSource(in.readString());
				entry.note.setDraftSource(in.readString());
				in.readShortString();

				in.readByte();
				entry.note.rtl = (in.readByte() & 1) == 1;
				in.readByte();
				entry.note.layoutMode = in.readByte();
				entry.note.zoomPercent = in.readByte();
				entry.note.lineStyle = in.readByte();
				entry.note.lineColor = AppUtils.readInt(in);
				entry.note.fontName = in.readShortString();
				entry.note.textColor = AppUtils.readInt(in);
				entry.note.fontSize = in.readByte();
				entry.note.backgroundIndex = in.readByte();
				entry.note.autoWrap = in.readByte() != 0;
				entry.note.themeId = in.readShortString();
				entry.note.alignMode = in.readByte();
				entry.note.lineSpacingIndex = in.readByte();
				
				entry.note.createdTime = System.currentTimeMillis();

				long now = entry.modified;
				// A zero modified time falls back to the creation time, which is then used for all
				// three timestamps.
				if (now == 0) now = entry.note.createdTime;
				entry.note.modifiedTime = entry.note.textTime = entry.note.attachTime = now;

				// Attachments.
				int imageCount = in.readByte();
				// The count is a single byte; each attachment supplies a backup id followed by a
				// file name.
				for (int i = 0; i < imageCount; ++i) {
					BackupFile image = new BackupFile();
					image.backupId = in.readShortString();
					image.fileName = in.readShortString();
					entry.items.add(image);
				}
	
				final SyncState ss = SyncState.getInstance();
				// Without a sync state nothing is saved and null is returned.
				if (ss == null) return null;

				result.isNew = true;
				
				NoteEntry existingNote = com.selrara.fiinote.fileops.NoteManager.getNotes().findNoteById(entry.title);
				if (existingNote == null)
					existingNote = com.selrara.fiinote.fileops.NoteManager.getArchive().findNoteById(entry.title);

				// A match whose syncTime equals a nonzero modified time skips the save. A zero
				// modified time or a changed note falls through to the save below.
				if (existingNote != null) {
					// Already imported and unchanged: only fetch missing attachments.
					if (existingNote.syncTime == entry.modified && entry.modified != 0) {
						if (!entry.items.isEmpty()) {
							File attachDir = new File(NoteFile.buildAttachDirPath(existingNote.folder, existingNote.fileName));
							attachDir.mkdirs();
							java.util.Iterator<BackupFile> iter = entry.items.iterator();
							while (iter.hasNext()) {
								BackupFile image = iter.next();
								File imageFile = new File(attachDir, image.fileName);
								// Files that resolve outside the attachment folder, or that
								// already exist, are skipped, so a rerun fetches only the missing
								// ones.
								if (!isInsideDir(attachDir, imageFile) || imageFile.exists()) continue;
								HttpClient.downloadToFile("http://" + com.selrara.fiinote.fileops.AppSettings.serverHost + "/fc/download.jsp?bkp=" + image.backupId + "&name=1", imageFile, flag, tmpBuf);
							}
						}
						result.noteName = entry.title;
						result.isNew = false;
						return result;
					}
				} else {
					// Only a note found in neither list takes the first title as its storage name,
					// which is later reported as noteName.
					entry.note.storage = entry.title;
				}
				File attachDir = new File(entry.note.getAttachDir());
				attachDir.mkdirs();
				java.util.Iterator<BackupFile> iter = entry.items.iterator();
				while (iter.hasNext()) {
					BackupFile image = iter.next();
					File imageFile = new File(attachDir, image.fileName);
					if (!isInsideDir(attachDir, imageFile) || imageFile.exists()) continue;
					HttpClient.downloadToFile("http://" + com.selrara.fiinote.fileops.AppSettings.serverHost + "/fc/download.jsp?bkp=" + image.backupId + "&name=1", imageFile, flag, tmpBuf);
				}
				// A failed save returns null, which makes onResult show the network error toast.
				if (!entry.note.saveAndIndex(null, ss, 0, true)) return null;
				result.noteName = entry.note.storage;
				return result;
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	@Override
	public final Object runInBackground() {
		return downloadNote();
	}

	@Override
	public final void onResult(Object tag) {
		DownloadResult result = (DownloadResult) tag;
		// A cancel or a kind 4 result ends silently.
		if (flag.cancelled || (result != null && result.kind == 4)) return;

		// A null or kind 3 result shows a network error; kind 0 shows that the URL is not
		// supported.
		if (result == null || result.kind == 3 || result.kind == 0) {
			Toast.makeText(context, result == null || result.kind == 3 ? R.string.prompt_err_network : R.string.url_not_supported, Toast.LENGTH_LONG).show();
		} else {
			try {
				// Any failure while opening the item becomes a network error toast.
				UrlDialog.openItem(context, result, url);
			} catch (Exception e) {
				Toast.makeText(context, R.string.prompt_err_network, Toast.LENGTH_LONG).show();
			}
		}	
	}
}
