/*
 * Opens the grid line color picker, seeded with currentHint's line color or PaintPool.darkColor as
 * updateViews shows on the button; GridColorCallback stores the chosen color and rebuilds the
 * menu.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;

final class GridColorClickListener implements View.OnClickListener {

	final PageSettingsMenu menu;

	private final FiiNote note;
	GridColorClickListener(PageSettingsMenu menu, FiiNote note) {
		this.menu = menu;
		this.note = note;
	}
	
	@Override
	public final void onClick(View v) {

		menu.showColorPicker(
				11,
				AppSettings.currentHint.getLineColorOr(PaintPool.darkColor),
				255,
				new GridColorCallback(this, note));
	}
}
