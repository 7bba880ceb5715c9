/*
 * Calls the owner's callback and posts itself again every 60 ms while a repeating press is held.
 * Setting moved stops the release from firing one more call.
 */
package com.selrara.fiinote.commonviews;

import android.os.Handler;
import android.os.Message;

final class PressRepeatHandler extends Handler
{
  final PressTouchListener owner;

  PressRepeatHandler(PressTouchListener owner_)
  {
    owner = owner_;
  }
     
	public final void handleMessage(Message msg)
	{
      if(!owner.moved) owner.moved=true;
      owner.callback.onPressed();
      sendMessageDelayed(Message.obtain(this,2,msg.obj), 60);
  }
}
