package com.selrara.fiinote.widget;

import android.view.View;

/**
 * Cancel button of DelPage: closes the prompt and deletes nothing.
 */
final class CancelDeleteListener implements View.OnClickListener {
	final DelPage page;

	CancelDeleteListener(DelPage page) {
		this.page = page;
	}

	@Override
	public final void onClick(View v) {
		page.finish();
	}
}
