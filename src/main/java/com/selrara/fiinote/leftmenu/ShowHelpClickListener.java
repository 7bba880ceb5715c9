/*
 * Opens NoteManager's copy-to dialog for the stored activity when clicked. The panel argument is
 * ignored.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.fileops.NoteManager;

final class ShowHelpClickListener implements View.OnClickListener {
	private final Activity activity;
	ShowHelpClickListener(PreferencesPanel preferencesPanel, Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		NoteManager.showCopyToDialog(activity);
	}
}
