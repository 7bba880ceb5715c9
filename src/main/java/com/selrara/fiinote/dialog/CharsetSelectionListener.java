package com.selrara.fiinote.dialog;

import android.view.View;
import android.widget.AdapterView;

final class CharsetSelectionListener implements android.widget.AdapterView.OnItemSelectedListener {

	final CharsetPickerDialog owner;
	
	CharsetSelectionListener(final CharsetPickerDialog o) {
		owner = o;
	}
	
	@Override
	public final void onItemSelected(AdapterView arg0, View arg1, int arg2, long arg3) {
		// arg2 is a position in charsetNames, the adapter's array; the preview is redone on every
		// change.
		owner.selectedIndex = arg2;
		owner.refreshPreview();
	}

	@Override
	public final void onNothingSelected(AdapterView arg0) {
	}
}
