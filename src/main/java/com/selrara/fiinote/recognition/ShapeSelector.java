package com.selrara.fiinote.recognition;

import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.editor.FiiNoteBase;

/**
 * Recognizes a single closed round stroke as an ellipse (type 4, given by the two corners of its
 * bounds).
 */
public final class ShapeSelector {
	private ShapeSelector() {
	}

	/**
	 * An ellipse shape when the stroke closes within tolerance, winds once around its centre and
	 * keeps every point within a quarter of the ellipse through its bounds; otherwise null.
	 */
	public static PolyShape recognize(PolyShape stroke, float tolerance) {
		if (stroke.pointCount < 16)
			return null;
		float[] pts = ShapeTool.mappedPoints(stroke);
		int n = pts.length / 2;
		float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			l = Math.min(l, pts[2 * i]);
			r = Math.max(r, pts[2 * i]);
			t = Math.min(t, pts[2 * i + 1]);
			b = Math.max(b, pts[2 * i + 1]);
		}
		float a = (r - l) / 2, c = (b - t) / 2;
		if (a < tolerance || c < tolerance)
			return null;
		if (Math.hypot(pts[0] - pts[2 * n - 2], pts[1] - pts[2 * n - 1]) > 2 * tolerance)
			return null;
		float cx = l + a, cy = t + c;
		double swept = 0;
		double prev = Math.atan2(pts[1] - cy, pts[0] - cx);
		for (int i = 0; i < n; i++) {
			double dx = (pts[2 * i] - cx) / a, dy = (pts[2 * i + 1] - cy) / c;
			double radius = Math.sqrt(dx * dx + dy * dy);
			if (radius < 0.75 || radius > 1.25)
				return null;
			double angle = Math.atan2(pts[2 * i + 1] - cy, pts[2 * i] - cx);
			double step = angle - prev;
			if (step > Math.PI)
				step -= 2 * Math.PI;
			else if (step < -Math.PI)
				step += 2 * Math.PI;
			swept += step;
			prev = angle;
		}
		if (Math.abs(swept) < 1.8 * Math.PI)
			return null;
		PolyShape shape = ShapeTool.copy(stroke, 4);
		shape.type = 4;
		shape.points[0] = l;
		shape.points[1] = t;
		shape.points[2] = r;
		shape.points[3] = b;
		shape.cachedIndex = 1;
		return shape;
	}

	/**
	 * Turns the stroke itself into the recognized ellipse, recording it for undo first. False when
	 * the stroke is not an ellipse.
	 */
	public static boolean tryConvert(FiiNoteBase note, PolyShape stroke, float tolerance) {
		PolyShape shape = recognize(stroke, tolerance);
		if (shape == null)
			return false;
		note.toolHandler.recordNodeStyle(stroke, null);
		stroke.type = shape.type;
		stroke.points = shape.points;
		stroke.pointCount = shape.pointCount;
		stroke.matrix.reset();
		stroke.curved = false;
		stroke.cachedIndex = 1;
		return true;
	}
}
