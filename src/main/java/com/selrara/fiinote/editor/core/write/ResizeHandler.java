/*
 * Animates the write panel's overlay back up to its minimum height. Each message of type 1 adds 30
 * scaled pixels and reposts itself 20 ms later until the minimum is reached, then clamps the
 * height and redraws the editor. It shares the owning touch listener's panel, editor and handler
 * fields.
 */
package com.selrara.fiinote.editor.core.write;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.selrara.fiinote.fileops.AppSettings;

final class ResizeHandler extends Handler {
   final ResizeTouchListener owner;
   ResizeHandler(ResizeTouchListener resizeTouchListener) {
      owner = resizeTouchListener;
   }
   @Override
   public final void handleMessage(Message msg) {
      if(msg.what == 1 && owner.panel.isVisible()) {
         final ViewGroup.LayoutParams params = owner.panel.overlay.getLayoutParams();
         int minWriteHeight = (int) (AppSettings.load(null).writeAreaHeight / 0.71f + 88f * AppSettings.scale);
         params.height += (30 * AppSettings.scale);
         if(params.height < minWriteHeight) {
            owner.handler.sendMessageDelayed(Message.obtain(owner.handler, 1), 20);
         }else {
            // Clamping removes the overshoot from the last 30-pixel step: with a minimum of 188, a
            // height of 160 + 30 = 190 becomes 188.
            params.height = minWriteHeight;
            owner.editor.editor.invalidate();
         }
         owner.panel.overlay.setLayoutParams(params);
      }
   }
}
