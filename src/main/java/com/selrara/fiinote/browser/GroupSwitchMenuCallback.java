/*
 * Handles the grouping menu. Dismissing it clears the selected look of createDayText, and picking
 * a different group clears the search state, stores the new sortIndex, reloads the adapter and
 * shows that group's name.
 */
package com.selrara.fiinote.browser;

import com.selrara.fiinote.commonviews.ListMenuCallback;

final class GroupSwitchMenuCallback implements ListMenuCallback {
   final BrowserActivity activity;

   GroupSwitchMenuCallback(BrowserActivity activity) {
      this.activity = activity;
   }

   public final void onDismissed() {
      this.activity.createDayText.setSelected(false);
   }

   public final void onItemSelected(int group) {
      // Picking the group already in use does nothing.
      if (group != this.activity.sortIndex) {
         this.activity.searchKey = null;
         this.activity.searchIndex = -1;

         try {
            this.activity.getIntent().setData(null);
         } catch (Exception ignored) {
            ;
         }

         this.activity.sortIndex = group;
         this.activity.reloadAdapter(false, false);
         // sortOptions is indexed by the group, so it needs an entry for every index the menu can
         // return.
         this.activity.createDayText.setText(this.activity.sortOptions[this.activity.sortIndex]);
      }

   }
}
