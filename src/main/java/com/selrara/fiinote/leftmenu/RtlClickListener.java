/*
 * Toggles right-to-left layout from the RTL icon or its label: the icon's selection is flipped,
 * its new state is passed to NoteFile.applyRtl, and template state is refreshed.
 */
package com.selrara.fiinote.leftmenu;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.NoteFile;

final class RtlClickListener implements View.OnClickListener {

    final PageSettingsMenu menu;

	private final FiiNote note;
	
	RtlClickListener(PageSettingsMenu menu, FiiNote note) {
        this.menu = menu;
		this.note = note;
	}
	
	@Override
	public final void onClick(View v) {
		
		// Below API 14 only a toast naming version 4.0 is shown and nothing changes.
		if(Build.VERSION.SDK_INT < 14) {
			
			note.showToast(note.getString(R.string.prompt_need_android).replace("%d", "4.0"), Toast.LENGTH_LONG);
			
			return;
		}
		
		final boolean restore = menu.rtlIcon.isSelected();
		
		menu.rtlIcon.setSelected(!restore);
		
		NoteFile.applyRtl(note, menu.rtlIcon.isSelected());
		
		menu.updateTemplateState();
	}

}
