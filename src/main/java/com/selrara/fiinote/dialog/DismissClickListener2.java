/*
 * Cancels, rather than just dismisses, its dialog on click, so any cancel listener runs.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {
	
	DismissClickListener2() {
		
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
