/*
 * Renders a note's text layout and drawing into bitmaps for thumbnails, previews, single images
 * and page-split JPEG series, and writes the images to files with unique names through
 * BitmapCache. The export methods either draw straight into the target bitmap or, when a
 * PageBackgroundPainter supplies paper, draw the content on a transparent overlay of the same size
 * and then composite it over the painted paper. saveImagePages walks the content in page-height
 * slices. It snaps each slice to text line boundaries and uses ClipCanvas so that text lines and
 * the drawing stop at the same edge. createBitmapWithFallback reports the downscale it chose
 * through the shared static scale field.
 */
package com.selrara.fiinote.editor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.android.SpanEditableFactory;
import com.selrara.fiinote.commonviews.PageBackgroundPainter;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;
import java.util.LinkedList;

public final class PageImageExporter {

    // downscale factor chosen by the last createBitmapWithFallback call
    private static float scale;

    
    /**
     * Tries ARGB_8888 allocations up to 20 times, halving scale after each failure; the margin is
     * added on both sides and is never scaled. For 4000x3000 with margin 10 it asks for 4020x3020,
     * then 2020x1520. Returns null for non-positive sizes, leaving scale unchanged, or when every
     * attempt fails. Callers must read scale right after a non-null return, before another call
     * resets it.
     */
    private static Bitmap createBitmapWithFallback(int width, int height, int margin) {
        if (width <= 0 || height <= 0)
            return null;
        Bitmap bitmap = null;
        scale = 1.0f;
        for (int i = 0; i < 20; i++) {
            try {
                bitmap = Bitmap.createBitmap(margin*2+(int) (width * scale), margin*2+(int) (height * scale), Bitmap.Config.ARGB_8888);
                return bitmap;
            } catch (Throwable e) {
            }
            scale /= 2;
        }
        return null;
        
    }
    
    /**
     * Sizes the painter to the bitmap's shorter side. Paper settings come from the note's current
     * header when fontSize is zero and from the file's own fields otherwise. Then allocates a
     * zero-filled overlay of the same size. If that allocation throws, the painter is released and
     * null is returned; callers then drop the painter and draw directly into the target bitmap.
     */
    private static Bitmap prepareBackground(Context context, PageBackgroundPainter bp, NoteFile file, Bitmap bitmap) {
        if (file.fontSize == 0) {
            NoteHeader h = file.getCurrentSettings();
            bp.setPaper(context, h.cursorPos, h.subtitle, h.position, h.indent, Math.min(bitmap.getWidth(),bitmap.getHeight()));
        } else {
            bp.setPaper(context, file.textColor, file.fontName, file.fontStyle, file.fontSize, Math.min(bitmap.getWidth(),bitmap.getHeight()));
        }
        Bitmap tmp = null;
        try {
            tmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            bp.release();
        }
        return tmp;
    }
    
