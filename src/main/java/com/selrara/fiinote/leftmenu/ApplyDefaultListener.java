/*
 * Runs when the template dialog applies: it refreshes the menu's template state, then, if built
 * with def true and the save-as-default icon is unselected, saves the folder default.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ApplyDefaultListener implements View.OnClickListener {

    final PageSettingsMenu menu;

	private final boolean def;

	ApplyDefaultListener(PageSettingsMenu menu, boolean def) {
        this.menu = menu;
		this.def = def;
	}

	@Override
	public final void onClick(View v) {

		menu.updateTemplateState();

		if (def && !menu.saveDefaultIcon.isSelected()) {
			
			menu.saveAsDefault();
		}
	}
}
