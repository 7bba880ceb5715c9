/*
 * Turns the New Book dialog's input into a category. It settles on a name and a color and rejects
 * reserved names with a toast. It then adds the category to the NoteIndex with the chosen template
 * and, on success, opens it in the CategoryBar.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.io.AppUtils;

/** Processes new book creation on positive button. */
final class NewBookConfirmListener implements DialogInterface.OnClickListener {
	final NewBookDialog owner;
	private final TextView nameInput;
	private final int defaultColor;
	private final NoteIndex noteIndex;
	private final Activity activity;
	private final String path;
	private final NoteHeader[] templates;
	private final Spinner tplSpinner;
	private final CategoryBar category;

	NewBookConfirmListener(NewBookDialog owner, TextView editName, int currentColor,
			NoteIndex index, Activity activity, String currentHeader,
			NoteHeader[] templates, Spinner tplSpinner, CategoryBar category) {
		this.owner = owner;
		this.nameInput = editName;
		this.defaultColor = currentColor;
		this.noteIndex = index;
		this.activity = activity;
		this.path = currentHeader;
		this.templates = templates;
		this.tplSpinner = tplSpinner;
		this.category = category;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppUtils.hideKeyboard(nameInput);
		String name = nameInput.getText().toString().trim();
		// Falls back to the color passed in when no card is selected, which happens when that
		// color matched no preset and nothing was clicked.
		int color = owner.selectedBook == null ? defaultColor : owner.selectedBook.color;
		if (name.length() == 0) {
			// An empty name gets an untitled name from the index for this path; typed names are
			// sanitized instead.
			name = noteIndex.newUntitledName(activity,path);
		} else
			name = AppUtils.sanitizeName(name);
		// The reserved-name check runs on the bare name, before the "##" prefix and the parent
		// path are added.
		if (NoteManager.isBuiltinFolder(activity, name)) {
			Toast.makeText(activity, R.string.prompt_reserved_name, Toast.LENGTH_LONG).show();
		} else {
			// For path "work" and name "ideas" the key becomes "##work/ideas"; with a null path it
			// is "##ideas".
			name = "##" + (path == null ? name : (path + '/' + name));
			// The spinner position indexes the same templates array that filled the spinner, so
			// the chosen template's dirName is passed on.
			if (noteIndex.addCategory(activity, name, color,templates[tplSpinner.getSelectedItemPosition()].dirName)) {
				// The view moves to the new book only when addCategory returns true.
				category.currentPath = category.resolvePath(noteIndex.getPrefix() + name,false);
				category.showCategory(category.currentPath);
			}
		}
	}
}
