/*
 * Activity that lets the user drag a rectangle over a picture, then returns either the original
 * file or a cropped copy. onCreate decodes the file through BitmapCache, fits it (with any
 * rotation) into the view area and starts the rectangle on the whole image. onTouch moves edges,
 * corners or the whole frame, and CropView draws the picture and a dimmed mask from these fields.
 * A double tap or the crop button calls cropImage, which either answers at once or hands the
 * rectangle to CropSaveTask. The image* fields hold the rectangle during a drag and the crop*
 * fields the committed one, copied over on each finger lift.
 */
package com.selrara.fiinote.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.CachedBitmap;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;

public class Crop extends Activity implements View.OnTouchListener {
    /**
     * Set by CropSaveTask once saving has run; CropView stops drawing when it is true.
     */
    boolean cropDone;
    /**
     * Shared by CropView for drawing and CropSaveTask for saving; both use it only while holding
     * the BitmapCache.instance lock.
     */
    Matrix matrix = new Matrix();

    String filePath;
    String sourceUrl;
    /**
     * Factor that fits the rotated bitmap into viewWidth x viewHeight; onCreate only ever sets it
     * to 1 or below.
     */
    float scale = 1;
    private float density = 1;
    int rotation;
    int bitmapWidth, bitmapHeight, viewWidth, viewHeight;
    float margin = 50;
    private Button cropButton,cancelButton, resetButton;
    private RelativeLayout container;
    CropView cropView = null;
    float downX = 0, downY = 0;
    // 0-3: top/bottom/left/right edge, 4: whole frame, 5-8: corners
    private int dragMode = 0;
    /**
     * Time of the first tap of a possible double tap; tapCount counts downs that follow within 300
     * ms of it.
     */
    private long lastTapTime = 0;
    private int tapCount;

    /**
     * Live rectangle changed by ACTION_MOVE and drawn by CropView; a drag may leave left above
     * right or top below bottom, which ACTION_UP sorts out.
     */
    int imageLeft = 0, imageTop = 0, imageRight = 0, imageBottom = 0;
    /**
     * Committed rectangle in view pixels, sorted on each ACTION_UP; whole-frame drags start from
     * it, and cropImage and CropSaveTask read it.
     */
    int cropTop = 0, cropBottom = 0, cropLeft = 0, cropRight = 0;

    /**
     * Each ACTION_DOWN resets these to the full int range, so the bounds checks in ACTION_MOVE
     * accept any finger position.
     */
    int maxX, maxY,
            minX, minY;


    /**
     * Clamps crop* to the image's on-screen bounds, recomputed with the same formula as onCreate,
     * and then picks one of three outcomes. A rectangle near the whole image returns the original,
     * a sliver cancels, and anything else is saved in the background.
     */
    final void cropImage() {

        float l = (rotation == 0 || rotation == 180) ? bitmapWidth : bitmapHeight;
        float t = (rotation == 0 || rotation == 180) ? bitmapHeight : bitmapWidth;
        // Example: viewWidth 980, l 1000, scale 0.75 and margin 50 give left = (980 - 750) / 2 +
        // 50 = 165.
        float left = (viewWidth - l * scale) / 2 + margin;
        float top = (viewHeight - t * scale) / 2 + margin;
        float right = left + l * scale;
        float bottom = top + t * scale;
        if (cropLeft < left) cropLeft = (int) left;
        if (cropTop < top) cropTop = (int) top;
        if (cropRight > right) cropRight = (int) right;
        if (cropBottom > bottom) cropBottom = (int) bottom;

        // Within 5dp of every image edge counts as uncropped; the rotation is passed back
        // unapplied here, whereas the saved copy reports 0.
        if (cropLeft < left + 5 * density && cropTop < top + 5 * density
                && cropRight > right - 5 * density && cropBottom > bottom - 5 * density) {// crop area covers almost the whole image: return the original
            Intent data = new Intent();
            data.putExtra("CROP_PATH", filePath);
            data.putExtra("CROP_ROTATION", rotation);
            data.putExtra("CROP_RESULT_PATH", filePath);
            if (sourceUrl != null) data.putExtra("CROP_URL", sourceUrl);

            if (getIntent().hasExtra("CUSTOM_INT"))
                data.putExtra("CUSTOM_INT", getIntent().getIntExtra("CUSTOM_INT", -1));
            setResult(RESULT_OK, data);
            finish();
        } else if (cropLeft > cropRight - 5 * density || cropTop > cropBottom - 5 * density) {
            finish();
        } else {
            // left and top are the image's on-screen origin, which CropSaveTask subtracts before
            // scaling back to bitmap pixels; every crop writes to the same fixed output path.
            ProgressTaskDialog progressTaskDialog = new ProgressTaskDialog(Crop.this, R.string.prompt_processing, -1,
                    new CropSaveTask(Crop.this, left, top,
                            new File(Environment.getExternalStorageDirectory(), "fiinote_temp.jpg")));
            progressTaskDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.crop);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.crop_title);

