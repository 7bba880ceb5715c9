/*
 * Closes the dialog when its negative button is pressed, with no other effect.
 */
package com.selrara.fiinote.backup;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
       dialog.cancel();
	}
  }
