/*
 * Hands a clicked book card to NewBookDialog.selectBook. The view is cast to CategoryCard without
 * a check, so it must be one.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

import com.selrara.fiinote.category.CategoryCard;

/** Selects the clicked book card. */
final class BookSelectClickListener implements View.OnClickListener {
	final NewBookDialog owner;

	BookSelectClickListener(NewBookDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.selectBook((CategoryCard) view);
	}
}
