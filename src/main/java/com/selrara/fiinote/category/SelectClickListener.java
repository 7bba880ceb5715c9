/*
 * A click on a book card selects it through the books view's listener with the captured root and
 * the item's file name, passing true where the long-click path passes false.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.notes.NoteItem;

final class SelectClickListener implements View.OnClickListener {

	private final NoteIndex root;
	private final NoteItem item;

	final CategoryGrid owner;

	SelectClickListener(CategoryGrid owner, NoteIndex root, NoteItem item) {
		this.owner = owner;
		this.root = root;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		owner.owner.listener.selectBook(root, item.fileName, true);
	}
}
