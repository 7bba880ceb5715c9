package com.selrara.fiinote.editor.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;

/**
 * Undo and redo buttons drawn on the page in the editing modes, at the bottom left of the view.
 * They show while the menu reports something to undo or redo (setOverlayEnabled). A press on one
 * takes the touch; the lift on the same button runs it through finish, which Editor calls after
 * resetting the other handlers.
 */
public final class NoteModeButtons {
	private final FiiNoteBase note;
	private final Editor editor;
	private final RectF undoBounds = new RectF();
	private final RectF redoBounds = new RectF();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable undoDark, undoLight, redoDark, redoLight;
	private boolean overlayEnabled;
	/** Button under the finger: 0 undo, 1 redo, -1 none. */
	private int pressed = -1;
	/** Button released on, run by finish. */
	private int released = -1;

	public NoteModeButtons(FiiNoteBase note, Editor editor) {
		this.note = note;
		this.editor = editor;
		undoDark = note.getResources().getDrawable(R.drawable.undo_b);
		undoLight = note.getResources().getDrawable(R.drawable.undo_w);
		redoDark = note.getResources().getDrawable(R.drawable.redo_b);
		redoLight = note.getResources().getDrawable(R.drawable.redo_w);
	}

	public final void setOverlayEnabled(boolean enabled) {
		if (overlayEnabled != enabled) {
			overlayEnabled = enabled;
			editor.invalidate();
		}
	}

	private boolean isShown() {
		return overlayEnabled && note.activeTarget != -1 && note.activeTarget != 0 && note.activeTarget != 6;
	}

	/** Places both buttons in view coordinates, above the bottom of the visible area. */
	private void layout() {
		float size = 40 * AppSettings.scale;
		float gap = 8 * AppSettings.scale;
		float bottom = editor.getHeight() - gap;
		float left = 14 * AppSettings.scale + gap;
		undoBounds.set(left, bottom - size, left + size, bottom);
		redoBounds.set(left + size + gap, bottom - size, left + 2 * size + gap, bottom);
	}

	/** Draws in view coordinates; the canvas still holds the view's scroll, scaled by zoom. */
	public final void draw(Canvas canvas) {
		if (!isShown())
			return;
		layout();
		boolean dark = AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode();
		canvas.save();
		canvas.translate(editor.getScrollX() * editor.zoom, editor.getScrollY() * editor.zoom);
		drawButton(canvas, undoBounds, dark ? undoLight : undoDark, pressed == 0);
		drawButton(canvas, redoBounds, dark ? redoLight : redoDark, pressed == 1);
		canvas.restore();
	}

	private void drawButton(Canvas canvas, RectF r, Drawable icon, boolean down) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(down ? 0x80808080 : 0x40808080);
		canvas.drawRoundRect(r, 6 * AppSettings.scale, 6 * AppSettings.scale, paint);
		icon.setBounds((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
		icon.draw(canvas);
	}

	private int hit(float x, float y) {
		layout();
		if (undoBounds.contains(x, y))
			return 0;
		if (redoBounds.contains(x, y))
			return 1;
		return -1;
	}

	public final boolean onTouch(MotionEvent event) {
		if (!isShown()) {
			pressed = -1;
			return false;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			pressed = hit(event.getX(), event.getY());
			released = -1;
			if (pressed != -1)
				editor.invalidate();
			return pressed != -1;
		}
		if (pressed == -1)
			return false;
		if (action == MotionEvent.ACTION_UP) {
			released = hit(event.getX(), event.getY()) == pressed ? pressed : -1;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			reset();
		}
		return true;
	}

	public final void reset() {
		if (pressed != -1) {
			pressed = -1;
			editor.invalidate();
		}
	}

	/** Runs the button the touch was released on: undo steps back, redo forward. */
	public final void finish() {
		int button = released;
		released = -1;
		pressed = -1;
		if (button == 0)
			note.toolHandler.advance();
		else if (button == 1)
			note.toolHandler.back();
		editor.invalidate();
	}
}
