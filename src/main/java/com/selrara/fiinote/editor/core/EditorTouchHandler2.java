/*
 * Turns touch and stylus events on the note editor into strokes, lasso erasures, highlighter
 * marks, colour picks and finger panning, and draws the page with the live tool preview on top.
 * handleTouch dispatches each MotionEvent: onTouchDown picks the tool and creates the new element
 * and its drawing canvases, onTouchMove feeds historical and current samples through applyToolAt,
 * and the up branch finishes the element, adds it to the page and records it for undo. Page
 * coordinates come from view coordinates by subtracting a fixed left offset, dividing by zoom and
 * the page scale and adding the scroll position, and this formula recurs in most methods. The
 * flags touchActive, scrollPending, scrolling, tapPending and redrawPending carry state from down
 * to move to up, and resetTouch clears them. draw and drawStrokes combine cached bitmaps from
 * editorView.layoutCache and cacheBitmap, and content changes call setMode(0) so the next draw
 * rebuilds the cached layer.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.selrara.fiinote.R;
import com.selrara.fiinote.draw.AbstractBrush;
import com.selrara.fiinote.draw.ArrowTool;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.draw.LineTool;
import com.selrara.fiinote.draw.PathTracker;
import com.selrara.fiinote.draw.PenTool3;
import com.selrara.fiinote.draw.PointShape;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.GroupElement;
import com.selrara.fiinote.core.shape.LinkShape;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.core.shape.PoolableElement;
import com.selrara.fiinote.core.shape.PressureShape;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.action.BatchInsertAction;
import com.selrara.fiinote.editor.action.EditAction;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.PageCache;
import com.selrara.fiinote.editor.filter.PageRenderer;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.editor.filter.StrokeInputs;
import com.selrara.fiinote.editor.filter.ThumbnailRenderer;
import com.selrara.fiinote.editor.input.ButtonEventDispatcher;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.recognition.ShapeTool;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.ListNode;
import com.selrara.fiinote.io.NodeList;
import com.selrara.fiinote.io.StateNode;

import java.util.HashSet;

public final class EditorTouchHandler2 {
	/**
	 * The element built by the current stroke. onTouchDown creates it through the tool, and the up
	 * branch adds it to the page only when the tool accepts its last point.
	 */
	private Element currentItem;
	/**
	 * Canvas bound to cacheBitmap. prepareCache creates it together with the bitmap, and
	 * drawStrokes rebinds it when the stroke cache hands back a different bitmap.
	 */
	private Canvas cacheCanvas;
	/**
	 * A new canvas on cacheBitmap for each stroke or mark, translated by the scroll and scaled by
	 * zoom times page scale so element coordinates land where the view shows them.
	 */
	private Canvas drawCanvas;
	/**
	 * Off-screen bitmap sized selectionEnd by scrollPosition from noteActivity. It is null until
	 * prepareCache runs and again after recycleCache.
	 */
	private Bitmap cacheBitmap;
	/**
	 * Layer 2 canvas from layoutCache for the live preview of tools that are not opaque. It holds
	 * one save() that must be matched by restore() before it is dropped, which happens on down, up
	 * and reset.
	 */
	private Canvas itemCanvas;
	final FiiNoteBase noteActivity;
	final Editor editorView;
	/**
	 * Area the tool has touched since the last redraw. A right of Integer.MIN_VALUE marks it as
	 * empty, and it is set back to that after each invalidate.
	 */
	private Rect dirtyRect = new Rect();
	/**
	 * Renders the page for the lasso eraser and collects the elements its path hits.
	 */
	public final ThumbnailRenderer pageBuffer;
	private AbstractBrush currentTool;
	/**
	 * Set when a touch ends and cleared by the next draw, which then paints the menu, drag and
	 * touch handles.
	 */
	private boolean suppressDraw;
	/**
	 * Point buffer handed to createElement. After a stroke is kept it is replaced by the element's
	 * matrix values when those are not null.
	 */
	private float[] pathPoints = new float[300];
	/**
	 * Id of the followed pointer. It is -1 when finger input is ignored or after resetTouch, and
	 * onTouchMove then returns at once.
	 */
	private int activePointerId;
	/**
	 * Last pan position in view pixels, minus the left offset and clamped at 0.
	 */
	private float lastX;
	private float lastY;
	/**
	 * True once a finger pan has moved far enough or has interrupted a running fling.
	 */
	boolean scrolling;
	public boolean multiTouch;
	/**
	 * A finger went down while drawing was off for it, so the gesture may still become a pan.
	 */
	boolean scrollPending;
	/**
	 * True from down until the pointer moves more than 30 * AppSettings.scale pixels on either
	 * axis.
	 */
	private boolean tapPending;
	/**
	 * Whether the down point was snapped. On release a PenTool3 stroke with a snapped end is
	 * finished by trimStroke instead of addPoint.
	 */
	private boolean snapped;
	/**
	 * True when a pressure stroke began in eraser mode. It turns off antijudder smoothing for that
	 * stroke.
	 */
	private boolean penHandled;
	private float downX;
	private float downY;
	/**
	 * True while a drawing touch is in progress. It stays false during a finger pan.
	 */
	boolean touchActive;
	/**
	 * Forces the next throttled redraw. For the highlighter it also means the pointer has not yet
	 * left a square of 15 * scale pixels around the down point.
	 */
	public boolean redrawPending;
	/**
	 * isQuickTap compares this against 1000.
	 */
	long tapDuration;
	/**
	 * System.currentTimeMillis() of the last throttled redraw in applyToolAt.
	 */
	private long lastRedrawTime;
	/**
	 * Event time of the last accepted sample. Samples less than 4 after it are skipped in the
	 * throttled modes.
	 */
	private long lastSampleTime;
	private final Drawable starDrawable;
	/**
	 * Cache of the drawn strokes. Setting valid to false makes the next drawStrokes call run setup
	 * again.
	 */
	private PageCache strokeRenderer = new PageCache();
	/**
	 * Elements hit by the lasso eraser. It is a raw set that is read as Element items on release.
	 */
	public final HashSet selectedItems=new HashSet();
	/**
	 * Tracks the lasso path and its incremental selection, both in zoomed absolute coordinates.
	 */
	private final PathTracker lassoSelector=new PathTracker();
	final PageRenderer renderCallback = new PageDrawer(this);

	ShapeTool gestureState = new ShapeTool();

	// Delivers the delayed tap and snap messages (what == 1)
	Handler messageHandler = new ShapeHandler(this);

	protected EditorTouchHandler2(FiiNoteBase activity, Editor editor,
			Bitmap bitmap) {
		noteActivity = activity;
		pageBuffer = new ThumbnailRenderer(bitmap);
		editorView = editor;
		// dirtyRect starts empty in the MIN_VALUE sense used throughout.
		dirtyRect.right = Integer.MIN_VALUE;
		starDrawable = noteActivity.getResources()
				.getDrawable(R.drawable.star);
	}

	/** Draws the live preview of the current tool, scaled to the current zoom. */
	private void drawToolOverlay(Canvas canvas, int offsetX, int offsetY, float scale) {
		// Nothing is drawn outside a drawing touch, so the final restore only runs after one of
		// the two saves below.
		if (this.touchActive) {
			// The pen picker draws its icon with starDrawable at the offset position, unscaled.
			if (currentTool == Brush.pen) {
				canvas.save();
				canvas.translate(14.0F * AppSettings.scale + offsetX, 0.0F * AppSettings.scale
						+ offsetY);
				Brush.pen.drawIcon(canvas, starDrawable);
			} else {
				// Apply offset before scale so scale's pivot is origin, not offset
				canvas.save();
				canvas.translate(
						(14.0F + AppSettings.currentHint.getLayoutMode() * scale) * AppSettings.scale,
						0.0F * AppSettings.scale);
				canvas.scale(scale, scale);
				if (currentTool == Brush.highlighter) {
					// The last mark is left out of the count when it has link text.
					int sz = AppSettings.currentHint.document.marks.count;
					// Example: with 4 marks where the last one has link text, sz is 3.
					if (AppSettings.currentHint.document.marks.count != 0
							&& AppSettings.currentHint.document.marks.boxes[(AppSettings.currentHint.document.marks.count-1)].text != null)
						--sz;
					Brush.highlighter.drawNumbered(canvas,
							Brush.highlighter.selection, sz);
				} else
					currentTool.drawLabelEx(
							noteActivity,
							BrushRegistry.NONE,
							canvas,
							currentItem,
							editorView.path,
							AppSettings.currentHint.getScale(noteActivity.selectionEnd),
							AppSettings.currentHint.noteId,
							AppSettings.currentHint.storage,
							AppSettings.currentHint.rtl,
							AppSettings.currentHint.getLineSpacingIndex(),
							false);
			}
			// One restore matches the save made in whichever branch ran above.
			canvas.restore();
		}
	}

	/**
	 * Removes the item from the page and releases its cached resource
	 * when no other item on the page still uses it.
	 *
	 * @param item the item
	 */
	public static void addUniqueLink(Element item) {
		// The removal comes first so the scan below only sees the other items on the page.
		AppSettings.currentHint.document.remove(item);
		// Only items of type 9 with a nonzero colorIndex and lineWidth and a target share a cache
		// entry, keyed by the target's prefix.
		if (item.type == 9&&((LinkShape)item).colorIndex!=0&&((LinkShape)item).lineWidth!=0&&((LinkShape)item).target!=null) {
			Element st=(Element)AppSettings.currentHint.document.head;
			while(st!=null){
				// Any other such item with the same prefix keeps the entry. Example: two items
				// with equal prefixes, where removing one releases nothing.
				if(st.type==9&&((LinkShape)st).colorIndex!=0&&((LinkShape)st).lineWidth!=0&&LinkShape.extractPrefix(((LinkShape)item).target).equals(LinkShape.extractPrefix(((LinkShape)st).target)))
					return;
				st=(Element) st.next;
			}
			BitmapCache.instance.release(LinkShape.extractPrefix(((LinkShape)item).target));
		} else if (item.type == 60
				&& ((GroupElement) item).label != null) {
			Element st=(Element)AppSettings.currentHint.document.head;
			while(st!=null){
				if(st.type==60&&((GroupElement)st).label!=null&&((GroupElement) item).label.equals(((GroupElement)st).label))
					return;
				st=(Element) st.next;
			}
			BitmapCache.instance.release(((GroupElement) item).label);
		}
	}

	/**
	 * Applies the tool to a point given in view coordinates.
	 */
	private void applyToolAt(AbstractBrush tool, float cx, float cy,
			short pressure, long eventTime) {
		// cy is clamped to [0, cursorPosition - 1]. Example: with cursorPosition 800, a cy of 805
		// becomes 799.
		if (cy >= noteActivity.cursorPosition)
			cy = noteActivity.cursorPosition - 1;
		if (cy < 0)
			cy = 0;
		// This is the lasso eraser branch, chosen by a negative strokeWidth. currentItem must be a
		// PolyShape whenever the eraser tool is active.
		if (tool == BrushRegistry.NONE.textStyleBrush&&((PolyShape) currentItem).strokeWidth < 0) {
			// continueSelect takes view coordinates minus the offset, and extendTo takes absolute
			// coordinates with the zoomed scroll added.
			lassoSelector.continueSelect(pageBuffer, selectedItems,AppSettings.currentHint.document, cx-14.0F * AppSettings.scale,cy- 0.0F * AppSettings.scale, noteActivity.selectionEnd, noteActivity.scrollPosition);
			if (lassoSelector.extendTo(editorView.getScrollX()*editorView.zoom+cx,editorView.getScrollY()*editorView.zoom+cy,redrawPending, dirtyRect)) {
				long st = System.currentTimeMillis();
				// Redraws when forced or when more than 30 have passed. Example: last redraw at
				// 1000, a sample at 1020 is skipped and one at 1031 redraws.
				if (redrawPending || st - lastRedrawTime > 30) {
					redrawPending=false;
					if (dirtyRect.right != Integer.MIN_VALUE) {
						editorView.invalidate();
						dirtyRect.right = Integer.MIN_VALUE;
					}
					lastRedrawTime = st;
				}
			}
		} else {
		float scale = AppSettings.currentHint.getScale(noteActivity.selectionEnd);
		// Example: with AppSettings.scale 1, zoom 2, page scale 1, scrollX 100 and layout mode 0,
		// a cx of 214 gives (214 - 14) / 2 + 100 = 200.
		float relX = (cx - 14.0F * AppSettings.scale) / editorView.zoom / scale
				+ editorView.getScrollX() / scale - AppSettings.currentHint.getLayoutMode()
				* AppSettings.scale;
		float relY = (cy - 0.0F * AppSettings.scale) / editorView.zoom
				/ scale + editorView.getScrollY() / scale;
		// Smooth the input point unless the stroke erases
		if (!(penHandled) && !(tool instanceof PointShape) && AppSettings.load(null).antijudder) {
			// The averaging cache was reset on down, so it only averages samples of this stroke.
			editorView.cache.addSample(relX, relY, eventTime);
			relX = editorView.cache.averageX;
			relY = editorView.cache.averageY;
		}
		// The eraser draws straight into the stroke cache, and other tools draw into the preview
		// layer. A true result starts the redraw logic below.
		if (tool.drawQuadTo(currentItem, redrawPending, relX, relY, pressure, dirtyRect, tool == BrushRegistry.NONE.textStyleBrush ? drawCanvas : itemCanvas,editorView.path,scale)) {
			// The pen picks the colour under the view point from the layout cache bitmap.
			if (tool == Brush.pen)
				Brush.pen.pickColorAt(noteActivity,
						editorView.layoutCache.getBitmap(),
						cx - 14.0F * AppSettings.scale,
						cy - 0.0F * AppSettings.scale);
			long st = System.currentTimeMillis();
			// Straight tools invalidate the whole view on every accepted sample and ignore the
			// throttle.
			if(tool.isStraight()){
				redrawPending=false;
				editorView.invalidate();
				dirtyRect.right = Integer.MIN_VALUE;
			}else if (redrawPending || st - lastRedrawTime > 30) {
				redrawPending=false;
				if (dirtyRect.right != Integer.MIN_VALUE) {
					float margin=AppSettings.currentHint.getLayoutMode() * AppSettings.scale;
					// The dirty rect, in page units, is clipped to the visible page area worked
					// out from scroll, zoom and scale. Only an overlap is invalidated, but the
					// rect is emptied either way.
					if(dirtyRect.intersect((int)(editorView.getScrollX()/scale-margin), (int)(editorView.getScrollY()/scale), (int)(noteActivity.selectionEnd /editorView.zoom/scale+ editorView.getScrollX()/scale-margin), (int)(noteActivity.scrollPosition /editorView.zoom/scale+ editorView.getScrollY()/scale))){
							editorView.invalidateScaledRegion(dirtyRect.left,dirtyRect.top,dirtyRect.right,dirtyRect.bottom,scale);
					}
					dirtyRect.right = Integer.MIN_VALUE;
				}
				lastRedrawTime = st;
			}
		}
		}
	}

	/**
	 * Opens the link or element at the given view point.
	 *
	 * @param x the x
	 * @param y the y
	 * @return true, if something was found there
	 */
	boolean handleLinkTap(int x, int y,
			Element doubleTapIncMoveItem, boolean textBoxesOnly) {
		// xx and yy are content coordinates for the text layout: zoom and scroll are applied, and
		// the margin is scaled by the page scale.
		int xx = (int) ((x - 14.0F * AppSettings.scale) / editorView.zoom - AppSettings.currentHint
				.getLayoutMode()
				* AppSettings.currentHint.getScale(noteActivity.selectionEnd)
				* AppSettings.scale + editorView.getScrollX());
		int yy = (int) ((y - 0.0F * AppSettings.scale) / editorView.zoom + editorView.getScrollY());
		int pp = editorView.getAccurateOffset(
				editorView.getLayout(), xx, yy, false);
		Element element = null;
		boolean found = false;
		// A text span at offset pp gets the tap first. Only when there is no span, or it does not
		// handle the tap, is an item searched: text boxes only, or drawing items.
		if (pp == -1 || !SpanUtils.handleClickAt(noteActivity, editorView, pp)) {
			if (textBoxesOnly)
				element = editorView.textBoxManager.findItemAt(x, y);
			else
				element = editorView.drawManager.findItemAt(x, y);
			if (element != null)
				found = true;
		} else
			found = true;
		if (found) {
			// If the element just drawn by this tap is the newest on the page, it is undone before
			// opening. A failed undo returns false without opening anything.
			if (doubleTapIncMoveItem != null && doubleTapIncMoveItem == AppSettings.currentHint.document.tail) {
				if (!undoOne(doubleTapIncMoveItem))
					return false;
			} else
				noteActivity.editor.invalidate();
			if (element != null) {
				noteActivity.editor.textBoxManager.handleItemTap(element,
						textBoxesOnly, x, y, false);
			}
			return true;
		} else if (textBoxesOnly && doubleTapIncMoveItem != null
				&& doubleTapIncMoveItem == AppSettings.currentHint.document.tail) {
			// The newest element is taken out for the search so findItemAt does not hit the
			// element the tap just created, and it is then added back.
			AppSettings.currentHint.document.remove(doubleTapIncMoveItem);
			Element ee = editorView.drawManager.findItemAt(x, y);
			AppSettings.currentHint.document.addElement(doubleTapIncMoveItem);
			if (ee != null) {
				noteActivity.promptBar
						.show(noteActivity.getString(R.string.is_it_)
								.replace(
										"%s",
										noteActivity
												.getString(R.string.select)),
								new NoteMoveClickListener(this, doubleTapIncMoveItem,
										ee, x, y), 2500);
			} else {
				// Background index 1 or 2 names the keyboard or handwrite mode in the prompt, and
				// any other value names view only. Each prompt stays for 2500.
				int linkMode=AppSettings.currentHint.getBackgroundIndex();
				if(linkMode != 2 && linkMode != 1)
					noteActivity.promptBar
							.show(noteActivity.getString(R.string.prompt_link_goto)
									.replace(
											"%s",
											"\""
													+ noteActivity
															.getString(R.string.view_only)
													+ "\""),
									new NoteResetClickListener(this, doubleTapIncMoveItem), 2500);
				else
					noteActivity.promptBar
							.show(noteActivity.getString(R.string.prompt_link_goto)
									.replace(
											"%s",
											"\""
													+ (linkMode == 1 ? noteActivity
															.getString(R.string.keyboard) : noteActivity
															.getString(R.string.handwrite))
													+ "\""),
									new NoteSelectClickListener(this, doubleTapIncMoveItem,
											linkMode), 2500);
			}
		}
		// Reached only when nothing was found, including after a prompt was shown.
		return false;
	}

	/**
	 * Snaps coordinate pairs to nearby stroke points (pen and arrow tools),
	 * otherwise to the grid when the tool uses one.
	 * @return true if any point was snapped
	 */
	static boolean snapToPoints(AbstractBrush tool,
			float[] coords, int len, float threshold, float si,
			float margin) {
		// dist is the grid spacing in scaled units, and marginW shifts the grid so it lines up
		// with the page margin. Example: threshold 7.3, si 1 and defaultGrid 1 give dist 14.6 and a
		// shift of (int)4.15 = 4, so margin 10 gives marginW 6. An x of 20 then gives (20+6)/14.6
		// = 1.78, which rounds to 2, and 2*14.6-6 = 23.2.
		float dist = 2.0F * (threshold*si);
		float marginW = margin*si-(int)(0.5f+dist/4/AppSettings.load(null).defaultGrid);
		boolean snapped = false;
		// Only the pen and arrow tools search the page's region points.
		NodeList points = null;
		if (tool instanceof PenTool3 || tool instanceof ArrowTool) {
			points = AppSettings.currentHint.document.getRegion();
		}
		for (int t = 0; t < len; t += 2) {
			boolean bb = true;
			if (points != null) {
				// The list is walked from the tail back, so the newest point in range wins. Both
				// axes must be within the threshold, which makes the area a square. Example: with
				// threshold 7.3, (105, 94) snaps to (100, 100).
				for (PoolableElement s = (PoolableElement) points.tail; s != null; s = (PoolableElement) s.prev) {
					if (Math.abs(coords[t] - s.offsetX) < threshold && Math.abs(coords[t+1] - s.offsetY) < threshold) {
						coords[t] = s.offsetX;
						coords[t+1] = s.offsetY;
						snapped = true;
						bb = false;
						break;
					}
				}
			}
			// The grid is used only when no point matched, the tool's cursor is above 0 and the
			// tool is not PenTool3, so PenTool3 snaps to points only. coords is changed in place,
			// one pair per two floats.
			if (bb && tool.getCursor() > 0 && !(tool instanceof PenTool3)) {
				coords[t] = ((int)(0.5f+(coords[t]*si+marginW)/dist)*dist-marginW)/si;
				coords[t+1] = (int)(0.5f+coords[t+1]*si/dist)*dist/si;
				snapped = true;
			}
		}
		return snapped;
	}
	

	private void onTouchDown(MotionEvent e) {
		// touched is true for stylus input.
		final boolean touched=ButtonEventDispatcher.isStylus(e);
		// With palm rejection on, finger input is either ignored or used for panning
		if (AppSettings.load(noteActivity).palmRejected&&!touched
				&&!ButtonEventDispatcher.isSideButton(e)) {
			// Action 2 ignores the finger entirely: with activePointerId at -1, moves return at
			// once.
			if (AppSettings.load(noteActivity).palmRejectedAction == 2) {
				activePointerId = -1;
				return;
			}
			editorView.selectionActive = false;
		} else {
			editorView.selectionActive = true;
			if (AppSettings.load(noteActivity).palmRejected)
				noteActivity.isFinishing=true;
		}
		touchActive = true;
		// Pointer index from the action bits. This is 0 for ACTION_DOWN and the new pointer for
		// ACTION_POINTER_DOWN.
		int j = (MotionEvent.ACTION_POINTER_INDEX_MASK & e
				.getAction()) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		activePointerId = e.getPointerId(j);
		currentTool = getCurrentTool();
		if (!editorView.selectionActive) {
			// Action 1 turns the finger into the lasso eraser unless the highlighter is active.
			// strokeWidth is set to -1 below for that case. Otherwise the finger pans.
			if (AppSettings.load(noteActivity).palmRejectedAction==1&&currentTool!=Brush.highlighter) {
				currentTool=BrushRegistry.NONE.textStyleBrush;
			} else {
				touchActive=false;
				currentTool=null;
				float rx=e.getX();
				float ry=e.getY();
				float px=rx-14.0F * AppSettings.scale;
				float py=ry-0.0F*AppSettings.scale;
				if(px<0)px=0;
				if(py<0)py=0;
				lastX=px;
				lastY=py;
				scrolling = false;
				editorView.panning = false;
				scrollPending = true;
				// The velocity tracker is cleared and seeded here so the release can compute a
				// fling.
				AppSettings.sharedState
						.clear();
				AppSettings.sharedState
						.addMovement(px, py,
								e.getEventTime());
				// Touching during a fling stops it and counts as scrolling at once, so the release
				// starts a new fling or a fling back.
				if ( !editorView.mScroller.isFinished()) {
					editorView.mScroller.abortAll();
					scrolling=true;
					editorView.panning=true;
				}
				return;
			}
		} else if (ButtonEventDispatcher.isSideButton(e))
			currentTool=BrushRegistry.NONE.textStyleBrush;
		float x = e.getX(j);
		float y = e.getY(j);
		if (y < 0)
			y = 0;
		tapPending = true;
		downX = x;
		downY = y;
		float si = AppSettings.currentHint.getScale(noteActivity.selectionEnd);
		float margin=AppSettings.currentHint.getLayoutMode() * AppSettings.scale;
		float xx = (x - 14.0F * AppSettings.scale) / editorView.zoom / si
				+ editorView.getScrollX() / si - margin;
		float yy = (y - 0.0F * AppSettings.scale) / editorView.zoom
				/ si + editorView.getScrollY() / si;
		// Cancel pending long press from previous touch sequence
		messageHandler.removeMessages(1);
		// When drawing is active, spanRenderer gets the down first. If it consumes the down, no
		// element is started.
		if (!editorView.selectionActive
				|| !editorView.spanRenderer.onTouchDown(e, xx, yy, si,currentTool != Brush.highlighter)) {
			if (currentTool == Brush.highlighter) {
				redrawPending=true;
				// redrawPending stays true until the drag leaves a small square, and a release
				// before that adds no mark.
				Brush.highlighter.beginSelection(xx, yy);
			} else {
			dirtyRect.right = Integer.MIN_VALUE;
			// Snap to strokes + grid
			float t = 29.2f * AppSettings.scale*AppSettings.load(null).defaultGrid/4;
			float[] sc = {xx, yy};
			snapped = snapToPoints(currentTool, sc, 2, t, si*editorView.zoom,margin);
			if (snapped) { xx = sc[0]; yy = sc[1]; }
			lastSampleTime=e.getEventTime();
			currentItem = currentTool.createElement(noteActivity.colorPicker.getCurrentColor(), pathPoints,si);
			// A finger in lasso mode forces strokeWidth to -1, which selects the lasso branches in
			// move, up and draw.
			if (!editorView.selectionActive&&AppSettings.load(noteActivity).palmRejectedAction == 1)
				((PolyShape)currentItem).strokeWidth = -1;
			if (currentTool == BrushRegistry.NONE.textStyleBrush&&((PolyShape)currentItem).strokeWidth < 0) {
				redrawPending = true;
				selectedItems.clear();
				// The page is rendered into pageBuffer at the zoomed scroll offsets, and the path
				// starts at absolute zoomed coordinates.
				pageBuffer.renderPage(noteActivity, AppSettings.currentHint.document, (int)(editorView.getScrollX()*editorView.zoom), (int)(editorView.getScrollY()*editorView.zoom), editorView.path, editorView.zoom*si, false, true,false);
				lassoSelector.startPath(e.getX()+editorView.getScrollX()*editorView.zoom, e.getY()+editorView.getScrollY()*editorView.zoom);
				lassoSelector.beginSelect(pageBuffer, selectedItems, AppSettings.currentHint.document, e.getX()-14.0F * AppSettings.scale, e.getY()-0.0F* AppSettings.scale, noteActivity.selectionEnd, noteActivity.scrollPosition);
			} else {
			// Pressure input may start the stroke in eraser mode
			penHandled = false;
			short intx;
			// A true result from isTouchEvent is stored in closed and starts eraser mode for this
			// stroke.
			if (currentTool.pressureSensitive) {
				((PressureShape)currentItem).closed = AppUtils
						.isTouchEvent(e, AppSettings.load(null).ink, touched);
				if(((PressureShape)currentItem).closed){
					penHandled = true;
					StrokeInputs.beginEraser();
				}
				intx = StrokeInputs.firstPressure(e, ((PressureShape)currentItem).closed, true);
			} else
				intx = 0;
			// Smooth the input point
			if (!penHandled&&!(currentTool instanceof PointShape) && AppSettings.load(null).antijudder) {
				// The reset keeps this stroke from being averaged with points of the previous one.
				editorView.cache.reset();
				editorView.cache.addSample(xx, yy, e.getEventTime());
				xx = editorView.cache.averageX;
				yy = editorView.cache.averageY;
			}
			// The pen picks the colour under the touch point and redraws right away.
			if (currentTool == Brush.pen) {
			Brush.pen.pickColorAt(noteActivity,
					editorView.layoutCache.getBitmap(), e.getX(j) - 14.0F * AppSettings.scale, e.getY(j)
							- 0.0F * AppSettings.scale);
			editorView.invalidate();
			} else if (currentTool != BrushRegistry.NONE.textStyleBrush
					&& !currentTool.isOpaque()) {
				// Tools that are not opaque draw their live preview into a layer canvas
				if (itemCanvas != null) {
					// The restore undoes the previous save before a new canvas is taken, so saves
					// do not pile up on the layer.
					try{
						itemCanvas.restore();
					}catch(Exception a){}
					itemCanvas = null;
				}
				itemCanvas = editorView.layoutCache.getCanvas(2);
				itemCanvas.save();
				// Same transform as drawCanvas below, so the preview and the stored stroke line
				// up.
				itemCanvas.translate(
						-editorView.getScrollX()*editorView.zoom+AppSettings.currentHint.getLayoutMode()*AppSettings.scale*editorView.zoom*si, -editorView.getScrollY()*editorView.zoom);
				itemCanvas
						.scale(editorView.zoom*si, editorView.zoom*si);
			}
			currentTool.beginStroke(currentItem, xx, yy, intx,
					si);
			redrawPending=true;
			// The cache bitmap is created on first use. drawCanvas is rebuilt on every down so its
			// transform follows the current scroll and zoom.
			if (cacheBitmap == null)
				prepareCache();
			drawCanvas = new Canvas(cacheBitmap);
			drawCanvas.translate(-editorView.getScrollX()*editorView.zoom+AppSettings.currentHint.getLayoutMode()*AppSettings.scale*editorView.zoom*si, -editorView.getScrollY()*editorView.zoom);
			drawCanvas.scale(editorView.zoom*si, editorView.zoom*si);
			}
			}
		}
	}

	/**
	 * Undoes the last batch insert when it is the newest history entry.
	 */
	boolean undoOne(Element doubleTapIncMoveItem) {
		EditAction top = (EditAction) noteActivity.toolHandler.current;
		// Undo works only when the current history entry is a BatchInsertAction and is the tail,
		// with nothing to redo after it.
		if (top == null || !(top instanceof BatchInsertAction))
			return false;
		if (top != noteActivity.toolHandler.history.tail)
			return false;
		BatchInsertAction lg = (BatchInsertAction)top;
		// Example: a batch count of 3 becomes 2 and the entry stays. At 1 the entry is removed and
		// current moves to the previous entry.
		if (lg.count > 1) {
			lg.count--;
		} else {
			noteActivity.toolHandler.current = (StateNode)noteActivity.toolHandler.current.prev;
			noteActivity.toolHandler.history.remove(top);
			if (noteActivity.toolHandler.current == null)
				MenuScrollView.refreshButtonStates(noteActivity.toolbarMenu.menuGroup);
		}
		// The element then leaves the page, which also releases its cache entry when no other item
		// shares it.
		addUniqueLink(doubleTapIncMoveItem);
		AppSettings.currentHint.document.markDirty();
		// setMode(0) makes the next draw rebuild the cached layer.
		noteActivity.editor.layoutCache.setMode(0);
		noteActivity.editor.pageView.refreshBitmap();
		MenuScrollView.refreshButtonStates(noteActivity.toolbarMenu.menuGroup);
		return true;
	}

	/**
	 * On touch move.
	 *
	 * @param ev the ev
	 */
	private void onTouchMove(MotionEvent ev) {
		// Acts only during a drawing touch or a possible pan.
		if ((touchActive||scrollPending)) {
			if(activePointerId == -1) return;
			// The index is -1 when the followed pointer is not in this event.
			int j = ev.findPointerIndex(activePointerId);
			if(j == -1) return;
			float x = ev.getX(j);
			float y = ev.getY(j);
			if (!touchActive &&scrollPending) {
				float xx = x - 14.0F * AppSettings.scale;
				float yy = y - 0.0F * AppSettings.scale;
				if(xx<0)xx=0;
				if(yy<0)yy=0;
				// A pan starts after a move of more than 10 * scale pixels on either axis. Once
				// scrolling, every move scrolls. Example: at scale 2 a move of 21 pixels starts
				// it.
				if(scrolling||Math.abs(xx-lastX)>10*AppSettings.scale||Math.abs(yy-lastY)>10*AppSettings.scale)
				{
					if (!scrolling) {
						scrolling = true;
						editorView.panning = true;
					}
					AppSettings.sharedState.addMovement(xx,yy,ev.getEventTime());
					// The scroll delta is divided by zoom. When overScrollBy returns true, the
					// velocity samples are dropped.
					if(editorView.overScrollBy((int) ((lastX - xx) /editorView.zoom), (int) ((lastY - yy) / editorView.zoom)))
						AppSettings.sharedState.clear();
					lastX=xx;
					lastY=yy;
				}
			} else if (touchActive) {
			// Moving far enough ends the tap
			if (tapPending && (Math.abs(x - downX) > 30 * AppSettings.scale || Math.abs(y - downY) > 30 * AppSettings.scale)) {
				tapPending = false;
				// multiTouch is set only for active drawing input.
				if(editorView.selectionActive)multiTouch = true;
			}
			// spanRenderer may consume the move, and then the tool gets no samples.
			if (!editorView.spanRenderer.onTouchMove(x, y)) {
			if(currentTool != Brush.highlighter){			boolean closed;
			if (currentTool.pressureSensitive) {
				StrokeInputs.track(ev, true, j);
				closed = ((PressureShape)currentItem).closed;
			}else closed=false;
			// dp turns on the 4 throttle for the pen, and for stroke elements when smoothPaint is
			// on.
			int hcount = ev.getHistorySize(), dp = currentTool==Brush.pen||AppSettings.load(noteActivity).smoothPaint&&Brush.isStrokeType(currentItem) ? 1 : 0;
			// Historical samples are applied first and in order, so fast moves keep their points.
			// Their coordinates are truncated to int.
			for (int k = 0; k < hcount; k++) {
					int xp = (int) ev.getHistoricalX(
							j, k);
					int yp = (int) ev
							.getHistoricalY(j, k);
					long ts=ev.getHistoricalEventTime(k);
					// Throttled modes skip samples less than 4 after the last accepted one.
					// Example: last accepted at 100, a sample at 102 is skipped and one at 105 is
					// taken.
					if(currentTool.pressureSensitive&&!closed||dp!=0){
						if(ts-lastSampleTime < 4) continue;
						lastSampleTime=ts;
					}
					short intx;
					if (currentTool.pressureSensitive) {
							intx = StrokeInputs
								.pressureAt(
										ev,
										k,
										xp,
										yp,closed,true,
										ts,
										j);
					}else intx=0;					
					applyToolAt(currentTool,
							xp, yp, intx,ts);
			}
			long ctime=ev.getEventTime();
			// The current sample follows the same rule and ends the move when it comes too soon.
			if(currentTool.pressureSensitive&&!closed||dp!=0){
				if(ctime-lastSampleTime < 4) return;
				lastSampleTime=ctime;
			}
			short intx;
			if (currentTool.pressureSensitive) {
					intx = StrokeInputs
						.pressureAt(
								ev,
								-1,
								x,
								y,closed,true,
								ctime,
								j);
			}else intx=0;					
			applyToolAt(currentTool,
					x,y, intx,ctime);
			} else {
				// Within half of 30 * scale of the down point, nothing happens while redrawPending
				// is true. Once outside, redrawPending is cleared for good and the selection
				// follows the pointer.
				if (redrawPending && Math.abs(x - downX) < 30 * AppSettings.scale /2
						&& Math.abs(y - downY) < 30 * AppSettings.scale /2) {
				} else {
					redrawPending=false;
					if(y>=noteActivity.cursorPosition)y=noteActivity.cursorPosition-1;
					if(y<0)y=0;
					float si = AppSettings.currentHint.getScale(noteActivity.selectionEnd);
					float xx = (x - 14.0F * AppSettings.scale) / editorView.zoom / si
							+ editorView.getScrollX() / si - AppSettings.currentHint.getLayoutMode()
							* AppSettings.scale;
					float yy = (y - 0.0F * AppSettings.scale) / editorView.zoom
							/ si + editorView.getScrollY() / si;
					Brush.highlighter.updateSelection(xx, yy);
					editorView.invalidate();
				}
			}
			}
			}
		}
	}

	/**
	 * Cancel touch.
	 */
	private boolean cancelTouch() {
		// Always returns true after clearing touch state and redrawing.
		resetTouch();
		editorView.invalidate();
		return true;
	}
	/**
	 * Width in view pixels before zoom: the largest of document maxX, the marks' maxRight and the
	 * selected text box's right, plus the margin, times the page scale. It is 0 without an
	 * activity or a page.
	 */
	protected final float getContentWidth() {
		if(noteActivity==null||AppSettings.currentHint==null)return 0;
		float si = AppSettings.currentHint.getScale(noteActivity.selectionEnd);		
		float margin=AppSettings.currentHint.getLayoutMode() * AppSettings.scale;
		float xx=AppSettings.currentHint.document.maxX;
		// An empty page starts at -margin, so with no marks beyond that the width is 0.
		if (xx == -Float.MAX_VALUE) xx = -margin;
		if(xx<AppSettings.currentHint.document.marks.maxRight)xx=AppSettings.currentHint.document.marks.maxRight;
		if(editorView.textBoxManager.selected!=null)xx=Math.max(editorView.textBoxManager.selected.bounds.right, xx)+margin;
		else xx+=margin;
		return xx*si;
	}

	protected final void draw(Canvas canvas, int sx, int sy, float vw, float vh) {
		if(AppSettings.currentHint==null)return;
		float si = AppSettings.currentHint.getScale(noteActivity.selectionEnd);
		// A lasso with non-negative strokeWidth draws cached content and strokes, with the text
		// layer cached as layer 1. Each layer is redrawn only when its number changes, so
		// setMode(0) elsewhere forces a rebuild.
		if (editorView.spanRenderer.selectedIndex==-1&&touchActive&&currentTool == BrushRegistry.NONE.textStyleBrush&&((PolyShape) currentItem).strokeWidth >= 0) {
			// The lasso in stroke mode draws the grid and the stroke cache, then the text layer
			// bitmap cached as layer 1.
			editorView.drawGrid(canvas, sx, sy, vw, vh,
					si*editorView.zoom, AppSettings.currentHint.getLineColorOr(PaintPool.darkColor));
			canvas.save();
			drawStrokes(canvas, sx, sy, si*editorView.zoom,true, vw, vh);
			canvas.restore();
			if (editorView.layoutCache.getMode() != 1) {
				editorView.layoutCache.clear();
				Canvas layerCanvas = editorView.layoutCache.getCanvas(1);
				layerCanvas.save();
				// The layer canvas is translated only when the offsets are nonzero.
				if (sx != 0 || sy != 0)
					layerCanvas.translate(-sx, -sy);editorView.drawLayoutWithZoom(layerCanvas, vw, vh, AppSettings.currentHint.getLayoutMode() * AppSettings.scale
						*si);
				layerCanvas.restore();
			}
	    	canvas.drawBitmap(editorView.layoutCache.getBitmap(),
					sx + vw, sy + vh, null);
			return;
		}
		if (editorView.spanRenderer.selectedIndex==-1&&touchActive&&noteActivity.toolbarMenu.menuGroup.isPickerSelected()) {
			// While the colour picker is active, layer 6 holds the background view plus the
			// content. It is built once per mode change and reused for every move.
			if (editorView.layoutCache.getMode() != 6) {
				editorView.layoutCache.clear();
				Canvas layerCanvas = editorView.layoutCache.getCanvas(6);
				FrameLayout parent=((FrameLayout)editorView.getParent());
				layerCanvas.save();
				// The offset and the parent's top are subtracted so the background lands where it
				// shows on screen.
				layerCanvas.translate(-14.0F * AppSettings.scale,-parent.getTop()- 0.0F * AppSettings.scale);
				layerCanvas.drawRect(0,0,parent.getRight(),parent.getBottom(),PaintPool.clearPaint);
				noteActivity.backgroundView.onDraw(layerCanvas);
				layerCanvas.restore();
				editorView.drawContent(layerCanvas, sx, sy, false);
			}
			canvas.drawBitmap(editorView.layoutCache.getBitmap(),
					sx + vw, sy + vh, null);
			drawToolOverlay(canvas, sx,sy, 1.0f);
			return;
		}
		// The default path keeps the content in layer 2 and rebuilds it only after a mode change.
		if (editorView.layoutCache.getMode() != 2) {
			editorView.layoutCache.clear();
			editorView.drawContent(editorView.layoutCache.getCanvas(2), sx, sy, false);
		}
		canvas.drawBitmap(editorView.layoutCache.getBitmap(),
				sx + vw, sy + vh, null);
		editorView.decorationRenderer.drawMatch(canvas, si);
		// With activeTarget 3 and the highlighter, the marks are drawn scaled, followed by the
		// input overlay.
		if (noteActivity.activeTarget == 3 && getCurrentTool() == Brush.highlighter) {
			canvas.save();
			canvas.translate((14.0F + AppSettings.currentHint.getLayoutMode() * editorView.zoom * si)
					* AppSettings.scale, 0.0F * AppSettings.scale);
			canvas.scale(editorView.zoom*si, editorView.zoom*si);
			AppSettings.currentHint.document.marks.drawScaled(noteActivity, canvas, editorView.zoom*si);
			canvas.restore();
			editorView.inputHandler.drawOverlay(canvas, sx, sy, si);
		} else if (noteActivity.activeTarget == 6) {
			if(editorView.keyNavigator.showing){	canvas.save();
			canvas.translate((14.0F + AppSettings.currentHint.getLayoutMode() * editorView.zoom * si)
					* AppSettings.scale, 0.0F * AppSettings.scale);
			canvas.scale(editorView.zoom*si, editorView.zoom*si);
			AppSettings.currentHint.document.marks.drawAll(noteActivity, canvas);
			canvas.restore();
			}
		} else {
			// A visible text box handler draws itself and ends the draw, skipping the overlay,
			// restore and handles below.
			if (editorView.textBoxHandler.visible) {
				editorView.textBoxHandler.draw(canvas, editorView.zoom*si);
				return;
			}
			float scale = editorView.zoom*si;
			// Snap points of the pen and arrow tools
			if (noteActivity.activeTarget == 3&&AppSettings.currentHint != null&&!AppSettings.currentHint.document.isEmpty()) {
			AbstractBrush ce = getCurrentTool();
			if (ce instanceof PenTool3 || ce instanceof ArrowTool) {
				canvas.save();
				canvas.translate((14.0F+AppSettings.currentHint.getLayoutMode()*scale)*AppSettings.scale,0.0F*AppSettings.scale);
				canvas.scale(scale, scale);
				// The radius uses the same formula as the snap threshold in onTouchDown, so each
				// circle shows the snap range around a point.
				float radius = 29.2f * AppSettings.scale
						* AppSettings.load(null).defaultGrid/4;
				for (PoolableElement s = (PoolableElement) AppSettings.currentHint.document.getRegion().head; s != null; s = (PoolableElement) s.next)
					canvas.drawCircle(s.offsetX, s.offsetY, radius, PaintPool.gridPaint);
				canvas.restore();
			}
			}
			editorView.inputHandler.drawOverlay(canvas, sx, sy, si);
		}
		// moved is recomputed on each draw and read on release to decide whether lasso hits are
		// collected again.
		lassoSelector.moved=false;
		// A swipe path is filled with the selection paint, and every lasso path is outlined in
		// grey.
		if (touchActive &&currentTool == BrushRegistry.NONE.textStyleBrush&&((PolyShape) currentItem).strokeWidth < 0) {
			if(lassoSelector.isSwipe()){
				lassoSelector.moved=true;
				canvas.drawPath(PathTracker.tempPath, PathTracker.selectionPaint);
			}
			PaintPool.strokePaint.setColor(0xff808080);
			canvas.drawPath(PathTracker.tempPath, PaintPool.strokePaint);
		} else if (editorView.spanRenderer.selectedIndex==-1&&touchActive) {
			if (currentTool.isOpaque())
				drawToolOverlay(canvas, sx, sy, editorView.zoom*si);
			else
					editorView.spanRenderer.draw(canvas, sx + vw, sy + vh, editorView.zoom*si);
			} else 
			editorView.spanRenderer.draw(canvas, sx + vw, sy + vh, editorView.zoom*si);
		canvas.restore();
		// Handles are drawn when no touch is active, right after a release, when the clip is
		// empty, or when the clip is at least selectionEnd wide.
		if (!touchActive || suppressDraw || !canvas.getClipBounds(editorView.clipBounds) || editorView.clipBounds.width() >= noteActivity.selectionEnd) {
			suppressDraw=false;
		if(editorView.menuHandler!=null)
		editorView.menuHandler.drawHandles(canvas);
		editorView.dragHandler.draw(canvas);
		editorView.touchHandler.draw(canvas,false);
		}
	}

	/**
	 * Draws the cached strokes on the given canvas.
	 *
	 * @param canvas the canvas
	 * @param si the scale
	 * @param drawBackground true/false
	 */
	public final void drawStrokes(Canvas canvas, int sx, int sy, float si,boolean drawBackground, float vw, float vh) {
		// Nothing is drawn when the page has neither elements nor marks.
		if (AppSettings.currentHint == null||AppSettings.currentHint.document.isEmpty()&&AppSettings.currentHint.document.marks.count==0)return;
		// If cache invalid, redraw content to bitmap
		if (!strokeRenderer.valid) {
			strokeRenderer.setup(renderCallback, cacheCanvas, cacheBitmap, editorView.layoutCache, sx, sy, si);
		}
		// The renderer is told whether the view is panning, scroll locked or flinging, where
		// flinging means the scroller is running without scaling.
		Bitmap nb = strokeRenderer.draw(canvas, sx, sy, si, editorView.panning, editorView.scrollLocked, !editorView.mScroller.isFinished()&&!editorView.mScroller.isScaling(), noteActivity.selectionEnd, noteActivity.scrollPosition, vw, vh, drawBackground);
		if (nb != null) {
			// The cache handed back a new bitmap: rebind to it
			cacheBitmap = nb;
			cacheCanvas.setBitmap(nb);
		}
	}

	/**
	 * Handle touch.
	 *
	 * @param event the event
	 */
	protected final void handleTouch(MotionEvent event) {
		int ac=event.getAction();
		switch (ac &= MotionEvent.ACTION_MASK) {
		// A stylus arriving during finger input under palm rejection cancels the finger gesture
		// and restarts as a new down for the stylus pointer.
		case MotionEvent.ACTION_POINTER_DOWN:
			if(!editorView.selectionActive&&AppSettings.load(noteActivity).palmRejected&&ButtonEventDispatcher.isStylus(event)){
				cancelTouch();
				multiTouch=true;
				onTouchDown(event);
			}
			break;
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			ac = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			try {
				// Lifting any pointer other than the followed one is ignored. Otherwise, or if the
				// lookup throws, control falls through to ACTION_UP.
				if (event.getPointerId(ac) != activePointerId)
					return;
			} catch (Exception e) {
			}
		case MotionEvent.ACTION_UP:
			// While isSaved is set, a release only cancels the touch.
			if(noteActivity.isSaved){
				cancelTouch();
				break;
			}
			if (touchActive ||scrollPending) {
				float x = event.getX();
				float y = event.getY();
				// Ending a pan: both velocities at or below minFlingVelocity bring a fling back,
				// and anything faster flings with negated velocity, against the finger's
				// direction.
				if (!touchActive) {
					scrollPending=false;
					if(scrolling){
						scrolling = false;
						editorView.panning = false;
						AppSettings.sharedState.computeVelocity(AppSettings.maxFlingVelocity);
						final int velocityX=AppSettings.sharedState.getVelocityX();
						final int velocityY=AppSettings.sharedState.getVelocityY();
						if(Math.abs(velocityX)<=AppSettings.minFlingVelocity&&Math.abs(velocityY)<=AppSettings.minFlingVelocity)editorView.flingBack();
						else editorView.fling(-velocityX,-velocityY);
						editorView.invalidate();
						break;
					}
					break;
				}
				float si = AppSettings.currentHint.getScale(noteActivity.selectionEnd);
				// spanRenderer may consume the release, which ends the touch without finishing an
				// element.
				if (editorView.spanRenderer.onTouchUp(event, si)) {
					editorView.selectionActive=false;touchActive=false;multiTouch=false;
					tapPending=false;
					suppressDraw=true;
				} else {
					if (y < 0) y = 0;
					float margin=AppSettings.currentHint.getLayoutMode()* AppSettings.scale;
					float xx = (x - 14.0F * AppSettings.scale)
							/ editorView.zoom / si
							+ editorView.getScrollX()
							/ si - margin;
					float yy = (y - 0.0F * AppSettings.scale) / editorView.zoom
							/ si + editorView.getScrollY() / si;

				if(currentTool == Brush.highlighter){
					editorView.selectionActive=false;touchActive=false;this.multiTouch=false;
					tapPending=false;
					suppressDraw=true;
					// A highlighter release still inside the small square adds no mark and only
					// updates the toolbar.
					if(redrawPending){
						noteActivity.toolbarMenu.updateToolState(true, AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
					break;
					}
					// When moveSelection returns true, a copy of the selection becomes a mark and
					// its number is drawn into the stroke cache.
					if(Brush.highlighter.moveSelection(xx, yy)){
						noteActivity.toolHandler.recordClear();
						boolean ac2=false;
						// ac2 is true when there are no marks or the last mark has no link text. This
						// matches the numbering in drawToolOverlay. Example: 3 marks after the add
						// with ac2 true gives number 2.
						if(AppSettings.currentHint.document.marks.count==0||AppSettings.currentHint.document.marks.boxes[(AppSettings.currentHint.document.marks.count-1)].text==null)
							ac2=true;
						AppSettings.currentHint.document.marks.add(Brush.highlighter.selection.copy(), ac2);
						if(cacheBitmap==null)prepareCache();
						drawCanvas=new Canvas(cacheBitmap);
						drawCanvas.translate(-editorView.getScrollX()*editorView.zoom+AppSettings.currentHint.getLayoutMode()*AppSettings.scale*editorView.zoom*si, -editorView.getScrollY()*editorView.zoom);
						drawCanvas.scale(editorView.zoom*si, editorView.zoom*si);
						Brush.highlighter.drawNumbered(drawCanvas, Brush.highlighter.selection, (ac2?-1:-2)+AppSettings.currentHint.document.marks.count);
						AppSettings.currentHint.document.markDirty();
						editorView.layoutCache.setMode(0);
					}
					editorView.invalidate();
					break;
				}
				// Smooth the release point
				if (!penHandled && !(currentTool instanceof PointShape) && AppSettings.load(null).antijudder) {
					editorView.cache.addSample(xx, yy, event.getEventTime());
					xx = editorView.cache.averageX;
					yy = editorView.cache.averageY;
				}
				// Snapping on release uses the same threshold and grid as on down.
				final float wei = si*editorView.zoom;
				float t = 29.2f * AppSettings.scale
						* AppSettings.load(null).defaultGrid/4;
				float[] sc = {xx, yy};
				boolean lhnd = snapToPoints(currentTool, sc, 2, t, wei,margin);
				if (lhnd) { xx = sc[0]; yy = sc[1]; }
				if (currentTool==BrushRegistry.NONE.textStyleBrush&&((PolyShape)currentItem).strokeWidth < 0) {
					// Hits are collected again from the rendered path only when the lasso moved as
					// a swipe. Otherwise the incremental selection is used.
					if(lassoSelector.moved){
						selectedItems.clear();
						pageBuffer.renderPath(noteActivity, PathTracker.tempPath, editorView.getScrollX(), editorView.getScrollY(), editorView.zoom, 14.0F * AppSettings.scale,0.0F * AppSettings.scale);
					pageBuffer
							.collectHits(selectedItems, AppSettings.currentHint.document,
									(int)(editorView.getScrollX()*editorView.zoom), (int)(editorView.getScrollY()*editorView.zoom), editorView.zoom*si);
					}
				if (!selectedItems.isEmpty()) {
					// Each selected element still on the page is recorded for undo with its index
					// and then removed. Elements with index -1 are skipped.
					for (Element item : (HashSet<Element>) selectedItems) {
						int index = AppSettings.currentHint.document.indexOf((ListNode) item);
						if(index!=-1){
							noteActivity.toolHandler.recordNodeFlag(item,index);
							addUniqueLink(item);
						}
					}
					AppSettings.currentHint.document.markDirty();
					// Leading items of type 20 are then dropped, and the bitmap and stroke cache
					// are rebuilt.
					removeOrphanItems();
					selectedItems.clear();
					refreshBitmap();
					strokeRenderer.valid = false;
					if(AppSettings.currentHint.document.isEmpty())
					noteActivity.toolbarMenu.updateToolState(true, AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
					} else {
					// Erasing nothing only redraws, and the toolbar is updated when long press is
					// enabled and no deferred touch is pending.
					editorView.invalidate();
					if (editorView.longPressHandler.isEnabled()&&!editorView.deferredTouch) {
						noteActivity.toolbarMenu.updateToolState(true, AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
					}
					} 
				} else if (currentTool==Brush.pen) {
					// The picked colour is shown in the top menu with a re-pick action, but only
					// when updateHexText returns text.
					int bz=Brush.pen.getPickedColor();
					SpannableStringBuilder kk=Brush.pen.updateHexText(noteActivity,bz);
					if(kk!=null){
					MenuScrollView.refreshButtonStates(noteActivity.toolbarMenu.menuGroup);
					editorView.invalidate();
					noteActivity.topMenu.show(kk,
							noteActivity.getString(R.string.re_pick),
							new ReplaceClickListener(this, bz), null,
							null, null, true,false, true, 0, true);
					}
				} else {
				// The preview layer's save is released before the element is finished.
				if (itemCanvas != null) {
					try{
						itemCanvas.restore();
					}catch(Exception a){}
					itemCanvas=null;
				}
				boolean lastOk;
				if (currentTool.getCursor() > 0 && currentTool instanceof LineTool) {
					LineTool lt = (LineTool)currentTool;
					// A line released exactly at its start gives no element.
					if (lt.startX == xx && lt.startY == yy) {
						lastOk = false;
					} else {
						// The midpoint is snapped to the grid with the same spacing and margin
						// shift as snapToPoints, since t equals its dist for si times zoom.
						float z=(lt.startX+xx)/2;
						float y2=(lt.startY+yy)/2;
						t = 29.2f * AppSettings.scale*si*editorView.zoom
						* AppSettings.load(null).defaultGrid/2;
						float marginW=editorView.zoom*margin*si-(int)(0.5f+t/4/AppSettings.load(null).defaultGrid);
						z=((int)((z*editorView.zoom*si+marginW)/t+0.5f)*t-marginW)/editorView.zoom/si;
						y2=(int)(0.5f+editorView.zoom*y2*si/t)*t/editorView.zoom/si;
						lastOk = lt.adjustEnds(currentItem, xx, yy, z, y2);
					}
				} else if (!lhnd && !snapped || !(currentTool instanceof PenTool3)) {
					// The pressure width is stored in style in page units, truncated to a short.
					if (currentTool.pressureSensitive) { ((PressureShape)currentItem).style = (short)(int)(StrokeInputs.getWidth(true)/si/editorView.zoom); }
					lastOk = currentTool.addPoint(currentItem,
							redrawPending, xx, yy);
				} else
					lastOk = PenTool3.trimStroke(currentItem, redrawPending, xx, yy, snapped, lhnd);
				// Eraser mode started on down ends here for every pressure stroke.
				if (currentTool.pressureSensitive&&((PressureShape)currentItem).closed) { StrokeInputs.endEraser(); }
				// A kept element is recorded for undo and added to the page. The stroke cache and
				// layer are invalidated, and its label is drawn into drawCanvas. Its matrix values
				// become the next pathPoints.
				if (lastOk) {
					noteActivity.toolHandler.recordHome();
					strokeRenderer.valid = false;
					AppSettings.currentHint.document.addElement(currentItem);
					editorView.layoutCache.setMode(0);
					if(AppSettings.load(null).smoothPaint&&Brush.isStrokeType(currentItem)) {
						((PolyShape)currentItem).smooth();
					}
					currentTool.drawLabelEx(noteActivity,
							BrushRegistry.NONE, drawCanvas, currentItem, editorView.path, si,
							AppSettings.currentHint.noteId,
							AppSettings.currentHint.storage,
							AppSettings.currentHint.rtl,
							AppSettings.currentHint.getLineSpacingIndex(), false);
					float[] v=currentItem.getMatrixValues();
					if(v!=null)pathPoints=v;
					AppSettings.currentHint.document.markDirty();
				}
				editorView.invalidate();
				if (editorView.longPressHandler.isEnabled()) {
					// With long press enabled, a rejected point or eraser tap tries links at once.
					// Any other release posts message 1 after 330 with the tap point and the
					// element or null.
					if (!lastOk && ((currentTool instanceof PointShape)||(currentTool==BrushRegistry.NONE.textStyleBrush)))
						handleLinkTap((int) event.getX(), (int)
								event.getY(), null, false);
					else
						messageHandler.sendMessageDelayed(messageHandler.obtainMessage(
								1, (int) event.getX(),
								(int) event.getY(), lastOk ? currentItem : null), 330);
				} else if (lastOk && currentTool.getCursor() > 0
						&& (currentTool instanceof PenTool3 || currentItem.type==2)) {
					// Delayed follow-up for strokes on the grid
					messageHandler.sendMessageDelayed(messageHandler.obtainMessage(
							1, Integer.MIN_VALUE, 0,
							Boolean.valueOf(lhnd)), 120);
				}
				}
				// Every drawing release ends here, whichever tool branch ran.
				dirtyRect.right = Integer.MIN_VALUE;
				redrawPending=false;
				editorView.selectionActive=false;touchActive=false;
				multiTouch=false;
				tapPending=false;
				suppressDraw=true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			onTouchMove(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelTouch();
			break;
		}
	}

	/**
	 * Shows a tip with the given message.
	 *
	 * @param message the message
	 */
	public final void showTip(String message) {
		// The tip stays for 5000 with GroupTipListener as its action.
		noteActivity.promptBar.show(message,
				new GroupTipListener(this),5000);
	}

	/**
	 * Like getContentWidth but without the margin. An empty page starts at 0 and is raised to the
	 * marks' maxBottom and the selected text box's bottom.
	 */
	protected final float getContentHeight() {
		if(noteActivity==null||AppSettings.currentHint==null)return 0;
		float si = AppSettings.currentHint.getScale(noteActivity.selectionEnd);
		float yy=AppSettings.currentHint.document.maxY;
		if (yy == -Float.MAX_VALUE) yy = 0;
		if(yy<AppSettings.currentHint.document.marks.maxBottom)yy=AppSettings.currentHint.document.marks.maxBottom;
		if(editorView.textBoxManager.selected!=null)yy=Math.max(editorView.textBoxManager.selected.bounds.bottom, yy);
		return yy*=si;
	}

	public final void clearAll() {
		// Nothing happens when isSaved is set or the page is empty.
		if (noteActivity.isSaved||(AppSettings.currentHint.document.size==0))
			return;
		if(!noteActivity.isZoomed)
		noteActivity.toolHandler.recordPageList(AppSettings.currentHint.document);
		Element st=(Element)AppSettings.currentHint.document.head, nt;
		while(st!=null){
			// next is read before st is removed, so the walk continues past each removal.
			nt=(Element) st.next;
			addUniqueLink(st);
			st=nt;
		}
		AppSettings.currentHint.document.markDirty();
		editorView.layoutCache.setMode(0);
		editorView.requestLayout();
		refreshBitmap();
		MenuScrollView.refreshButtonStates(noteActivity.toolbarMenu.menuGroup);
		// activeTarget 4 switches mode again, and activeTarget 3 updates the toolbar.
		if (noteActivity.activeTarget == 4)
			noteActivity.onModeChanged(
					noteActivity.inputType, true);
		else if (noteActivity.activeTarget == 3)
			noteActivity.toolbarMenu.updateToolState(false, AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
	}

	protected final boolean isQuickTap() {
		return tapDuration < 1000;
	}

	public final void resetTouch() {
		activePointerId = -1;
		redrawPending=false;
		dirtyRect.right = Integer.MIN_VALUE;
		messageHandler.removeMessages(1);
		// panning is cleared only when a pan was under way.
		if(scrollPending&&!touchActive)editorView.panning = false;
		editorView.selectionActive=false;touchActive=false;
		multiTouch=false;
		scrolling=false;
		scrollPending=false;
		tapPending=false;
		if (itemCanvas != null) {
			try{
				itemCanvas.restore();
			}catch(Exception a){}
			itemCanvas = null;
		}
		selectedItems.clear();
		noteActivity.toolbarMenu.setDragRemoveHintVisible(false, false);
		// Also drops the lasso selection, the queued message 1 and the preview layer's save.
		editorView.spanRenderer.reset();
	}

	public final void recycleCache() {
		// Afterwards hasCache is false, and prepareCache makes a new bitmap.
		if(cacheBitmap!=null){
		cacheBitmap.recycle();
		cacheBitmap=null;}
	}

	public final boolean hasCache() {
		return cacheBitmap!=null;
	}

	public final void prepareCache() {
		if(cacheBitmap!=null){
			// A bitmap at least selectionEnd by scrollPosition is reused and erased to
			// transparent. Example: 1000 by 800 when 1080 by 800 is needed is recycled and created
			// again.
			if(cacheBitmap.getWidth()>=noteActivity.selectionEnd&&cacheBitmap.getHeight()>=noteActivity.scrollPosition)cacheBitmap.eraseColor(0);
			else{
				cacheBitmap.recycle();
			cacheBitmap = Bitmap.createBitmap(
					noteActivity.selectionEnd, noteActivity.scrollPosition, Bitmap.Config.ARGB_8888);
				cacheCanvas = new Canvas(cacheBitmap);
			}
				}else{
			cacheBitmap = Bitmap.createBitmap(
					noteActivity.selectionEnd, noteActivity.scrollPosition, Bitmap.Config.ARGB_8888);
			cacheCanvas = new Canvas(cacheBitmap);
		}
		// Every call invalidates the stroke cache, even when the bitmap was reused.
		strokeRenderer.valid=false;
	}

	public final void refreshBitmap() {
		// Skipped while scrollPosition is 0, a bitmap height that Bitmap.createBitmap rejects.
		if (noteActivity.scrollPosition != 0) {
			prepareCache();
			editorView.layoutCache.setMode(0);
			editorView.invalidate();
		}
	}

	/**
	 * A vertex drag (DragController) starts changing a shape on the page: the stroke cache is
	 * dropped so the page is drawn live. False without a page.
	 */
	final boolean beginEdit() {
		if (AppSettings.currentHint == null)
			return false;
		strokeRenderer.valid = false;
		return true;
	}

	/** Takes the dragged shape's new points into the page bounds and the caches, then redraws. */
	final void commitEdit() {
		if (AppSettings.currentHint == null)
			return;
		AppSettings.currentHint.document.markDirty();
		refreshBitmap();
	}

	/** Removes leading items of type 20 from a page without header. */
	protected final void removeOrphanItems() {
		if (AppSettings.currentHint.document.background == null) {
			Element st=(Element)AppSettings.currentHint.document.head, nt;
			while(st!=null){
				nt=(Element) st.next;
				// The walk stops at the first item that is not type 20. Each removal is recorded
				// with index 0, since the removed item is the head at that moment.
				if(st.type!=20)return;
				noteActivity.toolHandler.recordNodeFlag(st, 0);
				AppSettings.currentHint.document.remove(st);
				st=nt;
			}
		}
	}

	/**
	 * The eraser takes precedence over the colour picker's pen.
	 */
	public final AbstractBrush getCurrentTool() {
		if (noteActivity.toolbarMenu.menuGroup.isEraserSelected())
			return BrushRegistry.NONE.textStyleBrush;
		if (noteActivity.toolbarMenu.menuGroup.isPickerSelected())
			return Brush.pen;
		// With neither the eraser nor the picker selected, the colour picker's brush is used.
		return noteActivity.colorPicker.getBrush();
	}

}
