/*
 * Toggles the checked state of the tapped CheckedTextView, which does not toggle by itself; the
 * lock dialog uses it for its acknowledgement box.
 */
package com.selrara.fiinote.dialog;

import android.view.View;
import android.widget.CheckedTextView;

final class PageLockCheckListener implements View.OnClickListener {
	
	final PageLockDialog owner;

	PageLockCheckListener(PageLockDialog presenter) {
		this.owner = presenter;
	}

	@Override
	public final void onClick(View view) {
		CheckedTextView passwordCheck = (CheckedTextView) view;
		passwordCheck.setChecked(!passwordCheck.isChecked());
	}
	
}
