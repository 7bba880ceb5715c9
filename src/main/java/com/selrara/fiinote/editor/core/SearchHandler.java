package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.os.Message;

/**
 * Runs a deferred search. If a newer request id has replaced pendingId, or the editor is inactive,
 * the message is dropped.
 */
final class SearchHandler extends Handler {
   final SpanUtils editor;

   SearchHandler(SpanUtils editor) {
      this.editor = editor;
   }

   @Override
   public final void handleMessage(Message msg) {
      // Run the delayed search only if no newer request has replaced it
      if(this.editor.isActive() && this.editor.requestId == this.editor.pendingId) {
         this.editor.search(this.editor.query, this.editor.requestId, true);
      }

   }
}
