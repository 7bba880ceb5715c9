/*
 * Drives three kinds of animated canvas motion, chosen by the mode field. Mode 0 is a timed scroll
 * eased by viscousCurve and started by setStartPosition. Mode 1 is per-axis fling and spring-back
 * run by two ScrollAxis objects. Mode 2 is a combined pan and zoom run on two platform Scrollers
 * and started by startScaledScroll. A caller starts one of these, calls computeScrollOffset once
 * per frame, and reads getCurrX, getCurrY and getCurrScale while it returns true. Starting any
 * motion switches mode, so isFinished and the getters report only the latest kind.
 */
package com.selrara.fiinote.editor.filter;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.Scroller;

public final class FlingScroller {
	
	/**
	 * 0 is the timed scroll, 1 is fling or spring-back, and 2 is the scaled scroll; it selects
	 * which state isFinished, the getters and computeScrollOffset read.
	 */
	private int mode;
	private static float sViscousScale;

	static {
		sViscousScale = 1f;
		// sViscousScale is still 1 while viscousCurve(1) is evaluated, so its reciprocal makes the
		// scaled curve end at exactly 1 for input 1.
		sViscousScale = 1 / viscousCurve(1f);
	}

	/**
	 * Maps an elapsed fraction in 0..1 to progress; because the input is multiplied by 8, only
	 * inputs below 1/8 use the first branch.
	 */
	private static float viscousCurve(float x) {
		x *= 8f;
		return (x < 1 ? x - (1 - (float) Math.exp(-x)) : 0.36787945f + 0.63212055f * (1 - (float) Math.exp(1 - x))) * sViscousScale;
	}

	private final boolean flywheel = true;
	private final ScrollAxis horizontalAxis, verticalAxis;
	public final Scroller panScroller, zoomScroller;

	public FlingScroller(Context context) {
		horizontalAxis = new ScrollAxis();
		verticalAxis = new ScrollAxis();

		panScroller = new Scroller(context);
		zoomScroller = new Scroller(context);

		ScrollAxis.initFromContext(context);
	}

	public void startScaledScroll(float startX, float startY, float startScale, float dx, float dy, float deltaScale, int duration) {
		mode = 2;
		// Scale is held as the zoom Scroller's x in units of 1/10000, so start 1.5 with delta 0.5
		// gives start 15000 and distance 20000 - 15000 = 5000; pan values are held in hundredths.
		zoomScroller.startScroll((int) (startScale * 10000f), 0, (int) ((int) ((startScale + deltaScale) * 10000f) - 10000f * startScale), 0, duration);
		panScroller.startScroll((int) (startX * 100f), (int) (startY * 100f), (int) (dx * 100f), (int) (dy * 100f), duration);
	}

