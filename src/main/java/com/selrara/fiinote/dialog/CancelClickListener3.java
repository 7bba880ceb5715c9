/*
 * Button handler that cancels its dialog, so any cancel listener set on that dialog runs as well.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

final class CancelClickListener3 implements DialogInterface.OnClickListener {
	
	final WebBrowserDialog owner;
	
	CancelClickListener3(final WebBrowserDialog o) {
		owner = o;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
