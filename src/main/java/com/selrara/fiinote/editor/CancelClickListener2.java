/*
 * Dialog button handler that cancels its dialog whatever button was pressed, so any cancel
 * listener set on that dialog runs next.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

/* Click listener that cancels the dialog. */
final class CancelClickListener2 implements DialogInterface.OnClickListener {
  final CompactFiiNote note;

  CancelClickListener2(CompactFiiNote note) {
    this.note = note;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
