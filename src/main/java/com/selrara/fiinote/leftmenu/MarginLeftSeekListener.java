/*
 * Drives the left-margin seek bar. While dragging it shows the margin in scaled units; on release
 * it applies the padding to the note and refreshes the template state.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.SeekBar;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;

final class MarginLeftSeekListener implements SeekBar.OnSeekBarChangeListener {

    private final FiiNote note;
    final PageSettingsMenu menu;

    MarginLeftSeekListener(PageSettingsMenu menu, FiiNote note) {
        this.menu = menu;
        this.note = note;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Each step is 10 units and the label shows the scaled value: progress 3 at scale 2.0
            // shows 60.
            menu.marginLabel.setText(note.getString(R.string.prompt_margin_left).replace("%s", "" + (int) (progress * 10 * AppSettings.scale)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // applyPadding receives the unscaled value, 30 for progress 3; only the label is
        // multiplied by AppSettings.scale.
        int value = seekBar.getProgress() * 10;
        menu.marginLabel.setText(note.getString(R.string.prompt_margin_left).replace("%s", "" + (int) (value * AppSettings.scale)));
        NoteFile.applyPadding(note, value, false);
        menu.updateTemplateState();
    }
}
