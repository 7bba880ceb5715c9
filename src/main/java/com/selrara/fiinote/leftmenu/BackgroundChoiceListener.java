/*
 * Applies one of the built-in backgrounds offered by BackgroundPicker. It hides the menu content,
 * then passes the stored path to NoteFile.applyStyle with 0 and a mode that depends on the tiled
 * flag.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.NoteFile;

final class BackgroundChoiceListener implements View.OnClickListener {
  private boolean tiled;
  final BackgroundPicker owner;
  private String path;

  public BackgroundChoiceListener(BackgroundPicker owner, String path, boolean tiled) {
    this.owner = owner;
    this.path = path;
    this.tiled = tiled;
  }

  @Override
  public final void onClick(View view) {
    owner.note.scrollLayout.hideContent(false);
    // Tiled choices first call applyLineStyle with 1 and then use mode 3; untiled ones use mode 4.
    if (tiled) {
      // The note is cast to FiiNoteBase here only; applyStyle below takes the FiiNote directly.
      NoteFile.applyLineStyle((FiiNoteBase) owner.note, 1);
    }
    byte mode = 4;
    if (tiled) {
      mode = 3;
    }
    NoteFile.applyStyle(owner.note, path, 0, mode);
  }
}
