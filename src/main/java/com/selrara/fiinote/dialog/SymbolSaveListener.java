/*
 * OK handler for the symbol dialog. It reduces the edited text to its distinct non-whitespace
 * characters in first-seen order and stores them in SymbolCache. It then reloads the menu's symbol
 * items and closes.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.fileops.SymbolCache;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.leftmenu.ArticleTypeViewGroup;

import java.util.LinkedHashSet;

final class SymbolSaveListener implements DialogInterface.OnClickListener {
	private final Context context;
	final SymbolInputDialog symbolInputDialog;
	private final ArticleTypeViewGroup articleTypeView;

	SymbolSaveListener(final SymbolInputDialog symbolInputDialog, final Context context, final ArticleTypeViewGroup articleTypeView) {
		this.symbolInputDialog = symbolInputDialog;
		this.context = context;
		this.articleTypeView = articleTypeView;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		String itemText = symbolInputDialog.editor.getText().toString();
		char[] chars = itemText.toCharArray();
		final LinkedHashSet<Character> set = new LinkedHashSet<Character>();
		// Spaces, tabs and line breaks only separate symbols; e.g. "a b a\nc" saves as "abc".
		for (char c : chars)
			if (c != ' ' && c != '\t' && c != '\n' && c != '\r')
				set.add(c);
		if (set.size() != 0) {
			chars = new char[set.size()];
			int i = 0;
			for (final Character character : set)
				chars[i++] = character;
		} else {
			// An empty result is stored as null rather than as an empty string.
			chars = null;
		}
		SymbolCache.getInstance().setText(context, chars != null ? new String(chars) : null);
		// The menu reads its items back from the cache, not from the local array.
		articleTypeView.setCharItems(SymbolCache.getInstance().getChars());
		AppUtils.hideKeyboard(symbolInputDialog.editor);
		dialog.dismiss();
	}
}
