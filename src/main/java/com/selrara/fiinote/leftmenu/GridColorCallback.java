package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.ScrollChecker;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

/**
 * On closing the grid color picker, it applies the color and then rebuilds the settings menu.
 */
final class GridColorCallback implements ScrollChecker {

	final GridColorClickListener gridColorListener;

	private final FiiNote note;
	GridColorCallback(GridColorClickListener gridColorListener, FiiNote editor) {
		this.gridColorListener = gridColorListener;
		this.note = editor;
	}
	
	@Override
	public final boolean canScroll(View v, boolean start) {
		
		// The null check makes a second close skip applying the color.
		if(gridColorListener.menu.colorPicker != null) {
			
			// Settings are committed before getColor is read.
			gridColorListener.menu.colorPicker.commitSettings(false);
			
			final FiiNote editor = note;
			final int color = gridColorListener.menu.colorPicker.getColor();
			
			// The background layer is redrawn only when setLineColor reports a change.
			if (AppSettings.currentHint.setLineColor(color)) {
				editor.editor.layoutCache.setMode(0);
				editor.editor.invalidate();
			}
			
			gridColorListener.menu.colorPicker = null;
		}
		
		note.scrollLayout.showContent(
				R.layout.nest_menu_skin_layout,
				false, true,
				null);
		
		// showContent replaced the views, so a new menu must bind to them. The guide state is
		// carried over.
		new PageSettingsMenu(note, gridColorListener.menu.guideActive);
		
		return false;
	}
}
