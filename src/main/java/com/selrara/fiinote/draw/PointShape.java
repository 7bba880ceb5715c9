/*
 * Base for brushes whose shapes are defined by a start point and an end point. During a stroke,
 * beginStroke records the anchor, and addPoint or drawQuadTo hands the anchor and the current
 * pointer to the subclass's updateGeometry. Shapes whose strokeIndex has any bit set above the low
 * 24 are treated as filled and drawn with fillPaint under the dashed stroke. dragVertex and
 * endVertexDrag share startX, startY, tmpPoint, initX, initY and inverseMatrix, so a drag must
 * start with dragVertex(begin = true) before later moves or the final endVertexDrag. endVertexDrag
 * can also move the endpoints of other line shapes that sat on the dragged element's vertices.
 */
package com.selrara.fiinote.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;

import com.selrara.fiinote.colorpicker.ColorPrefs;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.LinkShape;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.core.shape.PoolableElement;
import com.selrara.fiinote.editor.CompactFiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.NodeList;

// 两点基本类型

public abstract class PointShape extends AbstractBrush {

	/**
	 * resource and pressure go to AbstractBrush, and the other brush defaults are fixed here; each
	 * paint gets its fixed style, and the two highlight paints get semi-transparent colors.
	 */
	protected PointShape(int resource, boolean pressure) {
		super(resource, 1f, 20f, 1f, 255, false, true, true, pressure, 17);
		cursor = 1;

		strokePaint2.setStyle(Paint.Style.STROKE);
		strokePaint2.setStrokeJoin(Paint.Join.ROUND);
		strokePaint2.setStrokeCap(Paint.Cap.ROUND);

		fillPaint.setStyle(Paint.Style.FILL);

		pointPaint.setStyle(Paint.Style.FILL);

		labelPaint.setStyle(Paint.Style.FILL);
		
		highlightPaint2.setStyle(Paint.Style.FILL);
		highlightPaint2.setColor(0x80CC9D70);	
		
		selectedPaint.setStyle(Paint.Style.FILL);
		selectedPaint.setColor(0x800000FF);
	}