    /**
     * Returns null when the file is compressed, when there is neither text nor drawing, or when
     * the ARGB_4444 bitmap cannot be allocated. thumbMargin is added once in total, half on each side.
     */
    public static Bitmap renderThumbnail(Context context, NoteFile file, FiiSpannableStringBuilder text, int width, int height, int margin, float scale, boolean darktheme) {
        Bitmap info = null;

        if(file.encrypted == true)
            return info;
        if (text != null && text.length() != 0 || !file.document.isEmpty()) {
            // The factor brings the scaled area, margin included, to about 960*960/2 = 460800
            // pixels. Width 800, height 1200 and margin 0 give a factor of 0.693, so iw is 554 and
            // ih is 831. With scale 2 the cap below then lowers the factor to 0.5.
            float factor = 960*(float) Math.sqrt(0.5f/((width+margin)*(height+margin)));
            // Capped so thumbScale = scale * factor never exceeds 1, so content is never enlarged.
            if (factor > 1 / scale)
                factor = 1 / scale;
            int iw = (int) (width * factor);
            int ih = (int) (height * factor);
            int thumbMargin = (int) (margin * factor);
            float thumbScale = scale * factor;
            try {
                // A failed allocation ends the call with null instead of passing the error on.
                info = Bitmap.createBitmap(iw + thumbMargin, ih + thumbMargin, Bitmap.Config.ARGB_4444);
            } catch (Throwable e) {
                return info;
            }
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            if(darktheme)
                paint.setColor(AppSettings.load(null).whiteColor);
            else
                paint.setColor(0xff000000);
            float s = file.getScale(0);
            paint.linkColor = AppSettings.load(null).linkColor;
            paint.setTypeface(AppSettings.getTypeface(file.getTypefaceName()));
            paint.setTextSize(22.0f * s * AppSettings.dp);
            Canvas canvas = new Canvas(info);
            if (text != null && text.length() > 0) {
                // Shifts right by half the margin plus the layout indent, converted to thumbnail
                // pixels; the drawing and the text then share one thumbScale transform.
                canvas.translate(thumbMargin / 2 + file.getLayoutMode() * s * AppSettings.dp * thumbScale, thumbMargin / 2);
                canvas.scale(thumbScale, thumbScale);
                text.setLineHeight(SpanEditableFactory.lineHeightSpan);
                canvas.save();
                // The extra dp/scale factor applies only to the drawing, and restore removes it
                // before the text layout is drawn.
                canvas.scale(AppSettings.dp/AppSettings.scale, AppSettings.dp/AppSettings.scale);
                Page.drawForExport(context, BrushRegistry.EMPTY, canvas, new Path(), s, file, new Rect(), false);
                canvas.restore();
                // Width is in unscaled units: the thumbnail width divided back by thumbScale, minus the
                // indent.
                StaticLayout sl = MyStaticLayout.newStaticLayout(text, paint, (int) (iw / thumbScale - file.getLayoutMode() * s * AppSettings.dp), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineScales[file.getLineSpacingIndex()], 0,false,file.rtl);
                sl.draw(canvas);
            } else {
                float fitScale = 1;
                float sx = 0, sy = 0;
                if (file.document.maxX > file.document.minX && file.document.maxY > file.document.minY) {
                    // Fits only the longer side of the drawing's bounding box; fitScale is capped at 1
                    // so small drawings are not enlarged.
                    if(file.document.maxX - file.document.minX > file.document.maxY - file.document.minY) {
                        fitScale = (iw / thumbScale) / (file.document.maxX - file.document.minX);
                    } else {
                        fitScale = (ih / thumbScale) / (file.document.maxY - file.document.minY);
                    }
                    if (fitScale > 1)
                        fitScale = 1;
                    // Centres the bounding box midpoint: with iw/thumbScale = 200, minX 50, maxX 150 and
                    // fitScale 1, sx is 0 and the box stays at 50..150. A degenerate box keeps fitScale at 1
                    // with no offset.
                    sx = (iw / thumbScale - (file.document.maxX + file.document.minX) * fitScale) / 2;
                    sy = (ih / thumbScale - (file.document.maxY + file.document.minY) * fitScale) / 2 ;
                }
                // The translation is in thumbnail pixels, so the offsets in content units are
                // multiplied by thumbScale; the following scale maps content units to pixels.
                canvas.translate(sx * thumbScale + thumbMargin / 2, sy * thumbScale + thumbMargin / 2);
                canvas.scale(fitScale * thumbScale, fitScale * thumbScale);
                Page.drawForExport(context, BrushRegistry.EMPTY, canvas, new Path(), 1, file, new Rect(), false);
            }
        } 
        return info;
    }
    
