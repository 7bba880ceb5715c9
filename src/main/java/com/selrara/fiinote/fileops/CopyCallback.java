/*
 * Receives the name typed into the new-folder dialog opened by CopyConfirmListener and starts
 * copying the notes into that new folder.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;

import com.selrara.fiinote.dialog.FolderNameCallback;
import com.selrara.fiinote.io.AppUtils;

final class CopyCallback implements FolderNameCallback {
   final CopyConfirmListener parent;
   private final Context context;
   private final NoteIndex folder;
   private final String key;
   private final String[] names;

   CopyCallback(CopyConfirmListener m, Context in, NoteIndex f, String nn, String[] nnn) {
      this.parent = m;
      this.context = in;
      this.folder = f;
      this.key = nn;
      this.names = nnn;
   }

   @Override
   public final void rename(String parentId, String newName) {
      // The target is the parent id, the $$$$ marker, then the sanitized name, e.g. parent abc and
      // name x give abc$$$$x when sanitizeName leaves x unchanged.
      parentId = (new StringBuilder(String.valueOf(parentId))).append("$$$$").append(AppUtils.sanitizeName(newName)).toString();
      NoteManager.startCopy(this.context, this.folder, this.key, parentId, this.names);
   }
}
