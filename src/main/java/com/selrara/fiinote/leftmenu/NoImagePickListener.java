/*
 * Clears the note background image. It hides the menu content and calls NoteFile.applyStyle with a
 * null path and mode 4, the mode that untiled built-in choices also use.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.NoteFile;

final class NoImagePickListener implements View.OnClickListener {
  final BackgroundPicker owner;
  private final FiiNote note;

  NoImagePickListener(BackgroundPicker owner, FiiNote note) {
    this.owner = owner;
    this.note = note;
  }

  @Override
  public final void onClick(View view) {
    note.scrollLayout.hideContent(false);
    NoteFile.applyStyle(note, null, 0, 4);
  }
}
