/*
 * Handles clicks on the add card by opening a NewBookDialog for the root index captured at
 * construction, seeded with that root's default sort.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.dialog.NewBookDialog;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;

final class CardMenuClickListener implements View.OnClickListener {

	private final String path;
	private final NoteIndex root;

	final CategoryGrid owner;

	CardMenuClickListener(CategoryGrid owner, String selectedPath, NoteIndex root) {
		this.owner = owner;
		this.path = selectedPath;
		this.root = root;
	}

	@Override
	public void onClick(View v) {
		// A subfolder name is derived from the selected path only when this grid is the group
		// shelf and a path was given; every other case passes null.
		new NewBookDialog(owner.owner.activity,
				owner.owner.listener, root,
				(owner == owner.owner.groupShelf && path != null) ? NoteManager.subfolderName(path) : null,
				root.getDefaultSort()).show();
	}

}
