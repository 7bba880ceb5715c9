package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the deferred style refresh that SpanUtils.scheduleSave posts; a later call or
 * updateStyleState removes the pending message first.
 */
final class SearchHandler extends Handler {
   final SpanUtils editor;

   SearchHandler(SpanUtils editor) {
      this.editor = editor;
   }

   @Override
   public final void handleMessage(Message msg) {
      // Once edits pause, the toolbar's style state follows the spans at the caret
      if(this.editor.loadSelection()) {
         this.editor.updateStyleState(this.editor.text, this.editor.selectionStart, true);
      }

   }
}
