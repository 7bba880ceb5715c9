/*
 * Draws an attached image file at the canvas origin, scaled to the placeholder width. It draws a
 * faint grey rectangle when no bitmap is available and a dashed border when selected. The file
 * path is the page's attachment folder path followed by fileSuffix, and the same string serves as
 * the cache key. The caller must position the canvas first, since all drawing starts at 0,0.
 */
package com.selrara.fiinote.core.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.util.DisplayMetrics;

import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.CachedBitmap;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.PaintPool;

import java.io.File;

/**
 * Image drawn from a file in a page's attachment folder.
 * 
 */
public final class ImagePlaceholder {

    // attached file name
    public String fileSuffix;
    /**
     * Size in canvas units; width sets the bitmap scale, while height only sizes the empty and
     * selection rectangles.
     */
    public int width;
    public int height;

    /**
     * With fastDraw, the cache is tried first and a hit skips loading. The bitmap is scaled to fit
     * width, so the drawn height follows its aspect ratio: width 200 over an 800-pixel bitmap
     * gives 0.25.
     */
    public void draw(Context ctx, Canvas canvas, String f_id, String attach_id, BrushRegistry bt, boolean selected, boolean fastDraw) {
        CachedBitmap bmp = null;
        // Only fastDraw consults the cache; otherwise the file is loaded on every draw.
        if (fastDraw) {
            final String key = NoteFile.buildAttachDirPath(f_id, attach_id) + fileSuffix;
            bmp = BitmapCache.instance.get(key);

            if (null != bmp) {
                canvas.save();
                // scale the bitmap to the placeholder width
                final float SCALE = width / ((float) bmp.bitmap.getWidth());
                canvas.scale(SCALE, SCALE);
                canvas.drawBitmap(bmp.bitmap, 0, 0, PaintPool.smoothPaint);
                canvas.restore();
            }
        }
        // Loads are serialised on the cache instance, and the display size in pixels is passed to
        // the load.
        if (null == bmp) synchronized (BitmapCache.instance) {
            final File src = new File(NoteFile.buildAttachDirPath(f_id, attach_id) + fileSuffix);
            if (src.exists()) {
                DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
                bmp = BitmapCache.instance.load(src, dm.widthPixels, dm.heightPixels);
            }

            if (null == bmp) {
                // Sets the colour on the shared brush paint and leaves it set.
                bt.arrowBrush.strokePaint.setColor(0x22808080);
                canvas.drawRect(0, 0, width, height, bt.arrowBrush.strokePaint);
            } else {
                canvas.save();
                final float SCALE = width / ((float) bmp.bitmap.getWidth());
                canvas.scale(SCALE, SCALE);
                canvas.drawBitmap(bmp.bitmap, 0, 0, PaintPool.smoothPaint);
                canvas.restore();
            }
        }
        if (selected) {
            bt.shapeBrush.strokePaint2.setColor(0xFF808080);
            bt.shapeBrush.strokePaint2.setStrokeWidth(AppSettings.scale);
            // Dashes are 2*scale long with 2*scale gaps, and the top and left edges of the border
            // are inset by one scale unit.
            bt.shapeBrush.strokePaint2.setPathEffect(new DashPathEffect(new float[]{
                2 * AppSettings.scale, 2 * AppSettings.scale
            }, 0));
            canvas.drawRect(AppSettings.scale, AppSettings.scale, width, height, bt.shapeBrush.strokePaint2);
        }
    }
}
