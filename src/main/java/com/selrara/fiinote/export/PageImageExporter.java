/*
 * Renders notes into bitmap images and saves them, serving both the preview flow and the directory
 * export flow. startExport opens a progress dialog whose ExportCallback calls buildPreview, which
 * renders only the first openable note into a temporary file. exportToDirectory starts an
 * ExportTask3, which calls renderPage once per note. All routes share mutable fields: maxWidth
 * (set from the screen width and narrowed by some renders), outputUris and exportedPaths (filled
 * by each successful save), and the preview size. Those lists are cleared only in buildPreview.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.android.SpanEditableFactory;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.ActivityResultHandler;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.CachedBitmap;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;
import java.util.ArrayList;

public final class PageImageExporter implements ExportHandler {
    /**
     * Margin on each side of the page content, in pixels scaled by AppSettings.scale.
     */
    private final float padding = 5.0F * AppSettings.scale;
    /**
     * Set either from a requested crop size or from the last saved bitmap times its cache scale;
     * onApply stores the value.
     */
    int previewHeight;
    int previewWidth;
    private Activity activity;
    /**
     * URIs of the images saved so far, in save order; ShareClickListener and ExportTask3 read this
     * list.
     */
    ArrayList outputUris = new ArrayList();
    /**
     * Titles of the saved notes separated by ";", used as the share subject.
     */
    StringBuilder exportedPaths = new StringBuilder();
    private String[] paths;
    private NoteIndex source;
    /**
     * Upper bound on image width in pixels; renderPage overwrites it in the crop and text-only
     * branches.
     */
    int maxWidth;

    /**
     * Picks a page size from one of four cases (fixed crop size, text only, drawing only, or text
     * plus drawing), allocates a bitmap and hands the drawing and saving to the editor filter's
     * saveImage. It returns false only when allocation fails. It returns true for success and also
     * when there was nothing to draw.
     */
    final boolean renderPage(Context ctx, NoteFile file, File outputPath,
                             boolean fitWidth, boolean fitHeight,
                             boolean asJpeg, int cropWidth, int cropHeight) {
        float scale = file.getScale(0);
        // Height of the header band added below the text, scaled by the note's zoom and by the
        // screen factor.
        float headerHeight = 29.2F * scale * AppSettings.scale;
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.linkColor = AppSettings.load(null).linkColor;
        textPaint.setColor(file.isDarkMode() ? AppSettings.load(null).whiteColor : Color.BLACK);
        textPaint.setTextSize(22.0F * scale * AppSettings.scale);
        textPaint.setTypeface(AppSettings.getTypeface(file.getTypefaceName()));
        StaticLayout layout = null;
        int textHeight = 0;
        // Without a crop size, the text is laid out now at maxWidth less both paddings and the
        // layout-mode indent, so its height can feed the sizing branches below.
        if (cropWidth == 0 || cropHeight == 0)
            if (file.text != null) {
                file.text.setLineHeight(SpanEditableFactory.lineHeightSpan);
                layout = MyStaticLayout.newStaticLayout(file.text, textPaint, (int) ((float) maxWidth - 2F * padding - file.getLayoutMode() * scale * AppSettings.scale), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineScales[file.getLineSpacingIndex()], 0F, true, file.rtl);
                textHeight = layout.getHeight();
            }

        // Space reserved for the watermark when the device is not supported
        int minWidth = 0;
        int watermarkHeight = 0;
        // An unregistered copy reserves two lines of 16-unit text plus 10 units of spacing for the
        // watermark. The page must also be at least as wide as the longer watermark line.
        if (!AppSettings.isRegistered(ctx)) {
            TextPaint wmPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            String toolLine = ctx.getString(R.string.fiinote_tool);
            String hostLine = AppSettings.serverHost;
            wmPaint.setTextSize(16F * AppSettings.scale);
            Paint.FontMetrics fm = wmPaint.getFontMetrics();
            watermarkHeight = (int) ((fm.descent - fm.ascent) * 2F + 10F * AppSettings.scale);
            minWidth = (int) Math.max(wmPaint.measureText(toolLine), wmPaint.measureText(hostLine) + 10F * AppSettings.scale);
        }
        int finalWidth;
        int finalHeight;
        // A fixed crop size overrides every content-based size and drops the watermark band. It
        // also rewrites maxWidth before the text is laid out again.
        if (cropWidth != 0 && cropHeight != 0) {
            maxWidth = cropWidth;
            if (file.text != null) {
                file.text.setLineHeight(SpanEditableFactory.lineHeightSpan);
                layout = MyStaticLayout.newStaticLayout(file.text, textPaint, (int) ((float) maxWidth - 2F * padding - file.getLayoutMode() * scale * AppSettings.scale), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineScales[file.getLineSpacingIndex()], 0F, true, file.rtl);
                layout.getHeight();
            }
            watermarkHeight = 0;
            finalWidth = cropWidth;
            finalHeight = cropHeight;
        } else if (file.document.isEmpty()) {
            // Text only: choose a width close to a balanced text block
            if (file.text == null || file.text.length() == 0) {
                // A note with no drawing and no text yields no image and counts as success.
                return true;
            }
            int desiredWidth = (int) StaticLayout.getDesiredWidth(file.text, textPaint) + 1;
            // The square root of the text area gives a width for a roughly square block. For
            // example, textHeight 400 and desiredWidth 900 at line scale 1.0 give sqrt(360000) + 1
            // = 601, which wins over a 300 × scale floor of 600. finalWidth is then min(maxWidth,
            // 900, 601) = 601.
            int idealWidth = Math.max((int) (Math.sqrt(textHeight * desiredWidth) * AppSettings.lineScales[file.getLineSpacingIndex()]) + 1,
                    (int) (300F * AppSettings.scale));
            finalWidth = Math.min(maxWidth, Math.min(desiredWidth, idealWidth));
            if (finalWidth < minWidth)
                finalWidth = minWidth;
            maxWidth = finalWidth;
            // The text is laid out again at the chosen width, without the indent, so the page
            // height fits the new line breaks.
            layout = MyStaticLayout.newStaticLayout(file.text, textPaint, (int) ((float) maxWidth - 2F * padding), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineScales[file.getLineSpacingIndex()], 0F, true, file.rtl);
            textHeight = layout.getHeight();
            finalHeight = (int) ((float) textHeight + headerHeight);
        } else if (file.text == null || file.text.length() == 0) {
            // Drawing only: the image is the drawing's bounding box scaled, plus padding on each
            // side. For example, x from 10 to 210 at scale 1.5 with padding 10 gives 200 × 1.5 +
            // 20 = 320.
            finalWidth = (int) ((file.document.maxX - file.document.minX) * scale + 2F * padding);
            finalHeight = (int) ((file.document.maxY - file.document.minY) * scale + 2F * padding);
            if (finalWidth < minWidth)
                finalWidth = minWidth;
        } else {
            // Text plus drawing: the width is the text's natural width capped by maxWidth, widened
            // to reach the drawing's right edge and indent. The height is whichever is taller, the
            // drawing bottom or the text, plus the header band.
            finalWidth = Math.min(maxWidth, (int) StaticLayout.getDesiredWidth(file.text, textPaint) + 1);
            float contentWidth = (file.document.maxX + file.getLayoutMode() * AppSettings.scale) * scale + 2F * padding;
            if (finalWidth < contentWidth)
                finalWidth = (int) contentWidth;
            float drawH = file.document.maxY * scale;
            if (!(drawH > textHeight))
                drawH = textHeight;
            finalHeight = (int) (drawH + headerHeight);
        }
        if (finalWidth <= 0 || finalHeight <= 0)
            return true;
        // The returned cached.scale relates the bitmap to the full page size: saveImage gets its
        // inverse, and the preview size multiplies it back.
        CachedBitmap cached = BitmapCache.allocate(finalWidth, finalHeight, 0, 0, 0, watermarkHeight);
        if (cached == null)
            return false;
        try {
            String savedPath = com.selrara.fiinote.editor.filter.PageImageExporter.saveImage(ctx, file, outputPath, cached.bitmap,
                    padding, layout, 1F / cached.scale,
                    headerHeight / 2F, fitWidth, fitHeight, asJpeg);
            if (savedPath != null) {
                previewWidth = cached.bitmap.getWidth() * cached.scale;
                previewHeight = cached.bitmap.getHeight() * cached.scale;
                if (exportedPaths.length() != 0)
                    exportedPaths.append(";");
                exportedPaths.append(file.getTitle(true));
                outputUris.add(Uri.fromFile(new File(savedPath)));
            }
        } finally {
            // Recycling in finally frees the bitmap even if saveImage throws.
            cached.bitmap.recycle();
        }
        return true;
    }

    /**
     * Renders only the first note that resolves, opens and is not encrypted into a preview file in
     * the temp "import/" directory, then stops. It returns that file's path with the preview size,
     * or null when nothing was rendered or allocation failed. Many parameters here are not read.
     */
    @Override
    public final PreviewResult buildPreview(boolean useCropSize, boolean fitWidth,
                                           boolean fitHeight, boolean asJpeg,
                                           int cropWidth, int cropHeight,
                                           String baseFilePath, boolean isNewFile,
                                           boolean keepPath, boolean sortByDate,
                                           int previewWidth, int previewHeight) {
        outputUris.clear();
        exportedPaths.setLength(0);
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        AppSettings settings = AppSettings.load(activity);
        File tempDir = new File(settings.tempNoteDir + "import/");
        // The temp directory is emptied first so the preview file is written into an empty
        // directory.
        AppUtils.deleteRecursive(tempDir);
        tempDir.mkdirs();
        for (String note_path : paths) {
            String relPath = note_path;
            NoteEntry entry = source.findNoteById(relPath);
            if (entry != null) {
                NoteFile file = NoteFile.openNote(entry, -1, false, false);
                if (file != null && !file.encrypted) {
                    if (file.text != null) {
                        SpanUtils.trimTrailingWhitespace(null, file.text);
                        if (file.text.length() == 0)
                            file.text = null;
                    }
                    File previewFile = new File(tempDir, asJpeg ? "preview.jpg" : "preview.png");
                    // The two boolean flags are handed to renderPage in this order.
                    if (!renderPage(activity, file, previewFile, fitHeight, fitWidth, asJpeg, this.previewWidth, this.previewHeight))
                        return null;
                    break;
                }
            }
        }
        if (outputUris.size() == 0)
            return null;
        // A zero preview height is returned for multi-note exports.
        if (paths.length > 1)
            this.previewHeight = 0;
        return new PreviewResult(((Uri) outputUris.get(0)).getPath(), this.previewWidth, this.previewHeight);
    }

    @Override
    public final void onApply() {
        // Stores the preview size from the last render, then asks ActivityResultHandler for a
        // target path, starting from the configured export path.
        AppSettings.setPreviewSize(previewWidth, previewHeight);
        ActivityResultHandler.runWithPathOptions(activity, 26, null, false, NoteManager.storagePaths(), AppSettings.load(activity).exportPath);
    }

    @Override
    public final void onCancel() {
    }

    /**
     * Sets up state for the preview flow and shows an indeterminate-total progress dialog that
     * runs ExportCallback.
     */
    public final void startExport(Activity activity, NoteIndex source, String[] noteIds, boolean fitHeight, boolean fitWidth, boolean sortByDate) {
        this.activity = activity;
        this.source = source;
        paths = noteIds;
        // Screen width minus a side inset of 14 scaled units less padding, on each side. For
        // example, 1080 px at scale 3 gives 1080 − 2 × (42 − 15) = 1026.
        maxWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels - 2F * ((float) (int) (14F * AppSettings.scale) - padding));
        ProgressTaskDialog progress = new ProgressTaskDialog(activity, R.string.prompt_processing, -1, new ExportCallback(this, fitWidth, fitHeight, sortByDate, activity));
        progress.show();
    }

    public final void exportToDirectory(Context ctx, String outputDir, String baseFileName, NoteIndex source, String[] noteIds, boolean fitWidth, boolean fitHeight, boolean asJpeg, boolean sortByDate, int previewWidth, int previewHeight) {
        String sanitized_name = AppUtils.sanitizeFileName(baseFileName);
        // For a multi-note export this path becomes the directory the images go into; for one note
        // it is the image file.
        File outputPath = AppUtils.uniqueFile(outputDir, sanitized_name, asJpeg ? ".jpg" : ".png");
        maxWidth = (int) (ctx.getResources().getDisplayMetrics().widthPixels - 2F * ((float) (int) (14F * AppSettings.scale) - padding));
        // A total is given only for several notes, matching the per-id ticks in ExportTask3; a
        // single note passes -1.
        int progressTotal = noteIds.length > 1 ? noteIds.length : -1;
        ProgressTaskDialog progress = new ProgressTaskDialog(ctx, R.string.prompt_processing, progressTotal, null);
        progress.setListener(new ExportTask3(this, noteIds, outputPath, source, progress, sortByDate, asJpeg, ctx, fitWidth, fitHeight, previewWidth, previewHeight));
        progress.show();
    }
}