    /**
     * Draws the note into bitmap at exscale, offset by sl horizontally and y vertically, and saves
     * it as JPEG or PNG in f's folder under a unique name. Returns the saved absolute path, or
     * null when f is null or saving fails.
     */
    public static String saveImage(Context context, NoteFile file, File f, Bitmap bitmap, float sl, StaticLayout layout, float exscale, float y, boolean background, boolean grid, boolean jpeg) {
        
        float s = file.getScale(0);
        Path p = new Path();
        PageBackgroundPainter bp = null;
        Bitmap tmp = bitmap;
        
        // A painter is used only for JPEG output: either when paper is requested, or when ruled
        // lines are wanted for a split or special layout on a page that has no background image of
        // its own.
        if (jpeg && (background || (grid && file.document.background==null && (file.isSplitLayout() || file.isSpecialLayout())))) {
            bp = new PageBackgroundPainter();
            
            tmp = prepareBackground(context,bp,file,bitmap);
            if (tmp == null) {
                bp = null;
                tmp = bitmap;
            }
        }
        
        // Without a painter the content goes straight into bitmap. The fill is transparent 0 for
        // PNG, or for JPEG the file's resolved color made opaque; the text style brush stroke
        // takes the same value.
        if (bp == null) {
            int z = 0;
            if (jpeg) {
                z = 0xff000000|file.resolveTextColor();
            } 
            tmp.eraseColor(z);
            BrushRegistry.DEFAULT.textStyleBrush.strokePaint.setColor(z);
        } else {
            // With a painter, the paper goes into bitmap, or a solid fill when only the grid was
            // requested. The content is then drawn on the transparent tmp overlay and composited
            // afterwards.
            Canvas canvas = new Canvas(bitmap);
            if(background)
                bp.draw(canvas, tmp.getWidth(), tmp.getHeight());
            else
                bitmap.eraseColor(0xff000000|file.resolveTextColor()); 
            bp.release();
            BrushRegistry.DEFAULT.textStyleBrush.strokePaint.setColor(0);
            // The margin rule is requested only when the note has both text and a drawing.
            if(grid)
                drawRuledLines(file,canvas,sl,y*exscale,tmp.getWidth()-sl,tmp.getHeight()-y*exscale,s*exscale,file.text != null && file.text.length() > 0 && !file.document.isEmpty());
        }
        
        Canvas canvas = new Canvas(tmp);
        canvas.save();
        // There are three origins. Text plus drawing shift right by the indent. With no drawing,
        // content starts at (sl, y). A drawing with no text is shifted so its bounding box minimum
        // lands at (sl, sl), which crops the empty space above and to the left.
        if (file.text != null && file.text.length() > 0 && !file.document.isEmpty()) {
            canvas.translate(file.getLayoutMode() * s * AppSettings.scale * exscale + sl, y * exscale);
        } else if (file.document.isEmpty()) {
            canvas.translate(sl, y * exscale);
        } else {
            canvas.translate(sl - file.document.minX * s * exscale, sl - file.document.minY * s * exscale);
        }

        canvas.scale(exscale, exscale);
        // The drawing is rendered only when its maxY is positive; the text layout is drawn either
        // way.
        if (0 < file.document.maxY)
            Page.drawForExport(context, BrushRegistry.DEFAULT, canvas, p, s, file, null,file.document.background!=null);
        
        if (layout != null) {
            layout.draw(canvas);
        }
        canvas.restore();
        // When AppSettings.isRegistered returns false, two grey right-aligned lines are stamped in
        // the bottom-right corner: a string resource above and the server host below, 3*scale from
        // the edges.
        if(AppSettings.isRegistered(context) == false) {
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(0xff808080);
            final String url = context.getString(R.string.fiinote_tool);
            final String domain = AppSettings.serverHost;
            paint.setTextSize(16* AppSettings.scale);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(url, tmp.getWidth()-3*AppSettings.scale, tmp.getHeight()-3*AppSettings.scale-fm.descent-(fm.descent-fm.top), paint);
            canvas.drawText(domain, tmp.getWidth()-3*AppSettings.scale, tmp.getHeight()-3*AppSettings.scale-fm.descent, paint);
        }
        
        // With a painter the overlay is composited onto the paper and then freed. Without one, tmp
        // is still the bitmap passed in, so it is the output.
        if (bp != null) {
            new Canvas(bitmap).drawBitmap(tmp, 0, 0, PaintPool.smoothPaint);
            tmp.recycle();
        } else {
            bitmap = tmp;
        }

        
        if (f != null) {
            // Drops the last four characters of f's name, then AppUtils.uniqueFile picks a free
            // name in the same folder with the chosen extension.
            String imgpath = f.getName().substring(0, f.getName().length() - 4);
            f = AppUtils.uniqueFile(f.getParentFile().getAbsolutePath(), imgpath, (jpeg?".jpg":".png"));
            if (BitmapCache.saveBitmap(bitmap, f, jpeg?null:Bitmap.CompressFormat.PNG)) {
                // On SDK 9 and later the file is made readable by all users, not only the owner.
                if(Build.VERSION.SDK_INT >= 9)
                    f.setReadable(true, false);
                return f.getAbsolutePath();
            }
         }
        
        return null;
    }

