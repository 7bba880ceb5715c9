/*
 * Shows a tip popup above a target view when pressed, and runs a callback on a tap or, when repeat
 * is set, repeatedly while held. After 400 ms PressRepeatHandler starts firing and sets moved, so
 * the release adds no extra call. Dragging outside the view cancels the press until the next
 * ACTION_DOWN.
 */
package com.selrara.fiinote.commonviews;

import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.fileops.PaintPool;

public final class PressTouchListener implements View.OnTouchListener
{
  private boolean dismissed;
  boolean moved;
  private final Handler repeatHandler = new PressRepeatHandler(this);
  final PressCallback callback;
  private final String text;
  private final View anchor, target;
  private final TipPopup popup;
  private final boolean repeat;

  public PressTouchListener(PressCallback callback_, View anchor_, View target_, TipPopup popup_, String text_, boolean repeat_)
  {
    callback = callback_;
    popup = popup_;
    text = text_;
    anchor = anchor_;
    target = target_;
    repeat = repeat_;
  }

  public final boolean onTouch(View view, MotionEvent event) {
    int action = event.getAction();
    if(action==MotionEvent.ACTION_DOWN)
    {
      dismissed=false;
      // The theme is dark whenever the shared black colour is anything other than opaque black.
      popup.setDarkTheme(PaintPool.blackColor!=0xFF000000);
      {
        int[] outLocation = new int[2];
        target.getLocationInWindow(outLocation);
        // The tip is placed from the target's window coordinates, not those of the touched view.
        popup.showAt(anchor, text, new Rect(outLocation[0], outLocation[1], (outLocation[0]+target.getWidth()), (outLocation[1]+target.getHeight())), 0, 0);
      }
      moved = false;
      view.setPressed(true);
      if(repeat) repeatHandler.sendMessageDelayed(repeatHandler.obtainMessage(2,view),400);
    }
    else if(!dismissed)
    {
      // Event coordinates are relative to the view, so a value below zero or beyond its size means
      // the finger has left it.
      if(action==MotionEvent.ACTION_MOVE && (event.getX()<0 || event.getY()<0 || event.getX()>view.getWidth() || event.getY()>view.getHeight()))
      {
        popup.fadeOut();
        repeatHandler.removeMessages(2);
        view.setPressed(false);
        dismissed=true;
      }
      else if(action==MotionEvent.ACTION_UP) 
      {
        popup.fadeOut();
        repeatHandler.removeMessages(2);
        view.setPressed(false);
        if(!moved) callback.onPressed();
      }
      else if(action==MotionEvent.ACTION_CANCEL)
      {
        popup.fadeOut();
        repeatHandler.removeMessages(2);
        view.setPressed(false);
      }
    }
    return true;
  }
}
