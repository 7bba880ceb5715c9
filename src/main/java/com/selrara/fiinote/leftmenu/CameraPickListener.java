/*
 * Starts a camera capture for a background image after hiding the menu content. The request code
 * is 14 when the tile group is visible and 15 otherwise.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class CameraPickListener implements View.OnClickListener {
  private final FiiNote note;
  final BackgroundPicker owner;

  CameraPickListener(BackgroundPicker owner, FiiNote note) {
    this.owner = owner;
    this.note = note;
  }

  @Override
  public final void onClick(View view) {
    note.scrollLayout.hideContent(false);
    int requestCode;
    if (owner.tileView.getVisibility() == View.VISIBLE) {
      requestCode = 14;
    } else {
      requestCode = 15;
    }
    // False is passed here, while the toolbar camera button passes true.
    note.menuHandler.launchCapture(requestCode, false);
  }
}
