package com.selrara.fiinote.browser;

import android.view.View;

import com.selrara.fiinote.commonviews.ScrollChecker;

final class SelectionConfirmListener implements ScrollChecker {
   final BrowserActivity activity;

   SelectionConfirmListener(BrowserActivity activity) {
      this.activity = activity;
   }

   /**
    * Commits the color picker settings first. Its color is applied only when the picker reports a
    * change. The method always returns true.
    */
   public final boolean canScroll(View view, boolean flag) {
      this.activity.colorPicker.commitSettings(false);
      if (this.activity.colorPicker.isChanged()) {
         this.activity.applyCategoryColor(this.activity.colorPicker.getColor());
      }

      this.activity.releaseColorPicker();
      return true;
   }
}
