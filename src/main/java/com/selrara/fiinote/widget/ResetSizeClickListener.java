/*
 * Restores the size controls to the defaults for the current settings.sizeIndex. Width and height
 * come from the owner's default tables, scaled by AppSettings.dp, and the seek bars are moved to
 * match. Zoom is set to its default progress and labeled 100, then settings are applied once.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

final class ResetSizeClickListener implements View.OnClickListener {
    private final WidgetConfigure owner;

    ResetSizeClickListener(WidgetConfigure configure) {
        owner = configure;
    }

    @Override
    public void onClick(View v) {
        int defaultWidth = (int) (WidgetConfigure.defaultWidths[owner.settings.sizeIndex] * AppSettings.dp);
        // The default height adds the extra-height entry for the same index before scaling.
        // settings.sizeIndex must be a valid index into all three tables.
        int defaultHeight = (int) ((WidgetConfigure.defaultHeights[owner.settings.sizeIndex] + WidgetConfigure.extraHeights[owner.settings.sizeIndex]) * AppSettings.dp);
        owner.widthText.setText(owner.getString(R.string.width) + ": " + defaultWidth + "px");
        owner.heightText.setText(owner.getString(R.string.height) + ": " + defaultHeight + "px");
        // These setProgress calls are not made by the user, so the seek listeners leave the labels
        // written just above in place.
        owner.widthSeekBar.setProgress(owner.widthToProgress(defaultWidth));
        owner.heightSeekBar.setProgress(owner.heightToProgress(defaultHeight));
        owner.scaleSeekBar.setProgress(WidgetConfigure.defaultZoomProgress());
        owner.zoomText.setText(owner.getString(R.string.prompt_page_zoom).replace("%s", "100"));
        owner.applySettings();
    }
}
