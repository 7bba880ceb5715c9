/*
 * Updates the page zoom label while the user drags the scale seek bar and applies settings once
 * the drag ends. The percent comes from the owner's progressToZoom.
 */
package com.selrara.fiinote.widget;

import android.widget.SeekBar;

import com.selrara.fiinote.R;

final class PageZoomSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final WidgetConfigure owner;

    PageZoomSeekListener(WidgetConfigure configure) {
        owner = configure;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) return;
        int zoom = WidgetConfigure.progressToZoom(progress);
        // Snap values close to 100% to exactly 100%
        if (zoom >= 97 && zoom <= 103) {
            // For example, a computed 98 is shown as 100, while 104 stays as it is. Only the label
            // is snapped; the bar's progress is left unchanged.
            zoom = 100;
        }
        // The zoom number takes the place of the %s placeholder in the prompt string.
        this.owner.zoomText.setText(this.owner.getString(R.string.prompt_page_zoom).replace("%s", "" + zoom));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        owner.applySettings();
    }
}
