/*
 * Handles the save-as-default icon and label: it ends the guide by clearing guideActive and
 * restoring the plain button background, then calls saveAsDefault.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

final class SaveDefaultClickListener implements View.OnClickListener {

    final PageSettingsMenu menu;

	private final FiiNote note;

	SaveDefaultClickListener(PageSettingsMenu menu, FiiNote note) {
        this.menu = menu;
		this.note = note;
	}
	
	@Override
	public final void onClick(View v) {

		// Both branches leave guideActive false; the stored help-skin flag is cleared only when it
		// was set.
		if (AppSettings.load((Context) note).helpSkin) {
			AppSettings.setHelpSkin(false);
			menu.guideActive = false;
			menu.saveDefaultIcon
					.setBackgroundResource(R.drawable.btn_background);
		} else if (menu.guideActive) {
			menu.guideActive = false;
			menu.saveDefaultIcon
					.setBackgroundResource(R.drawable.btn_background);
		}

		menu.saveAsDefault();
	}
}
