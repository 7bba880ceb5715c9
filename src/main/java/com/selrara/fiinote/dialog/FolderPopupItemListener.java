/*
 * Receives the folder picked in the drop-down and writes it into the NewFolderDialog reached
 * through owner.owner. It then refreshes the folder button's label and the name field's hint to
 * match. Dismissing the menu clears the button's selected state.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.selrara.fiinote.commonviews.ListMenuCallback;
import com.selrara.fiinote.fileops.NoteManager;

final class FolderPopupItemListener implements ListMenuCallback {
	final FolderPopupClickListener	owner;
	private final Context	context;
	private final Button	button;
	private final EditText	input;

	FolderPopupItemListener(FolderPopupClickListener owner, Button button, Context context, EditText input) {
		this.owner = owner;
		this.button = button;
		this.context = context;
		this.input = input;
	}

	@Override
	public void onDismissed() {
		button.setSelected(false);
	}

	@Override
	public void onItemSelected(int position) {
		// Position 0 maps to notes, and every other position maps to archive.
		if(position == 0) {
			owner.owner.folder = "##notes/";
		}else{
			owner.owner.folder = "##archive/";
		}
		button.setText(NoteManager.folderTitle(context, owner.owner.folder) + " /");
		this.input.setHint(NoteManager.findStore(owner.owner.folder).newUntitledNameFromContext(context));
	}
}