    /**
     * Splits the note into page images the size of bitmap, named from f in f's folder. Returns
     * their absolute paths in order, or null if none were saved. s2 maps content units to bitmap
     * pixels; ys and h are the top and bottom of the current slice in bitmap pixels.
     */
    public static LinkedList saveImagePages(Context context, NoteFile file, File f, Bitmap bitmap, int orientation, float sl, float y, float pagewidth, boolean background, boolean grid, boolean singlefile, boolean saveMode) {
        
        String imgpath = f.getName().substring(0, f.getName().length() - 4);
        File parentFile = f.getParentFile();
        LinkedList output = new LinkedList();
        float s = file.getScale(0);
        float ys = 0;
        float s2;
        // With a background image, s2 is orientation divided by the image width. In saveMode, s2
        // fits the wider of the content (indent included) and the page width into the bitmap minus
        // both sl margins. Otherwise s2 fits the configured paper size, and pagewidth only sets
        // the text wrap width.
        if (file.document.background != null) {
            s2 = ((int) (orientation)) / file.document.background.width;
            pagewidth = file.document.background.width;
        } else if (saveMode) {
            int cc = file.getPageWidth();
            if(cc != 0)
                pagewidth = cc;
            // Example: maxX 500, layoutMode 20, AppSettings.scale 2 and s 1 give w = 540. A page
            // width of 600 raises w to 600, and a bitmap 1240 wide with sl 20 gives s2 = 1200 /
            // 600 = 2.
            float w = (file.document.maxX+file.getLayoutMode()*AppSettings.scale)*s;
            if(w < pagewidth)
                w = pagewidth;
            s2 = (bitmap.getWidth() - sl*2) / w;
        } else {
            float nd = AppSettings.paperSizes[AppSettings.load(context).paperIndex];
            if(pagewidth <= 0)
                pagewidth = nd;
            else {
                int cc = file.getPageWidth();
                if(cc != 0)
                    pagewidth = cc;
            }
            s2 = (bitmap.getWidth() - sl*2) / nd;
        }
        
        // yl is one line height in bitmap pixels, half of it used as a gap above each page and
        // half below; pages with a background image have no gap.
        float yl = file.document.background != null ? 0 : (29.2f * s * AppSettings.scale * s2);
        
        int ht = (int) (bitmap.getHeight() - yl -y*2);
        // lineHeight is the first text line and lineStep the spacing between later lines. Both are
        // rounded to whole pixels in content units, the same way drawRuledLines rounds them.
        int lineHeight = (int) (0.5f + 29.2f * AppSettings.scale * s);
        int lineStep = (int) (0.5f + (int) (0.5f + 29.2f * AppSettings.scale * s) * AppSettings.lineScales[file.getLineSpacingIndex()]);
        
        StaticLayout origLayout = null;
        int layoutHeight = 0;
        if (file.text != null) {
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.linkColor = AppSettings.load(null).linkColor;
            paint.setColor(file.isDarkMode()?AppSettings.load(null).whiteColor:0xff000000);
            paint.setTextSize(22.0f * s * AppSettings.scale);
            paint.setTypeface(AppSettings.getTypeface(file.getTypefaceName()));
            file.text.setLineHeight(SpanEditableFactory.lineHeightSpan);
            // The layout wraps at the page width minus the indent, and its height is one of the
            // two bounds on how far pages continue.
            origLayout = MyStaticLayout.newStaticLayout(file.text, paint, (int) (pagewidth - file.getLayoutMode() * s * AppSettings.scale), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineScales[file.getLineSpacingIndex()], 0, true,file.rtl);
            layoutHeight = origLayout.getHeight();
        }
        float height = file.document.maxY * s;
        // contentHeight is the taller of the drawing and the text, in content units; the loop ends
        // once ys reaches it scaled by s2.
        int contentHeight = (int) (height > layoutHeight ? height : layoutHeight);
        
        PageBackgroundPainter bp = null;
        Bitmap tmp = bitmap;
        
        // Unlike saveImage, the painter does not depend on the output format, because every page
        // is saved as JPEG.
        if(background || (grid && file.document.background==null && (file.isSplitLayout() || file.isSpecialLayout()))) {
            bp = new PageBackgroundPainter();
            
            tmp = prepareBackground(context,bp,file,bitmap);
            if (tmp == null) {
                bp = null;
                tmp = bitmap;
            }
        }
          
        
        // Pages without a painter are refilled with this opaque color on every pass.
        int z = 0xff000000|file.resolveTextColor();
        
        if (bp == null) {
            BrushRegistry.DEFAULT.textStyleBrush.strokePaint.setColor(z);
        } else {
            BrushRegistry.DEFAULT.textStyleBrush.strokePaint.setColor(0);
        }

        // ClipCanvas limits the text layout on each page through setClipRect, while the drawing
        // uses a real clipRect. The base translation for the indent and top gap stays for every
        // page, and each page adds its own offset inside save and restore.
        ClipCanvas clipc = new ClipCanvas(tmp);
        if (file.document.background==null)
            clipc.translate(file.getLayoutMode() * s * AppSettings.scale * s2 + sl, yl/2+y);
        Path path = new Path();
        Rect rect = new Rect();
        Bitmap tmp2 = tmp;
        // Each pass renders the page whose top is ys. The loop ends at the end of the content,
        // after a page with a background image, or after the first saved page when singlefile is
        // set.
        while (ys < contentHeight * s2) {
            // With no painter, tmp and bitmap are the same object, so it is simply refilled. With
            // a painter, the paper or fill and the grid go into bitmap; the overlay tmp starts
            // zero-filled and is cleared again at the end of each pass.
            if (bp == null) {
                tmp.eraseColor(z);
            } else {        
                Canvas canvas = new Canvas(bitmap);
                if(background)
                    bp.draw(canvas, tmp.getWidth(), tmp.getHeight());
                else
                    bitmap.eraseColor(z); 
                if(grid)
                    drawRuledLines(file,canvas,sl,y+yl/2,tmp.getWidth()-sl,tmp.getHeight()-(yl/2+y),s*s2,true);
            }
            
            clipc.save();
            // Moves the top of this slice to the page's top edge; the base translation still holds
            // the gaps.
            clipc.translate(0, -ys);
            int h = (int) (ys + ht);
            Rect orgClip = null;
            if (file.document.background==null) { 
                // snap the page bottom to a text line boundary
                h = (int) (0.5f + (int) ((int) ((h / s2 - lineHeight) / lineStep) * lineStep + lineHeight + 0.5f) * s2);
                if (origLayout != null) {
                    // Once the slice starts below the text, the layout is dropped so later pages
                    // draw no text.
                    if (ys >= layoutHeight * s2) {
                        origLayout = null;
                    } else {
                        // orgClip is the slice in content units, inset at both ends by half the
                        // line gap, so Layout.draw picks only the lines inside this page.
                        orgClip = new Rect(0,(int) (ys/s2+ yl/2 / s2), (int) pagewidth, (int) (h/s2-yl/2 / s2));
                    }
                }
            }
            clipc.scale(s2, s2);
                        
            // The drawing is rendered only while the slice starts above its bottom, and it is
            // clipped to the slice; the left clip edge reaches back over the indent to the page
            // margin.
            if (ys < height * s2) {
                clipc.save();
                if(file.document.background==null) {
                    clipc.clipRect(-file.getLayoutMode()*s*AppSettings.scale, ys/s2, (tmp.getWidth()-2*sl)/s2, h/s2);
                } else {
                    clipc.clipRect(0, ys/s2, (tmp.getWidth())/s2, h/s2);
                }
                Page.drawForExport(context, BrushRegistry.DEFAULT, clipc, path, s, file, rect, file.document.background!=null);
                clipc.restore();
            }
            if (origLayout != null) {
                // setClipRect only changes what getClipBounds reports, so the layout skips lines
                // outside the page without any pixels being clipped. It is reset to null right
                // after.
                clipc.setClipRect(orgClip);
                origLayout.draw(clipc);
            }
            clipc.setClipRect(null);
            clipc.restore();
            // With a painter the overlay is composited over the paper in bitmap. Without one,
            // these assignments and the swap after saving keep every name on the same bitmap,
            // because tmp has been bitmap from the start.
            if (bp != null) {
                new Canvas(bitmap).drawBitmap(tmp, 0, 0, PaintPool.smoothPaint);
                tmp2 = tmp;
            } else {
                tmp2 = bitmap;
                bitmap = tmp;
            }
            // Every page is saved as JPEG under a new unique name built from the same base.
            f = AppUtils.uniqueFile(parentFile.getAbsolutePath(), imgpath, ".jpg");
            if (BitmapCache.saveBitmap(bitmap, f, null)) {
                if(Build.VERSION.SDK_INT >= 9)
                    f.setReadable(true, false);
                output.add(f.getAbsolutePath());
            }
            if (bp != null) {
                // Both buffers are cleared to transparent, so the next pass starts from an empty
                // bitmap and an empty overlay.
                tmp2.eraseColor(0);
                bitmap.eraseColor(0);
            } else {
                Bitmap swap = bitmap;
                bitmap = tmp2;
                tmp2 = swap;
            }
            
            if (file.document.background!=null) {
                break;
            }
            if (singlefile && output.isEmpty() == false)
                break;
            // The next page starts at this page's snapped bottom, so slices meet without a gap or
            // an overlap.
            ys = h;
            tmp = tmp2;
        }
        
        // The overlay is freed only here, after the last page; the bitmap passed in is not
        // recycled.
        if (bp != null) {
            bp.release();
            tmp2.recycle();
        }
        
        return output.size() > 0 ? output : null;
        
        
    }
    
