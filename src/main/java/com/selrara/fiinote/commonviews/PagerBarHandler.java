package com.selrara.fiinote.commonviews;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class PagerBarHandler extends Handler
{
  final PagerBar bar;

  PagerBarHandler(PagerBar pagerbar)
  {
    bar = pagerbar;
  }

  /**
   * The hide timer starts the 900ms fade. Messages that arrive while the bar is hidden are dropped.
   */
  public final void handleMessage(Message msg)
  {
    if(bar.getVisibility()==View.VISIBLE)
    {
      bar.hideCountdown=900;
      bar.updatePopup();
      bar.invalidate();
    }
  }
}
