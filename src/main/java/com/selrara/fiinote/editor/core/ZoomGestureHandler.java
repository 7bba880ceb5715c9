/*
 * Turns two-finger gestures reported by MultiTouchDetector into scrolling or zooming of the
 * editor. onScaleBegin sets zoomBase to 1 to mark a gesture, onScale then either scrolls by the
 * focus movement (feeding sharedState for a fling) or applies the scale ratio to editor.zoom, and
 * onScaleEnd settles the zoom and flings or springs back, returning zoomBase to -1. In modes 1 and
 * 2 a finished zoom is turned into a new page zoom percent and editor.zoom returns to 1; other
 * modes keep the zoom, clamped between minZoom and 10. onTouch passes every event to the detector
 * and reports whether the gesture is consuming it.
 */
package com.selrara.fiinote.editor.core;

import android.text.SpannableStringBuilder;
import android.view.MotionEvent;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.filter.GestureListener;
import com.selrara.fiinote.editor.filter.MultiTouchDetector;
import com.selrara.fiinote.editor.topmenu.CommandBar;
import com.selrara.fiinote.fileops.AppSettings;

public final class ZoomGestureHandler implements GestureListener {

	private MultiTouchDetector gestures;
	private final Editor editor;
	private final FiiNoteBase host;
	/**
	 * -1 means no gesture; otherwise it is the scale factor at which the zoom was last applied, so
	 * each onScale step uses only the change since then.
	 */
	private float zoomBase = -1;
	private float zoomStart;
	private long lastTime;
	private int lastX = Integer.MIN_VALUE;
	private int lastY = Integer.MIN_VALUE;
	private boolean scrolling = false;
	private boolean zoomActive = false;
	private boolean tracking = false;
	private boolean settling;

	public ZoomGestureHandler(final FiiNoteBase host, final Editor editor) {
		this.host = host;
		this.editor = editor;
		this.gestures = new MultiTouchDetector(host, this);
	}

	/**
	 * Returns 1 when the document has a background; otherwise the reference-line fit, for example
	 * min((800 - 2) / 1000, 1) = 0.798 for those values, or 0.25 in layout mode 0 or when there is
	 * no current hint.
	 */
	private float minZoom() {
		float minz = 1.0f;
		if (AppSettings.currentHint == null || AppSettings.currentHint.document.background == null) {
			if (AppSettings.load(host).showPdfRefline) {
				minz = Math.min((host.selectionEnd - AppSettings.scale) / AppSettings.paperSizes[AppSettings.load(host).paperIndex], 1.0f);
			} else if (AppSettings.currentHint == null || AppSettings.currentHint.getLayoutMode() == 0) {
				minz = 0.25f;
			}
		}
		return minz;
	}

