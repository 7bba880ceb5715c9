/*
 * Base for freehand brushes that turn touch points into PolyShape paths smoothed with quadratic
 * curves, leaving paint setup and drawing to subclasses through applyPaint and drawPath. A stroke
 * runs as beginStroke, then addPoint or drawQuadTo for each move. startX, startY, lastX and lastY
 * carry the previous segment between these calls, so one instance follows one stroke at a time.
 * erase rebuilds the whole path and its bounds from the stored points and adds arrow ends into the
 * path; drawLabelEx draws arrow ends separately for shapes not yet rebuilt.
 */
package com.selrara.fiinote.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.fileops.AppSettings;

abstract public class SmoothStrokeTool extends AbstractBrush {

	/**
	 * Built on the first drawStroke call and reused, so later calls only update its color, width,
	 * flags and path.
	 */
	private PolyShape previewItem;

	protected SmoothStrokeTool(int type, float size, float minSize,
			float sizeRange, boolean canHasSize, boolean containPoints,
			boolean dashEnabled, int elementFlags) {
		super(type, size, minSize, sizeRange, 255, false, canHasSize,
				containPoints, dashEnabled, elementFlags);
	}

	@Override
	public final Element createElement(int color, float[] pagePoint,
			float pageScale) {
		// Keeps the color's RGB and puts the tool alpha on top; the width is the scaled size over
		// the page scale, so size 3, scale 2 and page scale 1.5 give 4.
		return new PolyShape(type,
				(0xFFFFFF & color) | (super.alpha << 24),
				super.size * AppSettings.scale / pageScale, styleId, pagePoint,
				false, null, true);
	}

	@Override
	public final void drawStroke(Context act, BrushRegistry bf, Canvas canvas,
			int w, int h, int color, int alpha, float strokeWidth, int flag, Path tmp) {
		float ch = h / 2f;
		if (previewItem == null) {
			// Created through createElement, so only this first color gets the tool alpha; later
			// calls set the color as given.
			previewItem = (PolyShape) createElement(color, new float[8], 1f);
			previewItem.strokeWidth = strokeWidth;
			previewItem.styleFlags = flag;

			applyPaint(canvas, previewItem);

			// The preview is an S curve from 15 scaled pixels in to the same distance from the
			// right edge, bowing down to h and then up to 0.
			previewItem.path.moveTo(15f * AppSettings.scale, ch);
			previewItem.path.quadTo((15f * AppSettings.scale + w / 2f) / 2,
					h, w / 2f, ch);

			previewItem.path.moveTo(w / 2f, ch);
			previewItem.path.quadTo(
					(w - 15f * AppSettings.scale + w / 2f) / 2, 0, w - 15f
							* AppSettings.scale, ch);

			// The two inner points lie 15 scaled pixels from the ends by x plus y distance, past
			// the 10-pixel limit, so drawStrokeEnds finds a direction for each arrow.
			previewItem.addPoint(15f * AppSettings.scale, ch);
			previewItem.addPoint(15f * AppSettings.scale + 10f
					* AppSettings.scale, ch + 10f * AppSettings.scale / 2);
			previewItem.addPoint(w - 15f * AppSettings.scale - 10f
					* AppSettings.scale, ch - 10f * AppSettings.scale / 2);
			previewItem.addPoint(w - 15f * AppSettings.scale, ch);

		} else {
			previewItem.color = color;
			previewItem.strokeWidth = strokeWidth;
			previewItem.styleFlags = flag;
			if (!eraser2) {
				previewItem.path.rewind();
				previewItem.path.moveTo(15f * AppSettings.scale, ch);
				previewItem.path.quadTo((15f * AppSettings.scale + w / 2f) / 2,
						h, w / 2f, ch);
				previewItem.path.moveTo(w / 2f, ch);
				previewItem.path.quadTo(
						(w - 15f * AppSettings.scale + w / 2f) / 2, 0, w - 15f
								* AppSettings.scale, ch);
			}
		}
		drawLabelEx(act, bf, canvas, previewItem, tmp, 1f, null, null, false,
				1, false);
	}

