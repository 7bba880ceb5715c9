/*
 * Dispatches a choice from the page menu to browser actions for the selected paths. Item 0 always
 * refreshes. With zero or one path, item 1 is a single action and the selection actions start at
 * 2; with several paths they start at 1. isCopyAction picks which batch routine the sixth
 * selection action runs, and dismissing the menu clears the anchor's selected state.
 */
package com.selrara.fiinote.browser;

import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.ListMenuCallback;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.leftmenu.LeftMenuBinder;
import com.selrara.fiinote.leftmenu.ToolbarButtonBinder;
import com.selrara.fiinote.shortcut.ShortcutUtils;

final class PageMenuCallback implements ListMenuCallback {
   private final boolean isCopyAction;
   private final View anchorView;
   final BrowserActivity activity;
   private final String[] selectedPaths;

   PageMenuCallback(BrowserActivity activity, String[] selectedPaths, boolean isCopy, View anchorView) {
      this.activity = activity;
      this.selectedPaths = selectedPaths;
      this.isCopyAction = isCopy;
      this.anchorView = anchorView;
   }

   public final void onDismissed() {
      this.anchorView.setSelected(false);
   }

   public final void onItemSelected(int index) {
      // Index of the first selection action depends on how many selected paths there are
      int offset = 1;
      if (index == 0) {
         this.activity.refreshPages();
      } else {
         // With exactly one path, index 1 shows that page's details; with none, it adds a shortcut
         // for the notebook.
         if (this.selectedPaths.length <= 1) {
            if (index == 1) {
               if (this.selectedPaths.length == 0) {
                  ShortcutUtils.addNoteShortcut(this.activity, this.activity.notebookPath);
                  return;
               }

               this.activity.showPageDetails(this.selectedPaths[0]);
               return;
            }

            // Index 9 opens the toolbar button settings only when nothing is selected; with a
            // selection it matches no action below.
            if (this.selectedPaths.length == 0 && index == 9) {
               this.activity.scrollFrame.showContent(R.layout.nest_menu_layout, true, true, null);
               new ToolbarButtonBinder(this.activity);
               return;
            }

            // Example: with one path, index 2 deletes and 8 opens the date picker; with three
            // paths, index 1 deletes and 7 opens the date picker.
            offset = 2;
         }

         // With no paths, every index from 2 upward except 9 lands on the prompt below.
         if (this.selectedPaths.length > 0) {
            if (index == offset) {
               this.activity.deleteSelected();
            } else if (index == offset + 1) {
               this.activity.movePages();
            } else if (index == offset + 2) {
               this.activity.copyPages();
            } else if (index == offset + 3) {
               this.activity.scrollFrame.showContent(R.layout.nest_menu_child_share_layout, true, true, null);
               new LeftMenuBinder(this.activity);
            } else if (index == offset + 4) {
               // runNotesTask gets the notebook path together with every selected path.
               NoteManager.runNotesTask(this.activity, this.activity.notebookPath, this.selectedPaths);
            } else if (index == offset + 5) {
               // The same menu position runs runBatchAction or runBatchUpdate depending on
               // isCopyAction.
               if (this.isCopyAction) {
                  this.activity.runBatchAction(this.selectedPaths);
               } else {
                  this.activity.runBatchUpdate(this.selectedPaths);
               }
            } else if (index == offset + 6) {
               this.activity.showDatePicker(this.selectedPaths);
            }
         } else {
            // Any selection action with nothing selected only shows this prompt.
            Toast.makeText(this.activity, R.string.prompt_select_first, Toast.LENGTH_SHORT).show();
         }
      }
   }
}
