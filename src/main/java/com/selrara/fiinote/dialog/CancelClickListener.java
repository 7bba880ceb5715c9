/*
 * Button listener whose click cancels the dialog, which in turn runs the dialog's cancel listener
 * if one is set.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class CancelClickListener implements
		DialogInterface.OnClickListener {
	final CharsetPickerDialog host;
	CancelClickListener(CharsetPickerDialog host){
		this.host=host;
	}
	@Override
	public final void onClick(DialogInterface dia, int which) {
		dia.cancel();
	}
}
