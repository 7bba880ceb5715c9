/*
 * Confirmation listener for emptying the trash. Any button runs a DeleteTask inside a
 * ProgressTaskDialog showing prompt_processing, passing on the context and the category bar, which
 * DeleteTask allows to be null.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.R;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.dialog.ProgressTaskDialog;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
   private final Context context;
   private final CategoryBar category;

   DeleteConfirmListener(Context in, CategoryBar category) {
      this.context = in;
      this.category = category;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      (new ProgressTaskDialog(this.context, R.string.prompt_processing, -1, new DeleteTask(this, this.context, this.category))).show();
   }
}
