/*
 * Empty placeholder so the builder creates the negative button; setupListeners replaces its click
 * handling with ShortcutMoveDownOrCancelListener.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ShortcutCancelNoOpListener implements DialogInterface.OnClickListener {
	final ShortcutListDialog shortcutListDialog;

	ShortcutCancelNoOpListener(final ShortcutListDialog shortcutListDialog) {
		this.shortcutListDialog = shortcutListDialog;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
	}
}
