/*
 * Scroll listener that copies the scroll position of a list into the activity's pager bar, passing
 * the first visible position and the visible count as its selection range.
 */
package com.selrara.fiinote.browser;

import android.view.View;
import android.widget.AbsListView;

final class GridScrollListener implements AbsListView.OnScrollListener {
   final BrowserActivity activity;

   GridScrollListener(BrowserActivity activity) {
      this.activity = activity;
   }

   /**
    * The pager bar is updated only while pageList is visible.
    */
   public final void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
      if (this.activity.pageList.getVisibility() == View.VISIBLE) {
         // For example, rows 20 to 29 on screen give a range starting at 20 with count 10.
         this.activity.pagerBar.setSelectionRange(firstVisible, visibleCount);
      }

   }

   public final void onScrollStateChanged(AbsListView view, int state) {
   }
}
