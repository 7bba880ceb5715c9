package com.selrara.fiinote.dialog;

import android.view.View;
import android.widget.AdapterView;

final class CharsetSelectionListener implements android.widget.AdapterView.OnItemSelectedListener {

	final CharsetPickerDialog owner;
	
	CharsetSelectionListener(final CharsetPickerDialog o) {
		owner = o;
	}
	
	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		// position indexes charsetNames, the adapter's array; the preview is redone on every
		// change.
		owner.selectedIndex = position;
		owner.refreshPreview();
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
}
