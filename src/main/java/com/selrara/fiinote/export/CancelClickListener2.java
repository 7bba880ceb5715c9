/*
 * Dialog button listener that cancels the dialog, whichever button was pressed.
 */
package com.selrara.fiinote.export;

import android.content.DialogInterface;

final class CancelClickListener2 implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
