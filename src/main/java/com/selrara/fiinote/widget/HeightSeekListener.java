/*
 * Tracks the height seek bar. While the user drags, the label shows the owner's progressToHeight
 * value in px, and settings are applied only when the touch ends.
 */
package com.selrara.fiinote.widget;

import android.widget.SeekBar;

import com.selrara.fiinote.R;

final class HeightSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final WidgetConfigure owner;

    HeightSeekListener(WidgetConfigure configure) {
        this.owner = configure;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress from code, such as a size reset, do not rewrite the label written
        // by their caller.
        if (!fromUser) return;
        int height = owner.progressToHeight(progress);
        owner.heightText.setText(owner.getString(R.string.height) + ": " + height + "px");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.owner.applySettings();
    }
}
