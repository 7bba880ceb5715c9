/*
 * Runs Crop.cropImage on click, the same decision a double tap on the crop view makes.
 */
package com.selrara.fiinote.crop;

import android.view.View;

final class CropButtonListener implements View.OnClickListener {

    final Crop crop;

    CropButtonListener(Crop crop) {
        this.crop = crop;
    }

    @Override
    public final void onClick(View view) {
        crop.cropImage();
    }


}
