/*
 * Empty placeholder so the builder creates the positive button; setupListeners replaces its click
 * handling with ShortcutRemoveOrAddListener.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ShortcutAddNoOpListener implements DialogInterface.OnClickListener {
	final ShortcutListDialog shortcutListDialog;

	ShortcutAddNoOpListener(final ShortcutListDialog shortcutListDialog) {
		this.shortcutListDialog = shortcutListDialog;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
	}
}
