package com.selrara.fiinote.editor.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.selrara.fiinote.core.shape.Box;
import com.selrara.fiinote.core.shape.BoxList;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;

/**
 * Edits the numbered FPT frames (boxes) of the page. A press on a frame's menu handle opens the
 * frame's item menu at the lift; a press on its top-right or bottom-right corner drags that corner
 * to resize the frame. Down positions are page units with the margin removed; moves are view
 * pixels. selectedIndex is -1 while no frame is being handled.
 */
public final class SelectionHandler2 {
	private final FiiNoteBase note;
	private final Editor editor;
	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF startBounds = new RectF();
	public int selectedIndex = -1;
	/** True while a frame corner is dragged; the editor then draws through drawOverlay. */
	public boolean multiSelect;
	/** Corner being dragged: 1 top right, 2 bottom right. */
	private int corner;
	private float downX, downY, scale = 1;
	private boolean moved;

	public SelectionHandler2(FiiNoteBase note, Editor editor) {
		this.note = note;
		this.editor = editor;
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(0xFF33B3E2);
	}

	private static BoxList boxes() {
		return AppSettings.currentHint == null ? null : AppSettings.currentHint.document.marks;
	}

	/**
	 * x and y are page units; pageScale is the page scale. With resizeBothCorners false only the
	 * top corner can be taken.
	 */
	public final boolean onTouchDown(MotionEvent e, float x, float y, float pageScale, boolean resizeBothCorners) {
		reset();
		BoxList list = boxes();
		if (list == null || list.count == 0)
			return false;
		this.scale = pageScale;
		float viewScale = editor.zoom * pageScale;
		int index = list.findHandleAt(x, y, viewScale);
		if (index != -1) {
			selectedIndex = index;
			corner = 0;
		} else {
			index = list.findEdgeAt(x, y, 20 * AppSettings.scale / viewScale, !resizeBothCorners);
			if (index == -1)
				return false;
			selectedIndex = index;
			corner = list.boxes[index].hoverHandle;
			startBounds.set(list.boxes[index].bounds);
			// The frame as it was is recorded before the drag changes it.
			note.toolHandler.recordFormat(list.boxes[index]);
			multiSelect = true;
		}
		downX = e.getX();
		downY = e.getY();
		moved = false;
		editor.invalidate();
		return true;
	}

	/** x and y are view pixels. */
	public final boolean onTouchMove(float x, float y) {
		BoxList list = boxes();
		if (selectedIndex == -1 || list == null || selectedIndex >= list.count)
			return false;
		if (Math.abs(x - downX) > 10 * AppSettings.scale || Math.abs(y - downY) > 10 * AppSettings.scale)
			moved = true;
		if (corner != 0 && moved) {
			float k = editor.zoom * scale;
			RectF b = list.boxes[selectedIndex].bounds;
			float min = 30 * AppSettings.scale / k;
			b.right = Math.max(startBounds.left + min, startBounds.right + (x - downX) / k);
			if (corner == 1)
				b.top = Math.min(startBounds.bottom - min, startBounds.top + (y - downY) / k);
			else
				b.bottom = Math.max(startBounds.top + min, startBounds.bottom + (y - downY) / k);
			editor.invalidate();
		}
		return true;
	}

	public final boolean onTouchUp(MotionEvent e, float pageScale) {
		BoxList list = boxes();
		if (selectedIndex == -1 || list == null || selectedIndex >= list.count)
			return false;
		int index = selectedIndex;
		Box box = list.boxes[index];
		boolean resized = corner != 0 && moved;
		boolean menu = corner == 0 && !moved;
		reset();
		if (resized) {
			AppSettings.currentHint.document.markDirty();
			AppSettings.currentHint.dirty = true;
		} else if (menu && e.getAction() != MotionEvent.ACTION_CANCEL) {
			editor.showItemMenu(box, index, pageScale);
		}
		editor.invalidate();
		return true;
	}

	/**
	 * Outlines the frame being handled. offsetX and offsetY are where page origin (without the
	 * margin) lands on the canvas; viewScale is zoom times page scale. True when a frame is handled,
	 * so the caller skips its own overlay.
	 */
	public final boolean draw(Canvas canvas, float offsetX, float offsetY, float viewScale) {
		if (selectedIndex == -1)
			return false;
		drawSelection(canvas, offsetX, offsetY, viewScale);
		return true;
	}

	public final void drawSelection(Canvas canvas, float offsetX, float offsetY, float viewScale) {
		BoxList list = boxes();
		if (selectedIndex == -1 || list == null || selectedIndex >= list.count)
			return;
		canvas.save();
		canvas.translate(offsetX
				+ AppSettings.currentHint.getLayoutMode() * AppSettings.scale * viewScale, offsetY);
		canvas.scale(viewScale, viewScale);
		// BoxList leaves the frame being resized out, so it is drawn here with its number.
		Box box = list.boxes[selectedIndex];
		Brush.highlighter.drawNumbered(canvas, box, box.text == null ? selectedIndex : -1);
		outlinePaint.setStrokeWidth(2 * AppSettings.scale / viewScale);
		canvas.drawRect(box.bounds, outlinePaint);
		canvas.restore();
	}

	/**
	 * Draws the page for the current mode while a frame corner is dragged, then the frame outline
	 * on top. sX and sY are the zoomed scroll, pX and pY the gutter.
	 */
	public final void drawOverlay(Canvas canvas, int sX, int sY, float pX, float pY) {
		if (note.activeTarget == 3)
			editor.pageView.draw(canvas, sX, sY, pX, pY);
		else if (note.activeTarget == 4)
			editor.drawManager.draw(canvas, sX, sY, pX, pY);
		else if (note.activeTarget == 5)
			editor.textBoxManager.blitText(canvas, sX, sY, pX, pY);
		drawSelection(canvas, pX, pY, editor.zoom * AppSettings.currentHint.getScale(note.selectionEnd));
	}

	public final void reset() {
		if (selectedIndex != -1)
			editor.invalidate();
		selectedIndex = -1;
		multiSelect = false;
		corner = 0;
	}
}
