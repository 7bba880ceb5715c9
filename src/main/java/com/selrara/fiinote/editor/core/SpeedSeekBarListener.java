/*
 * Keeps the write-speed label in step with its seek bar and saves the chosen speed when the user
 * lets go. The progress value is used directly as an index into speedNames, so the bar's range
 * must match that array.
 */
package com.selrara.fiinote.editor.core;

import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;

final class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final WriteSpeedPopup popup;
    private final TextView speedText;
    private final FiiNoteBase note;
    private final String[] speedNames;

    SpeedSeekBarListener(WriteSpeedPopup popup, TextView speedText, FiiNoteBase note, String[] speedNames) {
        this.popup = popup;
        this.speedText = speedText;
        this.note = note;
        this.speedNames = speedNames;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags relabel; programmatic setProgress calls change nothing here.
        if (fromUser) {
            this.speedText.setSelected(false);
            this.speedText.setText(this.note.getString(R.string.prompt_fpt_speed).replace("%s", this.speedNames[progress]));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        this.speedText.setText(this.note.getString(R.string.prompt_fpt_speed).replace("%s", this.speedNames[progress]));
        // Saving waits until the touch ends, so one drag saves once.
        AppSettings.setFptTimeout(progress);
        this.speedText.setSelected(false);
        // Clearing, then setting, the selected state gives the label a fresh false-to-true change.
        this.speedText.setSelected(true);
    }
}
