/*
 * Click handler that reapplies the activity's theme, sets the page color for the current notebook
 * in AppSettings, and then refreshes the title style, in that order.
 */
package com.selrara.fiinote.browser;

import android.view.View;

import com.selrara.fiinote.fileops.AppSettings;

final class ToolbarClickListener implements View.OnClickListener {
   final BrowserActivity activity;

   ToolbarClickListener(BrowserActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      this.activity.applyTheme();
      AppSettings.setPageColor(this.activity.notebookPath);
      this.activity.updateTitleStyle();
   }
}
