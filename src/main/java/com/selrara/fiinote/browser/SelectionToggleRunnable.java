/*
 * Delayed action posted by ItemClickListener in selection mode. It clears the pressed look on the
 * tapped child, flips that item's flag in the adapter's selected array, redraws the view the tap
 * came from and refreshes the selection count.
 */
package com.selrara.fiinote.browser;

import android.view.View;
import android.widget.AdapterView;

final class SelectionToggleRunnable implements Runnable {
   final ItemClickListener owner;
   private final AdapterView view;
   private final int position;

   SelectionToggleRunnable(ItemClickListener owner, AdapterView view, int position) {
      this.owner = owner;
      this.view = view;
      this.position = position;
   }

   public final void run() {
      View child;
      if (this.view == this.owner.activity.pageGrid) {
         // The child index counts from the first visible row; if the item has scrolled off by the
         // time this runs, the child is null and only the flag changes.
         child = this.owner.activity.pageGrid.getChildAt(this.position - this.owner.activity.pageGrid.getFirstVisiblePosition());
      } else {
         child = this.owner.activity.pageList.getChildAt(this.position - this.owner.activity.pageList.getFirstVisiblePosition());
      }

      if (child != null) {
         child.setPressed(false);
      }

      // Flip the selection state of the tapped item
      boolean[] selected = this.owner.activity.currentAdapter.selected;
      int index = this.position;
      boolean newState = false;
      if (!this.owner.activity.currentAdapter.selected[this.position]) {
         newState = true;
      }

      // position must still be a valid index into selected when this runs, 125 ms after the tap.
      selected[index] = newState;
      if (this.view == this.owner.activity.pageGrid) {
         this.owner.activity.pageGrid.invalidateViews();
      } else {
         this.owner.activity.pageList.invalidateViews();
      }

      // The count is refreshed after the redraw, from the updated selected array.
      this.owner.activity.updateSelectionCount();
   }
}
