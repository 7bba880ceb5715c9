/*
 * Closes the crop screen on click without setting a result, so the cancelled result from
 * Crop.onCreate stands.
 */
package com.selrara.fiinote.crop;

import android.view.View;

final class CancelButtonListener implements View.OnClickListener {

    final Crop crop;

    CancelButtonListener(Crop crop) {
        this.crop = crop;
    }

    @Override
    public final void onClick(View view) {
        crop.finish();
    }


}
