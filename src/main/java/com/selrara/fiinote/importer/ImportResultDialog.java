/*
 * Reports the outcome of an import. In a share flow it passes the result to ShareImporter.
 * Otherwise it shows an error toast when no note was created, a confirmation dialog that leads to
 * the new notes on success, or a save-error toast.
 */
package com.selrara.fiinote.importer;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.ShareIn;

public final class ImportResultDialog {
	
	public static void showImportResult(final Context context, final Boolean importResult, final String noteId, final String noteCategoryFullPath) {
		if (context instanceof ShareIn)
			ShareImporter.showImportResult((ShareIn) context, importResult, noteCategoryFullPath, noteId);
		else if (noteId == null)
			Toast.makeText(context, R.string.prompt_restore_err, Toast.LENGTH_LONG).show();
		else {
			// A null result counts as failure, just like false.
			if (importResult != null && importResult)
				new AlertDialog.Builder(context).setTitle(R.string.prompt).setMessage(R.string.prompt_import_ok)
						.setCancelable(false)
						.setNegativeButton(android.R.string.ok, new ImportOkListener(context, noteId, noteCategoryFullPath)).show();
			else
				Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
		}
	}
}
