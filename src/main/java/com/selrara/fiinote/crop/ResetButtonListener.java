/*
 * Resets the crop rectangle to the whole displayed image on click, using the same placement as
 * Crop.onCreate. It sets both the live image* and the committed crop* rectangles, then redraws.
 */
package com.selrara.fiinote.crop;

import android.view.View;

final class ResetButtonListener implements View.OnClickListener {

    final Crop crop;

    ResetButtonListener(Crop crop) {
        this.crop = crop;
    }

    @Override
    public final void onClick(View view) {
        // Rotated width and height, scaled by the fit factor from onCreate; any rotation other
        // than 0 and 180 swaps them.
        float l = (crop.rotation == 0 || crop.rotation == 180) ? crop.bitmapWidth : crop.bitmapHeight;
        float t = (crop.rotation == 0 || crop.rotation == 180) ? crop.bitmapHeight : crop.bitmapWidth;

        l *= crop.scale;
        t *= crop.scale;

        crop.imageLeft = (int) ((crop.viewWidth - l) / 2 + crop.margin);
        crop.imageTop = (int) ((crop.viewHeight - t) / 2 + crop.margin);
        crop.imageRight = (int) (crop.imageLeft + l);
        crop.imageBottom = (int) (crop.imageTop + t);

        crop.cropTop = crop.imageTop;
        crop.cropBottom = crop.imageBottom;
        crop.cropLeft = crop.imageLeft;
        crop.cropRight = crop.imageRight;

        crop.cropView.invalidate();
    }


}
