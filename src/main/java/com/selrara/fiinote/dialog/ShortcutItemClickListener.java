/*
 * Keeps the shortcut dialog's title and button labels in step with how many rows are checked after
 * each tap.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.R;

final class ShortcutItemClickListener implements AdapterView.OnItemClickListener {
	final ShortcutListDialog shortcutListDialog;

	ShortcutItemClickListener(final ShortcutListDialog shortcutListDialog) {
		this.shortcutListDialog = shortcutListDialog;
	}

	@Override
	public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
		// With rows checked the title reads e.g. "2 / 9" and the buttons show remove, up and down
		// arrows; with none they return to add, cancel and Macro.
		final int checked = ShortcutListDialog.countChecked(shortcutListDialog.dialog);
		shortcutListDialog.dialog.setTitle(checked > 0 ? checked + " / " + shortcutListDialog.dialog.getListView().getCount()
				: shortcutListDialog.context.getString(R.string.shortcuts));
		shortcutListDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(checked > 0 ? R.string.remove : R.string.add_tag);
		shortcutListDialog.dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
				.setText(checked > 0 ? "\u2191" : shortcutListDialog.context.getString(android.R.string.cancel));
		shortcutListDialog.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText(checked > 0 ? "\u2193" : "Macro");
	}
}