	@Override
	public final void onScaleEnd() {
		if (zoomBase != -1) {
			this.lastY = Integer.MIN_VALUE;
			this.lastX = Integer.MIN_VALUE;
			this.settling = true;

			this.editor.scrollLocked = false;
			float scale = this.gestures.getScaleFactor();

			if (!this.scrolling && scale > 0) {
				// The final step is applied only when the scale moved more than 20% from zoomBase,
				// and it is damped, for example a ratio of 1.3 becomes 1.3 / 1.05, about 1.238.
				if (((zoomBase < 0) || (scale < 0.9f * zoomBase || scale > 1.1f * zoomBase)) && (scale < 0.8f * zoomBase || scale > 1.2f * zoomBase)) {
					float zoom = scale / zoomBase;
					if (zoom > 1.1) {
						zoom /= 1.05;
					} else if (zoom < 0.9) {
						zoom /= 0.95;
					}
					editor.zoom = zoom * editor.zoom;
				}
			}

			if (host.activeTarget == 2 || host.activeTarget == 1) {
				if (host instanceof FiiNote && (AppSettings.currentHint.document.background == null)) {
					// A result within 10% of 1 is dropped; otherwise the page percent is scaled,
					// for example 100% at zoom 1.5 becomes 150%, clamped to 33..400 and applied as
					// a page offset while editor.zoom returns to 1.
					if (editor.zoom <= 1.1 && editor.zoom >= 0.9) {
						editor.zoom = 1;
					} else {
						int pgoff = AppSettings.currentHint.calcZoomPercent(host.selectionEnd);
						float lineOff = AppSettings.currentHint.getScale(host.selectionEnd);

						int newPgoff = (int) (0.5f + pgoff * editor.zoom);
						if (newPgoff < 33) newPgoff = 33;
						if (newPgoff > 400) newPgoff = 400;

						editor.zoom = 1;
						if (pgoff != newPgoff) {
							((FiiNote) host).applyPageOffset((int) (newPgoff / lineOff));
							editor.zoomPromptPending = true;
						}
						// Clearing the velocity tracker here means the fling test below finds no
						// speed.
						AppSettings.sharedState.clear();
					}
				} else {
					editor.zoom = 1;
				}
			} else {
				float minz = minZoom();
				if (editor.zoom <= minz) {
					editor.zoom = minz;
				} else if (editor.zoom > 10) {
					editor.zoom = 10;
				} else {
					// A zoom within 10% of its value at the start of the gesture reverts to it,
					// for example 2.1 against 2 returns to 2.
					float zoom = editor.zoom / this.zoomStart;
					if (zoom < 1.1 && zoom > 0.9) editor.zoom = this.zoomStart;
				}
			}
			this.scrolling = false;
			this.editor.invalidate();
			this.zoomBase = -1;

			boolean flingBack = true;

			// A fling is tried only when the gesture scrolled rather than zoomed; the velocity is
			// negated because the content moves opposite to the fingers.
			if (!this.zoomActive) {
				AppSettings.sharedState.computeVelocity(AppSettings.maxFlingVelocity);
				int vX = AppSettings.sharedState.getVelocityX();
				int vY = AppSettings.sharedState.getVelocityY();
				if (Math.abs(vX) > AppSettings.minFlingVelocity || Math.abs(vY) > AppSettings.minFlingVelocity) {
					editor.fling(-vX, -vY);
					flingBack = false;
				} else {
					if (host.activeTarget == 1 || host.activeTarget == 2) {
						editor.moveCursorToVisibleOffset();
					}
				}
			} else {
				this.zoomActive = false;
				this.editor.touchHandler.hideVertical = false;
				this.editor.touchHandler.hideHorizontal = false;
				if (this.editor.getLayout() != null) this.editor.scrollToBottom();
			}
			if (flingBack) this.editor.flingBack();
		}
	}

