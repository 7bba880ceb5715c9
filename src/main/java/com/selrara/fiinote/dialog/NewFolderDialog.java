/*
 * Builds a dialog for naming a new folder, with a custom title bar whose right button shows and
 * switches the target folder. The public folder field is the shared state: FolderPopupItemListener
 * writes it when notes or archive is picked, and NewFolderConfirmListener reads it when OK is
 * pressed. Call show() after construction.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.layout.ViewInflater;

public final class NewFolderDialog {

	protected AlertDialog dialog;
	/**
	 * Folder prefix such as "##notes/" or "##archive/". The popup only ever sets these two, but
	 * the constructor accepts any value.
	 */
	public String folder;

	public NewFolderDialog(final Context context,String folder,FolderNameCallback callback) {
		this.folder = folder;
		View root = ViewInflater.inflate3(context, R.layout.text);
		TextView content = root.findViewById(R.id.content);
		// Only the edit field of the text layout is used; its message view is hidden.
		content.setVisibility(View.GONE);
		final EditText edit = (EditText) root.findViewById(R.id.editValue);
		edit.setLines(1);
		edit.setGravity(Gravity.CENTER_VERTICAL);
		// The hint is the untitled name that OK falls back to when the field is left empty.
		edit.setHint(NoteManager.findStore(this.folder).newUntitledNameFromContext(context));
		View titleView = ViewInflater.inflate3(context, R.layout.dlg_move_to_title);
		TextView tvTitle = (TextView) titleView.findViewById(R.id.title);
		tvTitle.setText(R.string.new_folder);
		final Button button = (Button) titleView.findViewById(R.id.right_btn);
		// FolderPopupItemListener rewrites this label with the same trailing " /" whenever the
		// folder changes.
		button.setText(NoteManager.folderTitle(context,this.folder) + " /");
		titleView.findViewById(R.id.right_btn).setOnClickListener(
				new FolderPopupClickListener(this, context, button, edit));

		// Not cancelable by back press, so the dialog ends only through its two buttons.
		dialog = new AlertDialog.Builder(context).setView(root)
				.setCancelable(false).setCustomTitle(titleView)
				.setNegativeButton(android.R.string.cancel,new NewFolderCancelListener(this,edit))
				.setPositiveButton(android.R.string.ok,
						new NewFolderConfirmListener(this,edit,context,callback)).create();
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public final void show() {
		dialog.show();
	}

}
