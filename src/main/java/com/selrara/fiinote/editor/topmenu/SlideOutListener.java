/*
 * When the menu's slide-out animation ends, passes the runnable's blackStyle to the owner's
 * applyTheme, unless the runnable's cancelled flag is set; start and repeat events do nothing.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.animation.Animation;

final class SlideOutListener implements Animation.AnimationListener {

   final SlideOutRunnable runnable;

   SlideOutListener(SlideOutRunnable runnable) {
      this.runnable = runnable;
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      if(!runnable.cancelled)
          runnable.owner.applyTheme(runnable.blackStyle);
   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
   }

   @Override
   public final void onAnimationStart(Animation animation) {
   }
}
