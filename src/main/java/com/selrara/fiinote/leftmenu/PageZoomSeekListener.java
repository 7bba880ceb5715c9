/*
 * Drives the page-zoom seek bar. While dragging it shows the zoom percent; on release it snaps
 * values near 100, turns the zoom into a text size, applies it to the note and refreshes the
 * template state.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.SeekBar;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;

final class PageZoomSeekListener implements SeekBar.OnSeekBarChangeListener {

    private final FiiNote note;
    final PageSettingsMenu menu;

    PageZoomSeekListener(PageSettingsMenu menu, FiiNote note) {
        this.menu = menu;
        this.note = note;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Percents from 97 to 103 are shown as 100, so the label shows 100 near the center
            // even if the exact value differs.
            int zoom = PageSettingsMenu.zoomToProgress(progress);
            if (zoom >= 97 && zoom <= 103) {
                zoom = 100; // snap
            }
            menu.zoomCheck.setText(note.getString(R.string.prompt_page_zoom).replace("%s", "" + zoom));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int zoom = PageSettingsMenu.zoomToProgress(seekBar.getProgress());
        // On release the snap also moves the thumb to defaultZoomProgress; an exact 100 is skipped
        // so the bar is not moved for nothing.
        if (zoom != 100 && zoom >= 97 && zoom <= 103) {
            zoom = 100; // snap
            seekBar.setProgress(PageSettingsMenu.defaultZoomProgress());
        }

        menu.zoomCheck.setText(note.getString(R.string.prompt_page_zoom).replace("%s", "" + zoom));
        // The text size is the zoom divided by the scale for the current selection end, truncated:
        // zoom 150 with scale 1.5 gives 100.
        final int size = (int) (zoom / AppSettings.currentHint.calcScale(note.selectionEnd));
        NoteFile.updateTextSize(note, size);
        menu.updateTemplateState();
    }
}
