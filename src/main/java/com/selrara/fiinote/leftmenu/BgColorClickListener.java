/*
 * Opens the page background color picker, seeded with currentHint's getTextColor value, which is
 * also what updateViews shows on the background button; BgColorCallback applies the chosen color.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

final class BgColorClickListener implements View.OnClickListener {

	final PageSettingsMenu menu;

	private final FiiNote note;
	BgColorClickListener(PageSettingsMenu menu, FiiNote note) {
		this.menu = menu;
		this.note = note;
	}
	
	@Override
	public final void onClick(View v) {

		menu.showColorPicker(
				10,
				AppSettings.currentHint.getTextColor(),
				0,
				new BgColorCallback(this, note));
	}
}
