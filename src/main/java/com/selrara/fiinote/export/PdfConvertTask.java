/*
 * Converts a set of notes into a PDF. runInBackground sizes a shared bitmap on the PdfExporter and
 * renders each found note into page images in the temporary import folder. onResult then hands the
 * collected image paths and paper colours to an external app through an intent. Sizes, the bitmap
 * and the result lists all live in the exporter, so renderNote reads what this task sets up, and
 * this task reads what renderNote appends. The progress dialog advances once per requested id, but
 * only when more than one id was given, which matches the maximum set by exportToPdf.
 */
package com.selrara.fiinote.export;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

final class PdfConvertTask implements BackgroundTask {
	final PdfExporter exporter;
	private final Context context;
	private final ProgressTaskDialog progress;
	private final boolean sortByDate;
	private final boolean withMeta;
	private final boolean printTime;
	private final boolean printGridLine;
	private final boolean dynamicResolution;
	private final File outputFile;
	private final float scale;
	private final int paperType;
	private final String[] paths;
	private final NoteIndex source;
	
	PdfConvertTask(PdfExporter powerPDFExporter, float ratio, int paperType, Context context, String paths[], NoteIndex source, ProgressTaskDialog progressTaskDialog, boolean sortByDate, boolean withMeta, boolean printTime, boolean printGridLine, boolean dynamicResolution, File pdfFile) {
		exporter = powerPDFExporter;
		scale = ratio;
		this.paperType = paperType;
		this.context = context;
		this.paths = paths;
		this.source = source;
		progress = progressTaskDialog;
		this.sortByDate = sortByDate;
		this.withMeta = withMeta;
		this.printTime = printTime;
		this.printGridLine = printGridLine;
		this.dynamicResolution = dynamicResolution;
		outputFile = pdfFile;
	}

	@Override
	public final Object runInBackground() {
		// The height comes from the paper ratio applied to the scaled content width, then a margin
		// is added on each side. Example: contentWidth 1000, exporter scale 1.2 and ratio 1.4 give
		// 1200×1680; paper type 1 with AppSettings.scale 2 then adds 40 per side, giving
		// 1280×1760.
		exporter.width = (int) (exporter.contentWidth * exporter.scale);
		exporter.height = (int) (scale * exporter.width);
		exporter.width += paperType == 1 ? (20F * AppSettings.scale) * 2F : AppSettings.gapSize * 2;
		exporter.height += paperType == 1 ? (20F * AppSettings.scale) * 2F : AppSettings.gapSize * 2;
		// area is kept so that renderNote can shrink a fixed-size page to the same pixel count
		// when a bitmap of the page's own size cannot be allocated.
		exporter.area = exporter.width * exporter.height;
		exporter.bitmap = PdfExporter.createBitmap(exporter.width, exporter.height);

		// A null bitmap means allocation failed even after createBitmap's retry; false makes
		// onResult show the out-of-memory message.
		if (exporter.bitmap == null) {
			return Boolean.valueOf(false);
		} else {
			// Each run starts with an empty import folder, which is where renderNote writes its
			// page images.
			File file = new File((new StringBuilder(String.valueOf(AppSettings.load(context).tempNoteDir))).append("import/").toString());
			AppUtils.deleteRecursive(file);
			file.mkdirs();

			int count = 0;
			try {
				// entries has room for every id, but only the first count slots are filled.
				// Unknown ids are skipped yet still advance progress, so the bar can reach its
				// maximum.
				NoteEntry entries[] = new NoteEntry[paths.length];
				String ids[] = paths;
				int j = ids.length;
				NoteEntry entry;
				for (int k = 0; k < j; k++) {
					entry = source.findNoteById(ids[k]);
					if (entry == null) {
						if (paths.length > 1) {
							progress.incrementProgressBy(1);
						}
					} else {
						entries[count++] = entry;
					}
				}

				// Sorting stops at count because the slots after it stay null.
				if (sortByDate) {
					Arrays.sort(entries, 0, count, NoteEntry.COMPARATOR);
				}

				// Each pass advances progress once. A note that cannot be opened or is encrypted
				// is skipped without output, and renderNote is called only for the other notes.
				// Only a renderNote failure ends the loop with false.
				int k = 0;
				do {
					if (k >= count)
						return Boolean.valueOf(true);
					if (paths.length > 1)
						progress.incrementProgressBy(1);
					entry = entries[k];
					NoteFile noteImageFile = NoteFile.openNote(entry, -1, false, false);
					if (noteImageFile == null || noteImageFile.encrypted || (exporter.renderNote(context, noteImageFile, entry, withMeta, printTime, false, printGridLine, dynamicResolution, paperType)))
						k++;
					else {
						return Boolean.valueOf(false);
					}
				} while (true);
			} finally {
				// The bitmap is recycled on every exit, including the early false return and
				// exceptions, because only the written image files are used afterwards.
				if (exporter.bitmap != null) {
					exporter.bitmap.recycle();
					exporter.bitmap = null;
				}
			}
		}
	}

	@Override
	public final void onResult(Object obj) {
		Boolean result = (Boolean) obj;
		// null and false both mean that allocation or rendering failed.
		if (result != null && result.booleanValue()) {
			// An empty list means no note produced pages, for example when every id was unknown or
			// encrypted.
			if (!exporter.filePaths.isEmpty()) {
				Context ctx = context;
				ArrayList files = exporter.filePaths;
				ArrayList colors = exporter.paperColors;
				File file = outputFile;
				int i = exporter.width;
				int j = exporter.height;
				Intent intent = new Intent("com.selrara.action.File2PDF");
				Bundle bundle = new Bundle();
				// The page size in points is the pixel size times f. With paperSizes[2] of 1224, f
				// = 72 / 1224 × 8.5 = 0.5, so a 1280×1760 bitmap gives a 640 by 880 page.
				float f = (72F / AppSettings.paperSizes[2]) * 8.5F;
				bundle.putFloat("pageWidth", (float) i * f);
				bundle.putFloat("pageHeight", f * (float) j);
				// All margins are zero because the pixel margins are already drawn into each
				// image.
				bundle.putFloat("marginLeft", 0.0F);
				bundle.putFloat("marginRight", 0.0F);
				bundle.putFloat("marginTop", 0.0F);
				bundle.putFloat("marginBottom", 0.0F);

				// Without a target file the PDF goes to a temporary file and is printed
				if (file == null) {
					file = new File((new StringBuilder(String.valueOf(AppSettings.load(ctx).tempNoteDir))).append(System.currentTimeMillis()).append(".pdf").toString());
					file.getParentFile().mkdirs();
					bundle.putBoolean("print", true);
				}

				bundle.putString("pdfPath", file.getAbsolutePath());
				// filePath and paperColor are parallel lists in render order, with one opaque
				// colour per image.
				bundle.putStringArrayList("filePath", files);
				bundle.putIntegerArrayList("paperColor", colors);
				intent.putExtras(bundle);
				// startActivity throws when no activity handles the action, and the user is then
				// shown the dialog offering the app that handles it.
				try {
					ctx.startActivity(intent);
				} catch (Exception exception) {
					Dialogs.showNeedAppDialog(ctx, ctx.getString(R.string.app_file2pdf), "com.selrara.file2pdf");
				}
			} else {
				Toast.makeText(context, R.string.prompt_exported_nothing, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(context, R.string.prompt_out_of_memory, Toast.LENGTH_LONG).show();
		}
	}
}
