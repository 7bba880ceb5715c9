/*
 * Dialog button listener that, on any button, passes its stored context and category bar to
 * NoteManager.confirmEmptyTrash.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.category.CategoryBar;

final class ClearListener implements DialogInterface.OnClickListener {
   private final Context context;
   private final CategoryBar category;

   ClearListener(Context in, CategoryBar category) {
      this.context = in;
      this.category = category;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      NoteManager.confirmEmptyTrash(this.context, this.category);
   }
}