    /**
     * Saves the page's bounding box as an opaque image at imgpath, with padding on every side.
     * Large pages are downscaled by createBitmapWithFallback, and its scale is read right away for
     * both the offset and the drawing scale.
     */
    public static void saveContentImage(Context context, BrushRegistry registry, Page page, String imgpath, int color) {
        if (page.maxX <= page.minX || page.maxY <= page.minY)
            return;
        
        float padding = 5 * AppSettings.scale;

        Bitmap bitmap = createBitmapWithFallback((int) (page.maxX - page.minX), (int) (page.maxY - page.minY), (int)padding);
        if (bitmap == null)
            return;
        // Forcing full alpha keeps the fill opaque; the text style brush stroke uses the same
        // color.
        color |= 0xff000000 ;
        bitmap.eraseColor(color);
        registry.textStyleBrush.strokePaint.setColor(color);
        try { 
            Canvas canvas = new Canvas(bitmap);
            canvas.save();
            // Maps (minX, minY) to the padding corner in downscaled pixels.
            canvas.translate(padding - page.minX * scale, padding - page.minY * scale);
            canvas.scale(scale, scale);
            page.draw(context, registry, canvas, new Path(), scale, false);
            canvas.restore();
            BitmapCache.saveBitmap(bitmap, AppUtils.toFile(imgpath), null);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The bitmap is recycled whether saving succeeds or throws.
            bitmap.recycle();
        }
    }

