package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class GalleryPickListener implements View.OnClickListener {
  final BackgroundPicker owner;
  private final FiiNote note;

  GalleryPickListener(BackgroundPicker owner, FiiNote note) {
    this.owner = owner;
    this.note = note;
  }

  @Override
  public final void onClick(View view) {
    note.scrollLayout.hideContent(false);
    int requestCode;
    // Tile mode uses request code 5 and stretch mode uses 6, so the two
    // requests stay distinct.
    if (owner.tileView.getVisibility() == View.VISIBLE) {
      requestCode = 5;
    } else {
      requestCode = 6;
    }

    note.menuHandler.insertAttachmentWithFlags(requestCode, true, false, false);
  }
}
