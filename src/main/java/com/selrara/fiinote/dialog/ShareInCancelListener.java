/*
 * When its dialog is cancelled, finishes the host activity if it is a ShareIn; any other context
 * stays open.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.editor.ShareIn;

final class ShareInCancelListener implements DialogInterface.OnCancelListener {

	private final Context c;

	ShareInCancelListener(Context c) {
		this.c = c;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if(c instanceof ShareIn) {
			((ShareIn)c).finish();
		}
	}
}
