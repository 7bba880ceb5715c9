/*
 * Drives the line-spacing seek bar. While dragging it only updates the label; on release it sets
 * the label from the final position, applies the spacing to the note and refreshes the template
 * state.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.SeekBar;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;

final class LineSpacingSeekListener implements SeekBar.OnSeekBarChangeListener {

    private final FiiNote note;
    final PageSettingsMenu menu;

    LineSpacingSeekListener(PageSettingsMenu menu, FiiNote note) {
        this.menu = menu;
        this.note = note;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // progress indexes AppSettings.wordSpacingLabels, so the bar's maximum must be below
            // that array's length.
            menu.lineSpacingLabel.setText(note.getString(R.string.prompt_line_spacing).replace("%s", AppSettings.wordSpacingLabels[progress]));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // The label is set again on release because onProgressChanged updates it only for user
        // changes.
        menu.lineSpacingLabel.setText(note.getString(R.string.prompt_line_spacing).replace("%s", AppSettings.wordSpacingLabels[progress]));
        // The spacing is applied only once, on release, not on every step of the drag.
        NoteFile.applyLineSpacing(note, progress, false);
        menu.updateTemplateState();
    }
}
