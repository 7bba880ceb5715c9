/*
 * Opens the template dialog without the save-as-default step, and only when the save-template icon
 * is unselected, meaning settings have changed.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class SaveTemplateClickListener implements View.OnClickListener {

    final PageSettingsMenu menu;

	SaveTemplateClickListener(PageSettingsMenu menu) {
        this.menu = menu;
	}

	@Override
	public final void onClick(View v) {

		if (!menu.saveTemplateIcon.isSelected())
			
			menu.showTemplateDialog(false);
	}
}
