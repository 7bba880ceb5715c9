/*
 * Negative-button handler of the file association dialog. It hides the soft keyboard opened for
 * the type field and reports failure to the callback, leaving the stored association unchanged.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selrara.fiinote.io.AppUtils;

final class FileAssociationCancelListener implements DialogInterface.OnClickListener {
	
	final FileAssociationDialog owner;

	private final TextView tv;
	private final FileAssociationCallback listener;
	
	FileAssociationCancelListener(FileAssociationDialog o, final TextView tv, FileAssociationCallback listener) {
		owner = o;

		this.tv = tv;
		this.listener = listener;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppUtils.hideKeyboard(tv);
		listener.onFailure();
	}
};
