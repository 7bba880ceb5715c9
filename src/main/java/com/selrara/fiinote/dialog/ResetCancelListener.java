/*
 * Cancel listener that calls Dialogs.reset each time its dialog is cancelled.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class ResetCancelListener implements DialogInterface.OnCancelListener {
	
	ResetCancelListener() {
		
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		Dialogs.reset();
	}
}
