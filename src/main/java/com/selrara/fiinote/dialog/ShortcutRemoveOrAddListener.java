/*
 * Positive-button handler. With rows checked, it deletes them from the cache and the list, refills
 * the list if it empties, and relabels the dialog for any checks left. With none checked, it opens
 * an add-shortcut prompt handled by ShortcutAddCallback.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.ShortcutCache;
import com.selrara.fiinote.leftmenu.InsertMenu2;

final class ShortcutRemoveOrAddListener implements View.OnClickListener {
	final ShortcutListDialog shortcutListDialog;

	ShortcutRemoveOrAddListener(final ShortcutListDialog shortcutListDialog) {
		this.shortcutListDialog = shortcutListDialog;
	}

	@Override
	public final void onClick(final View v) {
		final int checked = ShortcutListDialog.countChecked(shortcutListDialog.dialog);
		if (checked > 0) {
			final ListView listView = shortcutListDialog.dialog.getListView();
			final SparseBooleanArray toDelete = listView.getCheckedItemPositions();
			final ArrayAdapter<FiiSpannableStringBuilder> adapter = (ArrayAdapter<FiiSpannableStringBuilder>) listView.getAdapter();
			// Adapter notifications are held back until every removal and any refill are done.
			adapter.setNotifyOnChange(false);
			final int lvCount = listView.getCount();
			// The cache is updated first, while the check array still names the rows to delete by
			// their current positions.
			ShortcutCache.getInstance().removeChecked(shortcutListDialog.context, toDelete);
			// Going from the last index down, each removal shifts only rows already visited.
			for (int i = lvCount - 1; i >= 0; --i)
				if (toDelete.get(i)) {
					listView.setItemChecked(i, false);
					adapter.remove(adapter.getItem(i));
				}
			// After unchecking and clearing, the recount below normally finds zero, so the title
			// and buttons go back to their unchecked labels.
			toDelete.clear();
			// Everything removed: show the lines the cache falls back to
			if (adapter.getCount() == 0) {
				final String[] lines = ShortcutCache.getInstance().getLines();
				final FiiSpannableStringBuilder[] items = new FiiSpannableStringBuilder[lines.length];
				for (int i = 0; i < items.length; ++i)
					items[i] = ShortcutCache.toStyledText(lines[i], false);
				for (final FiiSpannableStringBuilder item : items)
					adapter.add(item);
			}
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			// The menu is rebuilt from the cache after its lines change.
			shortcutListDialog.articleTypeView.setItems(InsertMenu2.getArticleTypes());
			// The count is taken again rather than assumed, matching what
			// ShortcutItemClickListener shows after a tap.
			final int remainingChecked = ShortcutListDialog.countChecked(shortcutListDialog.dialog);
			shortcutListDialog.dialog.setTitle(
					remainingChecked > 0 ? remainingChecked + " / " + shortcutListDialog.dialog.getListView().getCount() : shortcutListDialog.context.getString(R.string.shortcuts));
			shortcutListDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(remainingChecked > 0 ? R.string.remove : R.string.add_tag);
			shortcutListDialog.dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
					.setText(remainingChecked > 0 ? "\u2191" : shortcutListDialog.context.getString(android.R.string.cancel));
			shortcutListDialog.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText(remainingChecked > 0 ? "\u2193" : "Macro");
		} else {
			// The prompt hint is the part of the second default term after "##"; e.g. "X##Y" gives
			// "Y". Without "##" there is no hint.
			String hint = AppSettings.defaultTerms[1];
			int pos = hint.indexOf("##");
			if (pos != -1)
				hint = hint.substring(pos + 2);
			else
				hint = null;
			new TextInputDialog(shortcutListDialog.context, shortcutListDialog.context.getString(R.string.add_tag), 0, 1, hint, new ShortcutAddCallback(this))
					.show();
		}
	}
}
