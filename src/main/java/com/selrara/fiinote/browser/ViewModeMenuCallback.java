/*
 * Dispatches choices from the view-mode menu to a shortcut, the color picker, a new page, two
 * view-mode toggles and search; any other index opens the toolbar button settings. Dismissing the
 * menu clears the anchor's selected state.
 */
package com.selrara.fiinote.browser;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.ListMenuCallback;
import com.selrara.fiinote.leftmenu.ToolbarButtonBinder;
import com.selrara.fiinote.shortcut.ShortcutUtils;

/**
 * mode is the view mode when the menu was opened, and each toggle below picks the next mode from
 * it.
 */
final class ViewModeMenuCallback implements ListMenuCallback {
   private final int mode;
   private final View anchorView;
   final BrowserActivity activity;

   ViewModeMenuCallback(BrowserActivity activity, int mode, View anchorView) {
      this.activity = activity;
      this.mode = mode;
      this.anchorView = anchorView;
   }

   public final void onDismissed() {
      this.anchorView.setSelected(false);
   }

   public final void onItemSelected(int index) {
      if (index == 0) {
         ShortcutUtils.addNoteShortcut(this.activity, this.activity.notebookPath);
      } else if (index == 1) {
         this.activity.showColorPicker();
      } else if (index == 2) {
         this.activity.createPage();
      } else if (index == 3) {
         // Index 3 switches from mode 0 to 1, and from 1 or 2 to 0.
         if (this.mode == 0) {
            this.activity.setViewMode(1);
         } else {
            this.activity.setViewMode(0);
         }
      } else if (index == 4) {
         // Index 4 switches from mode 2 to 1, and from 0 or 1 to 2.
         if (this.mode == 2) {
            this.activity.setViewMode(1);
         } else {
            this.activity.setViewMode(2);
         }
      } else if (index == 5) {
         this.activity.openSearch();
      } else {
         // Any index above 5, or a negative one, lands here.
         this.activity.scrollFrame.showContent(R.layout.nest_menu_layout, true, true, null);
         new ToolbarButtonBinder(this.activity);
      }

   }
}