	@Override
	public final void drawLabelEx(Context act, BrushRegistry bf, Canvas areas, Element element,
			Path mEmptyPath, float pageScale, String creator, String comments,
			boolean showComments, int minSize, boolean highlight) {
		applyPaint(areas, (PolyShape) element);
		drawPath(areas, ((PolyShape) element).path);

		// pointCount counts coordinates, so 4 means two points. erase sets visible and puts the
		// ends into the path itself, so this check keeps them from being drawn twice.
		if (((PolyShape) element).pointCount >= 4 && !eraser2 && styleId != -1
				&& !((PolyShape) element).visible) {
			mEmptyPath.rewind();
			drawStrokeEnds((PolyShape) element, mEmptyPath);
			drawPath(areas, mEmptyPath);
		}
	}

	static private void drawStrokeEnds(PolyShape si, Path empty) {
		// Flag 8 asks for a start arrow, 16 for an end arrow and 32 for both.
		if (8 == (si.styleFlags & 8) || 32 == (si.styleFlags & 32)) {
			float x = si.points[0];
			float y = si.points[1];
			int i;
			// Takes the first point more than 10 scaled pixels from the start, by x plus y
			// distance, as the arrow's tail: at scale 1 from (0,0), (4,3) at 7 is skipped and
			// (8,5) at 13 is used.
			for (i = 2; i < si.pointCount; i += 2) {
				if (Math.abs(si.points[i] - x)
						+ Math.abs(si.points[i + 1] - y) > 10
						* AppSettings.scale) {
					float srcX = si.points[i];
					float srcY = si.points[i + 1];
					drawArrowHead(si.strokeWidth, srcX, srcY, x, y, empty);
					break;
				}
			}
			// no point lies far enough from the start, so no end is drawn
			if (i >= si.pointCount)
				return;
		}
		if (16 == (si.styleFlags & 16) || 32 == (si.styleFlags & 32)) {
			float x = si.points[si.pointCount - 2];
			float y = si.points[si.pointCount - 1];
			// Searches backward from the point before the last for the tail of the end arrow; if
			// none is far enough, nothing is added.
			for (int i = si.pointCount - 4; i >= 0; i -= 2) {
				if (Math.abs(si.points[i] - x)
						+ Math.abs(si.points[i + 1] - y) > 10
						* AppSettings.scale) {
					float srcX = si.points[i];
					float srcY = si.points[i + 1];
					drawArrowHead(si.strokeWidth, srcX, srcY, x, y, empty);
					return;
				}
			}
		}
	}

	protected abstract void drawPath(Canvas canvas, Path path);

	protected abstract void applyPaint(Canvas canvas, PolyShape element);

	private float startX;
	protected float lastX;
	private float startY;
	protected float lastY;

	@Override
	public boolean beginStroke(Element element, float x, float y,
			int pointerCount, float pressure) {
		PolyShape pi = (PolyShape) element;
		startX = x;
		lastX = x;
		startY = y;
		lastY = y;

		// The point is also stored so that erase can rebuild the curve later.
		pi.path.moveTo(x, y);
		pi.addPoint(x, y);

		// Marks the bounds as unset so the first addPoint or drawQuadTo uses set instead of union.
		pi.bounds.right = -Float.MAX_VALUE;

		// With a null canvas the paint is set up without any canvas-based scale check.
		applyPaint(null, pi);
		return true;
	}

