/*
 * Builds a dialog for entering a compound tag. Its name field is backed by a list of existing tags
 * taken from two sources: shortcut lines and the note index's categories. OK hands the text to
 * CompoundTagConfirmListener and Cancel to HideKeyboardListener. Callers construct it and then
 * call show().
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.ShortcutCache;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.ArticleTypeViewGroup;

import java.util.HashSet;
import java.util.Set;

public final class CompoundTagsDialog {
	private ArticleTypeViewGroup tagView;
	private final AlertDialog dialog;

	public CompoundTagsDialog(Activity activity, CategoryBar category, NoteIndex index) {
		final View root = ViewInflater.inflate3(activity, R.layout.dlg_mtags);
		final TextView editName = (TextView) root.findViewById(R.id.name);
		editName.setHint(R.string.prompt_compound_tags);

		tagView = (ArticleTypeViewGroup) root.findViewById(R.id.article_type_view);
		tagView.setItemsWithTitle(editName, collectTags(index, ShortcutCache.getInstance().getLines()));

		// Not cancelable, so back press does not close it and only the two buttons end it.
		dialog = new AlertDialog.Builder(activity).setTitle(R.string.compound_tags)
				.setView(root).setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new CompoundTagConfirmListener(this, editName, activity, index, category))
				.setNegativeButton(android.R.string.cancel,
						new HideKeyboardListener(this, editName)).create();
		// The soft keyboard is forced visible when the window appears, so typing can start at
		// once.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/** Collects tags from "$TAG:" markers in shortcut lines and from the index's plain category keys. */
	private static String[] collectTags(NoteIndex index, String[] shortcutLines) {
		Set<String> tagSet = new HashSet<>();

		for (String line : shortcutLines) {
			String tag = null;
			int tagStart = line.indexOf("$TAG:");
			if (tagStart != -1) {
				// For "a $TAG: work $ b", tagStart is 2, the search for '$' starts at index 7, and
				// " work " is taken. A '$' right at index 7, or no closing '$', yields no tag.
				int end = line.indexOf('$', tagStart + 5);
				if (end > tagStart + 5)
					tag = line.substring(tagStart + 5, end);
			}
			if (tag != null) {
				tag = tag.trim();
				// Tags that are blank after trimming are dropped, and the set merges tags that
				// sanitize to the same name.
				if (tag.length() > 0)
					tagSet.add(AppUtils.sanitizeName(tag));
			}
		}

		// The loop runs while holding NoteManager.lock, so writers that take the same lock cannot
		// change the map during iteration.
		synchronized (NoteManager.lock) {
			for (String label : (Set<String>) index.categories.keySet()) {
				// Keys starting with "##" or "$$" are skipped, so only plain labels become tags.
				if (!label.startsWith("##") && !label.startsWith("$$"))
					tagSet.add(AppUtils.sanitizeName(label));
			}
		}

		// The array follows HashSet iteration order and is not sorted.
		return tagSet.toArray(new String[0]);
	}

	public final void show() {
		dialog.show();
	}
}
