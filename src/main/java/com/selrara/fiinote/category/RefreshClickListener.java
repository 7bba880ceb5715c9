package com.selrara.fiinote.category;

import android.view.View;

final class RefreshClickListener implements
		View.OnClickListener {
	
	final CategoryBar owner;

	RefreshClickListener(CategoryBar p) {
		owner = p;
	}
	
	@Override
	public final void onClick(View paramView) {
		// Delegates every click straight to the owning bar's refresh.
		owner.refresh();
	}
}
