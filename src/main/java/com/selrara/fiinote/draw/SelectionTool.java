/*
 * Tracks a drag rectangle and draws selection boxes with a numbered badge. beginSelection must
 * come first: it stores the anchor that moveSelection and updateSelection measure from and
 * collapses the bounds to a point. moveSelection only resizes once the drag has moved 30 scaled
 * units on both axes, and updateSelection keeps left ≤ right and top ≤ bottom whichever way the
 * drag goes. The paints are built once in the constructor with sizes multiplied by
 * AppSettings.scale, while drawPin, drawLabel and drawNumbered set colour and width on the shared
 * PaintPool paints before each use.
 */
package com.selrara.fiinote.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.selrara.fiinote.R;
import com.selrara.fiinote.colorpicker.ColorPrefs;
import com.selrara.fiinote.core.shape.Box;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;

/**
 * Rubber-band selection tool. It never creates an element, and all its stroke hooks are no-ops
 * that report success. The rectangle lives in selection.bounds.
 */
public final class SelectionTool extends AbstractBrush {
	public Box selection = new Box();
	public Paint borderPaint = new Paint();
	public Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	public Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public TextPaint numberPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Cached metrics used to centre the badge digits vertically on their circle.
	 */
	private Paint.FontMetrics numberMetrics;
	public Paint.FontMetrics labelMetrics;
	/**
	 * Drag anchor set by beginSelection.
	 */
	private float startX, startY;

