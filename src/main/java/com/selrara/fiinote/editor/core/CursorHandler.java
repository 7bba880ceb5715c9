package com.selrara.fiinote.editor.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;

/**
 * Draws the caret and the two selection handles of the note text, and lets the handles be
 * dragged to change the selection in the keyboard and handwriting modes. Handle positions are
 * worked out in view coordinates from the editor layout: a layout point (x, y) is shown at
 * (zoom * (x + margin - scrollX) + 14dp, zoom * (y - scrollY)).
 */
public final class CursorHandler {
	final FiiNoteBase note;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF startHandle = new RectF();
	private final RectF endHandle = new RectF();
	/** Handle being dragged: 1 start, 2 end, 0 none. */
	private int dragging;
	/** Handles are shown while the text has a non-empty selection. */
	private boolean handlesShown;
	private int selStart = -1, selEnd = -1;
	private long lastMoveTime;

	public CursorHandler(FiiNoteBase note) {
		this.note = note;
		paint.setColor(AppSettings.load(null).linkColor);
	}

	private float marginLeft() {
		return AppSettings.currentHint.getLayoutMode() * AppSettings.scale
				* AppSettings.currentHint.getScale(note.selectionEnd);
	}

	private float toViewX(Editor editor, float layoutX) {
		return editor.zoom * (layoutX + marginLeft() - editor.getScrollX()) + 14 * AppSettings.scale;
	}

	private float toViewY(Editor editor, float layoutY) {
		return editor.zoom * (layoutY - editor.getScrollY());
	}

	/** Places the handle squares below the selection ends; false when there is none to show. */
	private boolean layoutHandles(Editor editor) {
		Layout layout = editor.getLayout();
		int s = editor.getSelectionStart(), e = editor.getSelectionEnd();
		if (layout == null || AppSettings.currentHint == null || s < 0 || s == e)
			return false;
		if (s > e) {
			int t = s;
			s = e;
			e = t;
		}
		float r = 10 * AppSettings.scale;
		float x = toViewX(editor, layout.getPrimaryHorizontal(s));
		float y = toViewY(editor, layout.getLineBottom(layout.getLineForOffset(s)));
		startHandle.set(x - 2 * r, y, x, y + 2 * r);
		x = toViewX(editor, layout.getPrimaryHorizontal(e));
		y = toViewY(editor, layout.getLineBottom(layout.getLineForOffset(e)));
		endHandle.set(x, y, x + 2 * r, y + 2 * r);
		return true;
	}

	/**
	 * Takes touches on a selection handle in the text modes. x and y are view coordinates.
	 */
	public final boolean onTouch(int action, float x, float y, boolean isItem) {
		Editor editor = note.editor;
		if (!isItem || note.activeTarget != 1 && note.activeTarget != 2)
			return false;
		action &= MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			dragging = 0;
			if (handlesShown && layoutHandles(editor)) {
				float slop = 8 * AppSettings.scale;
				if (x >= startHandle.left - slop && x <= startHandle.right + slop
						&& y >= startHandle.top - slop && y <= startHandle.bottom + slop)
					dragging = 1;
				else if (x >= endHandle.left - slop && x <= endHandle.right + slop
						&& y >= endHandle.top - slop && y <= endHandle.bottom + slop)
					dragging = 2;
			}
			return dragging != 0;
		}
		if (dragging == 0)
			return false;
		if (action == MotionEvent.ACTION_MOVE) {
			Layout layout = editor.getLayout();
			if (layout != null) {
				// The finger sits on the handle below the line, so the line above it is meant.
				float lx = (x - 14 * AppSettings.scale) / editor.zoom - marginLeft() + editor.getScrollX();
				float ly = (y - 20 * AppSettings.scale) / editor.zoom + editor.getScrollY();
				int line = layout.getLineForVertical((int) ly);
				int offset = layout.getOffsetForHorizontal(line, lx);
				int s = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
				int e = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
				if (dragging == 1)
					s = Math.min(offset, e);
				else
					e = Math.max(offset, s);
				moveTo(s, e);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = 0;
		}
		return true;
	}

