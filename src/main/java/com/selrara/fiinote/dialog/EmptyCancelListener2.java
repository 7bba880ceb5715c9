/*
 * Cancel listener whose onCancel does nothing when its dialog is cancelled.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class EmptyCancelListener2 implements DialogInterface.OnCancelListener {

	EmptyCancelListener2() {
		
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {}
}
