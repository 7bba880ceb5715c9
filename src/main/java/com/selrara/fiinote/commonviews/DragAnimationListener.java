/*
 * Follows the grid's item-shift animations. Each start sets the grid's skipScroll flag. When the
 * animation recorded as the grid's last one ends, the flag is cleared and the pending move is
 * reported.
 */
package com.selrara.fiinote.commonviews;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

final class DragAnimationListener implements AnimationListener
{
	final DragSortGridView grid;
	private final DragCallback callback;

	DragAnimationListener(DragSortGridView dragSortGridView, DragCallback callback)
	{
		grid = dragSortGridView;
		this.callback = callback;
	}

	public final void onAnimationEnd(Animation animation)
	{
		// Only the animation whose text matches the recorded one counts, so earlier animations
		// that end first report nothing.
		if (animation.toString().equalsIgnoreCase(grid.lastAnimationInfo))
		{
			grid.skipScroll = false;
			if (grid.dragStartPosition != -1)
			{
				callback.onItemMoved(grid.dragStartPosition, grid.hoverPosition);
				// After reporting 2 to 5 the start becomes 5, so a later hover at 7 reports 5 to
				// 7.
				grid.dragStartPosition = grid.hoverPosition;
				grid.invalidateViews();
			}
		}
	}

	public final void onAnimationRepeat(Animation animation)
	{
	}

	public final void onAnimationStart(Animation animation)
	{
		grid.skipScroll = true;
	}
}