    /**
     * Draws straight onto the caller's canvas. The final translations in the text branch are not
     * restored, so the canvas stays shifted unless the caller saves and restores around the call.
     */
    public static void drawPreview(Context context, NoteFile file, Canvas canvas, boolean realwidth) {
        if(file.encrypted == true)
            return;
        float padding = 5*AppSettings.scale;
        FiiSpannableStringBuilder text = file.text;
        Page page = file.document;
        float scale = file.getScale(0);
        int layoutMode = file.getLayoutMode();
        boolean rtl = file.rtl;
        Typeface tf = AppSettings.getTypeface(file.getTypefaceName());
        if (text != null && text.length() > 0) {
            if(!page.isEmpty()) {
                canvas.save();
                canvas.translate(layoutMode * AppSettings.scale + padding, padding);
                Page.drawForExport(context, BrushRegistry.DEFAULT, canvas, new Path(), scale, file, new Rect(),false);
                canvas.restore();
                
                Layout sl = null;
                // With realwidth and a FiiNoteBase context, the editor's layout is reused as it
                // is; otherwise a layout is built for the display width minus 28*scale.
                if(realwidth &&  context instanceof FiiNoteBase) {
                    sl = ((FiiNoteBase)context).editor.getLayout();
                }
                
                if (null == sl) {
                    int layoutWidth = (int) (context.getResources().getDisplayMetrics().widthPixels - 28.0f * AppSettings.scale);
                    TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(PaintPool.blackColor);
                    paint.linkColor = AppSettings.load(null).linkColor;
                    paint.setTextSize(22.0f * scale * AppSettings.scale);
                    paint.setTypeface(tf);
                    if(text.getLineHeight() == null) {
                        text.setLineHeight(SpanEditableFactory.lineHeightSpan);
                    }
                    sl = MyStaticLayout.newStaticLayout(text, paint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, AppSettings.lineScales[file.getLineSpacingIndex()], 0, true, rtl);
                }

                
                canvas.translate(padding, padding);
                canvas.translate(layoutMode * AppSettings.scale * scale, 0);
                sl.draw(canvas);

            } else {
                TextPaint paint = new TextPaint();
                paint.linkColor = AppSettings.load(null).linkColor;
                paint.setColor(PaintPool.blackColor);
                paint.setTextSize(22.0f * scale * AppSettings.scale);
                paint.setTypeface(tf);
                if (text.getLineHeight() == null) {
                    text.setLineHeight(SpanEditableFactory.lineHeightSpan);
                }
                // Text with no drawing wraps within the 198*scale preview box, minus padding on
                // both sides.
                StaticLayout sl = MyStaticLayout.newStaticLayout(text, paint, (int)(198.0f * AppSettings.scale - padding*2), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineScales[file.getLineSpacingIndex()], 0, true, rtl);
                canvas.translate(padding, padding);
                sl.draw(canvas);
            }
        } else {
            canvas.save();
            float s = 1;
            float sx = 0, sy = 0;
            // A drawing with no text is fitted into the same box by its longer side, never
            // enlarged, with its bounding box midpoint centred, as in renderThumbnail.
            if (page.maxX > page.minX && page.maxY > page.minY) {
                if(page.maxX - page.minX > page.maxY - page.minY) {
                    s = (198.0f * AppSettings.scale-padding*2) / (page.maxX - page.minX);
                } else {
                    s = (198.0f * AppSettings.scale-padding*2) / (page.maxY - page.minY);
                }
                if (s > 1)
                    s = 1;
                sx = (198.0f * AppSettings.scale-padding*2 - (page.maxX + page.minX) * s) / 2;
                sy = (198.0f * AppSettings.scale-padding*2 - (page.maxY + page.minY) * s) / 2;
            }
            canvas.translate(sx + padding, sy + padding);
            canvas.scale(s, s);
            Page.drawForExport(context, BrushRegistry.DEFAULT, canvas, new Path(), 1, file, new Rect(), false);

            canvas.restore();
            
        } 
    }

