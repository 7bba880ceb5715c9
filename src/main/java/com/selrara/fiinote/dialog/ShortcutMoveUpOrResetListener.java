/*
 * Neutral-button handler. With rows checked, it moves the checked block down one position in both
 * the list and the cache and keeps the block checked. With none checked, it opens a shortcuts text
 * prompt whose reset action uses ShortcutResetListener, then dismisses this dialog.
 */
package com.selrara.fiinote.dialog;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.ShortcutCache;
import com.selrara.fiinote.leftmenu.InsertMenu2;

final class ShortcutMoveUpOrResetListener implements View.OnClickListener {
	final ShortcutListDialog shortcutListDialog;

	ShortcutMoveUpOrResetListener(final ShortcutListDialog shortcutListDialog) {
		this.shortcutListDialog = shortcutListDialog;
	}

	@Override
	public final void onClick(final View v) {
		final int checked = ShortcutListDialog.countChecked(shortcutListDialog.dialog);
		if (checked > 0) {
			final ListView listView = shortcutListDialog.dialog.getListView();
			final ArrayAdapter<FiiSpannableStringBuilder> adapter = (ArrayAdapter<FiiSpannableStringBuilder>) listView.getAdapter();
			// Adapter notifications are held back until the block is reinserted.
			adapter.setNotifyOnChange(false);
			final SparseBooleanArray toMove = listView.getCheckedItemPositions();
			final int lvCount = listView.getCount();
			int minPos = 0;
			final FiiSpannableStringBuilder[] ecSbs = new FiiSpannableStringBuilder[checked];
			int counter = ecSbs.length - 1;
			// The reverse walk keeps unvisited indices valid while removing and stores items in
			// ecSbs in their original order. minPos ends as the highest checked index.
			for (int i = lvCount - 1; i >= 0; --i)
				if (toMove.get(i)) {
					if (minPos < i)
						minPos = i;
					final FiiSpannableStringBuilder sb = adapter.getItem(i);
					ecSbs[counter--] = sb;
					adapter.remove(sb);
				}
			// Reinsert the checked block one position below the last checked item
			minPos += 2;
			// Clamping keeps a block at the end in place. With five rows and rows 1 and 2 checked:
			// 2+2=4, minus 2 gives 2, so the rows become 0, 3, 1, 2, 4. With rows 3 and 4 checked,
			// 6 clamps to 5 and minus 2 gives 3, so the order is unchanged.
			minPos = minPos > lvCount ? lvCount : minPos;
			// Subtracting the block size turns the target into an index in the list with the block
			// removed.
			minPos -= ecSbs.length;
			final ShortcutCache cache = ShortcutCache.getInstance();
			// The cache moves the same positions before the check array is rewritten.
			cache.moveChecked(shortcutListDialog.context, toMove, minPos);
			toMove.clear();
			for (final FiiSpannableStringBuilder sb : ecSbs) {
				adapter.insert(sb, minPos);
				// Rechecking the new positions lets repeated taps keep moving the same block.
				toMove.append(minPos, true);
				++minPos;
			}
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			shortcutListDialog.articleTypeView.setItems(InsertMenu2.getArticleTypes());
		} else {
			// The cast requires the dialog to have been opened from a FiiNote context.
			final FiiNote context = (FiiNote) shortcutListDialog.context;
			final ShortcutResetListener resetCallback = new ShortcutResetListener(this);
			new TextInputDialog(context, context.getString(R.string.shortcuts), R.string.shortcuts_info, 6, context.getString(R.string.reset),
					new TextInputCallback(context, resetCallback)).show();
			shortcutListDialog.dialog.dismiss();
		}
	}
}