	@Override
	public boolean addPoint(Element element, boolean dirty, float x, float y) {
		PolyShape pi = (PolyShape) element;
		if (dirty) {
			// A dirty point is shifted diagonally by two thirds of the stroke width: width 6 moves
			// it by 4 in x and in y.
			x += 2 * pi.strokeWidth / 3;
			y += 2 * pi.strokeWidth / 3;
		}
		pi.path.lineTo(x, y);
		pi.addPoint(x, y);

		// The bounds cover the straight segment from the stroke start to this point.
		float l = Math.min(x, startX);
		float r = Math.max(x, startX);
		float t = Math.min(y, startY);
		float b = Math.max(y, startY);

		int pad = 0;
		// Arrow styles get much wider padding to fit the heads: with measureWidth 6 at scale 1 the
		// pad is 26, against 4 otherwise.
		if (!eraser2 && styleId != -1
				&& (8 == (pi.styleFlags & 8) || 32 == (pi.styleFlags & 32) || 16 == (pi.styleFlags & 16))) {
			pad = (int) (1f + 2.5f * measureWidth(element) + 10
					* AppSettings.scale);
		} else {
			pad = (((int) measureWidth(element)) >> 1) + 1;
		}
		if (pi.bounds.right == -Float.MAX_VALUE)
			pi.bounds.set(l - pad, t - pad, r + pad, b + pad);
		else
			pi.bounds.union(l - pad, t - pad, r + pad, b + pad);
		lastX = x;
		lastY = y;
		return true;
	}

	@Override
	public boolean drawQuadTo(Element element, boolean dirty, float x, float y,
			int pad, Rect update, Canvas beltCanvas, Path empty, float strokeWidth) {

		// For dirty input, moves under one scaled pixel on both axes are dropped, and false tells
		// the caller nothing was added.
		if (dirty && Math.abs(lastX - x) < 1f * AppSettings.scale
				&& Math.abs(lastY - y) < 1f * AppSettings.scale) {
			return false;
		} else {

			PolyShape pi = (PolyShape) element;
			// Midpoint of the last and new points; prevEndY holds its x and prevEndX its y. With
			// last (10,20) and new (30,40), the curve bends toward (10,20) and ends at (20,30).
			float prevEndX = (lastY + y) / 2.0f;
			float prevEndY = (lastX + x) / 2.0f;
			pi.path.quadTo(lastX, lastY, prevEndY, prevEndX);

			pi.addPoint(x, y);
			// Non-opaque brushes draw only this new segment, from the previous midpoint, onto
			// beltCanvas.
			if (!isOpaque()){
				empty.rewind();
				empty.moveTo(startX, startY);
				empty.quadTo(lastX, lastY, prevEndY, prevEndX);
				drawPath(beltCanvas, empty);
			}
			float l = Math.min(lastX, prevEndY);
			float r = Math.max(lastX, prevEndY);
			float t = Math.min(lastY, prevEndX);
			float b = Math.max(lastY, prevEndX);
			// For the first segment, or when the update rect is still unset, the box also takes in
			// the segment's start point.
			if (pi.bounds.right == -Float.MAX_VALUE
					|| update.right == Integer.MIN_VALUE) {
				if (!(l < startX))
					l = startX;
				if (!(r > startX))
					r = startX;
				if (!(t < startY))
					t = startY;
				if (!(b > startY))
					b = startY;
			}
			
			// The pad argument is overwritten with the same rule that addPoint uses.
			pad = 0;
			if (!eraser2 && styleId != -1
					&& (8 == (pi.styleFlags & 8) || 32 == (pi.styleFlags & 32) || 16 == (pi.styleFlags & 16))) {
				pad = (int) (1f + 2.5f * measureWidth(element) + 10
						* AppSettings.scale);
			} else {
				pad = (((int) measureWidth(element)) >> 1) + 1;
			}
			if (pi.bounds.right == -Float.MAX_VALUE)
				pi.bounds.set(l - pad, t - pad, r + pad, b + pad);
			else
				pi.bounds.union(l - pad, t - pad, r + pad, b + pad);

			// update uses a right edge of Integer.MIN_VALUE as its unset mark and grows by union
			// across calls.
			if (update.right == Integer.MIN_VALUE)
				update.set((int) (l - pad), (int) (t - pad), (int) (r + pad),
						(int) (b + pad));
			else
				update.union((int) (l - pad), (int) (t - pad),
						(int) (r + pad), (int) (b + pad));

			// The next segment starts where this one ended.
			startX = prevEndY;
			startY = prevEndX;
			lastX = x;
			lastY = y;
			return true;
		}
	}
	
