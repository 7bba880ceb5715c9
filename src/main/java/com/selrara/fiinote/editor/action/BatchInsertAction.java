/*
 * Undo step for a batch of elements at the end of the page, recorded only by their count.
 * canAdvance collects the last count elements from the document tail, passes each to the page
 * view's addUniqueLink and keeps them in document order. activate later adds the kept elements
 * back with addElement in that order and then drops them. Both set isZoomed around their work,
 * switch to the recorded mode, refresh the selection state and the page bitmap after changing the
 * document, and ignore exceptions.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.StateNode;

import java.util.Iterator;
import java.util.LinkedList;

/* Removes the last elements of the page and adds them back. */
public final class BatchInsertAction extends EditAction {
  /**
   * Elements taken by canAdvance, in document order; null when there is nothing to add back.
   */
  private LinkedList clips;
  /**
   * Number of trailing elements to take; activate resets it to the number actually added back.
   */
  public int count;

  public BatchInsertAction(int type, int count) {
    super(4, type);

    this.count = count;
  }

  @Override
  protected final void activate(Context context) {
    if (clips != null)
    {
      FiiNoteBase note = (FiiNoteBase) context;
      note.isZoomed = true;
      try
      {
        note.onModeChanged(type, false);
        // Taking count from the list makes the next canAdvance take exactly as many elements as
        // were put back.
        count = clips.size();
        Iterator it = clips.iterator();
        while (it.hasNext()) {
          Element element = (Element) it.next();
          AppSettings.currentHint.document.addElement(element);
        }
        AppSettings.currentHint.document.markDirty();
        note.editor.drawManager.recountSelection();
        note.editor.drawManager.updateSelectedState();
        note.editor.pageView.refreshBitmap();
        // Clearing clips turns a repeated activate into a no-op until canAdvance collects again.
        clips = null;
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
          // A selection still present after the switch to mode 4 stops the step with false before
          // anything is taken.
          return false;
        }
      }
      note.onModeChanged(type, false);
      // With count 0, or fewer elements on the page than count (for example count 3 on a page of
      // 2), nothing is taken and clips stays null, so the following activate does nothing.
      if (count == 0 ||
        AppSettings.currentHint.document.size < count)
      {
        clips = null;
        return true;
      }

      clips = new LinkedList();
      Element node = (Element) AppSettings.currentHint.document.tail;
      for (int k = 0; node != null && k < count; k++)
      {
        Element rmElement = node;
        node = (Element) node.prev;
        note.editor.pageView.addUniqueLink(rmElement);
        // Walking backwards from the tail with addFirst keeps document order: tail elements C,
        // then B, give the list B, C.
        clips.addFirst(rmElement);
      }
      AppSettings.currentHint.document.markDirty();
      note.editor.drawManager.recountSelection();
      note.editor.drawManager.updateSelectedState();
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
