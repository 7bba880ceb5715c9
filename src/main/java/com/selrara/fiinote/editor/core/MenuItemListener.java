/*
 * Handles the item picked from the menu for one page mark, given by its index into the current
 * document's mark boxes. Item 0 deletes the mark and item 1 zooms to it. The last two items open a
 * picker or switch modes. Items in between move the mark to slot position minus 2. Deleting and
 * moving end by marking the document dirty and redrawing the page bitmap; the other branches
 * return before that.
 */
package com.selrara.fiinote.editor.core;


import com.selrara.fiinote.commonviews.ListMenuCallback;
import com.selrara.fiinote.core.shape.Box;
import com.selrara.fiinote.fileops.AppSettings;

final class MenuItemListener implements ListMenuCallback {
   final Editor editor;
   private final int index;
   private final String[] items;

   MenuItemListener(Editor editor, int index, String[] items) {
      this.editor = editor;
      this.index = index;
      this.items = items;
   }

   @Override
   public final void onItemSelected(int position) {
      Box box;
      float scale;
      if(position == 0) {
         this.editor.noteBase.toolHandler.recordHead();
         AppSettings.currentHint.document.marks.removeAt(this.index);
      } else if(position == 1) {
         scale = AppSettings.currentHint.getScale(this.editor.noteBase.selectionEnd);
         box = AppSettings.currentHint.document.marks.boxes[this.index];
         // A box already overlapping the view at this scale is centered on; otherwise the view
         // zooms to fit its bounds, both with the argument 500.
         if(this.editor.keyNavigator.overlapsRect(box.bounds, scale)) {
            this.editor.keyNavigator.zoomToPoint(box.bounds.centerX(), box.bounds.centerY(), scale, 500);
         } else {
            this.editor.keyNavigator.zoomToRect(box.bounds, scale, 500);
         }

         return;
      } else if(position == this.items.length - 2) {
         if(AppSettings.currentHint.document.marks.boxes[this.index].text == null) {
            // Only boxes with no text open the picker; the request code is index + 801, so mark 3
            // uses 804.
            this.editor.noteBase.menuHandler.launchPicker(this.index + 801);
         }

         return;
      } else if(position == this.items.length - 1) {
         this.editor.noteBase.onModeChanged(6, false);
         if(AppSettings.load(this.editor.noteBase).fptManual) {
            this.editor.keyNavigator.show();
         }

         return;
      } else {
         // Remaining items move the box to position - 2
         box = AppSettings.currentHint.document.marks.boxes[this.index];
         // Moving a box drops its text first, recorded through recordFormat.
         if(box.text != null) {
            this.editor.noteBase.toolHandler.recordFormat(box);
            box.text = null;
         }

         // Removal shifts later slots before insertion: mark 1 picked at position 5 is removed,
         // then inserted at slot 3 of the shortened list.
         if(position - 2 != this.index) {
            this.editor.noteBase.toolHandler.recordHead();
            AppSettings.currentHint.document.marks.removeAt(this.index);
            AppSettings.currentHint.document.marks.insertAt(box, position - 2);
         }
      }

      AppSettings.currentHint.document.markDirty();
      this.editor.pageView.refreshBitmap();
   }

   @Override
   public final void onDismissed() {
   }
}
