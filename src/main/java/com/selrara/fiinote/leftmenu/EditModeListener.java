/*
 * Writes the chosen edit mode back to currentHint and refreshes the template label and the reset
 * and save controls.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.fileops.AppSettings;

final class EditModeListener implements AdapterView.OnItemSelectedListener {

	
	final PageSettingsMenu menu;

	EditModeListener(PageSettingsMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

		// Positions 0-2 and 3-5 list the same three modes; the mode becomes 1, 2 or 3 and the flag
		// is true only in the first half, e.g. position 4 gives setBackgroundIndex(2, false).
		// updateViews uses the inverse mapping.
		if (position == 0 || position == 3)
			AppSettings.currentHint.setBackgroundIndex(1, position == 0);
		else if (position == 1 || position == 4)
			AppSettings.currentHint.setBackgroundIndex(2,
					position == 1);
		else
			AppSettings.currentHint.setBackgroundIndex(3, position == 2);
		
		menu.updateTemplateState();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {

	}
}
