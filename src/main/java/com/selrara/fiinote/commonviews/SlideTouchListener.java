/*
 * Lets a horizontal swipe on a view page the layout's center thumbnail. A down ends any scroll and
 * records the touch x and the thumbnail's left edge. The first move past 60 times the display
 * scale slides the thumbnail off screen in 150 ms, if the layout accepts that distance, and
 * SlideAnimationListener brings it back. Every event is consumed.
 */
package com.selrara.fiinote.commonviews;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.selrara.fiinote.fileops.AppSettings;

final class SlideTouchListener implements OnTouchListener
{
	final ScrollFrameLayout scrollLayout;
	private boolean dragConfirmed;
	private int startX;
	int startLeft;

	SlideTouchListener(ScrollFrameLayout scrollLayout)
	{
		this.scrollLayout = scrollLayout;
	}

	public final boolean onTouch(View v, MotionEvent event)
	{
		// When onPageLocked is false, the touch is consumed without being handled.
		if (!this.scrollLayout.onPageLocked())
			return true;

		final int action = event.getAction();
		final int x = (int) event.getX();
		if (action == MotionEvent.ACTION_DOWN)
		{
			dragConfirmed = false;
			startX = x;
			this.scrollLayout.onScrollEnd();
			startLeft = this.scrollLayout.thumbnailCenterView.getLeft();
		}
		else if (startX != Integer.MIN_VALUE && action == MotionEvent.ACTION_MOVE)
		{
			int dx = x - startX;
			// With a scale of 2 the swipe needs more than 120 px either way.
			if (dragConfirmed || Math.abs(dx) > 60 * AppSettings.scale)
			{
				// MIN_VALUE makes each swipe fire once; later moves are ignored until the next
				// down.
				startX = Integer.MIN_VALUE;
				if (this.scrollLayout.acceptsPage(dx))
				{
					final int newLeft = this.scrollLayout.thumbnailCenterView.getLeft() + dx;
					int duration = 150;
					Animation slideAnim = null;
					// A leftward move shifts the thumbnail by its left plus its width, so its
					// right edge reaches 0. Otherwise it moves until its left edge reaches the
					// view's right edge.
					if (newLeft < startLeft)
					{
						slideAnim = new TranslateAnimation(0, -(this.scrollLayout.thumbnailCenterView.getLeft() + this.scrollLayout.thumbnailCenterView.getWidth()), 0, 0);
					}
					else
					{
						slideAnim = new TranslateAnimation(0, v.getWidth() - this.scrollLayout.thumbnailCenterView.getLeft(), 0, 0);
					}
					slideAnim.setDuration(duration);
					slideAnim.setAnimationListener(new SlideAnimationListener(this, newLeft, v));
					this.scrollLayout.thumbnailCenterView.startAnimation(slideAnim);
				}
			}
		}
		return true;
	}
}
