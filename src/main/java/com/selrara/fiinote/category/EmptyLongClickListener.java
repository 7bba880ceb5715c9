/*
 * Consumes every long click on the add card by returning true and doing nothing else.
 */
package com.selrara.fiinote.category;

import android.view.View;

final class EmptyLongClickListener implements View.OnLongClickListener {

	final CategoryGrid owner;

	EmptyLongClickListener(CategoryGrid owner) {
		this.owner = owner;
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}

}
