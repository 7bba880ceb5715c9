/*
 * Lets the user drag a handle to resize the write panel's overlay, and stores the result in
 * AppSettings as a shield height for the current mode (pen or not). Drags follow raw screen Y.
 * Dragging below two thirds of the minimum write height hides the panel, while releasing between
 * that and the minimum starts ResizeHandler's step-by-step growth. updateHeight rebuilds the
 * height from the stored value, using the inverse of the formula applied on release.
 */
package com.selrara.fiinote.editor.core.write;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;

public final class ResizeTouchListener implements View.OnTouchListener {
   /**
    * Set once a drag hides the panel; later MOVE and UP events are ignored until the next
    * ACTION_DOWN clears it.
    */
   private boolean collapsed = false;
   private int lastY;
   final FiiNoteBase editor;
   final WritePanel panel;
   Handler handler = new ResizeHandler(this);
   public ResizeTouchListener(FiiNoteBase write, WritePanel bp) {
      editor = write;
      panel = bp;
   }
   // Restores the panel height from the saved shield height for the current mode.
   public final void updateHeight() {
      ViewGroup.LayoutParams params = panel.overlay.getLayoutParams();
      int h;
      if (editor.isPenMode) {
         h = AppSettings.load(null).shieldHeightL;
      } else {
         h = AppSettings.load(null).shieldHeightP;
      }
      float writeHeight = AppSettings.load(null).writeAreaHeight / 0.71f;
      h += 70;
      // Example: scale 2, writeAreaHeight 71 and a stored height of 30 give (30 + 70) * 2 + 71 /
      // 0.71 = 300 pixels.
      params.height = (int) (h * AppSettings.scale + writeHeight);
      panel.overlay.setLayoutParams(params);
      panel.gripListener.applyLayout();
   }
   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      final int event_action = event.getAction();
      int Y = (int) (event.getRawY());
      if (event_action == MotionEvent.ACTION_DOWN) {
         lastY = Y;
         collapsed = false;
         v.setPressed(true);
      }
      if(!collapsed) {
         if (event_action == MotionEvent.ACTION_MOVE) {
            int ydelta = (Y - lastY);
            lastY = Y;
            ViewGroup.LayoutParams params = panel.overlay.getLayoutParams();
            // Screen Y grows downward, so dragging the handle up (a negative delta) makes the
            // overlay taller.
            params.height = (int) (panel.overlay.getHeight() - ydelta);
            int minWriteHeight = (int)(AppSettings.load(null).writeAreaHeight/0.71f + 88f*AppSettings.scale);
            if(params.height < 2 * minWriteHeight / 3) {
               panel.hide();
               v.setPressed(false);
               collapsed = true;
            }else{
               final int maxHeightY = (int)(editor.scrollPosition - 60f*AppSettings.scale);
               if(params.height > maxHeightY) {
                  params.height = maxHeightY;
               }
               panel.overlay.setLayoutParams(params);
            }
         } else if (event_action == MotionEvent.ACTION_UP) {
            v.setPressed(false);
            if(panel.isVisible()) {
               ViewGroup.LayoutParams params = panel.overlay.getLayoutParams();
               int minWriteHeight = (int) (AppSettings.load(null).writeAreaHeight / 0.71f + 88f * AppSettings.scale);
               if(params.height < 2 * minWriteHeight / 3) {
                  panel.hide();
                  collapsed = true;
               }else if(params.height < minWriteHeight) {
                  // grow back to the minimum height step by step
                  handler.sendMessageDelayed(Message.obtain(handler,1), 20);
                  // 18 is the stored value that updateHeight turns back into exactly the minimum
                  // height, (18 + 70) * scale + writeAreaHeight / 0.71, which is where the
                  // animation ends.
                  if (editor.isPenMode) {
                     AppSettings.setShieldHeightL(18);
                  } else {
                     AppSettings.setShieldHeightP(18);
                  }
               }else{
                  // Inverse of updateHeight: with scale 2 and writeAreaHeight 71, a 300-pixel
                  // overlay stores (300 - 100) / 2 - 70 = 30; the floor of 18 matches the minimum
                  // height.
                  int height = (int) ((params.height - AppSettings.load(null).writeAreaHeight / 0.71f) / AppSettings.scale) - 70;
                  if(height < 18)
                     height = 18;
                  if (editor.isPenMode) {
                     AppSettings.setShieldHeightL(height);
                  } else {
                     AppSettings.setShieldHeightP(height);
                  }
                  editor.editor.invalidate();
               }
            }
         }
      }
      // Every event is consumed so that the handle keeps receiving the whole gesture.
      return true;
   }
}
