/*
 * Cancel listener that does nothing when its dialog is cancelled; it only keeps the
 * WebBrowserDialog passed in.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class EmptyCancelListener implements DialogInterface.OnCancelListener {
	
	final WebBrowserDialog owner;

	EmptyCancelListener(final WebBrowserDialog o) {
		owner = o;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		//nothing to do 
	}
}
