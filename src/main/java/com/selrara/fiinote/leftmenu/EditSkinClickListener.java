/*
 * On click, switches the FiiNote activity's scroll layout to the skin menu layout and builds a
 * PageSettingsMenu for it; the activity must be a FiiNote, which SettingsPanel checks before
 * attaching this listener.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;

final class EditSkinClickListener implements View.OnClickListener
{
	final SettingsPanel panel;
	private final Activity activity;
	
	EditSkinClickListener(SettingsPanel panel, Activity activity)
	{
		this.panel = panel;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) 
	{
		((FiiNote)activity).scrollLayout.showContent(R.layout.nest_menu_skin_layout,false,true,null);
		new PageSettingsMenu((FiiNote)activity, false);			
	}

}
