/*
 * Moves a picked file into the current note's attachment folder in the background, then inserts a
 * styled link to it at the editor's selection. runInBackground does the file work and reports
 * success as a Boolean. onResult runs afterwards and reads savedFile, which runInBackground set.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.text.LinkSpan;

import java.io.File;

final class FileLoadTask implements BackgroundTask {
   final SpanUtils editor;
   private final File file;
   private final boolean overwrite;
   private final String title;
   private final int style;
   File savedFile;

   FileLoadTask(SpanUtils editor, File file, String title, int style) {
      this.editor = editor;
      this.file = file;
      // Always false here, so renameWithHash is never asked to overwrite.
      this.overwrite = false;
      this.title = title;
      this.style = style;
   }

   @Override
   public final Object runInBackground() {
      Boolean result = false;
      if(this.file.exists() && AppSettings.currentHint != null) {
         this.savedFile = AppUtils.renameWithHash(this.file, AppSettings.currentHint.getAttachDir(), AppUtils.getExtension(this.file.getName()), this.overwrite);
         // True only when renameWithHash returned a file; a missing source file or no current note
         // leaves false.
         result = this.savedFile != null?Boolean.valueOf(true):Boolean.valueOf(false);
      }

      return result;
   }

   @Override
   public final void onResult(Object result_) {
      Boolean result = (Boolean)result_;
      if(result != null && result.booleanValue()) {
         this.editor.noteBase.showKeyboardForMode();
         SpanUtils editor = this.editor.noteBase.editor.textInput;
         // Without a caller-given title, the link text falls back to the stored file name.
         String title = this.title != null?this.title:this.savedFile.getName();
         editor.replaceSelectionStyled(LinkSpan.appendLink(new FiiSpannableStringBuilder(title), this.savedFile.getName(), 4, this.style), true, false);
      }

   }
}
