/*
 * Tracks the width seek bar. While the user drags, the label shows the owner's progressToWidth
 * value in px, and settings are applied only once the touch ends.
 */
package com.selrara.fiinote.widget;

import android.widget.SeekBar;

import com.selrara.fiinote.R;

final class WidthSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final WidgetConfigure owner;

    WidthSeekListener(WidgetConfigure widgetConfigure) {
        owner = widgetConfigure;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress from code, such as a size reset, do not rewrite the label written
        // by their caller.
        if (!fromUser) return;
        int width = this.owner.progressToWidth(progress);
        this.owner.widthText.setText(this.owner.getString(R.string.width) + ": " + width + "px");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.owner.applySettings();
    }
}
