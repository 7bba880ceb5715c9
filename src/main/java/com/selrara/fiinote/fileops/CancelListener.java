/*
 * Dialog button listener that just cancels the dialog it was clicked in.
 */
package com.selrara.fiinote.fileops;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
}
