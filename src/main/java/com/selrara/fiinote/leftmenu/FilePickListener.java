/*
 * Opens a file choice for a background image after hiding the menu content. The request code is 7
 * when the tile group is visible and 8 otherwise.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class FilePickListener implements View.OnClickListener {
  final BackgroundPicker owner;
  private final FiiNote note;

  FilePickListener(BackgroundPicker owner, FiiNote note) {
    this.owner = owner;
    this.note = note;
  }

  @Override
  public final void onClick(View view) {
    note.scrollLayout.hideContent(false);
    int requestCode;
    if (owner.tileView.getVisibility() == View.VISIBLE) {
      requestCode = 7;
    } else {
      requestCode = 8;
    }

    // The filter lists the jpg, png, gif and bmp patterns, separated by semicolons.
    note.menuHandler.insertAttachment(requestCode, "*.jpg;*.png;*.gif;*.bmp");
  }
}
