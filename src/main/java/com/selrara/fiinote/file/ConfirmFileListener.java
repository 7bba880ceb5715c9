/*
 * Handles the positive button of the file confirmation dialog: it stores the chosen file's path in
 * the activity's own intent as RESULT_PATH, returns RESULT_OK and closes the picker.
 */
package com.selrara.fiinote.file;

import android.app.Activity;
import android.content.DialogInterface;

final class ConfirmFileListener implements android.content.DialogInterface.OnClickListener{
	final FileDialog dialog;

 	ConfirmFileListener(FileDialog dialog)
 	{
 		super();
 		this.dialog = dialog;
 	}

 	@Override
 	public final void onClick(DialogInterface di, int which) {
 			dialog.getIntent().putExtra("RESULT_PATH", dialog.selectedFile.getPath());
 			dialog.setResult(Activity.RESULT_OK, dialog.getIntent());
 			dialog.finish();
 	}             		
 }
