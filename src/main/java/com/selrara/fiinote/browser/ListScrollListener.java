/*
 * Scroll listener for a scrolling view that forwards the first visible position and the visible
 * count to the activity's pager bar as its selection range.
 */
package com.selrara.fiinote.browser;

import android.view.View;
import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener {
   final BrowserActivity activity;

   ListScrollListener(BrowserActivity activity) {
      this.activity = activity;
   }

   /**
    * The pager bar is updated only while pageGrid is visible.
    */
   public final void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
      if (this.activity.pageGrid.getVisibility() == View.VISIBLE) {
         // The values are passed unchanged; the pager bar decides how to show them.
         this.activity.pagerBar.setSelectionRange(firstVisible, visibleCount);
      }

   }

   public final void onScrollStateChanged(AbsListView view, int state) {
   }
}
