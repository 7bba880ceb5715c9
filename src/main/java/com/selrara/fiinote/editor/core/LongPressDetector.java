package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.os.Message;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;

/**
 * Long press on the note page. It fires 520 ms after a down unless the finger lifts or moves more
 * than 10 scaled px. downX equal to Integer.MIN_VALUE marks idle. In view mode a fired press acts
 * as a long tap at the down point; in keyboard mode Editor reads isTriggered at the lift.
 */
public final class LongPressDetector {
	private int downX = Integer.MIN_VALUE;
	private int downY = Integer.MIN_VALUE;
	/** Set when the press fired; cleared by the next down or reset. */
	private boolean triggered;
	/** The press was started from an edge handle; firing then only gives feedback. */
	private boolean fromHandle;
	/** The touch has lifted; the timer no longer runs. */
	private boolean released;
	private final Handler handler;
	final FiiNoteBase note;
	final Editor editor;

	public LongPressDetector(FiiNoteBase note, Editor editor) {
		this.note = note;
		this.editor = editor;
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				fire();
			}
		};
	}

	public final void onDown(MotionEvent event, boolean fromHandle) {
		startLongPress(event, fromHandle);
	}

	public final void startLongPress(MotionEvent event, boolean fromHandle) {
		handler.removeMessages(1);
		this.triggered = false;
		this.fromHandle = fromHandle;
		this.released = false;
		this.downX = (int) event.getX();
		this.downY = (int) event.getY();
		handler.sendEmptyMessageDelayed(1, 520L);
	}

	final void fire() {
		if (downX == Integer.MIN_VALUE || released)
			return;
		triggered = true;
		editor.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		if (!fromHandle && editor.noteTouchHandler != null && note.activeTarget == 0) {
			// The lift that follows must not count as a tap as well.
			editor.deferredTouch = true;
			editor.noteTouchHandler.handleClick(downX, downY, true);
		}
	}

	public final void onTouch(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (triggered && note.activeTarget == 0)
				editor.deferredTouch = true;
			// The down point stays, so handlers after this one still see whether the touch was a
			// press in place.
			handler.removeMessages(1);
			released = true;
		} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			cancel(event, false);
		} else if (downX != Integer.MIN_VALUE && action == MotionEvent.ACTION_MOVE
				&& (Math.abs(event.getX() - downX) > 10 * AppSettings.scale
						|| Math.abs(event.getY() - downY) > 10 * AppSettings.scale)) {
			cancel(event, false);
		}
	}

	/**
	 * Drops a pending press; with clearTriggered a press that already fired is forgotten too.
	 */
	public final void cancel(MotionEvent event, boolean clearTriggered) {
		handler.removeMessages(1);
		downX = Integer.MIN_VALUE;
		if (clearTriggered)
			triggered = false;
	}

	public final void reset() {
		cancel(null, true);
	}

	public final boolean isTriggered() {
		return triggered;
	}

	/** The timer is still running: the touch has neither moved away nor fired. */
	public final boolean isPending() {
		return downX != Integer.MIN_VALUE && !triggered && !released;
	}

	/** The current touch is still a press in place (pending or fired), not a drag. */
	public final boolean isEnabled() {
		return downX != Integer.MIN_VALUE;
	}
}
