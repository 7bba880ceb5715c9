/*
 * Recognizes two-finger pinches from MotionEvents given to onTouchEvent and reports them to a
 * GestureListener through onScaleBegin, onScale and onScaleEnd. Two pointer ids are tracked. Each
 * event is handled by one of three branches: an active gesture, a pending pinch in which a tracked
 * finger lies in the screen-edge band, or idle. Fingers within edgeSlop of a screen edge are not
 * used for a pinch, and other fingers are swapped in when a tracked one leaves or lifts.
 * updateSpanState compares each event with a saved baseline event to derive the focus and scale
 * factor that listeners read back.
 */
package com.selrara.fiinote.editor.filter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class MultiTouchDetector {

	private final Context context;
	private final float edgeSlop;
	/**
	 * Inner bounds of the usable raw screen area, display size minus edgeSlop; they are set
	 * whenever a second finger goes down outside an active gesture.
	 */
	private float maxX, maxY;
	private final GestureListener listener;

	/**
	 * Pointer ids, not indices, of the two fingers forming the pinch; -1 when unset.
	 */
	private int primaryPointer, secondaryPointer;
	/**
	 * initialEvent is the baseline that span and pressure are measured against, and lastEvent
	 * copies the latest event; both are obtained copies, recycled by reset or on replacement.
	 */
	private MotionEvent initialEvent, lastEvent;
	/**
	 * cancelled blocks all handling until the next ACTION_DOWN; gestureActive means the listener
	 * accepted onScaleBegin; pinchPending means two fingers are tracked but at least one was in
	 * the edge band.
	 */
	private boolean cancelled, gestureActive, pinchPending;
	/**
	 * When a new finger joins an active gesture, true keeps the old primary and false keeps the
	 * old secondary as the newcomer's partner.
	 */
	private boolean pointerSwapped;

	/**
	 * Raw screen position of the pinch midpoint, or of the single usable finger, or -1 when both
	 * tracked fingers are at the edge.
	 */
	private float focusX, focusY;
	private float spanX, spanY, moveX, moveY;
	/**
	 * Pressure of both tracked fingers now and in the baseline; their ratio decides whether
	 * onScale is sent.
	 */
	private float pressureSum, initialPressureSum;
	private long timeDelta;
	/**
	 * Filled lazily by getScaleFactor; -1 means stale, and every updateSpanState sets it back to
	 * -1.
	 */
	private float cachedMoveLength, cachedSpanLength, scaleFactor;

	/**
	 * MotionEvent gives a raw coordinate only for index 0, so other pointers add pointer 0's
	 * raw-minus-local offset to their local x. A negative index yields Float.MIN_VALUE, the
	 * smallest positive float, which lies outside the bounds whenever edgeSlop is larger.
	 */
	public static float getRawXAt(MotionEvent e, int index) {
		if (index < 0)
			return Float.MIN_VALUE;
		if (index == 0)
			return e.getRawX();
		return e.getRawX() - e.getX() + e.getX(index);
	}

	private static float getRawYAt(MotionEvent e, int index) {
		if (index < 0)
			return Float.MIN_VALUE;
		if (index == 0)
			return e.getRawY();
		return e.getRawY() - e.getY() + e.getY(index);
	}

	/**
	 * Returns the index of the first pointer whose raw position is inside the edge bounds,
	 * skipping the pointer with id skipId and the index third; -1 when none qualifies.
	 */
	private int findOtherPointer(MotionEvent e, int skipId, int third) {
		final int count = e.getPointerCount();
		final int first = e.findPointerIndex(skipId);
		for (int p = 0; p < count; p++) {
			if (p == third || p == first)
				continue;
			final float st = edgeSlop;
			final float mx = maxX;
			final float my = maxY;
			final float x = getRawXAt(e, p);
			final float y = getRawYAt(e, p);
			if (x >= st && y >= st && x <= mx && y <= my) {
				return p;
			}
		}
		return -1;
	}

	/**
	 * Rebuilds the derived values from the baseline and the given event. If either tracked id is
	 * missing from either event, the detector is cancelled, an active gesture is ended and the old
	 * values are kept.
	 */
	private void updateSpanState(MotionEvent e) {
		if (lastEvent != null)
			lastEvent.recycle();

		lastEvent = MotionEvent.obtain(e);
		cachedMoveLength = -1;
		cachedSpanLength = -1;
		scaleFactor = -1;

		final MotionEvent first = initialEvent;

		final int fp1 = first.findPointerIndex(primaryPointer);
		final int fp2 = first.findPointerIndex(secondaryPointer);
		final int np1 = e.findPointerIndex(primaryPointer);
		final int np2 = e.findPointerIndex(secondaryPointer);

		if (fp1 < 0 || fp2 < 0 || np1 < 0 || np2 < 0) {
			cancelled = true;
			if (gestureActive) {
				listener.onScaleEnd();
			}
			return;
		}

		final float fx1 = first.getX(fp1);
		final float fy1 = first.getY(fp1);
		final float fx2 = first.getX(fp2);
		final float fy2 = first.getY(fp2);

		final float nx1 = e.getX(np1);
		final float ny1 = e.getY(np1);
		final float nx2 = e.getX(np2);
		final float ny2 = e.getY(np2);

		final float dx = nx2 - nx1;
		final float dy = ny2 - ny1;

		// span is the vector between the fingers in the baseline and move is the same vector now;
		// getScaleFactor divides their lengths.
		spanX = fx2 - fx1;
		spanY = fy2 - fy1;
		moveX = dx;
		moveY = dy;

		final float fpx = getRawXAt(e, np1);
		final float fpy = getRawYAt(e, np1);

		// Midpoint in raw coordinates: the primary finger's raw position plus half the current
		// vector.
		focusX = fpx + dx * 0.5f;
		focusY = fpy + dy * 0.5f;
		timeDelta = e.getEventTime() - first.getEventTime();
		pressureSum = e.getPressure(np1) + e.getPressure(np2);
		initialPressureSum = first.getPressure(fp1) + first.getPressure(fp2);
	}

	/**
	 * Drops both saved events and all tracking; pointerSwapped and the last focus are kept.
	 */
	private void reset() {
		if (initialEvent != null) {
			initialEvent.recycle();
			initialEvent = null;
		}

		if (lastEvent != null) {
			lastEvent.recycle();
			lastEvent = null;
		}
		pinchPending = false;
		gestureActive = false;

		primaryPointer = -1;
		secondaryPointer = -1;
		cancelled = false;
	}

	public MultiTouchDetector(Context ctx, GestureListener listener) {
		final ViewConfiguration conf = ViewConfiguration.get(ctx);

		context = ctx;
		this.listener = listener;
		edgeSlop = conf.getScaledEdgeSlop();
	}

	public float getFocusX() {
		return focusX;
	}

	public float getFocusY() {
		return focusY;
	}

	/**
	 * Ratio of the current finger distance to the baseline distance, cached until the next
	 * updateSpanState. A baseline of (30, 40) has length 50 and a current vector of (60, 80) has
	 * length 100, giving 2. A zero baseline length makes the division give infinity or NaN.
	 */
	public float getScaleFactor() {
		if (scaleFactor == -1) {
			float moveSpan;
			if (cachedMoveLength == -1) {
				cachedMoveLength = (float) Math.sqrt(moveX * moveX + moveY * moveY);
			}
			moveSpan = cachedMoveLength;

			float initialSpan;
			if (cachedSpanLength == -1) {
				cachedSpanLength = (float) Math.sqrt(spanX * spanX + spanY * spanY);
			}
			initialSpan = cachedSpanLength;

			scaleFactor = moveSpan / initialSpan;
		}

		return scaleFactor;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// This runs before the cancelled check, so a cancelled detector recovers on the next
			// first finger.
			reset();
			break;
		}

		if (cancelled)
			return false;

		if (gestureActive) {
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				reset();
				break;
			case MotionEvent.ACTION_CANCEL:
				listener.onScaleEnd();
				reset();
				break;
			// A third finger restarts the gesture. The current gesture ends, the newcomer becomes
			// secondary, and one of the old pair, chosen by pointerSwapped, stays primary.
			case MotionEvent.ACTION_POINTER_DOWN:
				listener.onScaleEnd();
				final int oldPrimary = primaryPointer;
				final int oldSecondary = secondaryPointer;

				reset();

				initialEvent = MotionEvent.obtain(event);

				int index;
				try {
					// Index of the changed pointer, taken from the action bits; if the id lookup
					// fails, the event is consumed with no gesture.
					index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
					secondaryPointer = event.getPointerId(index);
				} catch (Exception e) {
					return true;
				}

				primaryPointer = pointerSwapped ? oldPrimary : oldSecondary;
				pointerSwapped = false;

				index = event.findPointerIndex(primaryPointer);

				// If the kept id is absent or equals the newcomer, another in-bounds pointer
				// becomes primary; if that lookup fails, the event is consumed.
				if (index < 0 || primaryPointer == secondaryPointer) {
					int crap = primaryPointer == secondaryPointer ? -1 : secondaryPointer;

					int res = findOtherPointer(event, crap, index);

					try {
						primaryPointer = event.getPointerId(res);
					} catch (Exception e) {
						return true;
					}
				}

				updateSpanState(event);

				if (listener.onScaleBegin(this, event))
					gestureActive = true;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// count still includes the lifting finger, so count > 2 means at least two fingers
				// remain.
				final int count = event.getPointerCount();
				index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

				int lastId;
				try {
					lastId = event.getPointerId(index);
				} catch (Exception e) {
					if (count <= 2) {
						listener.onScaleEnd();
						reset();
					}
					return true;
				}

				boolean reinit = false;

				// When fingers are to spare, a lifted tracked finger is replaced by an in-bounds
				// one and a new gesture begins from this event; without a replacement the gesture
				// ends below.
				if (count > 2) {
					try {
						if (lastId == primaryPointer) {
							int res = findOtherPointer(event, secondaryPointer, index);
							if (res < 0) {
								reinit = true;
							} else {
								listener.onScaleEnd();

								primaryPointer = event.getPointerId(res);
								pointerSwapped = true;

								initialEvent.recycle();
								initialEvent = MotionEvent.obtain(event);
								updateSpanState(event);
								gestureActive = listener.onScaleBegin(this, event);
							}
						} else if (lastId == secondaryPointer) {
							int res = findOtherPointer(event, primaryPointer, index);
							if (res < 0) {
								reinit = true;
							} else {
								listener.onScaleEnd();

								secondaryPointer = event.getPointerId(res);
								pointerSwapped = false;

								initialEvent.recycle();
								initialEvent = MotionEvent.obtain(event);
								updateSpanState(event);
								gestureActive = listener.onScaleBegin(this, event);
							}
						}
					} catch (Exception e) {
						return true;
					}

					// The baseline is renewed on every multi-finger lift, so later scale factors
					// are measured from this event.
					initialEvent.recycle();
					initialEvent = MotionEvent.obtain(event);
					updateSpanState(event);
				} else
					reinit = true;

				// Ends the gesture but keeps the remaining finger as primary, with the focus on
				// its raw position, so a later second finger can pair with it.
				if (reinit) {
					updateSpanState(event);
					int alike = (lastId == primaryPointer) ? secondaryPointer : primaryPointer;
					index = event.findPointerIndex(alike);
					focusX = getRawXAt(event, index);
					focusY = getRawYAt(event, index);

					listener.onScaleEnd();
					reset();
					primaryPointer = alike;
					pointerSwapped = true;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				updateSpanState(event);

				// onScale is sent only while pressure stays above 67% of the baseline; a baseline
				// of 1.0 and a current value of 0.6 give 0.6, so the update is skipped. A NaN
				// ratio also skips it.
				final float ratio = pressureSum / initialPressureSum;
				if (ratio > 0.67f) {
					// When the listener consumes the step, this event becomes the baseline, so the
					// next scale factor is relative to it rather than to the gesture start.
					if (listener.onScale(this, event.getEventTime())) {
						initialEvent.recycle();
						initialEvent = MotionEvent.obtain(event);
					}
				}
				break;
			}
		} else if (pinchPending) {
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				break;

			case MotionEvent.ACTION_UP:
				reset();
				break;

			case MotionEvent.ACTION_CANCEL:
				break;

			// The second finger is paired with the primary one. If the primary id is gone or is
			// the newcomer itself, another in-bounds pointer becomes primary, and a failed lookup
			// consumes the event.
			case MotionEvent.ACTION_POINTER_DOWN:
				int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				int first = event.findPointerIndex(primaryPointer);
				try {
					secondaryPointer = event.getPointerId(index);

					if (first < 0 || first == index) {
						int crap = first == index ? -1 : secondaryPointer;

						first = findOtherPointer(event, crap, first);

						primaryPointer = event.getPointerId(first);
					}
				} catch (Exception e) {
					return true;
				}
				{
				DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
				// The bounds are screen size minus edgeSlop; width 1080 with slop 24 accepts raw x
				// from 24 to 1056.
				maxX = displayMetrics.widthPixels - edgeSlop;
				maxY = displayMetrics.heightPixels - edgeSlop;

				if (initialEvent != null)
					initialEvent.recycle();
				initialEvent = MotionEvent.obtain(event);
				timeDelta = 0;
				pointerSwapped = false;

				updateSpanState(event);

				final float st = edgeSlop;
				final float mx = maxX;
				final float my = maxY;
				float x1 = getRawXAt(event, first);
				float y1 = getRawYAt(event, first);
				float x2 = getRawXAt(event, index);
				float y2 = getRawYAt(event, index);

				boolean firstOut = x1 < st || y1 < st || x1 > mx || y1 > my;
				boolean secondOut = x2 < st || y2 < st || x2 > mx || y2 > my;

				// With both fingers at the edge there is no focus (-1). With one at the edge, the
				// focus follows the other finger and the pinch waits. With neither, the gesture
				// begins if the listener accepts.
				if (firstOut && secondOut) {
					focusX = -1;
					focusY = -1;
					pinchPending = true;
				} else if (firstOut) {
					focusX = getRawXAt(event, index);
					focusY = getRawYAt(event, index);
					pinchPending = true;
				} else if (secondOut) {
					focusX = getRawXAt(event, first);
					focusY = getRawYAt(event, first);
					pinchPending = true;
				} else {
					pinchPending = false;
					if (listener.onScaleBegin(this, event))
						gestureActive = true;
				}
				}

				break;

			// With more than two fingers, a lifted tracked finger is replaced when an in-bounds
			// one exists. With two, the remaining finger becomes the only tracked one and takes
			// the focus. If that finger cannot be found, the detector is cancelled and the event
			// is not consumed.
			case MotionEvent.ACTION_POINTER_UP:
				final int count = event.getPointerCount();
				index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

				try {
					int lastId = event.getPointerId(index);
					if (count > 2) {
						if (lastId == primaryPointer) {
							int res = findOtherPointer(event, secondaryPointer, index);
							if (res >= 0)
								primaryPointer = event.getPointerId(res);
						} else if (lastId == secondaryPointer) {
							int res = findOtherPointer(event, primaryPointer, index);
							if (res >= 0)
								secondaryPointer = event.getPointerId(res);
						}
					} else {
						int alike = (lastId == primaryPointer) ? secondaryPointer : primaryPointer;
						index = event.findPointerIndex(alike);
						if (index < 0) {
							cancelled = true;
							if (gestureActive) {
								listener.onScaleEnd();
							}
							return false;
						}
						primaryPointer = event.getPointerId(index);
						pointerSwapped = true;
						secondaryPointer = -1;
						focusX = getRawXAt(event, index);
						focusY = getRawYAt(event, index);
					}
				} catch (Exception e) {
					// A failed id lookup cancels only when at most two fingers were down.
					if (count <= 2) {
						cancelled = true;
						if (gestureActive) {
							listener.onScaleEnd();
						}
						return false;
					}
					return true;
				}
				break;

			// Each move re-checks both tracked fingers and swaps an edge finger for an in-bounds
			// one where possible. It then applies the same focus rules as a second finger going
			// down, and once both fingers are inside the pinch begins.
			case MotionEvent.ACTION_MOVE: {
				int i1 = event.findPointerIndex(primaryPointer);
				int i2 = event.findPointerIndex(secondaryPointer);

				final float st = edgeSlop;
				final float mx = maxX;
				final float my = maxY;

				float x1 = getRawXAt(event, i1);
				float y1 = getRawYAt(event, i1);
				float x2 = getRawXAt(event, i2);
				float y2 = getRawYAt(event, i2);

				boolean firstOut = x1 < st || y1 < st || x1 > mx || y1 > my;
				boolean secondOut = x2 < st || y2 < st || x2 > mx || y2 > my;
				if (firstOut) {
					int res = findOtherPointer(event, secondaryPointer, i1);
					if (res >= 0) {
						try {
							primaryPointer = event.getPointerId(res);
						} catch (Exception e) {
							return true;
						}
						getRawXAt(event, res);
						getRawYAt(event, res);
						i1 = res;
						firstOut = false;
					}
				}
				if (secondOut) {
					int res = findOtherPointer(event, primaryPointer, i2);
					if (res >= 0) {
						try {
							secondaryPointer = event.getPointerId(res);
						} catch (Exception e) {
							return true;
						}
						getRawXAt(event, res);
						getRawYAt(event, res);
						i2 = res;
						secondOut = false;
					}
				}

				if (firstOut && secondOut) {
					focusX = -1;
					focusY = -1;
				} else if (firstOut) {
					focusX = getRawXAt(event, i2);
					focusY = getRawYAt(event, i2);
				} else if (secondOut) {
					focusX = getRawXAt(event, i1);
					focusY = getRawYAt(event, i1);
				} else {
					pinchPending = false;
					if (listener.onScaleBegin(this, event))
						gestureActive = true;
				}
				break;
			}
			}
		} else {
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// The first finger becomes primary so that a later second finger can pair with it.
				primaryPointer = event.getPointerId(0);
				pointerSwapped = true;
				break;
			case MotionEvent.ACTION_UP:
				reset();
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			// Pairs the second finger the same way as the pending branch does; pinchPending is
			// already false here.
			case MotionEvent.ACTION_POINTER_DOWN:
				int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				int first = event.findPointerIndex(primaryPointer);
				try {
					secondaryPointer = event.getPointerId(index);

					if (first < 0 || first == index) {
						int crap = first == index ? -1 : secondaryPointer;

						first = findOtherPointer(event, crap, first);

						primaryPointer = event.getPointerId(first);
					}
				} catch (Exception e) {
					return true;
				}

				DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
				maxX = displayMetrics.widthPixels - edgeSlop;
				maxY = displayMetrics.heightPixels - edgeSlop;

				if (initialEvent != null)
					initialEvent.recycle();
				initialEvent = MotionEvent.obtain(event);
				timeDelta = 0;
				pointerSwapped = false;

				updateSpanState(event);

				final float st = edgeSlop;
				final float mx = maxX;
				final float my = maxY;
				float x1 = getRawXAt(event, first);
				float y1 = getRawYAt(event, first);
				float x2 = getRawXAt(event, index);
				float y2 = getRawYAt(event, index);

				boolean firstOut = x1 < st || y1 < st || x1 > mx || y1 > my;
				boolean secondOut = x2 < st || y2 < st || x2 > mx || y2 > my;

				if (firstOut && secondOut) {
					focusX = -1;
					focusY = -1;
					pinchPending = true;
				} else if (firstOut) {
					focusX = getRawXAt(event, index);
					focusY = getRawYAt(event, index);
					pinchPending = true;
				} else if (secondOut) {
					focusX = getRawXAt(event, first);
					focusY = getRawYAt(event, first);
					pinchPending = true;
				} else {
					if (listener.onScaleBegin(this, event))
						gestureActive = true;
				}

				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			}
		}

		// Only the cancellation paths return false; every other event is reported as consumed.
		return true;
	}
}
