/*
 * Calls ShortcutListDialog.setupListeners once the dialog is shown and its list and buttons exist.
 * It is used from API 8 on.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ShortcutDialogShowListener implements DialogInterface.OnShowListener {
	final ShortcutListDialog shortcutListDialog;

	ShortcutDialogShowListener(final ShortcutListDialog shortcutListDialog) {
		this.shortcutListDialog = shortcutListDialog;
	}

	@Override
	public final void onShow(final DialogInterface d) {
		shortcutListDialog.setupListeners();
	}
}
