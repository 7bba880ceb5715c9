/*
 * Receives fade-out callbacks for a GuideWindow; at the end of the animation it shows a long toast
 * through the owner's activity, but only when the toast flag is set.
 */
package com.selrara.fiinote.commonviews;

import android.view.animation.Animation;
import android.widget.Toast;

import com.selrara.fiinote.R;

final class GuideAnimationListener implements Animation.AnimationListener
{
	final GuideWindow owner;
 private final boolean toast;
 
	GuideAnimationListener(GuideWindow owner_)
	{
		owner=owner_;
		toast=false;
	}
	public final void onAnimationEnd(Animation animation) {
	  if(toast)
      Toast.makeText(owner.activity, R.string.guide_reset, Toast.LENGTH_LONG).show();
	}
	public final void onAnimationRepeat(Animation animation) {
	}
	public final void onAnimationStart(Animation animation) {
	}
}
