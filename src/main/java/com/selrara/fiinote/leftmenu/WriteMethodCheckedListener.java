/*
 * Saves the handwrite mode from the write-method radio group: 1 for standard, 2 for horizontal two
 * cells, 3 otherwise. Modes 2 and 3 show the guideline row and mode 1 hides it.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

final class WriteMethodCheckedListener implements RadioGroup.OnCheckedChangeListener
{
	final SettingsPanel panel;
	private final Activity activity;
	
	WriteMethodCheckedListener(SettingsPanel panel, Activity activity)
	{
		this.panel = panel;
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, 
			int checkedId) 
	{
		if(checkedId==R.id.write_std)
		{
			AppSettings.setHandwriteMode(1);
			activity.findViewById(R.id.guideline_layout).setVisibility(View.GONE);
		}
		else if(checkedId==R.id.write_h_2cells) 
		{
			AppSettings.setHandwriteMode(2);
			activity.findViewById(R.id.guideline_layout).setVisibility(View.VISIBLE);
		}
		else {
			// Any other id, including the vertical two-cell button or -1 when the group is
			// cleared, gives mode 3.
			AppSettings.setHandwriteMode(3);
			activity.findViewById(R.id.guideline_layout).setVisibility(View.VISIBLE);
		}
	}

}