	public final boolean onTouch(MotionEvent ev) {
		boolean scaling = false;
		if (AppSettings.currentHint == null || ((host.activeTarget == 1 || host.activeTarget == 2) && AppSettings.currentHint.encrypted)) {
			return scaling;
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (!this.editor.mScroller.isFinished()) {
				// Touching down while a fling runs stops the scroller, and in these modes the
				// touch is also consumed so it is not treated as input.
				if (host.activeTarget != 0 && host.activeTarget != 6 && host.activeTarget != 5 && (host.activeTarget != 3 || editor.selectionActive || !AppSettings.load(host).palmRejected || AppSettings.load(host).palmRejectedAction != 0)) {
					this.tracking = true;
					this.scrolling = true;
				}
				if (!this.editor.mScroller.isFinished()) this.editor.mScroller.abortAll();
			}
		}
		if (this.tracking && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			this.tracking = false;
			this.scrolling = false;
		}
		this.gestures.onTouchEvent(ev);

		// The return value is true during a gesture, after it until the next UP or CANCEL, and
		// while tracking a touch that stopped a fling.
		if (this.zoomBase > 0) {
			scaling = true;
			this.tracking = false;
		} else {
			if (this.settling) {
				if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) this.settling = false;
				scaling = true;
			} else {
				scaling = this.tracking;
			}
		}
		return scaling;
	}

	@Override
	public final boolean onScale(MultiTouchDetector ged, long eventTime) {
		if (this.zoomBase < 0) return false;
		float scale = this.gestures.getScaleFactor();
		int scrollX = (int) this.gestures.getFocusX();
		int scrollY = (int) this.gestures.getFocusY();

		// The gesture scrolls while scrolling is latched, within 150 ms of its start outside modes
		// 0 and 6, while the scale stays within 20% of zoomBase, or in modes 1 and 2 when page
		// zoom is unavailable.
		if (this.scrolling || scale <= 0
				|| !this.zoomActive
				&& (host.activeTarget != 0 && host.activeTarget != 6 && System.currentTimeMillis() - this.lastTime <= 150 || scale >= zoomBase * 0.8f && scale <= zoomBase * 1.2f)
				|| !(host instanceof FiiNote && (AppSettings.currentHint.document.background == null)) && (host.activeTarget == 2 || host.activeTarget == 1)) {

			if (!zoomActive) { // not zooming: the gesture scrolls the page
				AppSettings.sharedState.addMovement(scrollX, scrollY, eventTime);
				if (this.lastX > Integer.MIN_VALUE) {
					// Moving the focus more than 20 * scale pixels at a steady scale latches
					// scrolling, which keeps the rest of the gesture from zooming.
					if (!this.scrolling && (!(scale < zoomBase * 0.8f || scale > zoomBase * 1.2f)) && (Math.abs(this.lastY - scrollY) > 20 * AppSettings.scale || Math.abs(this.lastX - scrollX) > 20 * AppSettings.scale)) {
						this.scrolling = true;
					}
					// The focus movement is divided by the zoom so that the content follows the
					// fingers on screen.
					if (this.editor.overScrollBy((int) ((this.lastX - scrollX) / editor.zoom), (int) ((this.lastY - scrollY) / editor.zoom))) {
						AppSettings.sharedState.clear(); // kill any velocity...
					}
				}

			}
			this.lastX = scrollX;
			this.lastY = scrollY;
		} else {
			if (!zoomActive) {
				this.zoomActive = true;
				this.editor.touchHandler.hideVertical = true;
				this.editor.touchHandler.hideHorizontal = true;
			}

			float updateZoom = scale / zoomBase;

			if (host.activeTarget == 2 || host.activeTarget == 1) {
				if (updateZoom > 1.1) {
					updateZoom /= 1.05;
				} else if (updateZoom < 0.9) {
					updateZoom /= 0.95;
				}
				this.editor.zoom *= updateZoom;
				this.editor.scrollToBottom();
				this.editor.invalidate();

				// The prompt shows the resulting percent, for example zoom 1.2 times 100 gives
				// 120.
				if (host.topMenu.getBarHeight() != 0) {
					SpannableStringBuilder sb = new SpannableStringBuilder(host.getString(R.string.prompt_page_zoom).replace("%s", "" + (int) (editor.zoom * (AppSettings.currentHint.calcZoomPercent(host.selectionEnd)))));
					sb.setSpan(CommandBar.highlightSpan, 0, sb.length(), 65569);
					host.topMenu.mainView.setText(sb);
				}
			} else {
				this.editor.zoom *= updateZoom;
				float minz = minZoom();
				if (editor.zoom <= minz) {
					editor.zoom = minz;
				} else if (editor.zoom > 10) {
					editor.zoom = 10;
				}
				this.editor.zoomAround(updateZoom, scrollX, scrollY);
				this.editor.invalidate();
			}

			// Moving zoomBase to the current scale makes the next step relative to this one.
			zoomBase = scale;
			this.lastX = scrollX;
			this.lastY = scrollY;
		}
		return false;
	}

	@Override
	public final boolean onScaleBegin(MultiTouchDetector detector, MotionEvent event) {
		lastTime = System.currentTimeMillis();
		zoomStart = this.editor.zoom;
		editor.scrollLocked = true;

		AppSettings.sharedState.clear();
		AppSettings.sharedState.addMovement(this.gestures.getFocusX(), this.gestures.getFocusY(), event.getEventTime());

		zoomActive = false;
		editor.touchHandler.hideVertical = false;
		editor.touchHandler.hideHorizontal = false;
		this.lastX = (int) this.gestures.getFocusX();
		this.lastY = (int) this.gestures.getFocusY();

		// A zoomBase of 1 marks the gesture as active for onScale, onTouch and onScaleEnd.
		zoomBase = 1;

		this.scrolling = false;
		this.editor.getLayoutHeight();

		return true;
	}

	/**
	 * Drops all gesture state. A gesture in progress (scrollLocked) is unwound like onScaleEnd
	 * but without settling the zoom or flinging, and modes 1 and 2 return to zoom 1.
	 */
	public final void reset() {
		editor.zoomPromptPending = false;
		this.lastY = Integer.MIN_VALUE;
		this.lastX = Integer.MIN_VALUE;
		this.settling = false;
		if (!this.editor.scrollLocked) {
			this.zoomActive = false;
			this.editor.touchHandler.hideVertical = false;
			this.editor.touchHandler.hideHorizontal = false;
			this.scrolling = false;
			this.zoomBase = -1;
		} else {
			editor.scrollLocked = false;

			if (host.activeTarget == 2 || host.activeTarget == 1) {
				editor.zoom = 1;
			}
			this.scrolling = false;
			this.editor.invalidate();
			this.zoomBase = -1;

			this.zoomActive = false;
			this.editor.touchHandler.hideVertical = false;
			this.editor.touchHandler.hideHorizontal = false;
			if (this.editor.getLayout() != null) this.editor.scrollToBottom();
		}
	}
}
