/*
 * Handles a tap on a browser item in one of three modes. In pick mode (pickPromptRes set) it
 * returns the page label, and sometimes an index, as the activity result and finishes. In
 * selection mode it posts a delayed selection toggle. Otherwise it records search context in
 * AppSettings and opens the editor on the item's label.
 */
package com.selrara.fiinote.browser;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.commonviews.BrowserItem;
import com.selrara.fiinote.fileops.AppSettings;

final class ItemClickListener implements AdapterView.OnItemClickListener {
   final BrowserActivity activity;

   ItemClickListener(BrowserActivity activity) {
      this.activity = activity;
   }

   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      // Items that are missing or have no label, such as unlabelled rows, ignore the tap.
      BrowserItem item = this.activity.currentAdapter.getPage(position);
      if (item != null && item.label != null) {
         if (this.activity.pickPromptRes != 0) {
            View childView = null;
            if (parent == this.activity.pageGrid) {
               // getChildAt counts from the first visible row: position 12 with row 10 first on
               // screen gives child 2, and a row off screen gives null.
               childView = this.activity.pageGrid.getChildAt(position - this.activity.pageGrid.getFirstVisiblePosition());
            } else {
               childView = this.activity.pageList.getChildAt(position - this.activity.pageList.getFirstVisiblePosition());
            }

            if (childView != null) {
               childView.setPressed(true);
            }

            // With searchIndex 4, an item without a source and with a negative cellY also returns
            // BOOKMARK_INDEX as -cellY - 1, so cellY -3 gives index 2.
            if (this.activity.searchIndex == 4) {
               this.activity.getIntent().putExtra("BOOKMARK_PAGE", item.label);
               if (item.source == null && item.cellY < 0) {
                  this.activity.getIntent().putExtra("BOOKMARK_INDEX", -item.cellY - 1);
               }

               this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
               this.activity.onScrollSettled();
               this.activity.finish();
            } else {
               this.activity.getIntent().putExtra("BOOKMARK_PAGE", item.label);
               this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
               this.activity.onScrollSettled();
               this.activity.finish();
            }
         } else if (this.activity.selectionMode) {
            // The toggle runs 125 ms later on the queue of the view that was tapped;
            // SelectionToggleRunnable does the actual flip and redraw.
            Runnable toggle = new SelectionToggleRunnable(this, parent, position);
            if (parent == this.activity.pageGrid) {
               this.activity.pageGrid.postDelayed(toggle, 125L);
            } else {
               this.activity.pageList.postDelayed(toggle, 125L);
            }
         } else {
            View childView = null;
            if (parent == this.activity.pageGrid) {
               childView = this.activity.pageGrid.getChildAt(position - this.activity.pageGrid.getFirstVisiblePosition());
            } else {
               childView = this.activity.pageList.getChildAt(position - this.activity.pageList.getFirstVisiblePosition());
            }

            if (childView != null) {
               childView.setPressed(true);
            }

            // Unless searchIndex is 5, the search index, the key and a derived value go into
            // static AppSettings fields first. The value is -cellY - 1 for a negative cellY and -1
            // otherwise.
            if (this.activity.searchIndex != 5) {
               AppSettings.pendingIndex = this.activity.searchIndex;
               AppSettings.tempName = this.activity.searchKey;
               AppSettings.pendingDate = item.cellY < 0 ? -item.cellY - 1 : -1;
            }

            this.activity.openEditorWithPath(item.label);
         }
      }

   }
}
