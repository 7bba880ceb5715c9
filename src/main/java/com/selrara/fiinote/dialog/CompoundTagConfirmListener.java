/*
 * Turns the dialog's semicolon-separated text into one compound category of at least two distinct
 * names. It writes the normalised list back into the field and, on success, opens the new category
 * in the category bar.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.io.AppUtils;

import java.util.LinkedHashSet;

final class CompoundTagConfirmListener implements DialogInterface.OnClickListener {
	private final TextView content;
	private final Activity context;
	private final NoteIndex index;
	private final CategoryBar catBar;

	CompoundTagConfirmListener(final CompoundTagsDialog compoundTagsDialog, final TextView content, final Activity context, final NoteIndex index,
			final CategoryBar catBar) {
		this.content = content;
		this.context = context;
		this.index = index;
		this.catBar = catBar;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		AppUtils.hideKeyboard(content);
		final String tagText = content.getText().toString().trim();
		// A full-width semicolon counts as a separator too, so both forms split the same way.
		final String tt = tagText.replace('\uff1b', ';');
		final String[] terms = AppUtils.split(tt, ';');
		// The insertion-ordered set drops names that sanitize to the same text but keeps the
		// user's order; e.g. "a; b;a" yields a, b.
		final LinkedHashSet<String> items = new LinkedHashSet<String>();
		for (String term : terms) {
			term = term.trim();
			if (term.length() > 0)
				items.add(AppUtils.sanitizeName(term));
		}
		final String cmp = AppUtils.join(items.toArray(new String[0]), ';');

		// The cleaned list is shown even when it is rejected below, so the user sees which names
		// were counted.
		content.setText(cmp);
		// A single name, or only blanks, is not a compound; the dialog input stays as written back
		// above.
		if (items.size() < 2) {
			Toast.makeText(context, R.string.prompt_compound_tags_err_2, Toast.LENGTH_LONG).show();
			return;
		}
		final String term = "$$" + cmp;
		// The category bar moves to the new category only when addCategory reports success.
		if (index.addCategory(context, term, 0, null)) {
			catBar.currentPath = catBar.resolvePath(index.getPrefix() + term, false);
			catBar.showCategory(catBar.currentPath);
		}
	}
}
