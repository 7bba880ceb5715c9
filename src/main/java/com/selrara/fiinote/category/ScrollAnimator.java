/*
 * Animates the owner's vertical scroll over 200 ms in 15 ms ticks, moving by delta for each
 * elapsed 15 ms from startY, and snaps to endY at the end.
 */
package com.selrara.fiinote.category;

import android.os.CountDownTimer;

final class ScrollAnimator extends CountDownTimer {

	private final int startY;
	private final float delta;
	private final int endY;

	final BooksViewGroup owner;

	ScrollAnimator(BooksViewGroup owner, int startY, float delta, int endY) {
		super(200, 15);
		this.owner = owner;
		this.startY = startY;
		this.delta = delta;
		this.endY = endY;
	}

	@Override
	public void onFinish() {
		owner.scrollTo(0, endY);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Example: 60 ms elapsed with delta 10 scrolls to startY + 40.
		owner.scrollTo(0, (int) (startY + delta * (200 - millisUntilFinished) / 15f));
	}
}
