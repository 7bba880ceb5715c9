package com.selrara.fiinote.recognition;

/**
 * One straight run of a stroke, from (x1, y1) to (x2, y2) in page units. angle is its direction
 * in radians, atan2(y2 - y1, x2 - x1).
 */
public final class ShapeSegment {
	public float x1, y1, x2, y2;
	public float angle;

	final void set(float x1, float y1, float x2, float y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.angle = (float) Math.atan2(y2 - y1, x2 - x1);
	}

	final void set(ShapeSegment s) {
		x1 = s.x1;
		y1 = s.y1;
		x2 = s.x2;
		y2 = s.y2;
		angle = s.angle;
	}

	final float length() {
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}
}
