/*
 * A long click on a fixed card first stores its file name as the listener's currentPath, then
 * opens the context menu for bookGroup, and returns true to consume the event.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.notes.NoteItem;

final class ContextMenuLongClickListener implements View.OnLongClickListener {

	private final NoteItem item;

	final CategoryGrid owner;

	ContextMenuLongClickListener(CategoryGrid owner, NoteItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public boolean onLongClick(View child) {
		owner.owner.listener.currentPath = item.fileName;
		owner.owner.activity.openContextMenu(owner.owner.listener.bookGroup);
		return true;
	}
}
