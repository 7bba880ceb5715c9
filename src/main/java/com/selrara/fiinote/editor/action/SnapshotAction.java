/*
 * Undo step that swaps the whole marks array of the current document with a saved copy. The
 * constructor copies the marks in use at that moment. Each restore saves the current marks, writes
 * the stored copy back and keeps the saved ones, so canAdvance and activate both just swap and
 * alternate between the two states.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.core.shape.Box;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.StateNode;

/* Snapshot of selection array. */
public final class SnapshotAction extends EditAction {
  /**
   * Copy of the used part of the marks array, sized to the count at the time it was taken; after a
   * swap it holds the state that was replaced.
   */
  public Box[] snapshot;

  public SnapshotAction(int type) {
    super(19, type);

    // Only the first count slots are copied; slots past count are left out.
    snapshot = new Box[AppSettings.currentHint.document.marks.count];
    if (AppSettings.currentHint.document.marks.count > 0)
    {
      System.arraycopy(AppSettings.currentHint.document.marks.boxes, 0, snapshot, 0,
        AppSettings.currentHint.document.marks.count);
    }
  }

  private void restoreSnapshot(FiiNoteBase note) {
    note.onModeChanged(type, false);
    /* Set rollback snapshot for the next operation. */
    Box[] temp = new Box[AppSettings.currentHint.document.marks.count];
    if (AppSettings.currentHint.document.marks.count > 0)
    {
      System.arraycopy(AppSettings.currentHint.document.marks.boxes, 0, temp, 0,
        AppSettings.currentHint.document.marks.count);
    }
    // For example, with 5 marks now and 3 in the snapshot, count becomes 3, the stored boxes fill
    // slots 0 to 2, and the 5 current ones become the new snapshot. The boxes array must have room
    // for snapshot.length entries.
    AppSettings.currentHint.document.marks.count = snapshot.length;
    if (snapshot.length > 0)
    {
      System.arraycopy(snapshot, 0, AppSettings.currentHint.document.marks.boxes, 0,
        AppSettings.currentHint.document.marks.count);
    }
    // Keeping the replaced marks lets the next call swap back.
    snapshot = temp;
    AppSettings.currentHint.document.markDirty();
    note.editor.pageView.refreshBitmap();
  }

  @Override
  protected final void activate(Context context) {
    FiiNoteBase note = (FiiNoteBase) context;
    note.isZoomed = true;
    try
    {
      restoreSnapshot(note);
    }
    catch (Exception e)
    {
    }
    finally
    {
      note.isZoomed = false;
    }
  }

  @Override
  protected final boolean canAdvance(Context context, StateNode skipper) {
    FiiNoteBase note = (FiiNoteBase) context;
    note.isZoomed = true;
    try
    {
      /* Leave text input when switching into mode 4; stop if input is still pending. */
      if (note.activeTarget != 4 &&
        type == 4)
      {
        note.editor.drawManager.setPaused(false);
        note.onModeChanged(4, false);
        if (note.editor.drawManager.hasSelection())
        {
          return false;
        }
      }
      // No separate mode switch is needed here, because restoreSnapshot performs it.
      restoreSnapshot(note);
    }
    catch (Exception e)
    {
    }
    finally
    {
      note.isZoomed = false;
    }

    return true;
  }
}