	public void setStartPosition(int startX, int startY, int startScaleX, int startScaleY) {
		mode = 0;
		horizontalAxis.startScroll(startX, startScaleX);
		verticalAxis.startScroll(startY, startScaleY);
	}

	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int minY, int maxX, int maxY) {
		// While a fling still runs, a new fling in the same direction on both axes adds the
		// remaining velocity, so repeated flicks speed up; a sign mismatch on either axis,
		// including zero against nonzero, uses the new velocity alone.
		if (flywheel && !isFinished()) {
			final float oldVelocityX = horizontalAxis.currVelocity;
			final float oldVelocityY = verticalAxis.currVelocity;
			if (Math.signum(velocityX) == Math.signum(oldVelocityX) && Math.signum(velocityY) == Math.signum(oldVelocityY)) {
				velocityX += oldVelocityX;
				velocityY += oldVelocityY;
			}
		}

		mode = 1;
		horizontalAxis.fling(startX, velocityX, 0, minX, maxX);
		verticalAxis.fling(startY, velocityY, 0, minY, maxY);
	}

	public boolean isScaling() {
		return mode == 2;
	}

	public boolean springBackHorizontal(int start, int end) {
		mode = 1;
		return horizontalAxis.springBack(start, end);
	}

	public boolean isFinished() {
		if (mode == 2)
			return zoomScroller.isFinished() && panScroller.isFinished();
		return horizontalAxis.finished && verticalAxis.finished;
	}

	public boolean springBackVertical(int start, int end) {
		mode = 1;
		return verticalAxis.springBack(start, end);
	}

	public boolean springBack(int startX, int startY, int minX, int minY) {
		mode = 1;
		// Both results go into locals before combining, so the vertical axis is started even when
		// the horizontal one already returned true.
		boolean spingingX = horizontalAxis.springBack(startX, minX);
		boolean spingingY = verticalAxis.springBack(startY, minY);
		return spingingX || spingingY;
	}

	public int getCurrX() {
		if (mode == 2) {
			// Converts hundredths back to pixels, divides by the current scale and rounds; pan x
			// 30000 at scale 1.5 gives 300 / 1.5 = 200.
			return (int) (0.5f + (panScroller.getCurrX() / 100.0f) / getCurrScale());
		}
		return horizontalAxis.currentPosition;
	}

	public final int getCurrY() {
		if (mode == 2) {
			return (int) (0.5f + (panScroller.getCurrY() / 100.0f) / getCurrScale());
		}
		return verticalAxis.currentPosition;
	}

	/**
	 * Outside mode 2 there is no animated scale, so Float.MAX_VALUE is returned as a marker.
	 */
	public float getCurrScale() {
		if (mode == 2) {
			return zoomScroller.getCurrX() / 10000.0f;
		} else
			return Float.MAX_VALUE;
	}

	public boolean computeScrollOffset() {
		boolean ret = !isFinished();

		if (ret) {
			switch (mode) {
			case 0:
				// Elapsed time and duration come from the horizontal axis only, and both axes
				// receive the same eased fraction.
				final long time = AnimationUtils.currentAnimationTimeMillis() - horizontalAxis.startTime;
				final int duration = horizontalAxis.duration;
				if (time < duration) {
					final float q = (float) (time) / duration;
					final float scale = viscousCurve(q);
					horizontalAxis.updateScroll(scale);
					verticalAxis.updateScroll(scale);
				} else {
					// Once the duration has passed, every axis and Scroller is stopped, so the
					// next isFinished returns true.
					abortAll();

				}
				break;
			case 1:
				// An axis stops only when its update reports done and continueWhenFinished
				// declines, so one axis may finish while the other keeps moving.
				if (!horizontalAxis.finished && !horizontalAxis.update() && !horizontalAxis.continueWhenFinished()) {
					horizontalAxis.finish();
				}

				if (!verticalAxis.finished && !verticalAxis.update() && !verticalAxis.continueWhenFinished()) {
					verticalAxis.finish();
				}
				break;
			case 2:
				boolean panning = panScroller.computeScrollOffset();
				// Still running while either scroller is running.
				if (!zoomScroller.computeScrollOffset())
					ret = panning;
				if (ret) {
					int tl = zoomScroller.getDuration() - zoomScroller.timePassed();

					// The scaled scroll is cut short once less than a quarter of the zoom duration
					// remains; with 400 ms it stops after about 300 ms. ret stays true for this
					// frame.
					if (tl < zoomScroller.getDuration() / 4) {
						panScroller.abortAnimation();
						zoomScroller.abortAnimation();
					}
				}
			}
		}

		return ret;
	}

	public boolean isOverscrolled() {
		if (mode==2) return false;
		return ((!horizontalAxis.finished && (horizontalAxis.state != 0)) || (!verticalAxis.finished && (verticalAxis.state != 0)));
	}

	/**
	 * Unlike isOverscrolled, only state 1 counts here and the mode is not checked.
	 */
	public boolean isOverscrolledX() {
		return (!horizontalAxis.finished && (horizontalAxis.state == 1));
	}

	public boolean isOverscrolledY() {
		return (!verticalAxis.finished && (verticalAxis.state == 1));
	}

	public void abortAll() {
		horizontalAxis.finish();
		verticalAxis.finish();
		panScroller.abortAnimation();
		zoomScroller.abortAnimation();
	}
}
