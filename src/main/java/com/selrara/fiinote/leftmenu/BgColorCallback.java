/*
 * Runs when the background color picker is closed. It commits the picker and applies its color
 * through NoteFile.applyStyle, using the current font name and size. It then drops the picker and
 * shows the page settings layout again, bound to a new menu.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.ScrollChecker;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;

final class BgColorCallback implements ScrollChecker {

	final BgColorClickListener bgColorListener;

	private final FiiNote note;
	BgColorCallback(BgColorClickListener bgColorListener, FiiNote editor) {
		this.bgColorListener = bgColorListener;
		this.note = editor;
	}
	
	@Override
	public final boolean canScroll(View v, boolean start) {
		
		// colorPicker is null when no picker is open; it is set to null after use, so a second
		// call skips this block.
		if(bgColorListener.menu.colorPicker != null) {
			
			bgColorListener.menu.colorPicker.commitSettings(false);
			
			final FiiNote editor = note;
			final int color = bgColorListener.menu.colorPicker.getColor();
			final String fontName = AppSettings.currentHint.getFontName();
			final int rowHeight = AppSettings.currentHint.getFontSize();
			final NoteFile settings = AppSettings.currentHint;
			
			// The style argument is the current settings' position when fontSize is 0, and
			// fontStyle otherwise; font name and size come unchanged from currentHint.
			NoteFile.applyStyle(editor, fontName,
					color, settings.fontSize == 0
					? settings.getCurrentSettings().position : settings.fontStyle, rowHeight, false);
			
			bgColorListener.menu.colorPicker = null;
		}
		
		note.scrollLayout.showContent(
				R.layout.nest_menu_skin_layout,
				false, true,
				null);
		
		// A new menu is required because showContent swapped in a fresh settings layout.
		new PageSettingsMenu(note, bgColorListener.menu.guideActive);
		
		return false;
	}
}