    /**
     * Draws ruled lines inside (x1, y1) to (x2, y2), where s is the target scale. Line sizes are
     * computed at the file's own scale s1, rounded to whole pixels and converted by s / s1.
     * Nothing is drawn for pages with a background image or for layouts that are neither split nor
     * special.
     */
    private static void drawRuledLines(NoteFile pageInfo,Canvas can,float x1,float y1, float x2, float y2, float s,boolean marginLine) {
        if (pageInfo.document.background!=null)
            return;
        if (pageInfo.isSplitLayout()) {
            PaintPool.thinPaint.setColor(pageInfo.getLineColorOr(PaintPool.darkColor));
            float s1 = pageInfo.getScale(0);
            // A split layout gets a square grid of half a rounded line. With AppSettings.scale 2
            // and s equal to s1, 29.2*2 rounds to 58, so cells are 29 pixels; vertical lines start
            // a quarter cell right of x1.
            float size = ((int)(0.5f+29.2f*AppSettings.scale*s1))* s / s1 / 2;
            for (float iy = (int) ( 0.5f + y1); iy < y2; iy += size) {
                can.drawLine(x1, iy, x2, iy, PaintPool.thinPaint);
            }
            for(float ix = (int) (0.5f + (size/4 + x1)); ix < x2; ix += size) {
                can.drawLine(ix, y1, ix, y2, PaintPool.thinPaint);
            }
        } else if (pageInfo.isSpecialLayout()) {
            float s1 =pageInfo.getScale(0);
            float hsize = ((int)(0.5f+29.2f*AppSettings.scale*s1))* s / s1;
            float size = ((int)(0.5f+(int)(0.5f+29.2f*AppSettings.scale*s1)*AppSettings.lineScales[pageInfo.getLineSpacingIndex()]))* s / s1;
            
            // The first rule sits one line height below y1 and later rules one line step apart,
            // matching the line snapping in saveImagePages.
            float ys = y1+hsize;
            PaintPool.thinPaint.setColor(pageInfo.getLineColorOr(PaintPool.darkColor));
            while (ys < y2) {
                can.drawLine(x1, ys, x2, ys, PaintPool.thinPaint);
                ys += size;
            }
            // The margin line sits 3*scale left of the indent and runs from the canvas top to the
            // clip bottom; it is skipped when the indent is not positive.
            if(marginLine) {
                float mx = pageInfo.getLayoutMode() * AppSettings.scale * s + x1;
                if(mx>x1) {
                    can.drawLine(mx-3*AppSettings.scale, 0, mx-3*AppSettings.scale, can.getClipBounds().bottom, PaintPool.linePaint);
                }
            }
        }

    }
    
}
