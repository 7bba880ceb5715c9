/*
 * Long-press handler for browser items. It first ends the touch or drag state of the custom
 * scrolling view. Then, outside pick and search modes and when sortIndex is not 0, it makes the
 * pressed item part of the selection and opens the page context menu.
 */
package com.selrara.fiinote.browser;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.commonviews.BrowserItem;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
   final BrowserActivity activity;

   ItemLongClickListener(BrowserActivity activity) {
      this.activity = activity;
   }

   public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
      boolean alert = true;
      // The touch state is ended in every case, even when the press is then ignored.
      if (parent instanceof ScrollGridView) {
         ((ScrollGridView)parent).resetDragState();
      } else if (parent instanceof ScrollListView) {
         ((ScrollListView)parent).endTouch();
      }

      // In pick mode or during any search the press is consumed (true) with no action.
      if (this.activity.pickPromptRes == 0 && this.activity.searchIndex == -1) {
         // With sortIndex 0, false is returned so the long click is not consumed.
         if (this.activity.sortIndex == 0) {
            return false;
         } else {
            BrowserItem item = this.activity.currentAdapter.getPage(position);
            if (item != null && item.label != null) {
               // Same rule as a release in place after dragging: an unselected item replaces the
               // selection before the menu opens.
               if (this.activity.selectionMode && !this.activity.currentAdapter.selected[position]) {
                  this.activity.currentAdapter.deselectAll();
                  this.activity.currentAdapter.selected[position] = true;
                  this.activity.updateSelectionCount();
                  if (parent == this.activity.pageList) {
                     this.activity.pageList.invalidateViews();
                  } else {
                     this.activity.pageGrid.invalidateViews();
                  }
               }

               this.activity.currentPageName = item.label;
               this.activity.currentPosition = position;
               this.activity.openContextMenu(this.activity.pageContainer);
            }

            // The press is consumed even when the item has no label and no menu opens.
            return true;
         }
      } else {
         return alert;
      }
   }
}
