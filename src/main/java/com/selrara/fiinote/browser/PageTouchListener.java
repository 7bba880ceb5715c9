/*
 * Handles touches on the browser's title bar buttons. A press highlights the button and the title,
 * and for the add and menu buttons schedules a long-press message that LongPressHandler runs after
 * 520 ms. A downward drag of 40 scaled pixels opens the categories, leaving the view cancels the
 * press, and a release while still pressed counts as a click. The moved flag, shared with
 * LongPressHandler, marks the gesture as handled so later events in it are ignored.
 */
package com.selrara.fiinote.browser;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

final class PageTouchListener implements View.OnTouchListener {
   private final Handler longPressHandler;
   boolean moved;
   final BrowserActivity activity;
   private int downY;

   public PageTouchListener(BrowserActivity activity) {
      this.activity = activity;
      this.longPressHandler = new LongPressHandler(this);
   }

   public final boolean onTouch(View view, MotionEvent event) {
      int action = event.getAction();
      int y = (int)event.getY();
      int x = (int)event.getX();
      if (action == MotionEvent.ACTION_DOWN) {
         // Each new touch clears moved and any long-press message left from the previous gesture.
         this.downY = 0;
         this.moved = false;
         this.longPressHandler.removeMessages(2);
         this.downY = y;
         // createDayText and shareButton open their popup menu on touch-down and set moved, so the
         // rest of the gesture does nothing.
         if (view != this.activity.createDayText && view != this.activity.shareButton) {
            // In pick mode the title is not highlighted and no long press is scheduled.
            if (this.activity.pickPromptRes == 0) {
               this.activity.titleShadowView.setVisibility(View.VISIBLE);
               BitmapDrawable drawable = (BitmapDrawable)this.activity.getResources().getDrawable(R.drawable.tile);
               drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
               this.activity.titleView.setFillDrawable(drawable);
               if (view == this.activity.addButton || view == this.activity.add3Button || view == this.activity.menuOtherButton) {
                  // Message code 2 carries the view as obj, and every ending path below removes
                  // messages with that code.
                  this.longPressHandler.sendMessageDelayed(this.longPressHandler.obtainMessage(2, view), 520L);
               }
            }

            view.setPressed(true);
         } else {
            this.moved = true;
            this.activity.showPopupMenu(view);
            view.setSelected(true);
         }
      }

      if (!this.moved) {
         // Only downward travel counts: with scale 2.0 the finger must be 80 pixels below the
         // touch-down point, and upward drags never trigger.
         if (action == MotionEvent.ACTION_MOVE && (float)(y - this.downY) >= 40.0F * AppSettings.scale) {
            if (this.activity.pickPromptRes == 0) {
               this.longPressHandler.removeMessages(2);
               this.moved = true;
               view.setPressed(false);
               this.activity.updateTitleStyle();
               this.activity.showCategories();
            }
         } else if (action == MotionEvent.ACTION_MOVE && (x < 0 || y < 0 || x > view.getWidth() || y > view.getHeight())) {
            this.longPressHandler.removeMessages(2);
            view.setPressed(false);
         } else if (action == MotionEvent.ACTION_UP) {
            this.longPressHandler.removeMessages(2);
            // isPressed is false once the finger has left the view, so only a release inside the
            // view clicks.
            if (view.isPressed()) {
               this.activity.onViewClick(view);
               view.setPressed(false);
            }

            this.activity.updateTitleStyle();
         } else if (action == MotionEvent.ACTION_CANCEL) {
            this.longPressHandler.removeMessages(2);
            view.setPressed(false);
            this.activity.updateTitleStyle();
         }
      }

      // The event is always consumed, so returning true on touch-down keeps the rest of the
      // gesture coming to this listener.
      return true;
   }
}
