/*
 * Cancels, rather than just dismisses, its dialog on click, so any cancel listener runs.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class DismissClickListener4 implements DialogInterface.OnClickListener {
	
	DismissClickListener4() {
		
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
