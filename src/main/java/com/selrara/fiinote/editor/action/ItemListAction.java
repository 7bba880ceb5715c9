/*
 * Step for a whole page. The constructor records every element of the page from head to tail.
 * canAdvance adds the recorded elements back to the current document in that order, and activate
 * clears the page view with clearAll. Both set isZoomed around their work, switch to the recorded
 * mode and ignore exceptions. An empty recording makes both a no-op.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.StateNode;

import java.util.Iterator;
import java.util.LinkedList;

/* Records all elements of a page so they can be added back. */
public final class ItemListAction extends EditAction {
  /**
   * Elements in page order as captured at construction; the list is not changed afterwards.
   */
  private LinkedList items;

  public ItemListAction(int type, Page page) {
    super(10, type);

    this.items = new LinkedList();

    Element node = (Element) page.head;
    while (node != null)
    {
      items.addLast(node);
      node = (Element) node.next;
    }
  }

  @Override
  protected final void activate(Context context) {
    // Nothing to clear when the page was empty at recording time.
    if (items.size() == 0) return;

    FiiNoteBase note = (FiiNoteBase) context;
    note.isZoomed = true;
    try
    {
      note.onModeChanged(type, false);
      note.editor.pageView.clearAll();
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
    if (items.size() == 0) return true;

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
        // A selection still present after the switch to mode 4 stops the step with false before
        // any element is added.
        if (note.editor.drawManager.hasSelection())
        {
          return false;
        }
      }
      note.onModeChanged(type, false);
      Iterator it = items.iterator();
      while (it.hasNext()) {
        Element rmElement = (Element) it.next();
        // Adding in recorded order rebuilds the page with the same head-to-tail sequence it had at
        // recording.
        AppSettings.currentHint.document.addElement(rmElement);
      }
      AppSettings.currentHint.document.markDirty();
      note.editor.pageView.refreshBitmap();
      note.editor.drawManager.recountSelection();
      note.editor.drawManager.updateSelectedState();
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
