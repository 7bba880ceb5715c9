/*
 * Renders the current note (AppSettings.currentHint) into a bitmap for sharing or for answering an
 * image-capture request. measureLayout runs first: it binds the activity, lays out the text, sizes
 * the content from the document bounds and the text, and may select a locked JPEG link to crop to.
 * It then starts RenderCallback, whose background buildPreview calls renderImage to write a
 * preview file. onApply runs ExportTask2 to render again into resultBitmap and deliver it, while
 * onCancel only closes the editor. The layout fields, the content and output sizes, resultBitmap
 * and scanner are state shared across these steps and with the helper classes.
 */
package com.selrara.fiinote.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.LinkShape;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.CompactFiiNote;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.CachedBitmap;
import com.selrara.fiinote.editor.filter.PageImageExporter;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;

public final class ImageCaptureTask implements ExportHandler {

    /**
     * Five units multiplied by AppSettings.scale, e.g. 10 at scale 2; applied on both sides of the
     * content.
     */
    private final float padding = 5.0f * AppSettings.scale;
    CompactFiiNote activity;
    int viewWidth;
    float fontScale;
    float bottomMargin;
    StaticLayout textLayout = null;
    boolean cropEnabled;

    /**
     * Pixel size of the crop rectangle, set only by measureLayout when a link qualifies;
     * cropElement is the link it came from.
     */
    int cropWidth, cropHeight;
    LinkShape cropElement;
    /**
     * Full-size output dimensions: after renderImage, the bitmap's size times its scale factor;
     * before that, the fixed size that buildPreview stores.
     */
    int outputWidth;
    int outputHeight;
    /**
     * Extra height reserved for the two footer lines; it stays 0 when the app is registered.
     */
    int footerHeight = 0;
    /**
     * Bitmap handed over by renderImage when it had no output file; whoever consumes it must
     * recycle it or clear the field.
     */
    Bitmap resultBitmap;
    MediaScannerConnection scanner;
    int contentWidth, contentHeight;
    /**
     * ResultHandler's constructor calls the no-argument Handler constructor, so the handler binds
     * to the Looper of the thread that creates this object, and scan results are delivered there.
     */
    final Handler handler = new ResultHandler(this);

    public final void measureLayout(CompactFiiNote compactFiiNote, boolean sharePaperLine, boolean sharePaperBackground, boolean exportJpeg) {
        activity = compactFiiNote;
        // Screen width minus twice the difference between a 14-unit margin and padding; at scale 2
        // on a 1080-pixel screen that is 1080 - 2*(28 - 10) = 1044.
        viewWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels - 2 * (((int) (14.0f * AppSettings.scale)) - padding));
        fontScale = AppSettings.currentHint.getScale(0);
        bottomMargin = 29.2f * fontScale * AppSettings.scale;
        final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.linkColor = AppSettings.load(null).linkColor;

        textPaint.setColor(AppSettings.currentHint.isDarkMode() ? AppSettings.load(null).whiteColor : Color.BLACK);
        textPaint.setTextSize(fontScale * 22 * AppSettings.scale);
        textPaint.setTypeface(AppSettings.getTypeface(AppSettings.currentHint.getTypefaceName()));
        int text_height = 0;
        if (AppSettings.currentHint.text != null) {
            // The wrapping width leaves out both paddings and a further layout-mode indent scaled
            // by fontScale; in the text-only case this layout is replaced below.
            textLayout = MyStaticLayout.newStaticLayout(AppSettings.currentHint.text, textPaint, (int)(viewWidth - 2 * padding - AppSettings.currentHint.getLayoutMode() * fontScale * AppSettings.scale), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineScales[AppSettings.currentHint.getLineSpacingIndex()], 0.0f, true, AppSettings.currentHint.rtl);
            text_height = textLayout.getHeight();
        }

        int devNameWidth = 0;
        if (!AppSettings.isRegistered(compactFiiNote)) {
            final TextPaint sysPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            String text = compactFiiNote.getString(R.string.fiinote_tool);
            final String hostText = AppSettings.serverHost;
            sysPaint.setTextSize(16 * AppSettings.scale);
            final Paint.FontMetrics metrics = sysPaint.getFontMetrics();
            // Two text lines plus a 10-unit gap, matching the two footer lines that renderImage
            // draws; devNameWidth keeps the content at least as wide as the wider line, with 10
            // extra units allowed for the host line.
            footerHeight = (int) (10 * AppSettings.scale + 2 * (metrics.descent - metrics.ascent));
            devNameWidth = (int) Math.max(sysPaint.measureText(text), sysPaint.measureText(hostText) + 10 * AppSettings.scale);
        }

