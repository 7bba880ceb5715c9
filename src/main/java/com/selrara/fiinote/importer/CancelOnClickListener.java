/*
 * Dialog button handler that cancels its dialog, so any cancel listener on it runs.
 */
package com.selrara.fiinote.importer;

import android.content.DialogInterface;

final class CancelOnClickListener implements DialogInterface.OnClickListener {
  CancelOnClickListener() {
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
