/*
 * Handles the positive button of the export-mode dialog. It saves the chosen mode, then opens the
 * path step, starting from the saved export path.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.RadioGroup;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.ActivityResultHandler;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;

final class ExportModeClickListener implements DialogInterface.OnClickListener {
	private final RadioGroup modeGroup;
	private final Activity activity;
	private final boolean fptFormat;

	ExportModeClickListener(RadioGroup group, Activity act, boolean fpt) {
		modeGroup = group;
		activity = act;
		fptFormat = fpt;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Full export is on only when the button with id radio2 is checked. Any other button, or
		// none (-1), stores false.
		AppSettings.setFullExport(modeGroup.getCheckedRadioButtonId() == R.id.radio2);
		// The second argument is 47 for .fpt template exports and 23 for .notz exports.
		ActivityResultHandler.runWithPathOptions(activity, fptFormat ? 47 : 23, null, false, NoteManager.storagePaths(), AppSettings.load(activity).exportPath);
		dialog.dismiss();
	}
}