        // Three layouts follow: text only, drawing only, and drawing with text.
        if (AppSettings.currentHint.document.isEmpty()) {
            if (AppSettings.currentHint.text != null && AppSettings.currentHint.text.length() != 0) {
                int desiredWidth = ((int) StaticLayout.getDesiredWidth(AppSettings.currentHint.text, compactFiiNote.editor.getPaint())) + 1;
                // For text only, the width is chosen between the single-line width and a roughly
                // square block. With text_height 100, desiredWidth 2500 and line scale 1.0 the
                // root term is 501, which is raised to the 300-unit floor (600 at scale 2), so
                // contentWidth becomes min(1044, 2500, 600) = 600.
                int balancedWidth = Math.max((int) (Math.sqrt(text_height * desiredWidth) * AppSettings.lineScales[AppSettings.currentHint.getLineSpacingIndex()]) + 1, (int) (300 * AppSettings.scale));
                contentWidth = Math.min(viewWidth, Math.min(desiredWidth, balancedWidth));
                if (contentWidth < devNameWidth) {
                    contentWidth = devNameWidth;
                }
                viewWidth = contentWidth;
                // The text is laid out again at the narrowed width so that its height matches the
                // final bitmap.
                textLayout = MyStaticLayout.newStaticLayout(AppSettings.currentHint.text, textPaint, (int) (viewWidth - 2 * padding), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineScales[AppSettings.currentHint.getLineSpacingIndex()], 0.0f, true, AppSettings.currentHint.rtl);
                contentHeight = ((int) (textLayout.getHeight() + bottomMargin));
            } else {
                // Nothing to export: the editor closes and no render dialog is shown.
                compactFiiNote.abortEditing();
                return;
            }
        } else if (AppSettings.currentHint.text == null || AppSettings.currentHint.text.length() == 0) {
            // Document bounds are scaled by fontScale and padded on both sides, e.g. bounds 0..400
            // at fontScale 1.5 with padding 10 give 620.
            contentWidth = (int)((AppSettings.currentHint.document.maxX - AppSettings.currentHint.document.minX) * fontScale + 2 * padding);
            contentHeight = (int) ((AppSettings.currentHint.document.maxY - AppSettings.currentHint.document.minY) * fontScale + 2 * padding);
            if (contentWidth < devNameWidth) {
                contentWidth = devNameWidth;
            }

            // Crop mode is checked again only when cropDone is set on entry; both flags are reset
            // first, and a link must pass every check below to turn them back on.
            if (compactFiiNote.cropDone) {
                cropEnabled = false;
                compactFiiNote.cropDone = false;
                // Every element is visited. A later link that qualifies replaces cropElement, and
                // a later link that fails a check clears both flags and stops the loop.
                for (Element element = (Element) AppSettings.currentHint.document.head; element != null; element = (Element) element.next) {
                    // type 9 is a LinkShape
                    if (element.type == 9) {
                        final LinkShape link = (LinkShape)element;
                        // The link needs a target, a nonzero colour index and line width, the
                        // locked flag and an identity matrix.
                        if (link.target == null || link.colorIndex == 0 || link.lineWidth == 0 || !link.locked || !link.matrix.isIdentity()) {
                            cropEnabled = false;
                            compactFiiNote.cropDone = false;
                            break;
                        }
                        // The target's prefix must end in .jpg and name an existing file in the
                        // note's attachment directory.
                        String prefix=LinkShape.extractPrefix(link.target);
                        if(!prefix.toLowerCase().endsWith(".jpg")){
                            cropEnabled = false;
                            compactFiiNote.cropDone = false;
                            break;
                        }
                        File file=new File(AppSettings.currentHint.getAttachDir()+prefix);
                        if(!file.exists()){
                            cropEnabled = false;
                            compactFiiNote.cropDone = false;
                            break;
                        }
                        // A link without exactly four point values ends the search without
                        // touching the flags, so an earlier qualifying link stays selected.
                        if(link.pointCount!=4)break;
                        float lx, ly, rx, ry;
                        lx = link.points[0];
                        ly = link.points[1];
                        rx = link.points[2];
                        ry = link.points[3];

                        // The corners are normalised so that lx,ly is the top-left corner and
                        // rx,ry the bottom-right one.
                        if (lx > rx) {
                            lx = link.points[2];
                            rx = link.points[0];
                        }
                        if (ly > ry) {
                            ly = link.points[3];
                            ry = link.points[1];
                        }
                        float scale=AppSettings.currentHint.getScale(0);
                        // One scale unit is trimmed from each side; e.g. a link 150 wide at note
                        // scale 2 and AppSettings.scale 1 gives 300 - 2 = 298, which passes the
                        // 200-unit minimum.
                        cropWidth = (int) ((rx - lx) * scale - (float) (2f*AppSettings.scale));
                        cropHeight = (int) ((ry - ly) * scale - (float) (2f*AppSettings.scale));
                        if(cropWidth<200*AppSettings.scale||cropHeight<200*AppSettings.scale) {
                            cropEnabled = false;
                            compactFiiNote.cropDone = false;
                            break;
                        }else{
                            cropEnabled = true;
                            compactFiiNote.cropDone = true;
                            cropElement=link;

                        }
                    }
                }

            }
        } else {
            // With both drawing and text, the width starts from the text's single-line width
            // capped at the view width, then grows to cover the drawing's right edge plus the
            // layout-mode indent.
            contentWidth = Math.min(viewWidth, ((int) StaticLayout.getDesiredWidth(AppSettings.currentHint.text, compactFiiNote.editor.getPaint()) + 1));
            final float max_x = (AppSettings.currentHint.document.maxX + AppSettings.currentHint.getLayoutMode() * AppSettings.scale) * fontScale + 2 * padding;
            if (contentWidth < max_x) {
                contentWidth = (int) max_x;
            }
            float textBottom = AppSettings.currentHint.document.maxY * fontScale;
            // The height uses the greater of the drawing's scaled bottom and the text height; the
            // negated comparison also picks text_height when textBottom is NaN.
            if (!(textBottom > text_height)) {
                textBottom = text_height;
            }
            contentHeight = (int) (textBottom + bottomMargin);
        }

