/*
 * Builds an elbow connector: a polyline of four points from the drag start to the current point,
 * turning twice at the midpoint. When the horizontal offset is the larger one the path runs
 * horizontal, vertical, horizontal; otherwise it runs vertical, horizontal, vertical. Dragging,
 * resizing and erasing all go through buildPath, which rewrites the element's path, optional
 * arrowheads and hit bounds.
 */
package com.selrara.fiinote.draw;

import android.graphics.Path;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.fileops.AppSettings;

public final class LineTool extends ArrowTool {

	public LineTool() {
		super(11);
	}

	@Override
	public void updateGeometry(final PolyShape surElement, float left, float top, float right, float bottom) {
		final float centerX = (right + left) / 2;
		final float centerY = (bottom + top) / 2;
		float x1, y1, x2, y2;
		if (Math.abs(centerX - left) > Math.abs(centerY - top)) {
			x1 = centerX;
			y1 = top;
			x2 = centerX;
			y2 = bottom;
		} else {
			x1 = left;
			y1 = centerY;
			x2 = right;
			y2 = centerY;
		}
		// For left 0, top 0, right 100, bottom 40 the centre is (50, 20); since 50 > 20 the points
		// are (0,0), (50,0), (50,40), (100,40).
		buildPath(surElement, new float[]{left, top, x1, y1, x2, y2, right, bottom}, 8);
	}

	/**
	 * pointCount is the number of floats in pts, two per point.
	 */
	private void buildPath(PolyShape element, float[] pts, int pointCount) {
		element.path.rewind();
		final Path path = element.path;
		int i = 0;
		path.moveTo(pts[i++], pts[i++]);
		while (i < pointCount)
			path.lineTo(pts[i++], pts[i++]);
		// A curved element is closed back to its first point and gets no arrowheads.
		if (element.curved)
			path.lineTo(pts[0], pts[1]);
		else if (!eraser2 && styleId != -1) {
			final float x1 = pts[0], y1 = pts[1];
			final float x2 = pts[2], y2 = pts[3];
			// The end arrow uses the last two points, so it follows the final segment whatever the
			// count.
			final float x3 = pts[pointCount - 4], y3 = pts[pointCount - 3];
			final float x4 = pts[pointCount - 2], y4 = pts[pointCount - 1];
			// Flag 0x08 puts a head at the start, 0x10 at the end, and 0x20 at both.
			if (8 == (element.styleFlags & 0x08) || 32 == (element.styleFlags & 0x20)) {
				drawArrowHead(element.strokeWidth, x2, y2, x1, y1, path);
			}
			if (16 == (element.styleFlags & 0x10) || 32 == (element.styleFlags & 0x20)) {
				drawArrowHead(element.strokeWidth, x3, y3, x4, y4, path);
			}
		}
		final int halfHitRect = getHitRadius(element);
		element.bounds.left = pts[0];
		element.bounds.top = pts[1];
		element.bounds.right = pts[0];
		element.bounds.bottom = pts[1];
		for (int i2 = 2; i2 < pointCount; i2 += 2)
			element.bounds.union(pts[i2], pts[i2 + 1]);
		// boundsWidth is taken before the inset, so it excludes the hit margin added around the
		// bounds.
		element.boundsWidth = (int) element.bounds.width();
		element.bounds.inset(-halfHitRect, -halfHitRect);
	}

	@Override
	public void erase(Element surElement) {
		final PolyShape s = (PolyShape) surElement;
		// pointCount counts floats, so fewer than three stored points leaves the element
		// unchanged.
		if (s.pointCount < 6)
			return;
		buildPath(s, s.points, s.pointCount);
		if (s.curved) {
			s.path.transform(s.matrix);
			s.updateBounds();
		}
	}

	@Override
	public boolean addPoint(Element s, boolean whilePanning, float curX, float curY) {
		// ignore movements smaller than one scaled unit in both directions
		if (Math.abs(curX - startX) < 1 * AppSettings.scale && Math.abs(curY - startY) < 1 * AppSettings.scale)
			return false;

		final float halfX = (startX + curX) / 2, halfY = (startY + curY) / 2;
		return adjustEnds(s, curX, curY, halfX, halfY);
	}

	public boolean adjustEnds(Element surElement, float curX, float curY, float middleX2, float middleY2) {
		final PolyShape l = (PolyShape) surElement;
		float cornerX, cornerY;
		if (Math.abs(middleX2 - startX) > Math.abs(middleY2 - startY)) {
			cornerX = middleX2;
			cornerY = startY;
			middleY2 = curY;
		} else {
			cornerX = startX;
			cornerY = middleY2;
			middleX2 = curX;
		}

		if ((startX == cornerX && startY == cornerY) || (curX == middleX2 && startY == middleY2))
			return false;

		buildPath(l, new float[]{startX, startY, cornerX, cornerY, middleX2, middleY2, curX, curY}, 8);
		l.addPoint(startX, startY);
		l.addPoint(cornerX, cornerY);
		l.addPoint(middleX2, middleY2);
		l.addPoint(curX, curY);
		return true;
	}
}
