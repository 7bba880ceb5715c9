package com.selrara.fiinote.category;

import android.view.View;

final class RefreshClickListener implements
		View.OnClickListener {
	
	final CategoryBar owner;

	RefreshClickListener(CategoryBar p) {
		owner = p;
	}
	
	@Override
	public final void onClick(View v) {
		// Opens the colour picker for the bar's own selection.
		owner.showColorPicker();
	}
}
