package com.selrara.fiinote.editor;

import android.content.Intent;
import android.view.View;

import com.selrara.fiinote.io.AppUtils;

final class DeveloperSettingsClickListener implements View.OnClickListener, Runnable {


	final FiiNote note;
	DeveloperSettingsClickListener(FiiNote fiinote)
	{
		note = fiinote;
	}

	public final void onClick(View view)
	{
		// The page is saved first, as on the other ways out, since leaving drops it.
		AppUtils.runWithProgress(note, this, true);
	}

	public final void run()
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
