/*
 * Builds a preview of an export and acts on its outcome. runInBackground has
 * PdfExporter.buildPreview render the first readable note of the selection, and onResult either
 * opens the preview dialog or handles a failure. The constructor keeps every export option so that
 * a failed attempt can rerun the whole export through exportNotes. A null result comes from a
 * failed bitmap allocation, a failed render or having no readable note.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteIndex;

final class ExportTask4 implements BackgroundTask {
	final PdfExporter exporter;
	private final boolean dynamicResolution;
	private final boolean longEdge;
	private final boolean multiplePage;
	private final boolean includeDate;
	private final boolean includeTitle;
	private final Activity activity;
	private final boolean keepColor;
	private final String[] paths;
	private final NoteIndex source;
	private final int mode;
	private final int paperIndex;
	
	ExportTask4(PdfExporter powerPDFExporter, boolean includeTitle, boolean includeDate, int paperIndex, int mode, boolean dynamicResolution, boolean longEdge, Activity activity, NoteIndex source, String paths[], boolean multiplePage, boolean keepColor) {
		exporter = powerPDFExporter;
		this.includeTitle = includeTitle;
		this.includeDate = includeDate;
		this.paperIndex = paperIndex;
		this.mode = mode;
		this.dynamicResolution = dynamicResolution;
		this.longEdge = longEdge;
		this.activity = activity;
		this.source = source;
		this.paths = paths;
		this.multiplePage = multiplePage;
		this.keepColor = keepColor;
	}

	@Override
	public final Object runInBackground() {
		// Argument positions follow buildPreview's signature, not these field names: includeTitle
		// goes in as fullSize and includeDate as printGridLine, and buildPreview hands both on to
		// renderNote. No PDF path is passed and both crop values are zero.
		return exporter.buildPreview(false, includeTitle, includeDate, true, paperIndex, mode, null, false, dynamicResolution, longEdge, 0, 0);
	}

	@Override
	public final void onResult(Object obj) {
		PreviewResult noteImageFile = (PreviewResult) obj;
		if (noteImageFile == null) {
			// Resolution 1 sizes the bitmap from the screen content width at scale 1 instead of
			// from the paper size, so a failure at that resolution ends the retries rather than
			// looping.
			if (mode == 1) {
				Toast.makeText(activity, R.string.prompt_exported_nothing, Toast.LENGTH_LONG).show();
			} else {
				// Retry with the other resolution mode
				AppSettings.setPaperResolution(1);
				// includeDate and includeTitle go back into the positions exportNotes first took
				// them from, so the retry repeats every option except the resolution.
				exporter.exportNotes(activity, source, paths, paperIndex, 1, includeDate, includeTitle, multiplePage, keepColor, dynamicResolution, longEdge);
			}
		}else {
			// The dialog shows the first rendered page at the width it was rendered with, and the
			// exporter is passed as its ExportHandler. multiplePage selects 2 instead of 1.
			new ExportPreviewDialog(activity, noteImageFile.path, exporter, multiplePage? 2 : 1, 4, exporter.lastWidth, 0).show();
		}
	}

}
