/*
 * Renders notes into JPEG page images and sends them on for PDF output. exportNotes runs
 * ExportTask4 in a progress dialog, which calls buildPreview to render the first readable note for
 * a preview; onApply then starts the real export, which for the editor goes through exportToPdf
 * and PdfConvertTask to render every note. contentWidth, scale, width, height, area and bitmap are
 * set by buildPreview or PdfConvertTask before renderNote reads them, and renderNote appends each
 * page to filePaths and paperColors. exportNotes must run before buildPreview or onApply, because
 * both read the activity, paths and source it stores.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.ActivityResultHandler;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.PageImageExporter;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public final class PdfExporter implements ExportHandler {
	private Activity activity;  
	private String[] paths;
	private NoteIndex source; 
	private boolean editorMode;
	private boolean keepColor;
	
	/**
	 * Parallel lists: each page image path in filePaths has its paper colour at the same index in
	 * paperColors. renderNote appends to both, and buildPreview clears them.
	 */
	ArrayList filePaths = new ArrayList();
	ArrayList paperColors = new ArrayList();
	
	/**
	 * Rendering state shared with PdfConvertTask and ExportTask4. width, height and area describe
	 * the current bitmap, and lastWidth is the width used for the most recently rendered note.
	 */
	float scale;
	int width, height, area;
	int lastWidth, contentWidth;
	Bitmap bitmap;
	
	/**
	 * Renders one note through the shared bitmap and appends the resulting pages. It returns false
	 * only when a bitmap cannot be allocated, and leaves bitmap null in that case, which the
	 * callers' finally blocks check before recycling.
	 */
	final boolean renderNote(Context context, NoteFile note, NoteEntry hint, boolean printTitle, boolean printTime, boolean fullSize, boolean printGridLine, boolean dynamicResolution, int paperType){
		File sourceDir = new File(new StringBuilder(String.valueOf(AppSettings.load(context).tempNoteDir)).append("import/").toString());
		sourceDir.mkdirs();
		File sourceFile = AppUtils.uniqueFile(sourceDir.getAbsolutePath(), AppUtils.sanitizeFileName(hint.getTitle(true)), ".jpg");
		
		if(note.document.background != null){	
			// A note with a fixed page size is rendered at that size, shrunk to the same area if memory runs out
			width = note.document.background.width;
			height = note.document.background.height;
			// A bitmap that already has the background's size is reused. Otherwise it is recycled
			// first so that its memory is free for the new allocation.
			if(bitmap.getWidth() != width || bitmap.getHeight() != height){
				bitmap.recycle();
				bitmap = createBitmap(width, height);
				if(bitmap == null) {
					// The aspect ratio is kept while the pixel count is brought down to area.
					// Example: a 2000×3000 background with area 1,500,000 gives sr 0.667, height
					// √(1,500,000 / 0.667) = 1500 and width (int)(0.667 × 1500 + 0.5) = 1000.
					float sr = note.document.background.width / (float)note.document.background.height;
					height = (int)(float) Math.sqrt(area / sr);
					width = (int)(sr * height + 0.5f);
					bitmap = createBitmap(width, height);
					if(bitmap == null) return false;
				}
			}
			// The background width serves as both the drawing width and the bitmap width, with no
			// margins. -1 replaces contentWidth only when dynamicResolution is on and
			// printGridLine is off.
			LinkedList files = PageImageExporter.saveImagePages(context, note, sourceFile, bitmap, width, 0, 0, (dynamicResolution && !printGridLine)? -1 : contentWidth, printTitle, printTime,  fullSize, printGridLine);			
			if(files != null && files.size() > 0) {
				// The alpha is forced to opaque and the RGB of the text colour is kept, so
				// 0x00336699 becomes 0xFF336699. Every page of the note gets this colour.
				int targetColor =  (0xff << 24) | (0xffffff & note.resolveTextColor());
				for(Iterator it = files.iterator(); it.hasNext(); ){
					filePaths.add(it.next());
					paperColors.add(targetColor);
				}
			}
			
			lastWidth = width;
			return true;
		}else{		
			// Notes without a fixed size use the width and height fields, which a previous
			// fixed-size note may have overwritten. The bitmap is rebuilt whenever it is missing
			// or has a different size.
			if(bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height){
				if(bitmap != null) bitmap.recycle();
				bitmap = createBitmap(width, height);
				if(bitmap == null) return false;
			}
			// This is the same margin the sizing code added to each side of width and height, so
			// the content fits inside the bitmap.
			float margin = paperType == 1 ? 20.0f * AppSettings.scale : AppSettings.gapSize;
			LinkedList files = PageImageExporter.saveImagePages(context, note, sourceFile, bitmap, contentWidth, margin, margin, (dynamicResolution && !printGridLine)? -1 : contentWidth, printTitle, printTime,  fullSize, printGridLine);
			if(files != null && files.size() > 0) {
				int targetColor =  (0xff << 24) | (0xffffff & note.resolveTextColor());
				for(Iterator it = files.iterator(); it.hasNext(); ){
					filePaths.add(it.next());
					paperColors.add(targetColor);
				}
			}
			lastWidth = width;
			return true;
		}		
	}
	
	/**
	 * Returns an ARGB_8888 bitmap or null. Any Throwable, including OutOfMemoryError, leads to one
	 * retry after BitmapCache is cleared, and a second failure returns null.
	 */
	static Bitmap createBitmap(int w,int h){
		Bitmap bmp = null;
		try{
			bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}catch(Throwable e){
			// Free cached bitmaps and try once more
			BitmapCache.instance.clear();
			try{
				bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}catch(Throwable et){
			}
		}
		return bmp;
	}
	
	public void exportToPdf(Context context, String path,
		String printName, NoteIndex src, String[] tags,
		int paperIndex, int paperType,
		boolean printTitle, boolean printTime, boolean sortByDate,
		boolean printGridLine, boolean dynamicResolution) {
		
		// A null path leaves pdfFile null, which makes PdfConvertTask write a temporary PDF and
		// request printing.
		File pdfFile = path == null? null : AppUtils.uniqueFile(path, AppUtils.sanitizeFileName(printName), ".pdf");
		// Example: a screen width of 1080 with AppSettings.scale 2 gives 1080 − 28 × 2 = 1024.
		contentWidth = context.getResources().getDisplayMetrics().widthPixels - (int)(14 * AppSettings.scale)*2;
		float sr = AppSettings.paperRatios[paperIndex];	
		// Paper type 1 keeps scale 1. Other types scale the content width up or down to the size
		// entry of the chosen paper.
		scale = paperType == 1? 1 : AppSettings.paperSizes[paperIndex] / contentWidth;		
		// The maximum is tags.length only when there are several notes, which matches
		// PdfConvertTask advancing progress only in that case; a single note gets -1.
		ProgressTaskDialog dialog = new ProgressTaskDialog(context, R.string.prompt_processing, tags.length > 1? tags.length : -1, null);
		BackgroundTask convertTask = new PdfConvertTask(this, sr, paperType, context, tags, src, 
			dialog,			
			sortByDate, printTitle, printTime, printGridLine, dynamicResolution, pdfFile);
		// The task needs the dialog to report progress, so the dialog is created first and
		// receives the task afterwards.
		dialog.setListener(convertTask);
		dialog.show();

	}
	
	public void exportNotes(Activity parent, NoteIndex src, String[] tags, int paperIndex, int paperType, boolean printTitle, boolean printTime, boolean multiplePage, boolean printGridLine, boolean dynamicResolution, boolean longEdge){
		if(tags.length == 0){
			Toast.makeText(parent, R.string.prompt_exported_nothing, Toast.LENGTH_LONG).show();
			return;
		}
		// buildPreview and onApply read these fields. multiplePage is stored as editorMode and
		// printGridLine as keepColor.
		this.activity = parent;
		this.source = src;
		this.paths = tags;
		this.editorMode = multiplePage;
		this.keepColor = printGridLine;
		ProgressTaskDialog dialog = new ProgressTaskDialog(parent, R.string.prompt_processing, -1, new ExportTask4(this, printTime, printTitle, paperIndex, paperType, dynamicResolution, longEdge, parent, src, tags, multiplePage, printGridLine));
		dialog.show();
	}
	
	@Override
	public PreviewResult buildPreview(boolean printTitle, boolean fullSize, boolean printGridLine, boolean longEdge, int paperIndex, int paperType, String pdfPath, boolean printPaper, boolean printGridLine2, boolean formatLongNote, int cropIndex, int totalCrops) {
		// Clearing both lists first makes filePaths.get(0) below the first page from this run.
		filePaths.clear();
		paperColors.clear();
		// The sizing here is the same as in PdfConvertTask.runInBackground.
		contentWidth = activity.getResources().getDisplayMetrics().widthPixels - (int)(14 * AppSettings.scale)*2;
		float sr = AppSettings.paperRatios[paperIndex];	
		scale = paperType == 1? 1 : AppSettings.paperSizes[paperIndex] / contentWidth;				
		width = (int)(contentWidth * scale);
		height = (int)(sr * width);
		width += paperType == 1? 2 * (20.0f * AppSettings.scale) : AppSettings.gapSize * 2;
		height += paperType == 1? 2 * (20.0f * AppSettings.scale) : AppSettings.gapSize * 2;
		area = width * height;
		
		// A null return sends ExportTask4 either to the retry at resolution 1 or to the
		// nothing-exported message.
		bitmap = createBitmap(width, height);
		if(bitmap == null){
			return null;
		}
		File sourceDir = new File(new StringBuilder(String.valueOf(AppSettings.load(activity).tempNoteDir)).append("import/").toString());
		AppUtils.deleteRecursive(sourceDir);
		sourceDir.mkdirs();
		try {
			// Only the first readable note is rendered for the preview
			for(String tag: paths){
				NoteEntry hint = source.findNoteById(tag);
				if(hint != null) {
					NoteFile note = NoteFile.openNote(hint, -1, false, false);
					if(note != null && !note.encrypted) {
						// The first successful render ends the loop. A failed render returns null,
						// and the finally block still recycles the bitmap.
						if(renderNote(activity, note, hint, printGridLine, fullSize, true, printGridLine2, formatLongNote, paperType)) break;
						else return null;
					}
				}
			}
			
		} finally {
			if(bitmap != null){
				bitmap.recycle();
				bitmap = null;
			}
		}
		
		// lastWidth goes along with the path so that the preview knows the width the page was
		// rendered at.
		return filePaths.size() == 0? null : new PreviewResult((String)filePaths.get(0), lastWidth, 0);
	}

	@Override
	public void onApply() {
		if(editorMode) {
			if(activity instanceof FiiNote) {
				// A new exporter starts with empty lists and no bitmap. It exports only the
				// current note, with no target path, so the PDF is printed, and all other options
				// come from AppSettings.
				PdfExporter exporter = new PdfExporter();
				exporter.exportToPdf(activity, null, AppUtils.sanitizeFileName(AppSettings.currentHint.getTitle(true)), NoteManager.storeFor(AppSettings.currentPath), new String[]{AppSettings.currentHint.storage}, 
						AppSettings.load(activity).paperIndex, AppSettings.load(activity).paperResolution, 
						AppSettings.load(activity).sharePaperBackground, AppSettings.load(activity).sharePaperLine, 
						keepColor, !AppSettings.load(activity).showPdfRefline, 
						AppSettings.load(activity).textReflow);
			}else if(activity instanceof BrowserActivity) {
				((BrowserActivity)activity).performBatchActionWithPath(25, null);
			}
		}else {
			// Outside editor mode, the path chooser runs with the configured export path as its
			// starting location.
			ActivityResultHandler.runWithPathOptions(activity, 25, null, false, NoteManager.storagePaths(), AppSettings.load(activity).exportPath);
		}
	}

	@Override
	public void onCancel() {
		
	}
}
