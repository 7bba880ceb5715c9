/*
 * Toggles a custom font. A selected font icon is deselected, theme "0" is applied and template
 * state is refreshed; otherwise menuHandler is asked to insert a .ttf attachment and the icon is
 * left as it is.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.NoteFile;

final class FontClickListener implements View.OnClickListener {

    final PageSettingsMenu menu;

	private final FiiNote note;
	
	FontClickListener(PageSettingsMenu menu, FiiNote note) {
        this.menu = menu;
		this.note = note;
	}
	
	@Override
	public final void onClick(View v) {

		final boolean restore = menu.fontIcon.isSelected();
		
		if(restore) {
			
			menu.fontIcon.setSelected(false);
			
			NoteFile.applyTheme(note, "0", false);
			
			menu.updateTemplateState();
			
		} else {
			
			note.menuHandler
					.insertAttachment(9, "*.ttf");
		}
	}
}
