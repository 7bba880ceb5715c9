/*
 * Opens the system input method picker, then closes the slide-out content of the host activity if
 * it is one of the three known types. Other activities keep the content open.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class InputMethodClickListener implements View.OnClickListener {

	private final Activity activity;
	InputMethodClickListener(PreferencesPanel preferencesPanel, Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		((InputMethodManager)v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE)).showInputMethodPicker();
		
		if (activity instanceof FiiNote)
		{
			((FiiNote)activity).scrollLayout.hideContent(true);
		}
		else if (activity instanceof BrowserActivity)
		{
			((BrowserActivity)activity).scrollFrame.hideContent(true);
		}
		else if (activity instanceof CalendarActivity)
		{
			((CalendarActivity)activity).pageView.hideContent(true);
		}
	}
}
