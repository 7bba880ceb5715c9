/*
 * Swaps the left menu to the template layout with no close callback, then builds a TemplateMenu
 * for the editor once that layout is in place.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;

final class TemplateMenuClickListener implements View.OnClickListener {

    final PageSettingsMenu menu;
	private final FiiNote note;

	TemplateMenuClickListener(PageSettingsMenu menu, FiiNote note) {
        this.menu = menu;
		this.note = note;
	}

	@Override
	public final void onClick(View v) {

		note.scrollLayout
				.showContent(R.layout.nest_menu_template_layout,
						false, true, null);

		new TemplateMenu(note);
	}
}
