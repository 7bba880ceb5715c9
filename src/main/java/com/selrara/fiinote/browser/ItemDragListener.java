/*
 * Handles the end of a drag in the browser list or grid. Moving a labelled note to another
 * position reorders it in its note index next to a labelled neighbour, then rebuilds the grouped
 * list. Releasing in place without a completed drop opens the context menu for that item instead.
 */
package com.selrara.fiinote.browser;

import android.widget.AbsListView;

import com.selrara.fiinote.commonviews.BrowserItem;
import com.selrara.fiinote.commonviews.DropListener;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.search.FindHelper;

final class ItemDragListener implements DropListener {
   final BrowserActivity activity;

   ItemDragListener(BrowserActivity activity) {
      this.activity = activity;
   }

   public final void onDrop(AbsListView listView, int from, int to, boolean dropped) {
      if (from != to) {
         BrowserItem fromItem = this.activity.currentAdapter.getPage(from);
         BrowserItem toItem = this.activity.currentAdapter.getPage(to);
         if (fromItem != null && toItem != null && fromItem.label != null) {
            // The note index is found from the dragged item's subtitle, not from the activity's
            // notebook path.
            NoteIndex book = NoteManager.findStore(fromItem.subtitle);
            if (toItem.label != null) {
               // The last argument is true when the note was dragged upward (from greater than
               // to).
               NoteManager.reorderNotes(this.activity, book, new String[]{fromItem.label}, toItem.label, from > to);
            } else if (from < to) {
               BrowserItem nextItem = this.activity.currentAdapter.getPage(to + 1);
               if (nextItem != null && nextItem.label != null) {
                  NoteManager.reorderNotes(this.activity, book, new String[]{fromItem.label}, nextItem.label, true);
               } else {
                  return;
               }
            } else {
               // An upward drag onto an unlabelled row anchors to the item before it with false,
               // so position 0, which has no item before it, aborts the drop.
               if (to <= 0) {
                  return;
               }

               BrowserItem previousItem = this.activity.currentAdapter.getPage(to - 1);
               if (previousItem == null || previousItem.label == null) {
                  return;
               }

               NoteManager.reorderNotes(this.activity, book, new String[]{fromItem.label}, previousItem.label, false);
            }

            // Only reached after a reorder; the list is rebuilt from the notebook path and
            // sortIndex, and from and to are passed along.
            this.activity.currentAdapter.replacePages(FindHelper.buildGroupedList(this.activity, this.activity.notebookPath, this.activity.sortIndex), from, to);
         }
      } else {
         // Released on the start position without a drop: the item is handled like a long press.
         if (!dropped) {
            BrowserItem item = this.activity.currentAdapter.getPage(from);
            if (item != null && item.label != null) {
               // In selection mode an unselected item replaces the whole selection, so the menu
               // acts on that item alone.
               if (this.activity.selectionMode && !this.activity.currentAdapter.selected[from]) {
                  this.activity.currentAdapter.deselectAll();
                  this.activity.currentAdapter.selected[from] = true;
                  this.activity.updateSelectionCount();
                  if (listView == this.activity.pageList) {
                     this.activity.pageList.invalidateViews();
                  } else {
                     this.activity.pageGrid.invalidateViews();
                  }
               }

               // currentPageName and currentPosition tell the context menu which item it was
               // opened for.
               this.activity.currentPageName = item.label;
               this.activity.currentPosition = from;
               this.activity.openContextMenu(this.activity.pageContainer);
               return;
            }
         }

      }
   }
}
