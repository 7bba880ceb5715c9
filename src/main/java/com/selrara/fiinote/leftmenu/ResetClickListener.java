/*
 * Reapplies the stored settings named by currentHint.templateName to the editor, then refreshes
 * every control with updateViews, since many settings can change at once.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;

final class ResetClickListener implements View.OnClickListener {

    final PageSettingsMenu menu;

	private final FiiNote note;

	ResetClickListener(PageSettingsMenu menu, FiiNote note) {
        this.menu = menu;
		this.note = note;
	}

	@Override
	public final void onClick(View v) {

		NoteFile.applyStoredSettings(note, AppSettings.currentHint.templateName, false);
		menu.updateViews();
	}
}
