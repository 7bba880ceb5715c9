/*
 * Drag-and-drop handler for an editor view. It accepts every drag so that the drop reaches it, and
 * on drop hands the clip data and its description to the note's undo handler to paste.
 */
package com.selrara.fiinote.editor;

import android.view.View;

/* Drop handler that passes dropped clip data on to the note. */
final class DragListener2 implements View.OnDragListener {
  final CompactFiiNote note;

  DragListener2(CompactFiiNote note) {
    this.note = note;
  }

  @Override
  public final boolean onDrag(View v, android.view.DragEvent event) {
    switch (event.getAction())
    {
      case android.view.DragEvent.ACTION_DRAG_STARTED: 
      case android.view.DragEvent.ACTION_DRAG_ENTERED:
      case android.view.DragEvent.ACTION_DRAG_EXITED:
      case android.view.DragEvent.ACTION_DRAG_LOCATION:
        // Returning true for ACTION_DRAG_STARTED keeps this view receiving the later events of the
        // drag, including the drop.
        return true;
      case android.view.DragEvent.ACTION_DROP:
        note.undoHandler.pasteClipData(event.getClipData(), event.getClipDescription());
        v.invalidate();
        return true;
      case android.view.DragEvent.ACTION_DRAG_ENDED:
        // Redrawing when the drag ends clears any drag feedback on the view.
        v.invalidate();
        return true;
    }

    return false;
  }
}
