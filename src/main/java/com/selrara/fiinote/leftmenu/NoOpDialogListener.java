/*
 * A dialog button listener that does nothing, used for the finger-touch dialog's cancel button.
 * The constructor argument is ignored.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {

	NoOpDialogListener(FingerTouchClickListener clickListener) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