        // The progress dialog runs the render through RenderCallback, which continues with
        // buildPreview.
        new ProgressTaskDialog(compactFiiNote, R.string.prompt_processing,
                -1, new RenderCallback(this, sharePaperBackground, sharePaperLine, exportJpeg,
                compactFiiNote)).show();
    }

    /**
     * Renders into a bitmap from BitmapCache.allocate and returns the saved file's path, or null
     * when allocation failed or no file was written. With outputFile null the bitmap moves to
     * resultBitmap instead of being recycled; maxPixels and maxDimension, when both nonzero,
     * override the measured content size.
     */
    final String renderImage(Context context, boolean cropEnabled, NoteFile noteFile, File outputFile,
                             boolean sharePaperLine, boolean sharePaperBackground, boolean exportJpeg
            , boolean unlimitedPixels, int maxPixels, int maxDimension) {
        CachedBitmap targetBitmap = null;
        try {
            String compressedPath;
            if (cropEnabled) {
                // The last-but-one argument is 640*360 only when unlimitedPixels is set and 0
                // otherwise; the crop path reserves no footer height.
                targetBitmap = BitmapCache.allocate(this.cropWidth, this.cropHeight, 0, 0, unlimitedPixels ?
                        (640 * 360) : 0, 0);
                if (targetBitmap == null) {
                    return null;
                }
                final LinkShape linkShape = cropElement;
                final Bitmap bitmap = targetBitmap.bitmap;
                final StaticLayout staticLayout = this.textLayout;
                // outputWidth is later computed as bitmap width times targetBitmap.scale, so the
                // bitmap can be smaller than full size by that factor, and drawing is scaled by
                // its inverse.
                final float multiple = 1.0f / targetBitmap.scale;
                final float bottomMargin=this.bottomMargin;
                final float fontScale = noteFile.getScale(0);
                final Path path = new Path();
                int color = noteFile.resolveTextColor();
                // The background is filled with the note's text colour made opaque by setting the
                // alpha byte; strokePaint3 gets the same colour.
                bitmap.eraseColor(color | 0xFF000000);
                BrushRegistry.DEFAULT.textStyleBrush.strokePaint3.setColor(color | 0xFF000000);
                final Canvas canvas = new Canvas(bitmap);
                canvas.save();
                canvas.scale(multiple, multiple);
                final float lx=linkShape.points[0];
                final float ly=linkShape.points[1];
                final float rx=linkShape.points[2];
                final float ry=linkShape.points[3];
                // Translating by the top-left corner plus one scale unit lines the drawing up with
                // cropWidth and cropHeight, which lost one unit on each side.
                canvas.translate(-(((lx>rx?rx:lx)*fontScale+AppSettings.scale)),
                        -(((ly>ry?ry:ly)*fontScale+AppSettings.scale)));
                // The page is drawn only when the document extends below y = 0; the last argument
                // says whether a background is set.
                if (0.0f < noteFile.document.maxY) {
                    Page.drawForExport(context, BrushRegistry.DEFAULT, canvas, path, fontScale,
                            noteFile, null, noteFile.document.background != null);
                }
                if (staticLayout != null) {
                    staticLayout.draw(canvas);
                }
                // Restoring drops the scale and the translation, so the footer is placed in bitmap
                // pixels.
                canvas.restore();
                if (!AppSettings.isRegistered(context)) {
                    final TextPaint sysPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    sysPaint.setTextAlign(Paint.Align.RIGHT);
                    sysPaint.setColor(Color.RED);
                    final String text = context.getString(R.string.fiinote_tool);
                    final String hostText = AppSettings.serverHost;
                    sysPaint.setTextSize(16 * AppSettings.scale);
                    final Paint.FontMetrics metrics = sysPaint.getFontMetrics();
                    // Both lines are right-aligned 3 units in from the right edge; the host line's
                    // baseline sits 3 units plus the descent above the bottom, and the tool line
                    // sits one line height (descent minus top) above that.
                    canvas.drawText(text, bitmap.getWidth() - 3*AppSettings.scale,
                            bitmap.getHeight() - 3 * AppSettings.scale - metrics.descent - (metrics.descent - metrics.top), sysPaint);
                    canvas.drawText(hostText, bitmap.getWidth() - 3*AppSettings.scale,
                            bitmap.getHeight() - 3 * AppSettings.scale - metrics.descent, sysPaint);
                }
                if (outputFile != null) {
                    // The last four characters, an extension such as .png, are dropped, and
                    // AppUtils.uniqueFile builds a .jpg name from the rest in the same directory.
                    String name= (outputFile.getName().substring(0,outputFile.getName().length()-4));
                    File outFile=AppUtils.uniqueFile(outputFile.getParentFile().getAbsolutePath(), name,".jpg");
                    if (BitmapCache.saveBitmap(bitmap, outFile,  null)) {
                        // setReadable(boolean, boolean) exists from API 9; passing false for
                        // ownerOnly makes the file readable by all users.
                        if (Build.VERSION.SDK_INT >= 9) {
                            outFile.setReadable(true, false);
                        }
                        compressedPath= outFile.getAbsolutePath();
                    } else {
                        compressedPath = null;
                    }
                } else {
                    compressedPath = null;
                }
            } else {
                if (maxPixels != 0 && maxDimension != 0) {

                    // A fixed target size replaces the measured one, and the text is laid out
                    // again at that width with the same formula as measureLayout; no footer height
                    // is reserved in this branch.
                    this.contentWidth = maxPixels;
                    this.contentHeight = maxDimension;
                    this.viewWidth = contentWidth;
                    if (AppSettings.currentHint.text != null) {
                        final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                        textPaint.linkColor = AppSettings.load(null).linkColor;

                        textPaint.setColor(AppSettings.currentHint.isDarkMode() ? AppSettings.load(null).whiteColor : Color.BLACK);
                        textPaint.setTextSize(fontScale * 22 * AppSettings.scale);
                        textPaint.setTypeface(AppSettings.getTypeface(AppSettings.currentHint.getTypefaceName()));
                        textLayout = MyStaticLayout.newStaticLayout(AppSettings.currentHint.text, textPaint, (int)(viewWidth - 2 * padding - AppSettings.currentHint.getLayoutMode() * fontScale * AppSettings.scale), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineScales[AppSettings.currentHint.getLineSpacingIndex()], 0.0f, true, AppSettings.currentHint.rtl);
                    }
                    targetBitmap = BitmapCache.allocate(contentWidth, contentHeight, 0, 0, unlimitedPixels ? (640 * 360) : 0, 0);
                } else {
                    targetBitmap = BitmapCache.allocate(contentWidth, contentHeight, 0, 0, unlimitedPixels ? (640 * 360) : 0, footerHeight);
                }
                if (targetBitmap == null) {
                    return null;
                }
                // The bottom margin is halved here; PageImageExporter gets the padding, the layout
                // and the inverse scale, writes to outputFile and returns the path.
                compressedPath = PageImageExporter.saveImage(context, noteFile, outputFile, targetBitmap.bitmap, padding, textLayout, 1.0f / targetBitmap.scale,
                        bottomMargin/2, sharePaperLine, sharePaperBackground, exportJpeg);
            }
            // Full-size dimensions, e.g. a bitmap 1000 pixels wide with scale 2 reports 2000.
            outputWidth = targetBitmap.bitmap.getWidth() * targetBitmap.scale;
            outputHeight = targetBitmap.bitmap.getHeight() * targetBitmap.scale;
            // Ownership moves to resultBitmap; nulling targetBitmap keeps the finally block from
            // recycling it.
            if (outputFile == null) {
                resultBitmap = targetBitmap.bitmap;
                targetBitmap = null;
            }
            return compressedPath;

        } finally {
            // Any bitmap still owned here is recycled, including after an exception.
            if (targetBitmap != null) {
                targetBitmap.bitmap.recycle();
            }
        }
    }

    /**
     * Stores the requested size in outputWidth and outputHeight so renderImage can take its
     * fixed-size branch, then returns the preview path with the size that renderImage left in
     * those fields.
     */
    @Override
    public final PreviewResult buildPreview(boolean cropEnabled, boolean sharePaperLine, boolean sharePaperBackground, boolean shareOriginal, int overwriteExisting, int padding, String sharePaper, boolean transparentBg, boolean useUri, boolean returnBitmap, int maxPixels, int maxDimension) {
        this.cropEnabled=cropEnabled;
        this.outputWidth = maxPixels;
        this.outputHeight = maxDimension;
        // The import folder under the temp note directory is wiped and recreated, so each preview
        // starts from an empty folder.
        File outputDir=new File(AppSettings.load(activity).tempNoteDir+"import/");
        AppUtils.deleteRecursive(outputDir);
        outputDir.mkdirs();
        final String action = activity.getIntent().getAction();
        Uri uriExtra=null;
        // An intent without an action is not a capture request.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            Bundle extras = activity.getIntent().getExtras();
            // EXTRA_OUTPUT is read only for capture intents; a capture without it renders with the
            // 640*360 allocation argument.
            uriExtra=extras == null ? null : (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
        }
        // shareOriginal selects both JPEG output and the preview.jpg name; the crop path always
        // writes a .jpg name.
        final String result=renderImage(activity, cropEnabled, AppSettings.currentHint,new File(outputDir,shareOriginal?"preview.jpg":"preview.png"),
                sharePaperBackground, sharePaperLine, shareOriginal, MediaStore.ACTION_IMAGE_CAPTURE.equals(action) && uriExtra == null,
                outputWidth, outputHeight);
        // null means allocation or saving failed, and RenderCallback then closes the editor.
        return result == null ? null : new PreviewResult(result, outputWidth, outputHeight);
    }

    @Override
    public final void onCancel()
    {
        activity.abortEditing();
    }

    @Override
    public final void onApply() {
        // JPEG is used unless the exportPng setting is on.
        final boolean sharePaperBackground=AppSettings.load(activity).sharePaperBackground,
                sharePaperLine=AppSettings.load(activity).sharePaperLine,
                shareOriginal=!AppSettings.load(activity).exportPng;
        // The size left by the preview render becomes the fixed size for the final render, the
        // same size that was handed to the preview dialog.
        final int previewMaxPixels = outputWidth, previewMaxDimension = outputHeight;

        final String action = activity.getIntent().getAction();
        Uri uriExtra=null;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            Bundle extras = activity.getIntent().getExtras();
            uriExtra=extras == null ? null : (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
        }
        final ProgressTaskDialog progressTaskDialog=new ProgressTaskDialog(activity, R.string.prompt_processing, -1,null);
        // The dialog runs ExportTask2 in the background and delivers the bitmap through its
        // onResult.
        progressTaskDialog.setListener(new ExportTask2(this, sharePaperBackground, sharePaperLine, shareOriginal, action, uriExtra, previewMaxPixels, previewMaxDimension));
        progressTaskDialog.show();

    }
}
