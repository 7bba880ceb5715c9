/*
 * Runs when the full-screen prompt is confirmed. It flips the panel toggle, reached through the
 * click listener, saves the new state and sets FLAG_FULLSCREEN on the window.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.selrara.fiinote.fileops.AppSettings;

final class FullScreenConfirmListener implements DialogInterface.OnClickListener {

	private final FullScreenClickListener clickListener;
	private final Activity activity;
	FullScreenConfirmListener(FullScreenClickListener clickListener, Activity activity) {
		this.clickListener = clickListener;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// This flips the toggle rather than setting it to true. The listener is only created while
		// the toggle is off, so the flip yields selected.
		clickListener.panel.fullScreenToggle.setSelected(!clickListener.panel.fullScreenToggle.isSelected());
		AppSettings.setFullScreen(clickListener.panel.fullScreenToggle.isSelected());
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