	/** Selection handles of the note text; textMode is false outside the keyboard and handwriting modes. */
	public final void draw(Canvas canvas, boolean textMode) {
		if (!textMode) {
			drawCursor(canvas, false);
			return;
		}
		Editor editor = note.editor;
		if (!handlesShown || !layoutHandles(editor))
			return;
		canvas.save();
		// The canvas still holds the view scroll, scaled by zoom.
		canvas.translate(editor.getScrollX() * editor.zoom, editor.getScrollY() * editor.zoom);
		paint.setStyle(Paint.Style.FILL);
		float r = startHandle.width() / 2;
		canvas.drawCircle(startHandle.centerX(), startHandle.centerY(), r, paint);
		canvas.drawRect(startHandle.centerX(), startHandle.top, startHandle.right, startHandle.centerY(), paint);
		canvas.drawCircle(endHandle.centerX(), endHandle.centerY(), r, paint);
		canvas.drawRect(endHandle.left, endHandle.top, endHandle.centerX(), endHandle.centerY(), paint);
		canvas.restore();
	}

	/**
	 * Caret of the text box being edited, drawn in its own layout coordinates. With blink the
	 * caret shows for the first half of each second after the last move.
	 */
	public final void drawCursor(Canvas canvas, boolean blink) {
		FiiEditText text = note.getActiveEditText();
		if (text == null || text == note.editor)
			return;
		Layout layout = text.getLayout();
		int s = text.getSelectionStart(), e = text.getSelectionEnd();
		if (layout == null || s < 0 || s != e)
			return;
		if (blink && (SystemClock.uptimeMillis() - lastMoveTime) % 1000 >= 500)
			return;
		int line = layout.getLineForOffset(e);
		float x = layout.getPrimaryHorizontal(e);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x - AppSettings.scale, layout.getLineTop(line), x + AppSettings.scale,
				layout.getLineBottom(line), paint);
	}

	public final void onSelectionChanged(int selStart, int selEnd) {
		boolean selectionToggled = (selStart != selEnd) != (this.selStart != this.selEnd);
		handlesShown = selStart != selEnd;
		this.selStart = selStart;
		this.selEnd = selEnd;
		lastMoveTime = SystemClock.uptimeMillis();
		if (note.editor != null) {
			note.editor.invalidate();
			// The toolbar's styles and alignment follow the caret once it rests, and the command
			// bar swaps its typing row and its selection row when a selection starts or ends.
			note.editor.textInput.scheduleSave();
			if (selectionToggled && note.toolbarMenu.menuGroup != null)
				note.toolbarMenu.menuGroup.scheduleMenuRefresh();
		}
	}

	/** Selects start..end in the note text, clamped to its length. */
	public final void moveTo(int start, int end) {
		Editor editor = note.editor;
		int length = editor.getText().length();
		start = Math.max(0, Math.min(start, length));
		end = Math.max(0, Math.min(end, length));
		Selection.setSelection((Spannable) editor.getText(), start, end);
		editor.invalidate();
	}

	/**
	 * Shows the handles for the current selection of the active text. With wordSelect an empty
	 * selection first grows to the word around the caret.
	 */
	public final void startSelection(boolean wordSelect, boolean scroll) {
		FiiEditText text = note.getActiveEditText();
		if (text == null)
			return;
		int s = text.getSelectionStart(), e = text.getSelectionEnd();
		if (wordSelect && s == e && s >= 0) {
			CharSequence cs = text.getText();
			while (s > 0 && Character.isLetterOrDigit(cs.charAt(s - 1)))
				s--;
			while (e < cs.length() && Character.isLetterOrDigit(cs.charAt(e)))
				e++;
			Selection.setSelection((Spannable) text.getText(), s, e);
		}
		handlesShown = true;
		refresh(scroll, true);
	}

	/**
	 * Brings the selection end into view when scroll is set, and redraws when redraw is set.
	 */
	public final void refresh(boolean scroll, boolean redraw) {
		FiiEditText text = note.getActiveEditText();
		if (text == null)
			return;
		if (scroll && text.getSelectionEnd() >= 0)
			text.bringPointIntoView(text.getSelectionEnd());
		if (redraw) {
			lastMoveTime = SystemClock.uptimeMillis();
			text.invalidate();
			if (text != note.editor)
				note.editor.invalidate();
		}
	}
}
