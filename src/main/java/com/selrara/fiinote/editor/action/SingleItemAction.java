/*
 * Undo step for the most recent mark of the current document. canAdvance takes the last mark out
 * of the marks array, passing over a final mark that carries text, and keeps it. activate adds the
 * kept mark back and then forgets it. Both set isZoomed around their work, switch to the recorded
 * mode and ignore exceptions.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.core.shape.Box;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.StateNode;

// Removes the last mark of the page and puts it back.
public final class SingleItemAction extends EditAction {

  /**
   * Mark held between canAdvance and activate; null when canAdvance found none, which makes
   * activate do nothing.
   */
  private Box item;

  public SingleItemAction(int type) {
    super(18, type);
  }

  @Override
  protected final void activate(Context context) {
    if (item != null)
    {
      FiiNoteBase note = (FiiNoteBase) context;
      note.isZoomed = true;
      try
      {
        note.onModeChanged(type, false);
        // allowText is false exactly when the current last mark has text, the same case in which
        // canAdvance took the mark before it.
        boolean allowText = true;
        if (AppSettings.currentHint.document.marks.count != 0 &&
          AppSettings.currentHint.document.marks.boxes[AppSettings.currentHint.document.marks.count - 1].text != null)
        {
          allowText = false;
        }
        AppSettings.currentHint.document.marks.add(item, allowText);
        AppSettings.currentHint.document.markDirty();
        note.editor.pageView.refreshBitmap();
        // Clearing item keeps a second activate from adding the mark twice.
        item = null;
      }
      catch (Exception e)
      {
      }
      finally
      {
        note.isZoomed = false;
      }
    }
  }

  @Override
  protected final boolean canAdvance(Context context, StateNode state) {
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
      note.onModeChanged(type, false);
      // With no marks there is nothing to take, and the next activate adds nothing.
      if (AppSettings.currentHint.document.marks.count == 0)
      {
        item = null;
        return true;
      }

      // With three marks and no text on the last, index 2 is taken; if mark 2 has text, mark 1 is
      // taken; a single mark with text gives -1 and nothing is taken.
      int index = AppSettings.currentHint.document.marks.count - 1;
      if (AppSettings.currentHint.document.marks.boxes[index].text != null)
      {
        index--; /* Skip a last mark that carries text. */
      }
      if (index < 0)
      {
        item = null;
        return true;
      }
      item = AppSettings.currentHint.document.marks.boxes[index];
      // The mark is removed by its position, so a text mark after it stays in the array.
      AppSettings.currentHint.document.marks.removeAt(index);
      AppSettings.currentHint.document.markDirty();
      note.editor.pageView.refreshBitmap();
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
