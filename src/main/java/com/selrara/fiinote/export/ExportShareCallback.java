/*
 * Does the full share pass over the selected notes. runInBackground looks up each id, optionally
 * sorts the found entries, and feeds each openable, unencrypted note to the exporter's writeNote.
 * When more than one note was chosen, it advances the progress bar. onResult turns the collected
 * attachment paths into file URIs, picks SEND or SEND_MULTIPLE and a MIME type from the attachment
 * count, and starts the share. If nothing was produced or rendering failed, it shows a toast
 * instead.
 */
package com.selrara.fiinote.export;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.notes.NoteEntry;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;

final class ExportShareCallback implements BackgroundTask {
	final NoteExporter2 exporter;
	private final String[] noteNames;
	private final NoteIndex noteStore;
	private final ProgressTaskDialog progressDialog;
	private final boolean sortByDate;
	private final Context context;
	private final boolean asFile;
	private final boolean withImages;
	private final int imageWidth;
	private final int imageHeight;

	ExportShareCallback(NoteExporter2 exporter, String[] noteNames, NoteIndex noteStore, ProgressTaskDialog progressDialog, boolean sortByDate, Context context, boolean asFile, boolean withImages, int imageWidth, int imageHeight) {
		this.exporter = exporter;
		this.noteNames = noteNames;
		this.noteStore = noteStore;
		this.progressDialog = progressDialog;
		this.sortByDate = sortByDate;
		this.context = context;
		this.asFile = asFile;
		this.withImages = withImages;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	@Override
	public final Object runInBackground() {
		int count = 0;
		// Sized for every id, but only the first count slots get filled, so later loops stop at
		// count.
		NoteEntry entries[] = new NoteEntry[noteNames.length];
		for (String noteId : noteNames) {
			NoteEntry entry = noteStore.findNoteById(noteId);
			if (entry == null) {
				// Missing notes still advance the bar so its total can reach noteNames.length.
				// With one note there is no bar, because exportNotes gave -1 as the maximum.
				if (noteNames.length > 1) {
					progressDialog.incrementProgressBy(1);
				}
			} else {
				entries[count++] = entry;
			}
		}
		if (sortByDate) {
			// Sorting only the range 0..count keeps the unfilled null slots away from the
			// comparator.
			Arrays.sort(entries, 0, count, NoteEntry.COMPARATOR);
		}
		for (int i = 0; i < count; i++) {
			if (noteNames.length > 1) {
				progressDialog.incrementProgressBy(1);
			}
			NoteEntry entry = entries[i];
			NoteFile note = NoteFile.openNote(entry, -1, false, false);
			// Notes that fail to open, or that are encrypted, are skipped without a message. Text
			// that is only whitespace becomes null, so writeNote treats it as absent.
			if (note != null && !note.encrypted) {
				if (note.text != null) {
					SpanUtils.trimTrailingWhitespace(null, note.text);
					if (note.text.length() == 0) {
						note.text = null;
					}
				}
				// With a single selected note, text goes straight into the body instead of an HTML
				// file. A false result means a bitmap could not be allocated, and it stops the
				// whole pass.
				if (!exporter.writeNote(context, note, entry, noteNames.length == 1, asFile, withImages, imageWidth, imageHeight)) {
					return Boolean.valueOf(false);
				}
			}
		}

		return Boolean.valueOf(true);
	}

	@Override
	public final void onResult(Object obj) {
		Boolean succeeded = (Boolean) obj;
		if (succeeded != null && succeeded.booleanValue()) {
			String s;
			Intent intent;
			// filePaths holds the note attachment paths that writeNote gathered. Each one is added
			// as another stream after the rendered files.
			Iterator it = exporter.filePaths.iterator();
			do {
				if (!it.hasNext()) {
					break;
				}
				String path = (String) it.next();
				exporter.attachments.add(Uri.fromFile(new File(path)));
			} while (true);
			// Example: one text note shared alone leaves attachments empty but sets bodyText, so a
			// text/plain SEND carries only the text.
			if (exporter.bodyText != null || !exporter.attachments.isEmpty()) {
				s = exporter.attachments.size() > 1 ? "android.intent.action.SEND_MULTIPLE" : "android.intent.action.SEND";
				intent = new Intent(s);
				intent.putExtra("FiiNote", true);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// The subject is the note titles joined with ';'.
				intent.putExtra("android.intent.extra.SUBJECT", exporter.attachmentNames.toString());
				// Two or more URIs go out as a list with a generic type. A single one is labelled
				// image/jpeg only if a note was rendered as an image.
				if (exporter.attachments.size() > 1) {
					intent.putExtra("android.intent.extra.STREAM", exporter.attachments);
					intent.setType("application/octet-stream");
				} else if (exporter.attachments.isEmpty()) {
					intent.setType("text/plain");
				} else {
					if (exporter.hasImages) {
						intent.setType("image/jpeg");
					} else {
						intent.setType("application/octet-stream");
					}
					intent.putExtra("android.intent.extra.STREAM", (Parcelable) exporter.attachments.get(0));
				}
				if (exporter.bodyText != null) {
					intent.putExtra("android.intent.extra.TEXT", exporter.bodyText);
				}
				try {
					// Any failure to start, such as no app accepting the intent, ends in an error
					// toast.
					context.startActivity(intent);
					return;
				} catch (Exception ex) {
					Toast.makeText(context, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
					return;
				}
			}
			// Reached when no body text and no attachments were produced.
			Toast.makeText(context, R.string.prompt_exported_nothing, Toast.LENGTH_LONG).show();
		} else {
			// A null or false result is reported as out of memory.
			Toast.makeText(context, R.string.prompt_out_of_memory, Toast.LENGTH_LONG).show();
		}
	}
}