	protected SelectionTool() {
		super(75, 0, 0, 0, 0, false, true, true, true, 255);
		cursor = -1;
		styleId = -1;
		selectionPaint.setColor(0x80808080);
		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setStrokeJoin(Paint.Join.ROUND);
		selectionPaint.setStrokeCap(Paint.Cap.ROUND);
		selectionPaint.setStrokeWidth(0);

		numberPaint.setTextAlign(Paint.Align.CENTER);
		numberPaint.setTextSize(8 * AppSettings.scale);
		numberPaint.setColor(0xFFFFFFFF);
		numberMetrics = numberPaint.getFontMetrics();

		borderPaint.setColor(0xFF808080);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeJoin(Paint.Join.ROUND);
		borderPaint.setStrokeCap(Paint.Cap.ROUND);
		borderPaint.setPathEffect(new DashPathEffect(new float[]{2 * AppSettings.scale, 2 * AppSettings.scale}, 0));
		borderPaint.setStrokeWidth(0);

		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setStrokeJoin(Paint.Join.ROUND);
		dashPaint.setStrokeCap(Paint.Cap.BUTT);
		dashPaint.setColor(0x80808080);
		dashPaint.setPathEffect(new DashPathEffect(new float[]{5.30f * AppSettings.scale, 1 * AppSettings.scale}, 0));
		dashPaint.setStrokeWidth(2 * AppSettings.scale);

		labelPaint.setTextSize(13 * AppSettings.scale);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setFakeBoldText(true);
		labelMetrics = labelPaint.getFontMetrics();

		strokePaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public Element createElement(int pageCount, float[] pts4S, float initialWidth) {
		return null;
	}

	@Override
	public void drawStroke(Context c, BrushRegistry r, Canvas canvas, int x0, int x3, int y0, int y3, float width, int index, Path path) {
	}

	@Override
	public void drawLabelEx(Context c, BrushRegistry r, Canvas canvas, Element surElement, Path path, float zoom, String category, String note, boolean l, int i, boolean f) {
	}

	@Override
	public void erase(Element surElement) {
	}

	@Override
	public float measureWidth(Element surElement) {
		return 0;
	}

	@Override
	public boolean isStraight() {
		return true;
	}

	@Override
	public boolean beginStroke(Element surElement, float x, float y, int pageCount, float min) {
		return true;
	}

	@Override
	public boolean addPoint(Element surElement, boolean whilePanning, float x, float y) {
		return true;
	}

	@Override
	public void applySettings(final Context c, final ColorPrefs f) {
		alpha = 0;
		size = 0;
		cursor = -1;
		styleId = -1;
	}

	@Override
	public boolean drawQuadTo(Element surElement, boolean whilePanning, float cx, float cy, int zoomStep, Rect invalidate, Canvas canvas, Path realPath, float zoomLevel) {
		return true;
	}

	public final boolean beginSelection(float x, float y) {
		// Clears any text left on the reused box by an earlier selection.
		selection.text = null;
		startX = x;
		startY = y;
		selection.bounds.set(x, y, x, y);
		return true;
	}

	public final boolean moveSelection(float x, float y) {
		// Either axis under the threshold rejects the move, so with scale 2 the drag must reach 60
		// pixels in both width and height before the rectangle changes.
		if (Math.abs(startX - x) < 30 * AppSettings.scale || Math.abs(startY - y) < 30 * AppSettings.scale) {
			return false;
		}
		updateSelection(x, y);
		return true;
	}

	public void updateSelection(float x, float y) {
		// Starting at (100, 100) and moving to (40, 160) gives left 40, right 100, top 100, bottom
		// 160.
		if (startX > x) {
			selection.bounds.left = x;
			selection.bounds.right = startX;
		} else {
			selection.bounds.left = startX;
			selection.bounds.right = x;
		}
		if (startY > y) {
			selection.bounds.top = y;
			selection.bounds.bottom = startY;
		} else {
			selection.bounds.top = startY;
			selection.bounds.bottom = y;
		}
	}

	public final static void drawPin(Context c, Canvas canvas, Box box, float zoom) {
		// The pin icon changes with the box's pinned state.
		Drawable drawable = c.getResources().getDrawable(box.pinned ? R.drawable.pin_in : R.drawable.pin);
		float verticalCenter = box.bounds.centerY();
		// Offsets are divided by zoom so the icon keeps its screen size: it spans 42 units left
		// and 2 right of the right edge, and from 10 above to 26 below the vertical centre.
		drawable.setBounds((int) (box.bounds.right - 42 * AppSettings.scale / zoom), (int) (verticalCenter - 10 * AppSettings.scale / zoom),
				(int) (box.bounds.right + 2 * AppSettings.scale / zoom), (int) (verticalCenter + 26 * AppSettings.scale / zoom));
		drawable.draw(canvas);

		PaintPool.outlinePaint.setColor(0x80808080);
		PaintPool.outlinePaint.setStrokeWidth(5 * AppSettings.scale);
		// Grey ring at the bottom-right corner; unlike the icon, its radius is not divided by
		// zoom.
		canvas.drawCircle(box.bounds.right, box.bounds.bottom, 8 * AppSettings.scale, PaintPool.outlinePaint);
	}

	public void drawLabel(final Canvas c, final Box selection, final int index, final boolean hideRectangle) {
		// A zero-width box, such as one just begun, draws nothing.
		if (selection.bounds.width() == 0)
			return;

		if (!hideRectangle)
			c.drawRect(selection.bounds, selectionPaint);

		PaintPool.fillPaint.setColor(0xFF808080);
		final float x2 = 3 * AppSettings.scale;
		// With scale 1, padding is (12 - 3) / 2 = 4.5, giving a badge of radius 4.5 centred 7.5
		// units right of the box.
		final float padding = (12 * AppSettings.scale - x2) / 2;
		c.drawCircle(selection.bounds.right + x2 + padding, (selection.bounds.top + selection.bounds.bottom) / 2, padding,
				PaintPool.fillPaint);

		// Ascent is negative, so adding (-descent - ascent) / 2 to the centre drops the baseline
		// by half the text height and centres the digits; the index shows one-based, and -1 shows
		// as a question mark.
		c.drawText(index == -1 ? "?" : String.valueOf(index + 1), selection.bounds.right + x2 + padding, (selection.bounds.top + selection.bounds.bottom) / 2 + (-numberMetrics.descent - numberMetrics.ascent) / 2, numberPaint);
	}

	public void drawNumbered(Canvas canvas, Box selection, int index) {
		if (selection.bounds.width() == 0)
			return;

		// Pinned boxes get the translucent solid outline, others the dashed grey border.
		canvas.drawRect(selection.bounds, selection.pinned ? selectionPaint : borderPaint);

		// The badge fill contrasts with the ink colour: translucent white when blackColor is
		// opaque black, otherwise translucent black, with the number then drawn in blackColor on
		// top.
		PaintPool.fillPaint.setColor(PaintPool.blackColor == 0xFF000000 ? 0xA0FFFFFF : 0xA0000000);
		canvas.drawCircle(selection.bounds.right, selection.bounds.top, 11 * AppSettings.scale, PaintPool.fillPaint);
		// A dashed ring of radius 12 surrounds the radius-11 fill at the top-right corner.
		canvas.drawCircle(selection.bounds.right, selection.bounds.top, 12 * AppSettings.scale, dashPaint);

		labelPaint.setColor(PaintPool.blackColor);
		canvas.drawText(index == -1 ? "?" : String.valueOf(index + 1), selection.bounds.right, selection.bounds.top + (-labelMetrics.descent - labelMetrics.ascent) / 2, labelPaint);

	}
}