	@Override
	public void erase(Element element) {
		PolyShape pi = (PolyShape) element;

		// Needs at least two points (four coordinates); with fewer, the path and bounds are left
		// as they are.
		if (pi.pointCount >= 4) {
			pi.path.rewind();
			// Inverted extremes, with right at -Float.MAX_VALUE, mark the bounds as unset.
			pi.bounds.left = Float.MAX_VALUE;
			pi.bounds.top = Float.MAX_VALUE;
			pi.bounds.right = -Float.MAX_VALUE;
			pi.bounds.bottom = -Float.MAX_VALUE;

			int pad = 0;
			// These locals hide the stroke fields of the same name, which erase leaves untouched.
			float startX = pi.points[0];
			float startY = pi.points[1];
			
			pi.path.moveTo(startX, startY);

			if (!eraser2 && styleId != -1
					&& (8 == (pi.styleFlags & 8) || 32 == (pi.styleFlags & 32) || 16 == (pi.styleFlags & 16))) {
				pad = (int) (1f + 2.5f * measureWidth(pi) + 10
						* AppSettings.scale);
			} else {
				pad = (((int) measureWidth(pi)) >> 1) + 1;
			}

			float startX2 = startX, startY2 = startY;
			// end of the last curve segment, where the closing line starts
			float midX = startX, midY = startY;
			float endX = 0, endY = 0;

			// Each point before the last ends a curve at the midpoint with the point before it,
			// which serves as the control, as in drawQuadTo. For three points the loop runs once,
			// curving from the first point to the midpoint of the first two, and a line then
			// reaches the last.
			for (int i = 2; i < pi.pointCount - 2; i += 2) {
				endX = pi.points[i];
				endY = pi.points[i + 1];

				float prevEndX = (endY + startY2) / 2.0f;
				float prevEndY = (endX + startX2) / 2.0f;

				pi.path.quadTo(startX2, startY2, prevEndY, prevEndX);

				float l = Math.min(startX2, prevEndY);
				float r = Math.max(startX2, prevEndY);
				float t = Math.min(startY2, prevEndX);
				float b = Math.max(startY2, prevEndX);
				
				if (pi.bounds.right == -Float.MAX_VALUE) {
					if (!(l < startX))
						l = startX;
					if (!(r > startX))
						r = startX;
					if (!(t < startY))
						t = startY;
					if (!(b > startY))
						b = startY;
				}

				if (pi.bounds.right == -Float.MAX_VALUE)
					pi.bounds.set(l - pad, t - pad, r + pad, b + pad);
				else
					pi.bounds.union(l - pad, t - pad, r + pad, b + pad);

				startX2 = endX;
				startY2 = endY;
				midX = prevEndY;
				midY = prevEndX;
			}

			endX = pi.points[pi.pointCount - 2];
			endY = pi.points[pi.pointCount - 1];
			pi.path.lineTo(endX, endY);
			// visible marks the path as holding its own arrow ends, so drawLabelEx skips drawing
			// them again.
			pi.visible = true;
			if (!eraser2 && styleId != -1)
				drawStrokeEnds(pi, pi.path);

			// The box for the last piece spans the final midpoint and the end point.
			float l = Math.min(endX, midX);
			float r = Math.max(endX, midX);
			float t = Math.min(endY, midY);
			float b = Math.max(endY, midY);
			
			if (pi.bounds.right == -Float.MAX_VALUE)
				pi.bounds.set(l - pad, t - pad, r + pad, b + pad);
			else
				pi.bounds.union(l - pad, t - pad, r + pad, b + pad);
		}

	}
}
