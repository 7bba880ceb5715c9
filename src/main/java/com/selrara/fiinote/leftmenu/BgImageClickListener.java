/*
 * Swaps the left menu to the background image layout, registering a BgImageCallback to run when it
 * closes, and only then creates a BackgroundPicker, once that layout is in place.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;

final class BgImageClickListener implements View.OnClickListener {

    final PageSettingsMenu menu;
	private final FiiNote note;

	BgImageClickListener(PageSettingsMenu menu, FiiNote note) {
        this.menu = menu;
		this.note = note;
	}
	
	@Override
	public final void onClick(View v) {

		note.scrollLayout.showContent(
				R.layout.nest_menu_bg_layout,
				false,
				true,
				new BgImageCallback(this, note));

		new BackgroundPicker(note);
	}
}
