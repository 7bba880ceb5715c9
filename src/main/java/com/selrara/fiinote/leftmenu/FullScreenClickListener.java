/*
 * Toggles full-screen mode from the preferences panel. Turning it on only opens a confirmation
 * dialog, and that dialog's listener flips the toggle, saves it and sets the window flag. Turning
 * it off happens here at once.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.fileops.AppSettings;

final class FullScreenClickListener implements View.OnClickListener {

	/**
	 * Package-visible so that FullScreenConfirmListener can reach the panel's toggle through this
	 * listener.
	 */
	final PreferencesPanel panel;
	private final Activity activity;

	FullScreenClickListener(PreferencesPanel preferencesPanel, Activity activity) {
		panel = preferencesPanel;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Turning full screen on asks for confirmation first
		if (!panel.fullScreenToggle.isSelected()) {
			Dialogs.showConfirmDialog(activity, R.string.prompt, activity.getString(R.string.prompt_full_screen), android.R.string.ok, 
					new FullScreenConfirmListener(this, activity));
		}
		else
		{
			panel.fullScreenToggle.setSelected(!panel.fullScreenToggle.isSelected());
			AppSettings.setFullScreen(panel.fullScreenToggle.isSelected());
			// A value of 0 under the FLAG_FULLSCREEN mask clears just that flag and leaves the
			// other window flags as they were.
			activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