        cropButton = (Button) findViewById(R.id.crop_button);        
        cancelButton = (Button) findViewById(R.id.cancel_button);
        resetButton = (Button) findViewById(R.id.reset_button);

        // Default result, so leaving by back, cancel, a decode failure or a too-small rectangle
        // reports cancellation.
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        filePath = extras.getString("CROP_PATH");
        // Any value other than 0 and 180 is treated as a quarter turn, swapping width and height
        // throughout the crop code.
        rotation = (int) extras.getInt("CROP_ROTATION");
        sourceUrl = extras.getString("CROP_URL");

        cropView = new CropView(Crop.this, this);
        container = (RelativeLayout) findViewById(R.id.relativeLayout);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

        // Pixels per dp; the 20dp touch zones and the 5dp crop thresholds scale by it.
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displaymetrics);
        margin = 50 * density;

        // With margin added as an offset, the fitting area spans from 50dp to the display width
        // minus 50dp, and from 50dp to the display height minus 100dp.
        viewWidth = (int) (displaymetrics.widthPixels - 100 * density);
        viewHeight = (int) (displaymetrics.heightPixels - 150 * density);

        // The cache is used under its own lock, as CropView.onDraw and CropSaveTask also do.
        synchronized (BitmapCache.instance) {

            CachedBitmap cb = BitmapCache.instance.load(AppUtils.toFile(filePath), viewWidth, viewHeight);
            if (cb == null) {
                Toast.makeText(this, R.string.prompt_restore_err, Toast.LENGTH_LONG).show();
                Log.d("FreeNote", "Crop is dead[decode null]");
                finish();
                return;
            }

            // Decoded size times the cache's integer scale factor; all on-screen fitting in Crop,
            // CropView and ResetButtonListener starts from these values.
            bitmapWidth = cb.bitmap.getWidth() * cb.scale;
            bitmapHeight = cb.bitmap.getHeight() * cb.scale;

            float l = (rotation == 0 || rotation == 180) ? bitmapWidth : bitmapHeight;
            float t = (rotation == 0 || rotation == 180) ? bitmapHeight : bitmapWidth;
            // Only shrinks, using the larger overflow ratio. Example: rotation 90 and a 2000x1000
            // bitmap give l 1000 and t 2000; in a 980x1500 view the ratios are about 1.02 and
            // 1.33, so scale is 0.75 and the image shows as 750x1500.
            if (l > viewWidth || t > viewHeight) {
                float scaleW = l / viewWidth, scaleH = t / viewHeight;
                if (scaleW > scaleH)
                    scale = 1f / scaleW;
                else
                    scale = 1f / scaleH;
            } else scale = 1;

            l *= scale;
            t *= scale;

            // The same placement as cropImage, CropView and ResetButtonListener; if these differ,
            // the rectangle and the picture drift apart.
            imageLeft = (int) ((viewWidth - l) / 2 + margin);
            imageTop = (int) ((viewHeight - t) / 2 + margin);
            imageRight = (int) (imageLeft + l);
            imageBottom = (int) (imageTop + t);

            cropTop = imageTop;
            cropBottom = imageBottom;
            cropLeft = imageLeft;
            cropRight = imageRight;
        }

        container.addView(cropView);

        cropView.setOnTouchListener(this);
        cropButton.setOnClickListener(new CropButtonListener(this));        
        cancelButton.setOnClickListener(new CancelButtonListener(this));
        resetButton.setOnClickListener(new ResetButtonListener(this));
    }	

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A down more than 300 ms after the first tap restarts the count; a second down
                // within 300 ms runs cropImage instead of starting a drag.
                if (lastTapTime != 0 && System.currentTimeMillis() - lastTapTime > 300)
                    tapCount = 0;
                tapCount++;
                if (tapCount == 1) {
                    lastTapTime = System.currentTimeMillis();

                    int ix = (int) x;
                    int iy = (int) y;

                    minX = Integer.MIN_VALUE;
                    minY = Integer.MIN_VALUE;
                    maxX = Integer.MAX_VALUE;
                    maxY = Integer.MAX_VALUE;

                    // Edge zones reach 20dp either side of an edge and stop 20dp short of the
                    // corners, and the interior needs 20dp clearance from every edge. For a
                    // rectangle over 40dp each way, the zones therefore do not overlap; otherwise
                    // the earlier test wins. A down outside all zones keeps the previous dragMode,
                    // which is -1 after any lift.
                    if (Math.abs(iy - cropTop) <= 20 * density
                            && ix > cropLeft + 20 * density && ix < cropRight - 20 * density) {
                        dragMode = 0;
                    } else if (Math.abs(iy - cropBottom) <= 20 * density
                            && ix > cropLeft + 20 * density && ix < cropRight - 20 * density) {
                        dragMode = 1;
                    } else if (Math.abs(ix - cropLeft) <= 20 * density
                            && iy > cropTop + 20 * density && iy < cropBottom - 20 * density) {
                        dragMode = 2;
                    } else if (Math.abs(ix - cropRight) <= 20 * density
                            && iy > cropTop + 20 * density && iy < cropBottom - 20 * density) {
                        dragMode = 3;
                    } else if (iy - cropTop > 20 * density && cropBottom - iy > 20 * density
                            && ix - cropLeft > 20 * density && cropRight - ix > 20 * density) {
                        dragMode = 4;
                    } else if (Math.abs(ix - cropLeft) <= 20 * density
                            && Math.abs(iy - cropTop) <= 20 * density) {
                        dragMode = 5;
                    } else if (Math.abs(ix - cropRight) <= 20 * density
                            && Math.abs(iy - cropTop) <= 20 * density) {
                        dragMode = 6;
                    } else if (Math.abs(ix - cropLeft) <= 20 * density
                            && Math.abs(iy - cropBottom) <= 20 * density) {
                        dragMode = 7;
                    } else if (Math.abs(ix - cropRight) <= 20 * density
                            && Math.abs(iy - cropBottom) <= 20 * density) {
                        dragMode = 8;
                    }
                    // Origin for whole-frame moves, which shift the committed crop* rectangle by
                    // the distance from here.
                    downX = x;
                    downY = y;
                } else {
                    cropImage();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Commits the drag: crop* takes the sorted image* rectangle, so an edge dragged
                // past its opposite flips cleanly, and image* is reset to match; dragMode -1 makes
                // later moves do nothing until the next down.
                dragMode = -1;
                cropTop = Math.min(imageTop, imageBottom);
                cropBottom = Math.max(imageTop, imageBottom);
                cropLeft = Math.min(imageLeft, imageRight);
                cropRight = Math.max(imageLeft, imageRight);

                imageLeft = cropLeft;
                imageRight = cropRight;
                imageTop = cropTop;
                imageBottom = cropBottom;
                break;
            case MotionEvent.ACTION_MOVE:
                // Edge and corner modes set only the grabbed edges to the finger position.
                if (dragMode == 0) {
                    if (y >= minY && y <= maxY)
                        imageTop = (int) (y);
                } else if (dragMode == 1) {
                    if (y >= minY && y <= maxY)
                        imageBottom = (int) (y);
                } else if (dragMode == 2) {
                    if (x >= minX && x <= maxX)
                        imageLeft = (int) (x);
                } else if (dragMode == 3) {
                    if (x >= minX && x <= maxX)
                        imageRight = (int) (x);
                } else if (dragMode == 4) {
                    // Whole-frame move keeps the size. Example: a down at (100,100), a finger now
                    // at (130,90) and crop left 50 give a new left of 80, with the top shifted by
                    // -10.
                    float ct = x - downX + cropLeft,
                            cy = y - downY + cropTop,
                            cc = x - downX + cropRight,
                            cb = y - downY + cropBottom;
                    if (ct >= minX && cc <= maxX && cy >= minY && cb <= maxY) {
                        imageLeft = (int) ct;
                        imageTop = (int) cy;
                        imageRight = (int) cc;
                        imageBottom = (int) cb;
                    }
                } else if (dragMode == 5) {
                    if (x >= minX && x <= maxX && y >= minY && y <= maxY) {
                        imageLeft = (int) (x);
                        imageTop = (int) (y);
                    }
                } else if (dragMode == 6) {
                    if (x >= minX && x <= maxX && y >= minY && y <= maxY) {
                        imageTop = (int) (y);
                        imageRight = (int) (x);
                    }
                } else if (dragMode == 7) {
                    if (x >= minX && x <= maxX && y >= minY && y <= maxY) {
                        imageLeft = (int) (x);
                        imageBottom = (int) (y);
                    }
                } else if (dragMode == 8) {
                    if (x >= minX && x <= maxX && y >= minY && y <= maxY) {
                        imageRight = (int) (x);
                        imageBottom = (int) (y);
                    }
                }
                cropView.invalidate();
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }
}
