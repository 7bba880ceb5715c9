/*
 * Lets the user drag a vertex or endpoint of a shape on the page and draws the drag feedback while
 * it runs. start() takes the touched element and its brush from BrushRegistry.NONE, converts the
 * touch to page coordinates, collects snap handles and begins the stroke. handleTouch() then
 * receives the later events: MOVE moves the vertex through the brush and opens an edit on the
 * first real change, and UP snaps the drop point, finishes the drag and commits that edit. draw()
 * renders the handles and the shape under the drag while visible is set, so start() must run
 * before either of the other two.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.selrara.fiinote.draw.ArrowTool;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.draw.OvalBrush;
import com.selrara.fiinote.draw.PointShape;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.LinkShape;
import com.selrara.fiinote.core.shape.PoolableElement;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.NodeList;

public final class DragController {
	private final Editor editor;
	private final FiiNoteBase host;
	/**
	 * Set by start and cleared on UP, CANCEL or reset; while it is false, draw draws nothing and
	 * handleTouch returns false without consuming the event.
	 */
	public boolean visible;
	/**
	 * True from start until the first MOVE in which dragVertex reports a change, so on UP a false
	 * value means the vertex really moved and snapping applies.
	 */
	private boolean dragging;
	public PolyShape target;
	public PointShape tool;
	/**
	 * Page coordinates of the down touch, overwritten by each MOVE with the current pointer; draw
	 * places the drag handle here.
	 */
	private float startX;
	private float startY;
	/**
	 * True only while an edit opened by beginEdit is waiting for commitEdit, which UP or reset
	 * then calls once.
	 */
	private boolean moved;
	private int pointerCount;

	/**
	 * Snap targets gathered in start, drawn as circles and tested on UP; removedHandles holds
	 * endpoints already joined to other lines and is handed to endVertexDrag.
	 */
	private NodeList handles = new NodeList();
	private NodeList removedHandles = new NodeList();

	protected DragController(FiiNoteBase host, Editor editor) {
		this.host = host;
		this.editor = editor;
	}

	/**
	 * commitEdit runs here only when a move has begun an edit, so every begun edit is closed.
	 */
	public final void reset() {
		dragging = false;
		visible = false;
		if (moved) {
			editor.pageView.commitEdit();
			moved = false;
		}
	}

	public final void draw(Canvas canvas, float preZoom) {
		if (!visible) return;
		canvas.save();
		canvas.translate((14.0f + AppSettings.currentHint.getLayoutMode() * preZoom) * AppSettings.scale, 0 * AppSettings.scale);
		canvas.scale(preZoom, preZoom);
		// Handle radius in page units, for example 29.2 with a scale of 1 and a defaultGrid of 4;
		// the same formula is used for hit testing on UP.
		float r = 29.2f * AppSettings.scale * AppSettings.load(null).defaultGrid / 4.0f;

		for (PoolableElement handle = (PoolableElement) handles.head; handle != null; handle = (PoolableElement) handle.next) {
			canvas.drawCircle(handle.offsetX, handle.offsetY, r, PaintPool.highlightPaint);
		}
		for (PoolableElement handle = (PoolableElement) removedHandles.head; handle != null; handle = (PoolableElement) handle.next) {
			canvas.drawCircle(handle.offsetX, handle.offsetY, r, PaintPool.highlightPaint);
		}
		tool.drawLabelEx(host, BrushRegistry.NONE, canvas, target, editor.path, AppSettings.currentHint.getScale(host.selectionEnd), AppSettings.currentHint.noteId, AppSettings.currentHint.storage, AppSettings.currentHint.rtl, AppSettings.currentHint.getLineSpacingIndex(), false);
		if (this.tool instanceof PointShape) {
			PointShape.drawText(BrushRegistry.NONE.textBrushHolder, canvas, target, AppSettings.currentHint.getScale(host.selectionEnd), AppSettings.currentHint.rtl, AppSettings.currentHint.getLineSpacingIndex());
		}
		PointShape.drawHandle(canvas, startX, startY, preZoom);
		canvas.restore();
	}

	public final void start(Element element, int fingers, MotionEvent event) {
		target = (PolyShape) element;
		visible = true;
		tool = (PointShape) BrushRegistry.NONE.getBrush(element.type);
		pointerCount = fingers;
		moved = false;
		dragging = true;
		float x = event.getX();
		float y = event.getY();
		// Touches above the view are clamped to its top edge before conversion.
		if (y < 0) y = 0;
		float preZoom = AppSettings.currentHint.getScale(host.selectionEnd);
		float yScroll = AppSettings.currentHint.getLayoutMode() * AppSettings.scale;
		float zoomLeft = editor.zoom * preZoom;
		// Screen to page conversion, for example with scale 1, zoom 2, preZoom 1, scrollX 100 and
		// layout mode 0, x 214 gives (214 - 14) / 2 + 100 = 200.
		startX = (x - 14.0f * AppSettings.scale) / zoomLeft + editor.getScrollX() / preZoom - yScroll;
		startY = (y - 0.0f * AppSettings.scale) / zoomLeft + editor.getScrollY() / preZoom;
		// In mode 4 the target is selected, except for a LinkShape grabbed with two or more
		// fingers.
		if (host.activeTarget == 4) {
			if (!(target instanceof LinkShape) || fingers < 2) {
				editor.drawManager.select(target, false);
			}
		}
		// Both lists are emptied first, so handles from an earlier drag do not remain as snap
		// targets.
		PoolableElement.recycle(removedHandles);
		PoolableElement.recycle(handles);
		if (tool instanceof ArrowTool) {
			AppSettings.currentHint.document.copyStateExcept(handles, target);
		} else if (target.type == 3 || target.type == 4) {
			// endpoints already joined to another line are moved to removedHandles
			NodeList endpoints = new NodeList();
			element.release(endpoints, true);
			for (Element other = (Element) AppSettings.currentHint.document.head; other != null; other = (Element) other.next) {
				if (other != element) {
					if (other.type == 1 || other.type == 2 || other.type == 11) {
						// At least four values means two x,y pairs, so a first point and a last
						// point both exist.
						if (((PolyShape) other).pointCount >= 4) {
							PoolableElement vertex = (PoolableElement) endpoints.head;
							while (vertex != null) {
								// Coordinates are rounded to whole units before comparing, so 10.6
								// and 11.3 both become 11 and match; the break lets each other
								// shape claim at most one endpoint.
								if ((((int) (((PolyShape) other).points[0] + 0.5f)) == (int) (vertex.offsetX + 0.5f) && ((int) (((PolyShape) other).points[1] + 0.5f)) == (int) (vertex.offsetY + 0.5f)) || (((int) (((PolyShape) other).points[((PolyShape) other).pointCount - 2] + 0.5f)) == (int) (vertex.offsetX + 0.5f) && ((int) (((PolyShape) other).points[((PolyShape) other).pointCount - 1] + 0.5f)) == (int) (vertex.offsetY + 0.5f))) {
									endpoints.remove(vertex);
									removedHandles.addLast(vertex);
									break;
								}
								vertex = (PoolableElement) vertex.next;
							}
						}
					}
				}
			}
		}
		// The brush records the grab point here; its startX, startY and tmpPoint are later used on
		// UP to offset snapping.
		tool.beginStroke((Element) target, startX, startY, 0, preZoom);

		editor.invalidate();
	}

	protected final boolean handleTouch(MotionEvent event) {
		if (!visible) return false;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			float x = event.getX();
			float y = event.getY();
			if (y < 0) y = 0;
			float preZoom = AppSettings.currentHint.getScale(host.selectionEnd);
			float zoomLeft = preZoom * editor.zoom;
			float yScroll = AppSettings.scale * AppSettings.currentHint.getLayoutMode();
			x = (x - 14.0f * AppSettings.scale) / zoomLeft + editor.getScrollX() / preZoom - yScroll;
			y = (y - 0.0f * AppSettings.scale) / zoomLeft + editor.getScrollY() / preZoom;
			// Snapping applies only after a real move; a tap that never moved passes its raw
			// position to endVertexDrag.
			if (!dragging) {
				float r = 29.2f * AppSettings.scale * AppSettings.load(null).defaultGrid / 4.0f;
				// Grid snapping is skipped for an OvalBrush or a brush with no positive cursor,
				// though handle snapping still runs.
				boolean snapped = tool.getCursor() <= 0 || tool instanceof OvalBrush;
				// snap to a nearby handle first
				for (PoolableElement handle = (PoolableElement) handles.tail; handle != null; handle = (PoolableElement) handle.prev) {
					if (Math.abs(x - handle.offsetX) < r && Math.abs(y - handle.offsetY) < r) {
						// The grabbed point lands on the handle by shifting the finger position by
						// the offset the brush recorded between its start and tmpPoint.
						x = handle.offsetX + tool.startX - tool.tmpPoint[0];
						y = handle.offsetY + tool.startY - tool.tmpPoint[1];
						snapped = true;
						break;
					}
				}
				PoolableElement.recycle(handles);
				// otherwise snap to the grid
				if (!snapped) {
					// The grid step in page units is 2r, for example 58.4 for r 29.2, so a y
					// offset of 100 rounds to 2 steps, 116.8.
					float w = 2.0f * zoomLeft * r;
					float gridOffset = yScroll * zoomLeft - (int) (w / 4.0f / AppSettings.load(null).defaultGrid + 0.5f);
					x = ((int) (((x - tool.startX + tool.tmpPoint[0]) * zoomLeft + gridOffset) / w + 0.5f) * w - gridOffset) / zoomLeft + tool.startX - tool.tmpPoint[0];
					y = (int) ((y - tool.startY + tool.tmpPoint[1]) * zoomLeft / w + 0.5f) * w / zoomLeft + tool.startY - tool.tmpPoint[1];
				}
			}
			// A true result marks that the shape changed, so the edit is committed below.
			if (this.tool.endVertexDrag(host, target, pointerCount, dragging, x, y, removedHandles)) {
				moved = true;
			}
			PoolableElement.recycle(removedHandles);
			dragging = false;
			visible = false;
			if (moved) {
				moved = false;
				editor.pageView.commitEdit();
			} else {
				// Without a change no edit is open, so only the layout cache mode is reset and the
				// view redrawn.
				editor.layoutCache.setMode(0);
				editor.invalidate();
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			editor.invalidate();
			reset();
		} else if (action == MotionEvent.ACTION_MOVE) {
			float x = event.getX();
			float y = event.getY();
			if (y < 0) y = 0;
			float preZoom = AppSettings.currentHint.getScale(host.selectionEnd);
			float zoomLeft = preZoom * editor.zoom;
			float yScroll = AppSettings.currentHint.getLayoutMode() * AppSettings.scale;
			startX = (x - 14.0f * AppSettings.scale) / zoomLeft + editor.getScrollX() / preZoom - yScroll;
			startY = (y - 0.0f * AppSettings.scale) / zoomLeft + editor.getScrollY() / preZoom;
			// Only the first reported change while still dragging opens an edit; later moves just
			// redraw.
			if (this.tool.dragVertex(target, pointerCount, dragging, startX, startY) && dragging) {
				dragging = false;

				// If beginEdit fails, moved stays false and UP will not call commitEdit; because
				// dragging is already false, the edit is not tried again.
				if (editor.pageView.beginEdit()) {
					moved = true;
					editor.invalidate();
				} else {
					editor.invalidate();
				}
			} else {
				editor.invalidate();
			}
		}
		return true;
	}
}
