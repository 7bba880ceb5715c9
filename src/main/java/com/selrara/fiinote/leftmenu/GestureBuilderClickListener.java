/*
 * Launches GestureBuilderActivity from the given activity when clicked.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selrara.fiinote.editor.gesture.GestureBuilderActivity;

final class GestureBuilderClickListener implements View.OnClickListener
{
	final SettingsPanel panel;
	private final Activity activity;
	GestureBuilderClickListener(SettingsPanel panel, Activity activity)
	{
		this.panel = panel;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent i = new Intent(activity, GestureBuilderActivity.class);
		// Any exception from startActivity, such as the activity not being declared in the
		// manifest, is swallowed, so the click then does nothing.
		try
		{
			activity.startActivity(i);
		}
		catch(Exception e){}
	}

}
