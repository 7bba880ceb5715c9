package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

final class GuideResetClickListener implements View.OnClickListener {

	private final Activity activity;
	GuideResetClickListener(PreferencesPanel preferencesPanel, Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		AppSettings.resetHelp();
		
		// In the editor with a page loaded, the reset shows at once. Anywhere
		// else the user gets a toast, and the guide entry is disabled.
		if (activity instanceof FiiNote && AppSettings.currentHint != null)
		{
			((FiiNote)activity).scrollLayout.hideContent(true);
			((FiiNote)activity).onModeChanged(0, true);
			((FiiNote)activity).showDpiNotice();
		}
		else
		{
			Toast.makeText(activity, R.string.guide_reset, Toast.LENGTH_LONG).show();
			activity.findViewById(R.id.guide).setEnabled(false);
		}
	}
}
