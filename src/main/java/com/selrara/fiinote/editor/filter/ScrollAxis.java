package com.selrara.fiinote.editor.filter;

import android.content.Context;
import android.view.animation.AnimationUtils;

/**
 * Scroll state of one axis for FlingScroller: a timed scroll whose progress the caller sets
 * (updateScroll), a fling slowing at a constant deceleration and stopping at the bounds, and a
 * spring back to a bound (state 1, the axis is overscrolled meanwhile).
 */
final class ScrollAxis {
	/** Rolling friction of a fling. */
	private static final float FRICTION = 0.015f;
	/** Duration of a spring back, in milliseconds. */
	private static final int SPRING_BACK_DURATION = 250;
	/** Duration of a timed scroll, in milliseconds. */
	private static final int SCROLL_DURATION = 250;

	/** Deceleration of a fling in pixels per second squared; set for the screen's density. */
	private static float deceleration = 9.80665f * 39.37f * 160f * FRICTION;

	int startPosition;
	int finalPosition;
	int currentPosition;
	float currVelocity;
	long startTime;
	int duration;
	boolean finished = true;
	/** 0 for a scroll or fling, 1 while springing back to a bound. */
	int state;

	private float startVelocity;
	/** Fling limits with the overscroll, and the bounds to spring back into. */
	private int min, max, boundMin, boundMax;

	/** Scales the fling deceleration to the screen's pixel density. */
	static void initFromContext(Context context) {
		final float ppi = context.getResources().getDisplayMetrics().density * 160f;
		deceleration = 9.80665f // g (m/s^2)
				* 39.37f // inch/meter
				* ppi * FRICTION;
	}

	/** Starts a timed scroll by distance from start. */
	void startScroll(int start, int distance) {
		finished = false;
		state = 0;
		startPosition = currentPosition = start;
		finalPosition = start + distance;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		duration = SCROLL_DURATION;
		currVelocity = 0;
	}

	/** Moves a timed scroll to the given fraction (0..1) of its distance. */
	void updateScroll(float fraction) {
		currentPosition = startPosition + Math.round(fraction * (finalPosition - startPosition));
	}

	/**
	 * Flings from start at velocity (pixels per second), stopping at min or max and at most over
	 * pixels past them. A start outside the bounds springs back instead.
	 */
	void fling(int start, int velocity, int over, int min, int max) {
		this.min = min - over;
		this.max = max + over;
		boundMin = min;
		boundMax = max;
		finished = false;
		startPosition = currentPosition = finalPosition = start;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		if (start < min || start > max) {
			springBack(start, start < min ? min : max);
			return;
		}
		state = 0;
		startVelocity = currVelocity = velocity;
		duration = (int) (1000f * Math.abs(velocity) / deceleration);
		double distance = (double) velocity * velocity / (2 * deceleration);
		int end = (int) Math.round(start + Math.signum(velocity) * distance);
		if (end < this.min || end > this.max) {
			// Stops where it reaches the bound: the time to cover that distance at this deceleration.
			end = end < this.min ? this.min : this.max;
			double d = Math.abs(end - start);
			double v = Math.abs(velocity);
			double t = (v - Math.sqrt(Math.max(0, v * v - 2 * deceleration * d))) / deceleration;
			duration = (int) (t * 1000);
		}
		finalPosition = end;
		if (duration <= 0)
			finish();
	}

	/**
	 * Springs back from start to end. Returns false, with the axis finished, when start already
	 * is end.
	 */
	boolean springBack(int start, int end) {
		startPosition = currentPosition = start;
		finalPosition = end;
		currVelocity = 0;
		if (start == end) {
			finished = true;
			return false;
		}
		finished = false;
		state = 1;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		duration = SPRING_BACK_DURATION;
		return true;
	}

	/** Moves a fling or spring back to the current time; false once its time is over. */
	boolean update() {
		final long time = AnimationUtils.currentAnimationTimeMillis() - startTime;
		if (time >= duration)
			return false;
		if (state == 1) {
			float t = (float) time / duration;
			// ease out: 1 - (1 - t)^3
			float f = 1 - (1 - t) * (1 - t) * (1 - t);
			currentPosition = startPosition + Math.round(f * (finalPosition - startPosition));
			currVelocity = 3 * (1 - t) * (1 - t) * (finalPosition - startPosition) * 1000f / duration;
		} else {
			float t = time / 1000f;
			float sign = Math.signum(startVelocity);
			currVelocity = startVelocity - sign * deceleration * t;
			currentPosition = startPosition + Math.round(startVelocity * t - sign * deceleration * t * t / 2);
		}
		return true;
	}

	/**
	 * Called when update's time is over: a fling that ended past a bound springs back to it.
	 * Returns true when a new motion started.
	 */
	boolean continueWhenFinished() {
		if (state != 0 || (finalPosition >= boundMin && finalPosition <= boundMax))
			return false;
		return springBack(finalPosition, finalPosition < boundMin ? boundMin : boundMax);
	}

	/** Ends the motion at its final position. */
	void finish() {
		currentPosition = finalPosition;
		currVelocity = 0;
		finished = true;
	}
}
