/*
 * Flips the left-handed toggle and saves it, then reshows the main settings page in the host
 * activity's slide-out area and builds a new PreferencesPanel. showContent gets true as its second
 * argument here, where the other listeners that open this page pass false. The browser also
 * updates its dots visibility.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

final class ToggleClickListener implements View.OnClickListener {

	private final PreferencesPanel panel;
	private final Activity activity;

	ToggleClickListener(PreferencesPanel preferencesPanel, Activity activity) {
		panel = preferencesPanel;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		panel.leftHandedToggle.setSelected(!panel.leftHandedToggle.isSelected());
		AppSettings.setLeftHand(panel.leftHandedToggle.isSelected());
		
		if (activity instanceof FiiNote)
		{
			((FiiNote)activity).scrollLayout.showContent(R.layout.nest_menu_set_layout, true, true, null);
		}
		else if (activity instanceof BrowserActivity)
		{
			((BrowserActivity)activity).scrollFrame.showContent(R.layout.nest_menu_set_layout, true, true, null);
			((BrowserActivity)activity).updateDotsVisibility();
		}
		else if (activity instanceof CalendarActivity)
		{
			((CalendarActivity)activity).pageView.showContent(R.layout.nest_menu_set_layout, true, true, null);
		}
		// The new panel is not stored, so only its constructor's work takes effect. It is built
		// for any activity type.
		new PreferencesPanel(activity);
	}
}
