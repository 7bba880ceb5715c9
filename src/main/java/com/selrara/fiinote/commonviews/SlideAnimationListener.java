/*
 * Completes a thumbnail page slide. When the slide-out ends and the thumbnail still has an
 * animation, the layout is told it reached the back edge, and the thumbnail slides back in over
 * 350 ms.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

final class SlideAnimationListener implements AnimationListener
{
	final private SlideTouchListener owner;
	private final int newLeft;
	private final View v;

	SlideAnimationListener(SlideTouchListener owner, int newLeft, View v)
	{
		this.owner = owner;
		this.newLeft = newLeft;
		this.v = v;
	}

	public final void onAnimationEnd(Animation animation)
	{
		if (this.owner.scrollLayout.thumbnailCenterView.getAnimation() != null)
		{
			this.owner.scrollLayout.onBackEdge();
			Animation slideIn = null;
			// An exit to the left enters from the right, offset by a quarter of the touched view's
			// width; otherwise it enters from the left, offset by a quarter of the layout's width.
			if (newLeft < this.owner.startLeft)
			{
				slideIn = new TranslateAnimation(v.getWidth() / 4, 0, 0, 0);
			}
			else
			{
				slideIn = new TranslateAnimation(-this.owner.scrollLayout.getWidth() / 4, 0, 0, 0);
			}
			slideIn.setDuration(350);
			this.owner.scrollLayout.thumbnailCenterView.startAnimation(slideIn);
		}
	}

	public final void onAnimationRepeat(Animation animation)
	{
	}

	public final void onAnimationStart(Animation animation)
	{
	}
}
