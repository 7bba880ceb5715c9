/*
 * Negative-button handler. With rows checked, it moves the checked block up one position in both
 * the list and the cache and keeps the block checked. With none checked, it cancels the dialog.
 */
package com.selrara.fiinote.dialog;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.fileops.ShortcutCache;
import com.selrara.fiinote.leftmenu.InsertMenu2;

final class ShortcutMoveDownOrCancelListener implements View.OnClickListener {
	final ShortcutListDialog shortcutListDialog;

	ShortcutMoveDownOrCancelListener(final ShortcutListDialog shortcutListDialog) {
		this.shortcutListDialog = shortcutListDialog;
	}

	@Override
	public final void onClick(final View v) {
		final int checked = ShortcutListDialog.countChecked(shortcutListDialog.dialog);
		if (checked > 0) {
			final ListView listView = shortcutListDialog.dialog.getListView();
			final ArrayAdapter<FiiSpannableStringBuilder> adapter = (ArrayAdapter<FiiSpannableStringBuilder>) listView.getAdapter();
			// Adapter notifications are held back during the moves; one notifyDataSetChanged runs
			// at the end.
			adapter.setNotifyOnChange(false);
			final SparseBooleanArray toMove = listView.getCheckedItemPositions();
			final int lvCount = listView.getCount();
			int minPos = lvCount;
			final FiiSpannableStringBuilder[] ecSbs = new FiiSpannableStringBuilder[checked];
			int counter = ecSbs.length - 1;
			// Walking from the end means each removal leaves lower indices untouched, and ecSbs
			// fills back to front so the block keeps its order. minPos ends as the lowest checked
			// index.
			for (int i = lvCount - 1; i >= 0; --i)
				if (toMove.get(i)) {
					if (lvCount > i)
						minPos = i;
					final FiiSpannableStringBuilder sb = adapter.getItem(i);
					ecSbs[counter--] = sb;
					adapter.remove(sb);
				}
			// Reinsert the checked block one position above the first checked item
			--minPos;
			if (minPos < 0)
				minPos = 0;
			final ShortcutCache cache = ShortcutCache.getInstance();
			// The cache applies the same move using the check positions from before the block is
			// reinserted.
			cache.moveChecked(shortcutListDialog.context, toMove, minPos);
			toMove.clear();
			// For example, with five rows and rows 1 and 2 checked, minPos is 0 and the rows
			// become 1, 2, 0, 3, 4.
			for (final FiiSpannableStringBuilder sb : ecSbs) {
				adapter.insert(sb, minPos);
				// Rechecking the new positions lets repeated taps keep moving the same block.
				toMove.append(minPos, true);
				++minPos;
			}
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			shortcutListDialog.articleTypeView.setItems(InsertMenu2.getArticleTypes());
		} else
			shortcutListDialog.dialog.cancel();
	}
}
