/*
 * Handles the rename dialog for the selected category's store. bindView fills the editValue field
 * with the current name and selects it. confirm reads the trimmed input, calls moveCategory or
 * renameCategory on the NoteIndex for the category prefix, then resolves and shows the returned
 * path. A pathKey starting with "$$$$" names a subfolder; any other key has a two-character prefix
 * before its path.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.TextInputHandler;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.io.AppUtils;

final class ValueEditListener implements TextInputHandler {

	final CategoryPanel owner;
	private final String pathKey;

	ValueEditListener(CategoryPanel cp, String path) {
		this.owner = cp;
		this.pathKey = path;
	}

	@Override
	public final void confirm(View dialogView) {
		if (pathKey == null || owner.bookGroup.selectedCategory == null)
			return;
		NoteIndex si = NoteManager.findStore(this.owner.bookGroup.selectedCategory.getPrefix());
		String newName = ((android.widget.EditText) dialogView.findViewById(R.id.editValue)).getText().toString().trim();

		// Blank input, after trimming, closes without renaming anything.
		if (newName.length() == 0)
			return;

		String currentPath = owner.bookGroup.selectedName;

		String newPath;

		if (pathKey.startsWith("$$$$")) {
			String oldSubName = pathKey.substring(4);
			if (oldSubName.equals(newName))
				return;
			newPath = si.moveCategory(this.owner.activity, oldSubName,
					newName);
			if (newPath == null)
				return;
			// If the open entry sits in the renamed subfolder, its path is rebuilt under the new
			// subfolder so the panel keeps showing it. For example, file x under new subfolder b
			// becomes ##b/x.
			if (oldSubName.equals(NoteManager.subfolderName(currentPath))) {
				newPath = "##" + NoteManager.subfolderName(newPath)
						+ "/" + AppUtils.getFileName(currentPath);
			}
		} else {
			// An unchanged name returns before the store is touched.
			if (AppUtils.getFileName(pathKey.substring(2)).equals(newName))
				return;
			String sanitizedName = AppUtils.sanitizeName(newName);
			// The renamed entry stays in its current subfolder, or in none when subfolderName
			// returns null.
			String existCat = NoteManager.subfolderName(pathKey);
			if (existCat == null)
				newName = "##" + sanitizedName;
			else
				newName = "##" + existCat + "/" +
						sanitizedName;
			newPath = si.renameCategory(this.owner.activity, pathKey,
					newName);
			if (newPath == null)
				return;
		}

		// Both branches end here with a path relative to the category prefix, which is joined back
		// on before resolving.
		this.owner.lastPath = this.owner.resolvePath(
				this.owner.bookGroup.selectedCategory.getPrefix() + newPath, false);
		this.owner.showCategory(this.owner.lastPath);
	}

	@Override
	public final void bindView(View dialogView) {
		if (pathKey == null || owner.bookGroup.selectedCategory == null)
			return;
		android.widget.EditText et = (android.widget.EditText) dialogView.findViewById(R.id.editValue);
		String fmtName;
		if (pathKey.startsWith("$$$$")) {
			fmtName = pathKey.substring(4);
			et.setText(fmtName);
			// pathKey.length() - 4 equals the subfolder name's length, so the whole name starts
			// selected.
			et.setSelection(0, pathKey.length() - 4);
		} else {
			fmtName = AppUtils.getFileName(pathKey.substring(2));
			et.setText(fmtName);
			et.setSelection(0, fmtName.length());
		}
	}

	@Override
	public final void reset(View v) {
	}

}
