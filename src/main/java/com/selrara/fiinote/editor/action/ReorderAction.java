/*
 * Undo step for moving selected elements within the page. The constructor records each selected
 * element with its position at that time. Each pass moves every recorded element whose position
 * differs back to its stored index and stores the position it came from, so successive passes swap
 * the elements back and forth. canAdvance and activate run opposite passes, chosen by reverse, and
 * both set isZoomed and switch to the recorded mode around the work.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.ListNode;
import com.selrara.fiinote.io.StateNode;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/* Reorder of selected elements. */
public final class ReorderAction extends EditAction {
  /**
   * Element and index pairs in ascending recorded index. The list is emptied for good when an
   * element is not found or cannot be reinserted, which turns both passes into no-ops.
   */
  private LinkedList entries;
  /* Whether activate walks the entries backwards. */
  private boolean reverse;

  public ReorderAction(int type, Page page, boolean reverse) {
    super(7, type);

    this.entries = new LinkedList();

    this.reverse = reverse;

    // index counts every element, selected or not, so it is the absolute position on the page:
    // with the second and fourth elements selected the entries hold 1 and 3.
    int index = 0;
    for (Element node = (Element) page.head; node != null; node = (Element) node.next)
    {
      if (node.selected)
      {
        entries.addLast(new IndexedState(node, index));
      }
      index++;
    }
  }

  /**
   * Forward pass, lowest recorded index first. For example, an entry recorded at 1 whose element
   * now sits at 4 is removed, inserted at 1, and its index becomes 4, so the next pass moves it
   * back to 4.
   */
  private void redoEntries(FiiNoteBase note) {
    Iterator it = entries.iterator();
    while (it.hasNext())
    {
      IndexedState entry = (IndexedState) it.next();
      int index = AppSettings.currentHint.document.indexOf((ListNode) entry.state);
      if (index == -1)
      {
        // A missing element means the document no longer matches the recording, and clearing
        // entries stops this pass and every later one.
        entries.clear();
        return;
      }
      else if (index == entry.index)
      {
        // Already in place: nothing moves and the stored index stays.
        continue;
      }
      AppSettings.currentHint.document.remove(entry.state);
      if (!AppSettings.currentHint.document.insertAt(entry.index, entry.state))
      {
        entries.clear();
        return;
      }
      // Storing where the element came from lets the next pass return it there.
      entry.index = index;
    }
    // The dirty mark and the redraw happen only when the whole pass completes.
    AppSettings.currentHint.document.markDirty();
    note.editor.pageView.refreshBitmap();
  }

  /**
   * Mirror of redoEntries that walks from the last entry to the first, so the moves of a forward
   * pass are reversed latest first and each entry meets the order it left.
   */
  private void undoEntries(FiiNoteBase note) {
    ListIterator it = entries.listIterator(entries.size());
    while (it.hasPrevious())
    {
      IndexedState entry = (IndexedState) it.previous();
      int index = AppSettings.currentHint.document.indexOf((ListNode) entry.state);
      if (index == -1)
      {
        entries.clear();
        return;
      }
      else if (index == entry.index)
      {
        continue;
      }
      AppSettings.currentHint.document.remove(entry.state);
      if (!AppSettings.currentHint.document.insertAt(entry.index, entry.state))
      {
        entries.clear();
        return;
      }
      entry.index = index;
    }
    AppSettings.currentHint.document.markDirty();
    note.editor.pageView.refreshBitmap();
  }

  @Override
  protected final void activate(Context context) {
    if (entries.size() == 0) return;

    FiiNoteBase note = (FiiNoteBase) context;
    note.isZoomed = true;
    try
    {
      note.onModeChanged(type, false);
      // reverse decides which pass activate runs; canAdvance runs the other one.
      if (reverse) undoEntries(note);
      else redoEntries(note);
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
    // With no recorded elements the step counts as done without touching the note.
    if (entries.size() == 0) return true;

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
      if (reverse) redoEntries(note);
      else undoEntries(note);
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
