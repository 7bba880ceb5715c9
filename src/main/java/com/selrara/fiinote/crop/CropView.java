/*
 * Draws the picture as Crop has placed it, then dims everything outside the live crop rectangle
 * and outlines it in white. Each draw loads the picture through BitmapCache and rebuilds Crop's
 * shared matrix under the cache lock. The rectangle comes from Crop's image* fields, which onTouch
 * updates before invalidating.
 */
package com.selrara.fiinote.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.CachedBitmap;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

public final class CropView extends View {

    Paint maskPaint = new Paint();
    Paint borderPaint = new Paint();

    final Crop crop;

    public CropView(Crop crop, Context context) {
        super(context);
        this.crop = crop;
        borderPaint.setStrokeWidth(2);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int w = AppSettings.getMaxBitmapWidth();

        synchronized (BitmapCache.instance) {
            // Once CropSaveTask sets cropDone nothing more is drawn, not even the mask, and the
            // file is not loaded again.
            if (crop.cropDone) return;
            CachedBitmap cb = BitmapCache.instance.load(AppUtils.toFile(crop.filePath), w, w);
            if (cb == null) return;

            // Scaling by cb.scale brings the bitmap to bitmapWidth x bitmapHeight; the rotation
            // and the 90/270 shift then match CropSaveTask's, using those sizes.
            crop.matrix.setScale(cb.scale, cb.scale);
            if (crop.rotation != 0)
                crop.matrix.postRotate(crop.rotation, crop.bitmapWidth / 2f, crop.bitmapHeight / 2f);

            if (crop.rotation == 90 || crop.rotation == 270) {
                float t = (crop.bitmapHeight - crop.bitmapWidth) / 2f;
                crop.matrix.postTranslate(t, -t);
            }

            float l = (crop.rotation == 0 || crop.rotation == 180) ? crop.bitmapWidth : crop.bitmapHeight;
            float t = (crop.rotation == 0 || crop.rotation == 180) ? crop.bitmapHeight : crop.bitmapWidth;
            // Repeats the fit from Crop.onCreate, so whenever this factor is applied it equals
            // crop.scale.
            if (l > crop.viewWidth || t > crop.viewHeight) {
                float scaleW = l / crop.viewWidth, scaleH = t / crop.viewHeight;
                if (scaleW > scaleH)
                    crop.matrix.postScale(1f / scaleW, 1f / scaleW);
                else
                    crop.matrix.postScale(1f / scaleH, 1f / scaleH);
            }

            // Centres the picture in the viewWidth x viewHeight area offset by margin, matching
            // the image bounds Crop computes.
            crop.matrix.postTranslate(crop.margin + (crop.viewWidth - l * crop.scale) / 2, crop.margin + (crop.viewHeight - t * crop.scale) / 2);
            canvas.drawBitmap(cb.bitmap, crop.matrix, PaintPool.smoothPaint);
        }

        maskPaint.setColor(Color.BLACK);
        maskPaint.setAlpha(130);

        float t = Math.min(crop.imageTop, crop.imageBottom),
                b = Math.max(crop.imageTop, crop.imageBottom),
                l = Math.min(crop.imageLeft, crop.imageRight),
                r = Math.max(crop.imageLeft, crop.imageRight);
        // Four bands above, left, right and below the sorted rectangle cover the rest of the view
        // without overlapping, so the dimming is even.
        canvas.drawRect(0, 0, getWidth(), t, maskPaint);
        canvas.drawRect(0, t, l, b, maskPaint);
        canvas.drawRect(r, t, getWidth(), b, maskPaint);
        canvas.drawRect(0, b, getWidth(), getHeight(), maskPaint);

        maskPaint.setStrokeWidth(2);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.TRANSPARENT);

        canvas.drawRect(l, t, r, b, maskPaint);
        // The border is drawn 2px outside the rectangle, so it stays off the kept area.
        canvas.drawRect(l - 2, t - 2, r + 2, b + 2, borderPaint);

    }

}
