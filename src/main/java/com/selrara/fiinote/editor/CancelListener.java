package com.selrara.fiinote.editor;

import android.content.DialogInterface;

/* Calls back into the note when the dialog is cancelled. */
final class CancelListener implements DialogInterface.OnCancelListener {
  final CompactFiiNote note;

  CancelListener(CompactFiiNote note) {
    this.note = note;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // Cancelling the dialog still goes on to pick an image.
    note.pickImage();
  }
}
