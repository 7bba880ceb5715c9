/*
 * Tests shape building in the drawing brushes: the elbow connector brush (id 11) turning a drag
 * into four points, and PenTool3.trimStroke cleaning up stroke ends. The trim tests derive a
 * distance range from AppSettings.scale and the default grid. They then place points at fractions
 * or multiples of that range, so the outcome does not depend on the device values.
 */
package com.selrara.fiinote.draw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.fileops.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class LineAndPenToolTest {

	@Test
	public void elbowConnectorKeepsItsFourCornerPoints() {
		AbstractBrush elbow = (AbstractBrush) BrushRegistry.NONE.getBrush(11);
		// The float[16] buffer gives room for the points. pointCount counts floats, not points.
		PolyShape line = (PolyShape) elbow.createElement(0xff0000, new float[16], 1f);
		elbow.beginStroke(line, 0, 0, 0, 1f);
		assertTrue(elbow.addPoint(line, false, 100, 40));
		// A mostly horizontal drag bends at the middle x: start, two corners, end.
		assertEquals(8, line.pointCount);
		// With end (100, 40), dx 100 exceeds dy 40, so the bend is at x = 50. That gives (0,0),
		// (50,0), (50,40), (100,40): four x,y pairs, so pointCount is 8.
		assertArrayEquals(new float[] { 0, 0, 50, 0, 50, 40, 100, 40 }, Arrays.copyOf(line.points, 8), 0f);
	}

	@Test
	public void cutStrokeDropsLeadingPointsNearTheStart() {
		AppSettings.load(RuntimeEnvironment.getApplication());
		// The expression rounds to the nearest int. For example, scale 1 and grid 40 give 29.2 *
		// 40 / 4 = 292, plus 0.5 is 292.5, truncated to 292.
		float range = (int) (0.5f + 29.2f * AppSettings.scale * AppSettings.load(null).defaultGrid / 4f);
		AbstractBrush pen = (AbstractBrush) BrushRegistry.NONE.getBrush(1);
		float far = 10 * range;
		// The points array is exactly full once the end point is added.
		PolyShape stroke = (PolyShape) pen.createElement(0, new float[12], 1f);
		// Ten floats are in use: (0,0); two points within range of the start, since even the
		// range/2 diagonal is about 0.71 range away; then far and 2*far. The last two floats are
		// spare for the end point.
		stroke.points = new float[] { 0, 0, range / 3, range / 3, range / 2, range / 2, far, far, 2 * far, 2 * far, 0, 0 };
		stroke.pointCount = 10;
		// The end point (3far, 3far) is appended and the two points near the start are dropped: 10
		// + 2 - 4 gives 8 floats.
		assertTrue(PenTool3.trimStroke(stroke, false, 3 * far, 3 * far, true, false));
		assertEquals(8, stroke.pointCount);
		assertArrayEquals(new float[] { 0, 0, far, far, 2 * far, 2 * far, 3 * far, 3 * far }, Arrays.copyOf(stroke.points, 8), 0f);
	}

	@Test
	public void handwrittenLoopEndingNearItsMiddleKeepsItsTail() {
		AppSettings.load(RuntimeEnvironment.getApplication());
		float range = (int) (0.5f + 29.2f * AppSettings.scale * AppSettings.load(null).defaultGrid / 4f);
		AbstractBrush pen = (AbstractBrush) BrushRegistry.NONE.getBrush(1);
		float far = 10 * range;
		PolyShape stroke = (PolyShape) pen.createElement(0, new float[12], 1f);
		// Four points fill eight floats. The lift point (far + range/3, far) lies range/3 from the
		// second point, (far, far).
		stroke.points = new float[] { 0, 0, far, far, 2 * far, 2 * far, 3 * far, 0, 0, 0, 0, 0 };
		stroke.pointCount = 8;
		// The pen lifts next to the second point; the points before the lift are all far from it.
		assertTrue(PenTool3.trimStroke(stroke, false, far + range / 3, far, false, true));
		// Nothing is cut. The lift point is appended after the last point, so 8 floats become 10
		// and the tail is kept as drawn.
		assertEquals(10, stroke.pointCount);
		assertArrayEquals(new float[] { 0, 0, far, far, 2 * far, 2 * far, 3 * far, 0, far + range / 3, far }, Arrays.copyOf(stroke.points, 10), 0f);
	}
}
