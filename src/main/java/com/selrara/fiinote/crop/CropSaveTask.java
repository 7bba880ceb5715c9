/*
 * Background job that writes the chosen rectangle of the picture to a new file and reports it back
 * to Crop. The save step loads the file at the maximum bitmap width and maps the on-screen crop*
 * rectangle to bitmap pixels. It then draws the rotated picture into a bitmap of the crop's size
 * and saves it; onResult sets the activity's result and finishes it. It changes Crop's crop*,
 * matrix, cropDone and rotation fields directly.
 */
package com.selrara.fiinote.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.CachedBitmap;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;

final class CropSaveTask implements BackgroundTask {

    final Crop crop;
    private final float cropX, cropY;
    private final File outputFile;

    CropSaveTask(Crop crop, float cropX, float cropY, File outputFile) {
        this.crop = crop;
        this.cropX = cropX;
        this.cropY = cropY;
        this.outputFile=outputFile;
    }

    private Boolean saveCroppedImage() {
        int w = AppSettings.getMaxBitmapWidth();

        synchronized (BitmapCache.instance) {
            CachedBitmap decoded = null;
            File file = AppUtils.toFile(crop.filePath);
            BitmapCache.instance.release(file.getName());
            CachedBitmap cb = BitmapCache.instance.load(file, w, w);
            if (cb == null)
                return false;

            // Screen to bitmap pixels: subtract the image's on-screen origin, then divide by the
            // on-screen scale times this load's scale factor. Example: cropLeft 300, cropX 200,
            // crop.scale 0.25 and cb.scale 2 give 100 / 0.5 = 200.
            crop.cropLeft = (int) ((crop.cropLeft - cropX) / (cb.scale * crop.scale));
            crop.cropRight = (int) ((crop.cropRight - cropX) / (cb.scale * crop.scale));
            crop.cropTop = (int) ((crop.cropTop - cropY) / (cb.scale * crop.scale));
            crop.cropBottom = (int) ((crop.cropBottom - cropY) / (cb.scale * crop.scale));

            // Clamped to the rotated bitmap's bounds; bw and bh swap for any rotation other than 0
            // and 180.
            if (crop.cropLeft < 0) crop.cropLeft = 0;
            if (crop.cropTop < 0) crop.cropTop = 0;

            int bw = (crop.rotation == 0 || crop.rotation == 180) ? cb.bitmap.getWidth() : cb.bitmap.getHeight();
            int bh = (crop.rotation == 0 || crop.rotation == 180) ? cb.bitmap.getHeight() : cb.bitmap.getWidth();

            if (crop.cropRight > bw) crop.cropRight = bw;
            if (crop.cropBottom > bh) crop.cropBottom = bh;

            Matrix matrix = new Matrix();
            if (crop.rotation != 0)
                matrix.setRotate(crop.rotation);

            try {
                decoded = BitmapCache.allocate(Math.abs(crop.cropRight - crop.cropLeft), Math.abs(crop.cropBottom - crop.cropTop), 0, 0);
                Canvas canvas = new Canvas(decoded.bitmap);
                // Rotates about the bitmap's centre, moves a quarter-turned result back to the
                // origin, then shifts the crop's top-left to (0,0). Example for 90 degrees on
                // 200x100: the rotated box spans x 50..150 and y -50..150, and t = -50 moves it to
                // 0..100 and 0..200.
                crop.matrix.reset();
                if (crop.rotation != 0)
                    crop.matrix.postRotate(crop.rotation, cb.bitmap.getWidth() / 2f, cb.bitmap.getHeight() / 2f);
                if (crop.rotation == 90 || crop.rotation == 270) {
                    float t = (cb.bitmap.getHeight() - cb.bitmap.getWidth()) / 2f;
                    crop.matrix.postTranslate(t, -t);
                }

                crop.matrix.postTranslate(-crop.cropLeft, -crop.cropTop);

                // Divides by the allocated bitmap's scale factor so the crop is drawn at the size
                // of the bitmap allocate returned.
                float scale = 1f / decoded.scale;
                crop.matrix.postScale(scale, scale);
                canvas.drawBitmap(cb.bitmap, crop.matrix, PaintPool.smoothPaint);
                // A path ending in .png, in any letter case, saves as PNG; anything else saves as
                // JPEG.
                return BitmapCache.saveBitmap(decoded.bitmap, outputFile, crop.filePath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
            } catch (Throwable e) {
                return false;
            } finally {
                // Runs after a successful load whether saving worked or not; a null load returns
                // before the try, leaving cropDone false.
                crop.cropDone = true;
                BitmapCache.instance.release(file.getName());
                if(decoded!=null)decoded.bitmap.recycle();
            }
        }
    }

    @Override
    public final Object runInBackground() {
        return saveCroppedImage();
    }

    @Override
    public final void onResult(Object result) {
        // A null or false result leaves the cancelled result from Crop.onCreate and only finishes.
        if (result != null && (Boolean) result) {
            Intent data = new Intent();
            data.putExtra("CROP_PATH", crop.filePath);
            if (crop.sourceUrl != null) data.putExtra("CROP_URL", crop.sourceUrl);
            // The saved copy already has the rotation applied, so 0 is reported while CROP_PATH
            // still names the original file.
            crop.rotation = 0;
            data.putExtra("CROP_ROTATION", crop.rotation);
            data.putExtra("CROP_RESULT_PATH", outputFile.getAbsolutePath());
            if (crop.getIntent().hasExtra("CUSTOM_INT"))
                data.putExtra("CUSTOM_INT", crop.getIntent().getIntExtra("CUSTOM_INT", -1));
            crop.setResult(Activity.RESULT_OK, data);
        }
        crop.finish();
    }
}
