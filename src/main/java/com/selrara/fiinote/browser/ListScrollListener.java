package com.selrara.fiinote.browser;

import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener {
   final BrowserActivity activity;

   ListScrollListener(BrowserActivity activity) {
      this.activity = activity;
   }

   /**
    * The pager bar is updated only while pageGrid is visible. 0 is View.VISIBLE.
    */
   public final void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
      if (this.activity.pageGrid.getVisibility() == 0) {
         this.activity.pagerBar.setSelectionRange(firstVisible, visibleCount);
      }

   }

   public final void onScrollStateChanged(AbsListView view, int state) {
   }
}
