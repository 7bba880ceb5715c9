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
	public final void onClick(DialogInterface p1, int p2) {
		// The menu's export branch stores no book or category, so they are set here before the
		// action runs.
		parent.owner.currentPath = categoryName;
		if (NoteManager
				.isBookPath(categoryName)) {
			AppSettings
					.setCurrentBook(parent.owner.currentPath);
			AppSettings.setCurrentCategory("##all");
		} else {
			AppSettings.setCurrentBook(
					parent.owner.bookGroup.currentPath
							.getCurrentPath());
			AppSettings.setCurrentCategory(parent.owner.currentPath);
		}
		// Positions follow the export list rows: 0 to 3 are file types, and anything else means
		// mail (9).
		if (p2 == 0) {
			parent.owner.performAction(5);
		} else if (p2 == 1) {
			parent.owner.performAction(6);
		} else if (p2 == 2) {
			parent.owner.performAction(7);
		} else if (p2 == 3) {
			parent.owner.performAction(8);
		} else {
			parent.owner.performAction(9);
		}
		p1.dismiss();
	}
}
