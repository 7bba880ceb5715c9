/*
 * Exercises the shape recognizer on synthetic pen strokes. ShapeTool collects strokes with
 * addStroke and turns joined runs into one shape with buildShape, while ShapeSelector.recognize
 * judges a single stroke alone. The stroke helper follows straight segments between given corners
 * with a small sideways wobble, so recognition must tolerate noise. Strokes are fed newest first,
 * and a stroke that does not meet the held runs is refused without changing the segment count.
 */
package com.selrara.fiinote.recognition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.selrara.fiinote.core.shape.PolyShape;

@RunWith(RobolectricTestRunner.class)
public class ShapeToolTest {

	/** A pen stroke through the given points, with a little wobble between them. */
	private static PolyShape stroke(float... corners) {
		// Each segment gets 10 points and the last corner one more: 5 corners give 4 segments and
		// (40 + 1) × 2 = 82 floats.
		int segments = corners.length / 2 - 1;
		float[] pts = new float[(segments * 10 + 1) * 2];
		int n = 0;
		for (int s = 0; s < segments; s++) {
			float x1 = corners[2 * s], y1 = corners[2 * s + 1], x2 = corners[2 * s + 2], y2 = corners[2 * s + 3];
			for (int i = 0; i < 10; i++) {
				float t = i / 10f;
				// x swings +1 and -1 around the line on alternate points for the wobble; y stays
				// on the line.
				pts[n++] = x1 + (x2 - x1) * t + (i % 2 == 0 ? 1 : -1);
				pts[n++] = y1 + (y2 - y1) * t;
			}
		}
		pts[n++] = corners[corners.length - 2];
		pts[n++] = corners[corners.length - 1];
		PolyShape p = new PolyShape(1, 0xff000000, 3, 0, pts, true, null, false);
		// pointCount counts floats, not points, here as in the ellipse test below.
		p.pointCount = n;
		return p;
	}

	@Test
	public void closedFourSidedStrokeBecomesRectangleOfItsCorners() {
		ShapeTool tool = new ShapeTool();
		// The stroke ends at 10,12, next to its start at 10,10, so it is closed; its corners lie
		// within about 2 of a 10,10 to 210,110 box.
		PolyShape s = stroke(10, 10, 210, 12, 208, 110, 12, 108, 10, 12);
		assertTrue(tool.addStroke(s, 10, false));
		assertEquals(4, tool.segmentCount);
		PolyShape rect = tool.buildShape(s, 10, false);
		assertEquals(3, rect.type);
		assertEquals(4, rect.cachedIndex);
		assertEquals(0xff000000, rect.color);
		// The first four values are two opposite corners of the box, checked within 2.5.
		assertArrayEquals(new float[] { 10, 10, 210, 110 }, Arrays.copyOf(rect.points, 4), 2.5f);
	}

	@Test
	public void strokesJoinNewestFirstIntoATriangle() {
		ShapeTool tool = new ShapeTool();
		PolyShape first = stroke(0, 0, 200, 0);
		PolyShape second = stroke(200, 0, 100, 150);
		PolyShape third = stroke(100, 150, 0, 2);
		// Walked back from the newest stroke, as ShapeHandler does.
		assertTrue(tool.addStroke(third, 10, false));
		assertTrue(tool.addStroke(second, 10, false));
		assertTrue(tool.addStroke(first, 10, false));
		// The shape is built from the newest stroke. Its 6 floats are the three corners, e.g.
		// points[0] = 0, points[2] = 200 and points[5] = 150.
		PolyShape triangle = tool.buildShape(third, 10, false);
		assertEquals(11, triangle.type);
		assertTrue(triangle.curved);
		assertEquals(6, triangle.pointCount);
		assertEquals(0, triangle.points[0], 2f);
		assertEquals(200, triangle.points[2], 2f);
		assertEquals(150, triangle.points[5], 2f);
	}

	@Test
	public void strokeThatDoesNotMeetTheHeldRunsIsRefused() {
		ShapeTool tool = new ShapeTool();
		assertTrue(tool.addStroke(stroke(0, 0, 100, 0), 10, false));
		// This stroke starts 300 away from the held line's ends, so it is refused and the count
		// stays at 1.
		assertFalse(tool.addStroke(stroke(300, 300, 400, 300), 10, false));
		assertEquals(1, tool.segmentCount);
		// One open run is a plain line, left to the caller.
		assertNull(tool.buildShape(stroke(0, 0, 100, 0), 10, false));
	}

	@Test
	public void roundClosedStrokeIsAnEllipseAndALineIsNot() {
		// 41 samples of an ellipse centred at 100,100 with radii 80 and 50, the last repeating the
		// first; the expected box is 100 ± 80 by 100 ± 50, i.e. 20,50 to 180,150.
		float[] pts = new float[2 * 41];
		for (int i = 0; i <= 40; i++) {
			double a = 2 * Math.PI * i / 40;
			pts[2 * i] = (float) (100 + 80 * Math.cos(a));
			pts[2 * i + 1] = (float) (100 + 50 * Math.sin(a));
		}
		PolyShape round = new PolyShape(1, 0xff000000, 3, 0, pts, true, null, false);
		round.pointCount = pts.length;
		PolyShape ellipse = ShapeSelector.recognize(round, 10);
		assertEquals(4, ellipse.type);
		assertArrayEquals(new float[] { 20, 50, 180, 150 }, ellipse.points, 1f);
		// An open stroke with a short 10-unit hook at its end is not recognized and gives null.
		assertNull(ShapeSelector.recognize(stroke(0, 0, 300, 0, 300, 10), 10));
	}
}
