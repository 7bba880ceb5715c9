/*
 * Empty item listener that setAdapter requires; the ShortcutItemClickListener installed in
 * setupListeners handles row taps instead.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ShortcutDialogNoOpListener implements DialogInterface.OnClickListener {
	final ShortcutListDialog shortcutListDialog;

	ShortcutDialogNoOpListener(final ShortcutListDialog shortcutListDialog) {
		this.shortcutListDialog = shortcutListDialog;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
	}
}
