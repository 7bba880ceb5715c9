package com.selrara.fiinote.recognition;

import com.selrara.fiinote.core.shape.PolyShape;

/**
 * Collects the straight runs of the last strokes of a page and builds a line shape from them:
 * a triangle, a rectangle, a closed polygon or an open polyline. Strokes are added newest first,
 * each one joining the start of the runs already held. segmentCount counts the runs held.
 */
public final class ShapeTool {
	public final ShapeSegment[] segments = new ShapeSegment[16];
	public int segmentCount;
	private final ShapeSegment[] scratch = new ShapeSegment[segments.length];

	public ShapeTool() {
		for (int i = 0; i < segments.length; i++) {
			segments[i] = new ShapeSegment();
			scratch[i] = new ShapeSegment();
		}
	}

	/** Points of a shape in page units, mapped through its matrix. */
	static float[] mappedPoints(PolyShape shape) {
		float[] pts = new float[shape.pointCount];
		System.arraycopy(shape.points, 0, pts, 0, shape.pointCount);
		if (!shape.matrix.isIdentity())
			shape.matrix.mapPoints(pts);
		return pts;
	}

	/**
	 * Splits the stroke into straight runs (no point further than tolerance from its run) and puts
	 * them before the runs already held. False when the stroke has too many runs, a run shorter
	 * than tolerance, or does not end where the held runs start.
	 */
	public final boolean addStroke(PolyShape stroke, float tolerance, boolean freeAngle) {
		if (stroke.pointCount < 4)
			return false;
		float[] pts = mappedPoints(stroke);
		int n = pts.length / 2;
		boolean[] keep = new boolean[n];
		keep[0] = keep[n - 1] = true;
		simplify(pts, 0, n - 1, tolerance, keep);
		int count = 0;
		int last = 0;
		for (int i = 1; i < n; i++) {
			if (!keep[i])
				continue;
			// A run shorter than the tolerance is folded into the next one.
			if (i != n - 1 && Math.hypot(pts[2 * i] - pts[2 * last], pts[2 * i + 1] - pts[2 * last + 1]) < tolerance)
				continue;
			if (count == scratch.length)
				return false;
			scratch[count++].set(pts[2 * last], pts[2 * last + 1], pts[2 * i], pts[2 * i + 1]);
			last = i;
		}
		if (count == 0 || count + segmentCount > segments.length)
			return false;
		for (int i = 0; i < count; i++)
			if (scratch[i].length() < tolerance)
				return false;
		if (segmentCount > 0) {
			ShapeSegment end = scratch[count - 1];
			if (Math.hypot(end.x2 - segments[0].x1, end.y2 - segments[0].y1) > 2 * tolerance)
				return false;
		}
		for (int i = segmentCount - 1; i >= 0; i--)
			segments[i + count].set(segments[i]);
		for (int i = 0; i < count; i++)
			segments[i].set(scratch[i]);
		segmentCount += count;
		return true;
	}

	/** Douglas-Peucker: marks the points that must stay so no point is further than tolerance. */
	private static void simplify(float[] pts, int from, int to, float tolerance, boolean[] keep) {
		if (to <= from + 1)
			return;
		float ax = pts[2 * from], ay = pts[2 * from + 1];
		float bx = pts[2 * to], by = pts[2 * to + 1];
		float len = (float) Math.hypot(bx - ax, by - ay);
		float max = -1;
		int index = -1;
		for (int i = from + 1; i < to; i++) {
			float px = pts[2 * i], py = pts[2 * i + 1];
			float d = len == 0 ? (float) Math.hypot(px - ax, py - ay)
					: Math.abs((bx - ax) * (ay - py) - (ax - px) * (by - ay)) / len;
			if (d > max) {
				max = d;
				index = i;
			}
		}
		if (max > tolerance) {
			keep[index] = true;
			simplify(pts, from, index, tolerance, keep);
			simplify(pts, index, to, tolerance, keep);
		}
	}

	private static boolean isAxisAligned(ShapeSegment s) {
		double a = Math.abs(s.angle) % Math.PI;
		double off = Math.min(Math.min(a, Math.PI - a), Math.abs(a - Math.PI / 2));
		return off < Math.toRadians(12);
	}

	/**
	 * Builds a shape from all held runs, styled like the given stroke. Closed runs give a triangle
	 * (type 11, closed, 3 points), an axis-aligned rectangle (type 3, two corners) or a closed
	 * polygon; open runs of 2 or more give an open polyline. A single open run gives null. The
	 * shape's cachedIndex is the number of runs used.
	 */
	public final PolyShape buildShape(PolyShape style, float tolerance, boolean freeAngle) {
		int n = segmentCount;
		if (n == 0)
			return null;
		ShapeSegment first = segments[0], last = segments[n - 1];
		boolean closed = n >= 3 && Math.hypot(last.x2 - first.x1, last.y2 - first.y1) <= 2 * tolerance;
		PolyShape shape;
		if (closed) {
			if (n == 4 && !freeAngle && isAxisAligned(segments[0]) && isAxisAligned(segments[1])
					&& isAxisAligned(segments[2]) && isAxisAligned(segments[3])) {
				float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
				for (int i = 0; i < n; i++) {
					l = Math.min(l, segments[i].x1);
					t = Math.min(t, segments[i].y1);
					r = Math.max(r, segments[i].x1);
					b = Math.max(b, segments[i].y1);
				}
				shape = copy(style, 4);
				shape.type = 3;
				shape.points[0] = l;
				shape.points[1] = t;
				shape.points[2] = r;
				shape.points[3] = b;
			} else {
				shape = copy(style, 2 * n);
				shape.type = 11;
				shape.curved = true;
				for (int i = 0; i < n; i++) {
					shape.points[2 * i] = segments[i].x1;
					shape.points[2 * i + 1] = segments[i].y1;
				}
			}
		} else {
			if (n < 2)
				return null;
			shape = copy(style, 2 * (n + 1));
			shape.type = 11;
			shape.curved = false;
			for (int i = 0; i < n; i++) {
				shape.points[2 * i] = segments[i].x1;
				shape.points[2 * i + 1] = segments[i].y1;
			}
			shape.points[2 * n] = last.x2;
			shape.points[2 * n + 1] = last.y2;
		}
		shape.cachedIndex = n;
		return shape;
	}

	/**
	 * A copy of the stroke's style (colour, width, flags) with room for pointCount values, all
	 * zero, in page units (identity matrix).
	 */
	public static PolyShape copy(PolyShape stroke, int pointCount) {
		PolyShape shape = (PolyShape) stroke.duplicate(null, null, null);
		shape.points = new float[pointCount];
		shape.pointCount = pointCount;
		shape.matrix.reset();
		shape.cachedIndex = 0;
		return shape;
	}
}