	/**
	 * strokePaint2 draws the outline with round joins and caps, and fillPaint fills flagged
	 * shapes; applyPaint sets both from the element before each draw.
	 */
	public Paint strokePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG),
			fillPaint = new Paint();

	protected Paint pointPaint = new Paint();

	private Paint highlightPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Paint labelPaint = new Paint();

	private RectF textRect = new RectF();

	private RectF boundsRect = new RectF();

	/**
	 * Returns the position of the first node whose offset matches pt after each coordinate has 0.5
	 * added and is cast to int, or -1 if none matches. For example, 10.2 and 10.4 both give 10 and
	 * match, while 10.6 gives 11.
	 */
	private static int indexOfPoint(NodeList nodeList, PoolableElement pt) {

		PoolableElement node = (PoolableElement) nodeList.head;
		int ind = 0;
		while (node != null) {
			if ((int) (node.offsetX + 0.5f) == (int) (pt.offsetX + 0.5f)
					&& (int) (node.offsetY + 0.5f) == (int) (pt.offsetY + 0.5f))
				return ind;
			ind++;
			node = (PoolableElement) node.next;
		}

		return -1;
	}

	/**
	 * Sizes are divided by the canvas scale so the ring keeps the same on-screen size at any zoom.
	 * This changes the color and width of the shared PaintPool.outlinePaint.
	 */
	public static void drawHandle(Canvas canvas, float x, float y, float scale) {
		PaintPool.outlinePaint.setColor(0xffCC9D70);
		PaintPool.outlinePaint.setStrokeWidth(AppSettings.scale * 5 / scale);
		canvas.drawCircle(x, y, AppSettings.scale * 35 / scale,
				PaintPool.outlinePaint);
	}

	public static void drawPointHandles(Canvas canvas, Element el, float scale) {

		PolyShape element = (PolyShape) el;

		float es[] = element.points;

		// For filled types the stored points are in the element's own space, so a mapped copy is
		// used. pointCount counts floats, so pointCount / 2 points are mapped.
		if (Brush.isFilledType(element)) {
			es = new float[element.pointCount];
			element.matrix.mapPoints(es, 0, element.points, 0,
					element.pointCount / 2);
		}

		PaintPool.outlinePaint.setColor(PaintPool.blackColor);
		PaintPool.outlinePaint.setStrokeWidth(AppSettings.scale * 3 / scale);
		// The disk fill is white only when the theme's black is exactly opaque black; otherwise it
		// is black, so it contrasts with the outline.
		PaintPool.fillPaint
				.setColor(0xff000000 == PaintPool.blackColor ? 0xffffffff
						: 0xff000000);

		for (int i = 0; i < element.pointCount; i += 2) {

			canvas.drawCircle(es[i], es[i + 1], AppSettings.scale * 10 / scale,
					PaintPool.fillPaint);

			canvas.drawCircle(es[i], es[i + 1], AppSettings.scale * 10 / scale,
					PaintPool.outlinePaint);
		}
	}

	/**
	 * Lays the text out across the shape's bounds width, then places its top-left at minX and
	 * centers it vertically, inside the element's matrix.
	 */
	public static void drawText(TextBrush tb, Canvas cas, PolyShape polyel,
			float scale, boolean eraise, int bkg) {
		if (polyel.hasText()) {

			polyel.text.width = polyel.boundsWidth;

			Layout layout = polyel.text.getLayout(scale, eraise, bkg);

			// The height is stored unscaled and rounded; for example, a 90px layout at scale 2
			// gives 45.
			polyel.text.height = (int) (layout.getHeight() / scale + 0.5f);

			polyel.text.transform.set(polyel.matrix);

			// height is an int, so height / 2 truncates; a height of 45 puts the top at centerY -
			// 22.
			polyel.text.transform.preTranslate(polyel.minX(), polyel.centerY()
					- (polyel.text.height / 2));

			tb.drawTextPlain(cas, polyel.text, scale, eraise, bkg);

		}
	}

	@Override
	public Element createElement(int color, float paramsData[], float scale) {

		// The color's own alpha is replaced by the brush alpha, and the width is scaled by
		// AppSettings.scale and divided by the canvas scale.
		final PolyShape polyElement = new PolyShape(type,
				(color & 0xffffff) | (alpha << 24), size * AppSettings.scale
						/ scale, styleId, paramsData, true, null, false);

		if (enabled) {
			// The high bit marks the shape as filled and keeps the fill RGB in the low 24 bits;
			// applyPaint later uses this whole value as the fill color, so the fill draws at alpha
			// 0x80.
			polyElement.strokeIndex = 0x80000000 | (color & 0xffffff);
		}

		return polyElement;
	}

	@Override
	public final void drawStroke(Context context, BrushRegistry registry,
			Canvas canvas, int w, int h, int strokeColor, int fillColor,
			float weight, int style, Path pathCache) {

		// Builds the preview shape only once and reuses it on later calls, which only update its
		// style. Creating it goes through beginStroke, which overwrites startX and startY.
		if (handle == null) {
			handle = (PolyShape) createElement(strokeColor, new float[8], 1f);
			handle.strokeIndex = fillColor;
			handle.strokeWidth = weight;
			handle.styleFlags = style;

			float y1 = 0f;
			float y2 = 0f;

			// Type 2 previews as a horizontal line through the middle; other types go from near
			// the top-left corner to near the bottom-right, inset 15 scaled units from each side
			// and 3 from the top and bottom.
			if (type == 2) {
				y1 = y2 = h / 2f;
			} else {
				y1 = 3f * AppSettings.scale;
				y2 = h - 3f * AppSettings.scale;
			}

			beginStroke(handle, 15f * AppSettings.scale, y1, 0, 1.0f);
			addPoint(handle, true, w - 15f * AppSettings.scale, y2);

		} else {
			handle.color = strokeColor;
			handle.strokeIndex = fillColor;
			handle.strokeWidth = weight;
			handle.styleFlags = style;
			handle.refresh();
		}

		drawLabelEx(context, registry, canvas, handle, pathCache, 1.0f, null,
				null, false, 1, false);
	}

	@Override
	public void drawOutline(Context context, BrushRegistry registry,
			Canvas canvas, Element el, Path path, float scale) {

		PolyShape element = (PolyShape) el;

		// Filled shapes get a 10-unit outline, and text shapes get a flat highlight fill. Plain
		// lines get an outline at least 40 units wide, so thin lines still show a visible
		// selection.
		if ((element.strokeIndex & ~0xffffff) != 0) {
			outlinePaint.setStrokeWidth(AppSettings.scale * 10 / scale);
			canvas.drawPath(element.path, outlinePaint);
		} else if (element.hasText()) {
			canvas.drawPath(element.path, highlightPaint2);
		} else {
			outlinePaint.setStrokeWidth(Math.max(measureWidth(el), 40
					* AppSettings.scale / scale));
			canvas.drawPath(element.path, outlinePaint);
		}
	}

	@Override
	public void drawLabel(Context context, BrushRegistry registry,
			Canvas canvas, Element el, Path path, float scale, String label,
			String leftLabel, boolean eraise, int bkg) {

		PolyShape element = (PolyShape) el;

		// Filled or text shapes are drawn first and then covered with the semi-transparent
		// selection fill, with the text on top. Plain lines get a highlight 5 units wider than the
		// line, drawn underneath it.
		if ((element.strokeIndex & ~0xffffff) != 0
				|| element.hasText()) {

			drawLabelEx(context, registry, canvas, el, path, scale, label,
					leftLabel, eraise, bkg, false);

			canvas.drawPath(element.path, selectedPaint);

			drawText(registry.textBrushHolder, canvas, (PolyShape) el, scale,
					eraise, bkg);
		} else {

			highlightPaint.setStrokeWidth(measureWidth(el) + AppSettings.scale
					* 5f / scale);

			canvas.drawPath(element.path, highlightPaint);

			drawLabelEx(context, registry, canvas, el, path, scale, label,
					leftLabel, eraise, bkg, false);
		}
	}

	@Override
	public void drawLabelEx(Context context, BrushRegistry registry,
			Canvas canvas, Element el, Path path, float scale, String label,
			String leftLabel, boolean eraise, int bkg, boolean createNew) {

		PolyShape element = (PolyShape) el;

		// The fill is drawn before the stroke so that the stroke stays visible on top of it.
		applyPaint(element);

		if ((element.strokeIndex & ~0xffffff) != 0)
			canvas.drawPath(element.path, fillPaint);

		applyDashEffect(element, strokePaint2);

		canvas.drawPath(element.path, strokePaint2);
	}

	@Override
	public void drawFill(Context context, BrushRegistry registry,
			Canvas canvas, Element el, Path pathCache, int fillColor,
			float minPenWidth) {

		PolyShape element = (PolyShape) el;

		// Paints the shape in a single opaque color built from fillColor, in one of two ways.
		// Filled or text shapes get their path filled plus the text box; plain lines get a stroke
		// at least minPenWidth wide.
		if ((element.strokeIndex & ~0xffffff) != 0
				|| element.hasText()) {

			labelPaint.setColor(0xff000000 + fillColor);
			canvas.drawPath(element.path, labelPaint);

			boolean hasLabel = false;

			// The text box matches the one drawText uses: the bounds width wide and text.height
			// tall, centered on centerY.
			if (element.text != null && element.text.height > 0) {
				textRect.left = element.minX();
				textRect.right = textRect.left + element.boundsWidth;
				float centerY = element.centerY();
				textRect.top = centerY - (element.text.height / 2);
				textRect.bottom = centerY + (element.text.height / 2);
				hasLabel = true;
			}

			if (hasLabel) {
				// An unfilled text shape grows its box by half the pen width on every side. For
				// example, strokeWidth 4 gives a measured width of 5, and with minPenWidth 8 the
				// box grows by 4 on each side.
				if ((element.strokeIndex & ~0xffffff) == 0) {
					float t = Math.max(measureWidth(el), minPenWidth);
					textRect.inset(-t / 2, -t / 2);
				}

				// The rectangle is built in the element's space and then mapped by its matrix, so
				// it follows the shape's rotation and position.
				pathCache.rewind();
				pathCache.addRect(textRect, Path.Direction.CCW);
				pathCache.transform(element.matrix);
				canvas.drawPath(pathCache, labelPaint);
			}
		} else {
			strokePaint.setColor(0xff000000 + fillColor);
			strokePaint.setStrokeWidth(Math.max(measureWidth(el), minPenWidth));
			canvas.drawPath(element.path, strokePaint);
		}

	}

	@Override
	public void applySettings(Context context, ColorPrefs settings) {
		// Each setting is read for this brush type, with the brush's current value as the default.
		styleId = (settings.getLineStyle(type, getStyleId()));
		alpha = settings.getOpacity(type, getAlpha());
		size = settings.getPaintSize(type, getSize());
		cursor = settings.getGridSize(type, getCursor());
		enabled = settings.isFilled(type, isEnabled());
	}

	/**
	 * The subclass rebuilds the element's path from the anchor point and the current point.
	 */
	public abstract void updateGeometry(PolyShape el, float startX,
			float startY, float x, float y);

	@Override
	public final boolean isStraight() {
		return true;
	}

	@Override
	public boolean hitTest(Bitmap bitmap, Element el, float x, float y, int w,
			int h) {

		PolyShape element = (PolyShape) el;

		// Chooses which points to pass to isPixelRed: the center of the path's bounds for type 2
		// lines and for filled or text shapes, and each vertex for type 11. Other types fall
		// through and return false.
		if (element.type == 2
				|| (element.strokeIndex & ~0xffffff) != 0
				|| element.hasText()) {

			element.path.computeBounds(boundsRect, false);

			return isPixelRed(bitmap, boundsRect.centerX(), boundsRect.centerY(),
					x, y, w, h);

		} else if (element.type == 11) {

			// Curved type 11 shapes keep their points in local space, so the points are mapped
			// into a copy rather than changing the stored array.
			if (element.curved) {

				float[] coords = new float[element.pointCount];

				for (int i = 0; i < element.pointCount; i++)
					coords[i] = element.points[i];

				element.matrix.mapPoints(coords);

				for (int i = 0; i < coords.length; i += 2) {
					if (isPixelRed(bitmap, coords[i], coords[i + 1], x, y, w,
							h))
						return true;
				}
			} else {
				for (int i = 0; i < element.pointCount; i += 2) {
					if (isPixelRed(bitmap, element.points[i],
							element.points[i + 1], x, y, w, h))
						return true;
				}
			}
		}

		else if (element.type == 3) {
			// Type 3 tests the four corners made from the two stored points; for example, (0,0)
			// and (10,20) give (0,0), (0,20), (10,0) and (10,20).
			if (element.pointCount == 4) {
				float[] coords = { element.points[0], element.points[1],
						element.points[0], element.points[3], element.points[2],
						element.points[1], element.points[2], element.points[3] };

				element.matrix.mapPoints(coords);

				for (int i = 0; i < coords.length; i += 2) {
					if (isPixelRed(bitmap, coords[i], coords[i + 1], x, y, w,
							h))
						return true;
				}
			}
		}

		else if (element.type == 4) {
			if (element.pointCount == 4) {
				// Type 4 tests the midpoints of the four sides; for (0,0) and (10,20) these are
				// (0,10), (10,10), (5,0) and (5,20).
				float[] coords = { element.points[0],
						(element.points[1] + element.points[3]) / 2,
						element.points[2],
						(element.points[1] + element.points[3]) / 2,

						(element.points[0] + element.points[2]) / 2,
						element.points[1],

						(element.points[0] + element.points[2]) / 2,
						element.points[3], };

				element.matrix.mapPoints(coords);

				for (int i = 0; i < coords.length; i += 2) {
					if (isPixelRed(bitmap, coords[i], coords[i + 1], x, y, w,
							h))
						return true;
				}
			}
		}

		return false;
	}

	@Override
	public final boolean beginStroke(Element el, float x, float y, int width,
			float scale) {

		PolyShape element = (PolyShape) el;

		// The anchor stays fixed for the whole stroke; every later point is measured against it.
		startX = x;
		startY = y;

		applyPaint(element);
		applyDashEffect(element, strokePaint2);

		return true;
	}

	@Override
	public boolean addPoint(Element el, boolean rectify, float x, float y) {

		PolyShape element = (PolyShape) el;

		boolean changed = true;

		// Movement under one scaled unit on both axes is ignored. Otherwise the shape is rebuilt
		// and both endpoints are appended.
		if (Math.abs(startX - x) < 1f * AppSettings.scale
				&& Math.abs(startY - y) < 1f * AppSettings.scale) {
			changed = false;
		} else {
			updateGeometry(element, startX, startY, x, y);
			element.addPoint(startX, startY);
			element.addPoint(x, y);
		}

		return changed;
	}

	@Override
	public final boolean drawQuadTo(Element el, boolean autoCommit, float x,
			float y, int eraise, Rect dirtyRect, Canvas canvas, Path pathCache,
			float scale) {

		boolean changed = true;

		// With autoCommit false, even a tiny movement rebuilds the geometry. Unlike addPoint, this
		// only updates the shape and appends no points.
		if (autoCommit && Math.abs(startX - x) < 1f * AppSettings.scale
				&& Math.abs(startY - y) < 1f * AppSettings.scale) {
			changed = false;
		} else {
			updateGeometry((PolyShape) el, startX, startY, x, y);
		}

		return changed;
	}

	/**
	 * startX and startY hold the stroke anchor, or the pointer position where a vertex drag began.
	 */
	public float startX, startY;

	/**
	 * tmpPoint is the dragged vertex's starting position, in canvas space for filled types.
	 */
	public final float[] tmpPoint = new float[2];

	/**
	 * initX and initY hold the vertex's stored position before the drag, so endVertexDrag can
	 * restore it. handle is the cached preview shape.
	 */
	private float initX, initY;
	private PolyShape handle;
	private Matrix inverseMatrix = new Matrix();

	public final boolean dragVertex(PolyShape el, int index, boolean begin,
			float x, float y) {

		boolean redraw = true;

		// Vertices from index 2 onward of a LinkShape cannot be dragged; endVertexDrag treats a
		// release on them as a lock toggle.
		if (el instanceof LinkShape && index >= 2) {
			redraw = false;
		} else {

			if (begin) {
				// The threshold is measured against the previous startX and startY; when it is not
				// passed, no drag state is captured.
				if (Math.abs(startX - x) < 1f * AppSettings.scale
						&& Math.abs(startY - y) < 1f * AppSettings.scale) {
					redraw = false;
				} else {
					startX = x;
					startY = y;
					tmpPoint[0] = initX = el.points[index * 2];
					tmpPoint[1] = initY = el.points[index * 2 + 1];
					if (Brush.isFilledType(el)) {
						el.matrix.mapPoints(tmpPoint);
						el.matrix.invert(inverseMatrix);
					}
				}
			} else {
				// The new position is the vertex's start plus the pointer delta. For example, a
				// start of (100,50) with the pointer moving from (200,200) to (210,195) gives
				// (110,45).
				el.points[index * 2] = tmpPoint[0] + x - startX;
				el.points[index * 2 + 1] = tmpPoint[1] + y - startY;
				// Filled types move in canvas space, then map back through the inverse matrix into
				// the element's own space.
				if (Brush.isFilledType(el)) {
					inverseMatrix.mapPoints(el.points, index * 2, el.points,
							index * 2, 1);
				}
				el.refresh();
			}
		}

		return redraw;
	}

	public final boolean endVertexDrag(FiiNoteBase fiiNote, PolyShape el, int index,
			boolean rectify, float x, float y, NodeList outVertice) {

		boolean redraw = true;

		// A saved note ignores the release.
		if (fiiNote.isSaved)
			redraw = false;
		else if (el instanceof LinkShape && index >= 2) {

			// hint.dirty is set only when a link goes from unlocked to locked. The style record
			// comes before the toggle, so it keeps the old state.
			if (!((LinkShape) el).locked) {
				AppSettings.currentHint.dirty = true;
			}

			fiiNote.toolHandler.recordNodeStyle(el, null);

			((LinkShape) el).locked = !((LinkShape) el).locked;

			AppSettings.currentHint.document.markDirty();

			if(fiiNote instanceof CompactFiiNote) {
				((CompactFiiNote)fiiNote).cropDone = false;
			}

			redraw = true;

		} else {

			if (rectify)
				redraw = false;

			else {
				// Puts the vertex back at its start before recordNodeStyle, so the recorded state
				// is the shape before the drag; the move is reapplied afterwards.
				el.points[index * 2] = initX;
				el.points[index * 2 + 1] = initY;
				el.refresh();

				if (Math.abs(startX - x) < 1f * AppSettings.scale
						&& Math.abs(startY - y) < 1f * AppSettings.scale) {
					redraw = false;
				} else {

					NodeList outCopy = new NodeList();

					// outCopy receives nodes from el before the move. They are later matched by
					// index against inVerticeCopy, which is filled after the move.
					if (outVertice.size > 0) {
						// 记录原始状态

						el.release(outCopy, true);
					}

					fiiNote.toolHandler.recordNodeStyle(el, null);

					el.points[index * 2] = tmpPoint[0] + x - startX;
					el.points[index * 2 + 1] = tmpPoint[1] + y - startY;
					if (Brush.isFilledType(el)) {

						inverseMatrix.mapPoints(el.points, index * 2,
								el.points, index * 2, 1);

						if (outVertice.size > 0) {
							NodeList inVerticeCopy = new NodeList();

							el.release(inVerticeCopy, true);

							PolyShape element = null;
							PoolableElement node = null, movedNode = null;
							// 比较OUT顶点与el各顶点是否重合
							Element subEl = (Element) AppSettings.currentHint.document.head;
							while (subEl != null) {
								if (!subEl.selected
										&& outVertice.size > 0
										&& (subEl.type == 1
												|| subEl.type == 2 || subEl.type == 11)
										&& (element = (PolyShape) subEl).pointCount >= 4) {

									node = (PoolableElement) outVertice.head;
									while (node != null) {

										if ((int) (element.points[0] + 0.5f) == (int) (0.5f + node.offsetX)
												&& (int) (element.points[1] + 0.5f) == (int) (0.5f + node.offsetY)) {

											// The pre-move index of the matched vertex picks the
											// node at the same index in the post-move copy.
											int outVerticeIndex = indexOfPoint(
													outCopy, node);
											if (outVerticeIndex != -1) {
												movedNode = (PoolableElement) inVerticeCopy
														.nodeAt(outVerticeIndex);
												if (movedNode != null) {
													fiiNote.toolHandler.recordNodeStyle(
															subEl, null);
													// A type 1 shape collapses to a two-point type 2
													// line that keeps its first and last points; for
													// example, 6 floats become points[0..1] and the old
													// points[4..5].
													if (subEl.type == 1) {
														element.points[2] = element.points[element.pointCount - 2];
														element.points[3] = element.points[element.pointCount - 1];
														element.pointCount = 4;
														subEl.type = 2;
													}
													// 调整端点位置
													element.points[0] = movedNode.offsetX;
													element.points[1] = movedNode.offsetY;
													element.refresh();
												}
											}

											// Only the first out-vertex that matches is considered
											// for each endpoint, whether or not a moved node was
											// found.
											break;
										}

										node = (PoolableElement) node.next;
									}

									node = (PoolableElement) outVertice.head;
									while (node != null) {

										// Same matching for the last point; if a collapse happened
										// earlier, pointCount is now 4, so this uses indices 2 and
										// 3.
										if ((int) (element.points[element.pointCount - 2] + 0.5f) == (int) (0.5f + node.offsetX)
												&& (int) (element.points[element.pointCount - 1] + 0.5f) == (int) (0.5f + node.offsetY)) {

											int outVerticeIndex = indexOfPoint(
													outCopy, node);
											if (outVerticeIndex != -1) {
												movedNode = (PoolableElement) inVerticeCopy
														.nodeAt(outVerticeIndex);
												if (movedNode != null) {
													fiiNote.toolHandler.recordNodeStyle(
															subEl, null);

													if (subEl.type == 1) {
														element.points[2] = element.points[element.pointCount - 2];
														element.points[3] = element.points[element.pointCount - 1];
														element.pointCount = 4;
														subEl.type = 2;
													}
													// 调整端点位置
													element.points[element.pointCount - 2] = movedNode.offsetX;
													element.points[element.pointCount - 1] = movedNode.offsetY;
													element.refresh();
												}
											}

											break;
										}

										node = (PoolableElement) node.next;
									}

								}

								subEl = (Element) subEl.next;
							}

							// release useless nodes
							PoolableElement.recycle(outCopy);
							PoolableElement.recycle(inVerticeCopy);
						}
					} else if (outVertice.size > 0) {
						// Without a filled type no linked endpoints are moved, but the pre-move
						// copy is still recycled.
						PoolableElement.recycle(outCopy);
					}

					el.refresh();

					AppSettings.currentHint.document.markDirty();

				}
			}

		}

		return redraw;
	}

	/**
	 * Draws each vertex in its own color, counting up from fillIndex, and returns the next unused
	 * index so calls can continue across elements. For example, fillIndex 7 with three vertices
	 * uses 7, 8 and 9 and returns 10.
	 */
	public final int drawPointNumbers(Canvas canvas, Element el,
			int fillIndex, float scale) {

		PolyShape element = (PolyShape) el;

		float coords[] = element.points;

		if (Brush.isFilledType(element)) {
			coords = new float[element.pointCount];
			element.matrix.mapPoints(coords, 0, element.points, 0,
					element.pointCount / 2);
		}

		for (int i = 0; i < element.pointCount; i += 2) {

			pointPaint.setColor(0xff000000 + fillIndex);
			canvas.drawCircle(coords[i], coords[i + 1], 20 * AppSettings.scale
					/ scale, pointPaint);

			fillIndex++;
		}

		return fillIndex;
	}

	protected void applyPaint(PolyShape el) {
		// fillPaint changes only for filled shapes; it is drawn only in that case.
		if ((el.strokeIndex & ~0xffffff) != 0)
			fillPaint.setColor(el.strokeIndex);
		strokePaint2.setColor(el.color);
		strokePaint2.setStrokeWidth(el.strokeWidth);
	}

	@Override
	public float measureWidth(Element el) {
		// One unit is added to the stored stroke width.
		return ((PolyShape) el).strokeWidth + 1f;
	}

	@Override
	public void erase(Element el) {
		PolyShape shape = (PolyShape) el;
		// Only two-point shapes are rebuilt, from their stored start and end. Filled types then
		// map the path by their matrix and refresh their bounds.
		if (shape.pointCount == 4) {
			updateGeometry(shape, shape.points[0], shape.points[1],
					shape.points[2], shape.points[3]);

			if (Brush.isFilledType(shape)) {
				shape.path.transform(shape.matrix);
				shape.updateBounds();
			}
		}
	}

}
