/*
 * Confirm and reset handler for the add-shortcut prompt. Either path adds one entry at the top of
 * the shortcut list and the cache, then rebuilds the article type menu.
 */
package com.selrara.fiinote.dialog;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.ShortcutCache;
import com.selrara.fiinote.leftmenu.InsertMenu2;

final class ShortcutAddCallback implements TextInputHandler {
	final ShortcutRemoveOrAddListener shortcutRemoveOrAddListener;

	ShortcutAddCallback(final ShortcutRemoveOrAddListener shortcutRemoveOrAddListener) {
		this.shortcutRemoveOrAddListener = shortcutRemoveOrAddListener;
	}

	private void addTag(String itemText) {
		// Plain text becomes a tag macro
		if (itemText.indexOf("##") == -1 && itemText.indexOf("$TAG:") == -1 && itemText.indexOf("$TIME:") == -1) {
			// For example, "work" becomes "$TAG:work$##work"; text that already holds any of the
			// three markers is stored as typed.
			itemText = "$TAG:" + itemText + "$##" + itemText;
		}
		@SuppressWarnings("unchecked")
		final ArrayAdapter<FiiSpannableStringBuilder> adapter = (ArrayAdapter<FiiSpannableStringBuilder>) shortcutRemoveOrAddListener.shortcutListDialog.dialog.getListView()
				.getAdapter();
		// New entries go to index 0, matching prepend on the cache, so list rows and cache lines
		// keep the same positions.
		adapter.insert(ShortcutCache.toStyledText(itemText, false), 0);
		adapter.notifyDataSetChanged();
		final ShortcutCache cache = ShortcutCache.getInstance();
		cache.prepend(shortcutRemoveOrAddListener.shortcutListDialog.context, itemText);
		// The menu is rebuilt after the cache changes so that it lists the new entry.
		shortcutRemoveOrAddListener.shortcutListDialog.articleTypeView.setItems(InsertMenu2.getArticleTypes());
	}

	@Override
	public final void confirm(final View rootView) {
		String itemText = ((EditText) rootView.findViewById(R.id.editValue)).getText().toString().trim();
		// Input that is empty after trimming is rejected with a toast and nothing is added.
		if (itemText.length() == 0) {
			Toast.makeText(shortcutRemoveOrAddListener.shortcutListDialog.context, R.string.invalid_format, Toast.LENGTH_SHORT).show();
			return;
		}
		addTag(itemText);
	}

	@Override
	public final void reset(final View rootView) {
		// Reset adds the second default term, wrapped the same way if it holds no marker.
		addTag(AppSettings.defaultTerms[1]);
	}

	@Override
	public final void bindView(final View rootView) {
	}
}
