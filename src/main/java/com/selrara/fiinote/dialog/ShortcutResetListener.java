/*
 * Click handler given to the shortcuts text prompt. When run, it reloads the list dialog's article
 * type menu from InsertMenu2.getArticleTypes.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

import com.selrara.fiinote.leftmenu.InsertMenu2;

final class ShortcutResetListener implements View.OnClickListener {
	final ShortcutMoveUpOrResetListener shortcutMoveUpOrResetListener;

	ShortcutResetListener(final ShortcutMoveUpOrResetListener shortcutMoveUpOrResetListener) {
		this.shortcutMoveUpOrResetListener = shortcutMoveUpOrResetListener;
	}

	@Override
	public final void onClick(final View v) {
		shortcutMoveUpOrResetListener.shortcutListDialog.articleTypeView.setItems(InsertMenu2.getArticleTypes());
	}
}
