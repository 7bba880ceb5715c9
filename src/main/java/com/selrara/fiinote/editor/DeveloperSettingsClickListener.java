package com.selrara.fiinote.editor;

import android.content.Intent;
import android.view.View;

final class DeveloperSettingsClickListener implements View.OnClickListener {


	final FiiNote note;
	DeveloperSettingsClickListener(FiiNote fiinote)
	{
		note = fiinote;
	}

	public final void onClick(View view)
	{
		note.onScrollSettled();
		try {
			Intent intent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
			note.startActivity(intent);
		}
		catch (Exception ex) {}
		// The activity finishes even when the settings screen could not be opened, since that
		// failure is ignored.
		note.finish();
	}
}
