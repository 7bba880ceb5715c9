/*
 * Empty placeholder so the builder creates the neutral button; setupListeners replaces its click
 * handling with ShortcutMoveUpOrResetListener.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ShortcutMacroNoOpListener implements DialogInterface.OnClickListener {
	final ShortcutListDialog shortcutListDialog;

	ShortcutMacroNoOpListener(final ShortcutListDialog shortcutListDialog) {
		this.shortcutListDialog = shortcutListDialog;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
	}
}
