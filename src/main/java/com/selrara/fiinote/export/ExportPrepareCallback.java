/*
 * Runs the preview step of sharing. runInBackground renders the first exportable note through the
 * exporter's buildPreview, and onResult gets its return value. A preview dialog is shown when a
 * file was produced; otherwise sharing starts at once on a fresh NoteExporter2.
 */
package com.selrara.fiinote.export;

import android.content.Context;

import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.fileops.NoteIndex;

final class ExportPrepareCallback implements BackgroundTask {
	final NoteExporter2 activity;
	private final boolean asFile;
	private final boolean withImages;
	private final Context context;
	private final NoteIndex noteStore;
	private final String[] noteNames;
	private final boolean showLabels;

	ExportPrepareCallback(NoteExporter2 exporter, boolean asFile, boolean withImages, Context context, NoteIndex noteStore, String[] noteNames, boolean showLabels) {
		activity = exporter;
		this.asFile = asFile;
		this.withImages = withImages;
		this.context = context;
		this.noteStore = noteStore;
		this.noteNames = noteNames;
		this.showLabels = showLabels;
	}

	@Override
	public final Object runInBackground() {
		// asFile goes in as paperLine and withImages as paperBackground. The zero max width and
		// height make writeNote size the image from the note's content.
		return activity.buildPreview(false, asFile, withImages, true, 0, 0, null, false, true, false, 0, 0);
	}

	@Override
	public final void onResult(Object obj) {
		PreviewResult result = (PreviewResult) obj;
		// null means no attachment was written or the bitmap could not be allocated. Sharing then
		// goes ahead with the size the exporter recorded.
		if (result == null) {
			new NoteExporter2().exportNotes(context, noteStore, noteNames, withImages, asFile, showLabels, activity.imageWidth, activity.imageHeight);
		} else {
			// The fifth argument is 3 when the preview wrote a JPEG and 2 when it wrote text
			// output.
			new ExportPreviewDialog(context, result.path, activity, 3, activity.hasImages ? 3 : 2, activity.imageWidth, activity.imageHeight).show();
		}
	}
}
