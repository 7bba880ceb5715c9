/*
 * A long click selects the book with false as the third argument, sets currentPath to the item's
 * file name, then opens the context menu for bookGroup, returning true to consume the event.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.notes.NoteItem;

final class SelectLongClickListener implements View.OnLongClickListener {

	private final NoteIndex root;
	private final NoteItem item;

	final CategoryGrid owner;

	SelectLongClickListener(CategoryGrid owner, NoteIndex root, NoteItem item) {
		this.owner = owner;
		this.root = root;
		this.item = item;
	}

	@Override
	public boolean onLongClick(View child) {
		owner.owner.listener.selectBook(root, item.fileName, false);
		owner.owner.listener.currentPath = item.fileName;
		owner.owner.activity.openContextMenu(owner.owner.listener.bookGroup);
		return true;
	}

}
