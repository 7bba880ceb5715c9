/*
 * When its dialog is cancelled, finishes the host activity only if it is a ShareIn; other contexts
 * are left untouched.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.editor.ShareIn;

final class ShareInCloseListener implements DialogInterface.OnCancelListener {

	private final Context c;

	ShareInCloseListener(Context c) {
		this.c = c;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if(c instanceof ShareIn) {
			((ShareIn)c).finish();
		}
	}
}
