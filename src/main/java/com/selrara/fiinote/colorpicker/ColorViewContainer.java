/*
 * Lays out a row of ColorView swatches that selects whichever one lies under the finger as it
 * slides. Each selected swatch goes to a ColorViewListener, and its hex code appears in an
 * optional TipPopup above it. Each gesture is judged by direction: a horizontal drag stops the
 * parent from intercepting, while a mainly vertical drag is refused and the popup is dismissed. Up
 * or cancel clears the pressed state and closes the popup. setListener must be called before any
 * touch lands on a swatch.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.selrara.fiinote.commonviews.TipPopup;
import com.selrara.fiinote.fileops.AppSettings;

public class ColorViewContainer extends LinearLayout {

	private ColorViewListener listener;

	private Rect hitRect = new Rect();
	private int downX;
	private int downY;
	private boolean vertical;
	private boolean horizontal;

	private TipPopup popup;

	int[] location = new int[2];

	public ColorViewContainer(Context context) {
		super(context);
	}

	public ColorViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void dismissPopup() {
		if (popup != null) {
			popup.popup.dismiss();
		}
	}

	public final void setListener(ColorViewListener listener) {
		this.listener = listener;
	}

	public final void setPopup(TipPopup popup) {
		this.popup = popup;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int cc = getChildCount();
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		if (action == MotionEvent.ACTION_DOWN) {
			setPressed(true);
			downX = x;
			downY = y;
			vertical = false;
			// If the parent is no taller than its own parent, the gesture counts as horizontal
			// from the start and interception is blocked at once.
			horizontal = ((View) getParent()).getHeight() <= ((View) getParent()
					.getParent()).getHeight();
			if (horizontal) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}

		// Once a gesture is judged vertical, every later event of it returns false.
		if (vertical)
			return false;

		if (action == MotionEvent.ACTION_MOVE) {
			// The direction locks once the larger axis moves more than 10 scaled pixels. For
			// example, at scale 2, dx 25 with dy 8 locks horizontal.
			if (!horizontal
					&& !vertical
					&& Math.abs(x - downX) > Math.abs(y - downY)
					&& Math.abs(x - downX) > AppSettings.scale
							* 10) {
				horizontal = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			} else if (!horizontal
					&& !vertical
					&& (Math.abs(x - downX) < Math.abs(y - downY))
					&& Math.abs(y - downY) > AppSettings.scale
							* 10) {
				vertical = true;
				setPressed(false);
				dismissPopup();
				return true;
			}
		}

		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			setPressed(false);
			dismissPopup();
			return true;
		}

		for (int i = 0; i < cc; i++) {
			ColorView c = (ColorView) getChildAt(i);
			c.getHitRect(hitRect);
			// The y for the hit test is replaced by the row's vertical centre, so a finger above
			// or below the swatches still selects by x alone.
			int centerY = getHeight() >> 1;
			if (hitRect.contains(x, centerY)) {
				listener.onColorSelected(c);
				if (popup != null) {
					popup.textView.setTextColor(c.getColor());
					// substring(2) drops the two alpha digits, so 0xFF00AA33 shows as #00AA33.
					popup.setMessage("#"
							+ Integer.toHexString(c.getColor())
									.substring(2).toUpperCase());
				}
				if (popup != null) {
					c.getLocationInWindow(location);
					if (!popup.popup.isShowing()) {
						// The popup is centred over the swatch, 50 scaled pixels above its window
						// y. A popup already showing is moved with update rather than shown again.
						popup.popup.showAtLocation(
								this,
								Gravity.NO_GRAVITY,
								c.getLeft()
										+ getLeft()
										+ ((c.getWidth() - popup.popup
												.getWidth()) / 2),
								location[1]
										- (int) (AppSettings.scale * 50));
					} else {
						popup.popup.update(
								c.getLeft()
										+ getLeft()
										+ ((c.getWidth() - popup.popup
												.getWidth()) / 2),
								location[1]
										- (int) (AppSettings.scale * 50), -1, -1);
					}
				}
				return true;
			}
		}
		return true;
	}

}
