/*
 * Click handler that opens the page skin settings: it hides the prompt bar, sets the note's
 * background index to 2, shows the skin layout in the scroll layout and builds a PageSettingsMenu
 * for it.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.leftmenu.PageSettingsMenu;

final class SkinMenuClickListener implements android.view.View.OnClickListener
    {
	final FiiNote note;

	SkinMenuClickListener(FiiNote inote) { note=inote; }
	
	@Override
	public final void onClick( View v )
	{
		note.promptBar.hideBar();
		AppSettings.currentHint.setBackgroundIndex(2,true);
		note.scrollLayout.showContent(R.layout.nest_menu_skin_layout, false, true,null);
		// The new menu is not stored; only its constructor's work takes effect.
		new PageSettingsMenu(note,true);
	}
	
}
