/*
 * Toggles dark mode from the invert icon or its label, applies it through NoteFile.applyDarkMode,
 * and refreshes the grid color button and the template state.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.AppUtils;

final class InvertClickListener implements View.OnClickListener {
    final PageSettingsMenu menu;

	private final FiiNote note;

	InvertClickListener(PageSettingsMenu menu, FiiNote note) {
        this.menu = menu;
		this.note = note;
	}
	
	@Override
	public final void onClick(View v) {

		// The icon is toggled first; its new state is what applyDarkMode receives.
		menu.invertIcon.setSelected(!menu.invertIcon.isSelected());
		
		NoteFile.applyDarkMode(note, menu.invertIcon.isSelected(), false);
		
		// The grid button is relabelled right after applyDarkMode so it shows the line color as it
		// stands after the switch.
		AppUtils.setColorLabel(menu.gridColorButton, AppSettings.currentHint
				.getLineColorOr(PaintPool.darkColor));
		
		menu.updateTemplateState();
	}
}
