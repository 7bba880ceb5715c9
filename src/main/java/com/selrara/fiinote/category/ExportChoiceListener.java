/*
 * Handles a row picked in the export dialog. It writes the category into the owner's path and
 * AppSettings the same way CategoryMenuCallback does for ordinary actions. It then maps the row to
 * an action code and closes the dialog.
 */
package com.selrara.fiinote.category;

import android.content.DialogInterface;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;

final class ExportChoiceListener implements
		DialogInterface.OnClickListener {
	final CategoryMenuCallback parent;
	private final String categoryName;

	ExportChoiceListener(CategoryMenuCallback callback, String name) {
		parent = callback;
		categoryName = name;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		parent.owner.currentPath = categoryName;
		if (NoteManager
				.isSpecialFolder(categoryName)) {
			AppSettings
					.setString1(parent.owner.currentPath);
			AppSettings.setString2("##all");
		} else {
			AppSettings.setString1(
					parent.owner.bookGroup.selectedCategory
							.getPrefix());
			AppSettings.setString2(parent.owner.currentPath);
		}
		// Rows 0 to 3 map to codes 5 to 8; any other row, such as the mail entry at index 4, maps
		// to 9.
		if (which == 0) {
			parent.owner.handleMenuAction(5);
		} else if (which == 1) {
			parent.owner.handleMenuAction(6);
		} else if (which == 2) {
			parent.owner.handleMenuAction(7);
		} else if (which == 3) {
			parent.owner.handleMenuAction(8);
		} else {
			parent.owner.handleMenuAction(9);
		}
		dialog.dismiss();
	}
}
