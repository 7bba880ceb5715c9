/*
 * Listens to the top guide's fade-out animation and, when it ends, invalidates the editor view
 * through the runnable's owner; start and repeat events do nothing.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.animation.Animation;

final class FadeOutListener implements Animation.AnimationListener {
   final FadeOutRunnable runnable;

   FadeOutListener(FadeOutRunnable runnable) {
      this.runnable = runnable;
   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
   }

   @Override
   public final void onAnimationStart(Animation animation) {
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      runnable.owner.editor.editor.invalidate();
   }
}
