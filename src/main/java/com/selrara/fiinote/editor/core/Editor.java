/*
 * Hosts a note page as a text view: it builds one handler per kind of interaction (handwriting,
 * strokes, selections, text boxes, scrollbars, menus, page navigation) and passes key, touch and
 * draw calls to the ones that match noteBase.activeTarget. Geometry is shared through noteBase
 * fields written in onSizeChanged (view width and height, content width and height) together with
 * this view's zoom and scroll. Content sits right of a fixed 14*scale pad plus the page's
 * layoutMode margin, and most drawing and invalidation maps between content and zoomed view
 * coordinates. onDraw paints the grid from drawGrid, then cached strokes, then the text layout,
 * then per-mode overlays and scroll chrome. dispatchTouchEvent offers each event to handlers in a
 * fixed priority order and always consumes it, while the scroll range and extent overrides size
 * scrolling from content, layout height and a mode-dependent empty margin.
 */
package com.selrara.fiinote.editor.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.android.LineHeightEditableFactory;
import com.selrara.fiinote.android.TouchSelectionMovementMethod;
import com.selrara.fiinote.commonviews.ListMenu;
import com.selrara.fiinote.commonviews.TipPopup;
import com.selrara.fiinote.draw.AbstractBrush;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.core.shape.Box;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.PenPopup;
import com.selrara.fiinote.editor.core.write.HandwriteCache;
import com.selrara.fiinote.editor.core.write.WriteInputHandler;
import com.selrara.fiinote.editor.core.write.WritePanel;
import com.selrara.fiinote.editor.filter.BitmapPool;
import com.selrara.fiinote.editor.filter.VelocityTracker;
import com.selrara.fiinote.editor.input.MotionListener;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.AutoListAdapter;
import com.selrara.fiinote.text.Clickable;

import java.util.LinkedList;

public class Editor extends FiiEditText implements MotionListener {
	/**
	 * Square bitmap of 198*scale pixels created in the constructor and handed to pageView,
	 * drawManager and textBoxManager; releaseResources recycles it and sets it to null.
	 */
	public Bitmap cacheBitmap;
	/**
	 * When set, the next touch lift that comes while the pen is not down shows the page-zoom
	 * prompt in the top menu and clears this flag.
	 */
	protected boolean zoomPromptPending;
	/**
	 * Either flag makes onDraw treat the view as scrolling, so the live mode renderers and the key
	 * overlay are skipped, and makes isBusy return true.
	 */
	public boolean panning, scrollLocked;
	protected Path path = new Path();
	protected Matrix matrix = new Matrix();
	public final VelocityTracker cache = new VelocityTracker(15);
	/**
	 * Scroll handler
	 */
	protected final ScrollbarHandler touchHandler;

	public final LongPressDetector longPressHandler;
	private final ScrollGestureHandler clipboardHandler;

	/**
	 * Caches the most recent layout height, returned while there is no layout.
	 */
	private int cachedLayoutHeight;
	/**
	 * Scratch rectangle refilled from the canvas clip by drawGrid and onDraw right before each
	 * use; its contents are only meaningful just after such a getClipBounds call.
	 */
	protected Rect clipBounds = new Rect();

	public final EditorTouchHandler2 pageView;

	public final WriteInputHandler writeHandler;

	public final ZoomGestureHandler scaleDetector;

	public final WritePanel selectionController;

	public final FptBarController keyNavigator;

	public final SearchBar decorationRenderer;

	public final CursorHandler cursorHandler;

	public final TouchController noteTouchHandler;

	public final EdgeMenuHandle menuHandler;

	public final DragController textBoxHandler;

	protected final SelectionOverlay floatingEditor;

	/**
	 * Read in dispatchTouchEvent: when this is set, the page is palm-rejected and the mode is 3
	 * (or 2 outside handwriteMode 4), the zoom detector is not offered the event.
	 */
	public boolean selectionActive;

	/**
	 * Set once the palm-rejection prompt has been answered, so the top menu does not offer it
	 * again.
	 */
	public boolean editing;

	public final NoteModeButtons dragHandler;

	/**
	 * Used to draw text boxes
	 */
	public final EditorTouchHandler textBoxManager;

	/**
	 * Popup menu
	 */
	private PenPopup popupMenu;

	public final SelectionHandle inputHandler;

	public final EditorKeyBar overlayRenderer;

	/**
	 * Resized in onSizeChanged, prepared at the start of each general draw pass, and set to mode 0
	 * by selectAllText and by the mode 7 and 8 draw path.
	 */
	public final BitmapPool layoutCache;

	public boolean drawSuspended;

	private final TextWatcher textWatcher;

	/**
	 * The host activity, cast from the constructor context; any other kind of context makes the
	 * constructor throw ClassCastException.
	 */
	public final FiiNoteBase noteBase;

	private Paint gridPaint = new Paint();

	public final TipPopup menuPopup;

	public final SelectionHandler drawManager;

	public final SpanUtils textInput;

	private TextPaint lineNumberPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

	/**
	 * Answered by onCheckIsTextEditor; onFocusChanged clears it for the length of one superclass
	 * call. Field initializers run after super(), so before that it reads false.
	 */
	public boolean checkIsTextEditor = true;

	public final SelectionHandler2 spanRenderer;

	/**
	 * Reset at the start of every dispatchTouchEvent and set only on a lift whose
	 * dismissIfClosable call left no top menu visible, that is getVisibleId() returned -1.
	 */
	public boolean deferredTouch;

	/**
	 * Bottom bar visibility captured on each ACTION_DOWN, just before that bar is hidden.
	 */
	public boolean savedState;

	/**
	 * Builds every handler with this editor before any dispatch override can run for real.
	 * noteBase is assigned only after super(), which is why the scroll, focus and cursor overrides
	 * test it for null.
	 */
	public Editor(Context ctx, AttributeSet as) {
		super(ctx, as);
		noteBase = (FiiNoteBase) ctx;

		// One scratch bitmap sized by display scale, for example 396 by 396 pixels at scale 2,
		// shared by the three handlers below.
		cacheBitmap = Bitmap.createBitmap((int) (198 * AppSettings.scale),
				(int) (198 * AppSettings.scale), Bitmap.Config.ARGB_8888);

		this.layoutCache = new BitmapPool();
		this.pageView = new EditorTouchHandler2(noteBase, this, cacheBitmap);
		textBoxHandler = new DragController(noteBase, this);
		drawManager = new SelectionHandler(noteBase, this, cacheBitmap);
		inputHandler = new SelectionHandle(noteBase, this);
		this.writeHandler = new WriteInputHandler(noteBase, this);
		touchHandler = new ScrollbarHandler(noteBase, this);
		cursorHandler = new CursorHandler(noteBase);
		textBoxManager = new EditorTouchHandler(noteBase, this, cacheBitmap);
		longPressHandler = new LongPressDetector(noteBase, this);
		spanRenderer = new SelectionHandler2(noteBase, this);

		clipboardHandler = new ScrollGestureHandler(this);
		keyNavigator = new FptBarController(noteBase, this);
		decorationRenderer = new SearchBar(noteBase, this);
		dragHandler = new NoteModeButtons(noteBase, this);
		// TouchController and EdgeMenuHandle need a FiiNote host; for other hosts both are null,
		// and resetPressedState, isBusy, dispatchTouchEvent and onDraw test menuHandler before
		// using it.
		if (noteBase instanceof FiiNote) {
			noteTouchHandler = new TouchController((FiiNote) noteBase, this);
			menuHandler = new EdgeMenuHandle((FiiNote) noteBase, this);
		} else {
			noteTouchHandler = null;
			menuHandler = null;
		}
		floatingEditor = new SelectionOverlay(noteBase, this);
		overlayRenderer = new EditorKeyBar(noteBase, this);
		textInput = new SpanUtils(noteBase);

		this.selectionController = new WritePanel(noteBase, this);
		menuPopup = new TipPopup(noteBase, 14);

		textWatcher = new EditorTextWatcher(noteBase, this);
		addTextChangedListener(textWatcher);

		// Zoom gestures require API 8 or later; on older systems scaleDetector stays null and
		// dispatchTouchEvent skips the zoom branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			scaleDetector = new ZoomGestureHandler(noteBase, this);
		else
			scaleDetector = null;

		// Right-aligned grey label paint at 11*scale; drawGrid uses it to print the paper size
		// name at the right end of each page-break line.
		lineNumberPaint.setTextSize(AppSettings.scale * 11);
		lineNumberPaint.setTextAlign(Paint.Align.RIGHT);
		lineNumberPaint.setColor(0xFF808080);

		// Dashed paint, 2*scale on and 2*scale off, for the page-break and reference lines in
		// drawGrid, which sets the stroke width before each use.
		gridPaint.setColor(0xFF808080);
		float[] dashes = { AppSettings.scale * 2, AppSettings.scale * 2 };
		DashPathEffect effect = new DashPathEffect(dashes, 0);
		gridPaint.setPathEffect(effect);

	}

	/**
	 * Draws the text. With no layout yet it undoes the scroll by (scrollX, scrollY) and falls back
	 * to the superclass draw; with a layout it shifts right by padX when positive and calls
	 * Layout.draw, so scrollX and scrollY only matter in the fallback. Exceptions from Layout.draw
	 * are swallowed so the rest of the frame still paints.
	 */
	void drawLayout(Canvas canvas, float scrollX, float scrollY,
			float padX) {

		Layout layout = this.getLayout();
		if (layout == null) {

			canvas.translate(-scrollX, -scrollY);
			this.superOnDraw(canvas);
		} else {
			if (padX > 0)
				canvas.translate(padX, 0);
			try {
				layout.draw(canvas);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Height of the bottom band (the writing panel when visible, else 55*scale) still lying below
	 * startRowY, never negative. Example at scale 2 with the panel hidden: startRowY 40 gives 110
	 * - 40 = 70, startRowY 200 gives 0. ensureRectVisible passes 0 to get the whole band.
	 */
	@Override
	protected final float getLineBottomInset(int startRowY) {
		float bottom = 0;
		if (selectionController.isVisible())
			bottom = (selectionController.getHeight()) - startRowY;
		else
			bottom = 55 * AppSettings.scale - startRowY;
		return bottom < 0 ? 0 : bottom;
	}

	/**
	 * Renders grid, strokes and text into a caller's canvas as seen from content offset (scX,
	 * scY), restoring the canvas state before returning it. zoomRatio combines the page's own
	 * scale for the current content width with this view's zoom, so grid and strokes match their
	 * on-screen size. bubble selects the superclass draw, scaled by zoom and shifted 14*scale
	 * left, instead of the layout path with the page margin.
	 */
	public final Canvas drawContent(Canvas canvas, int scX, int scY,
			boolean bubble) {
		canvas.save();
		canvas.translate(-scX, -scY);

		float zoomRatio = AppSettings.currentHint.getScale(noteBase.selectionEnd);

		drawGrid(canvas, scX, scY, 0, 0, zoomRatio * this.zoom,
				AppSettings.currentHint.getLineColorOr(PaintPool.darkColor));
		pageView.drawStrokes(canvas, scX, scY, zoomRatio * this.zoom, false,
				0, 0);

		if (bubble) {
			if (this.zoom != 1)
				canvas.scale(this.zoom, this.zoom);
			canvas.translate(-14 * AppSettings.scale, 0 * AppSettings.scale);
			this.superOnDraw(canvas);
		} else {
			this.drawLayoutWithZoom(canvas, 14 * AppSettings.scale,
					0 * AppSettings.scale,
					AppSettings.currentHint.getLayoutMode() * AppSettings.scale * zoomRatio);
		}
		canvas.restore();
		return canvas;
	}

	@Override
	protected final Editable.Factory createEditableFactory() {
		return LineHeightEditableFactory.getInstance();
	}

	/**
	 * Scrolls so the view point (x, y) stays put when zoom grows by the factor scale: the content
	 * offset of that point moves by point*(scale-1)/zoom. Example with zoom 1, scale 2, scrollY
	 * 100 and y 300: top = 100 + 300 = 400, then clamped to [0, range - extent]. The upper clamp
	 * runs first, so a range shorter than the extent ends at 0. A running scroll animation is
	 * stopped first so it cannot overwrite the new position.
	 */
	public final void zoomAround(float scale, int x, int y) {
		this.mScroller.abortAll();

		float height = this.computeVerticalScrollExtent();

		int top = (int) (getScrollY() + y * (scale - 1) / this.zoom);

		int sc = (int) (getVerticalScrollRange() - height);
		if (top > sc)
			top = sc;
		if (top < 0)
			top = 0;
		height = this.computeHorizontalScrollExtent();

		int left = (int) (getScrollX() + x * (scale - 1) / this.zoom);
		sc = (int) (this.getHorizontalScrollRange() - height);
		if (left > sc)
			left = sc;
		if (left < 0)
			left = 0;

		this.scrollTo(left, top);

	}

	/**
	 * Takes a rectangle relative to the visible content, shifts it right by the 14*scale pad and
	 * adds the scroll offset. It calls the superclass invalidate directly, bypassing this class's
	 * zoom mapping in invalidate(int, int, int, int). Nothing is invalidated while
	 * noteBase.isZoomed is true.
	 */
	public final void invalidateRegion(int left, int top, int right, int bottom) {
		if (noteBase.isZoomed)
			return;
		left += AppSettings.scale * 14;
		top += AppSettings.scale * 0;
		right += AppSettings.scale * 14;
		bottom += AppSettings.scale * 0;
		super.invalidate(left + getScrollX(), top + getScrollY(), right
				+ getScrollX(), bottom + getScrollY());
	}

	/**
	 * Maps a rectangle in unscaled page units to view coordinates: multiply by scale, add the
	 * scaled layoutMode margin, subtract the scroll, apply zoom, then add the scroll back plus the
	 * 14*scale pad. Example with scale 1, zoom 2, scroll 0, margin 0 and pad 28: left 50 becomes
	 * 50*2 + 28 = 128. Like invalidateRegion it skips this class's invalidate override and does
	 * nothing while zoomed.
	 */
	public final void invalidateScaledRegion(int left, int top, int right,
			int bottom, float scale) {
		if (noteBase.isZoomed)
			return;

		super.invalidate(
				(int) ((left * scale - getScrollX() + AppSettings.currentHint.getLayoutMode()
						* AppSettings.scale * scale) * this.zoom + getScrollX()
						+ AppSettings.scale * 14),
				(int) ((top * scale - getScrollY()) * this.zoom + getScrollY() + AppSettings.scale * 0),
				(int) ((right * scale - getScrollX() + AppSettings.currentHint.getLayoutMode()
						* AppSettings.scale * scale) * this.zoom + getScrollX()
						+ AppSettings.scale * 14),
				(int) ((bottom * scale - getScrollY()) * this.zoom + getScrollY() + AppSettings.scale * 0));
	}

	/**
	 * Shows the pen popup at (x, y), or dismisses it if it is already showing. The popup is
	 * created on first use and shared with showPopupForView, so either method closes what the
	 * other opened.
	 */
	public final void togglePopupMenu(int x, int y, boolean animate) {
		if (popupMenu == null)
			popupMenu = new PenPopup(noteBase);

		if (popupMenu.isShowing()) {
			popupMenu.dismiss();
		} else {
			popupMenu.showAt(this, x, y, animate);
		}
	}

	/**
	 * Gives the mark at index selected the label text while keeping one labelled mark: every mark
	 * that has text is first recorded for undo through toolHandler and cleared. A mark that is not
	 * already last is removed and appended, so the labelled mark ends up last. item is read before
	 * the loop and the removal, so it still refers to the chosen Box after the reorder. Finally
	 * the document is marked dirty and the stroke bitmap rebuilt.
	 */
	public final void renameItem(int selected, String text) {
		Box item = AppSettings.currentHint.document.marks.boxes[selected];
		int nCount = AppSettings.currentHint.document.marks.count;
		for (int i = 0; i < nCount; i++) {
			if (AppSettings.currentHint.document.marks.boxes[i].text != null) {
				noteBase.toolHandler.recordFormat(
						AppSettings.currentHint.document.marks.boxes[i]);
				AppSettings.currentHint.document.marks.boxes[i].text = null;
			}
		}
		// The reorder is recorded with recordHead before removeAt and add, and only when the mark
		// is not already at the end.
		if (selected != AppSettings.currentHint.document.marks.count - 1) {
			noteBase.toolHandler.recordHead();
			AppSettings.currentHint.document.marks
					.removeAt(selected);
			AppSettings.currentHint.document.marks.add(item, true);
		}
		noteBase.toolHandler.recordFormat(item);
		item.text = text;
		AppSettings.currentHint.document.markDirty();
		pageView.refreshBitmap();
	}

	/**
	 * Treats top as a content y that should sit at the bottom edge of the view: the target is top
	 * minus the visible height, and scrollY becomes the smaller of its current value and that
	 * target, at least 0. Horizontally scrollX is likewise limited to range minus extent and at
	 * least 0. Example with extent 800, scrollY 1000 and top 1500: the target 700 is below 1000,
	 * so scrollY becomes 700. In mode 6 the visible height is keyNavigator.availableHeight()
	 * divided by zoom.
	 */
	public final void scrollToY(int top, boolean animate) {
		this.mScroller.abortAll();
		int right = this.getHorizontalScrollRange();

		float height;
		if (noteBase.activeTarget == 6)
			height = this.keyNavigator.availableHeight() / this.zoom;
		else
			height = this.computeVerticalScrollExtent();
		int sc;
		sc = this.getScrollY();
		if ((top = (int) (top - height)) < sc)
			sc = top;
		if (sc < 0)
			sc = 0;
		height = this.computeHorizontalScrollExtent();
		top = this.getScrollX();
		if ((right = (int) (right - height)) < top)
			top = right;
		if (top < 0)
			top = 0;
		// Animated moves hand the scroller zoomed pixel units. A call within 250 ms of the last
		// immediate move jumps with scrollBy instead and restamps lastMoveMillis, so rapid
		// repeated calls follow at once rather than starting animations.
		if (animate && mScroller != null) {
			int dx = top - getScrollX();
			int dy = sc - getScrollY();
			if (dx != 0 || dy != 0) {
				if (AnimationUtils.currentAnimationTimeMillis()
						- this.lastMoveMillis > 250) {

					mScroller.setStartPosition(
							(int) (getScrollX() * this.zoom),
							(int) (getScrollY() * this.zoom),
							(int) (dx * this.zoom), (int) (dy * this.zoom));
					invalidate();
				} else {
					if (!mScroller.isFinished())
						mScroller.abortAll();
					scrollBy(dx, dy);
					lastMoveMillis = AnimationUtils.currentAnimationTimeMillis();
				}
			}
		} else
			this.scrollTo(top, sc);
	}

	/**
	 * Scales the canvas by zoom, then draws the text. Above 1.05 zoom the shared HandwriteCache is
	 * flagged suspended for the length of the draw while its monitor is held, so code
	 * synchronizing on that cache cannot run between setting and clearing the flag; at lower zoom
	 * the flag is left alone.
	 */
	final void drawLayoutWithZoom(Canvas canvas, float scrollX,
			float scrollY, float padX) {
		if (this.zoom != 1f) {
			canvas.scale(this.zoom, this.zoom);
		}
		if (this.zoom > 1.05f) {
			synchronized (HandwriteCache.getInstance()) {
				HandwriteCache.getInstance().suspended = true;
				this.drawLayout(canvas, scrollX, scrollY, padX);
				HandwriteCache.getInstance().suspended = false;
			}
		} else {
			this.drawLayout(canvas, scrollX, scrollY, padX);
		}
	}

	/**
	 * Draws the squared or ruled paper lines, the page break lines and the
	 * handwriting guide line.
	 */
	public final void drawGrid(Canvas canvas, int scX, int scY, float left,
			float top, float zoomV, int color) {
		// Nothing is drawn without a current page or before onSizeChanged has set a nonzero
		// content width in selectionEnd.
		if (AppSettings.currentHint == null || noteBase.selectionEnd == 0)
			return;
		float startX = left + scX;
		canvas.getClipBounds(clipBounds);
		int bottom = clipBounds.bottom;
		// Paper lines and page breaks apply only to pages without a background; the handwriting
		// guide line at the end is drawn either way.
		if (AppSettings.currentHint.document.background == null) {

			// ctid is the grid step multiplier, taken from the text box tool or the current brush:
			// a value of 0 or less is used as is, and a positive one selects the configured
			// default grid instead. Modes other than the text box tool, mode 3, and mode 4 with
			// inputType 3 use 0.
			int ctid;
			if (this.textBoxHandler.visible && this.textBoxHandler.tool != null) {
				if (this.textBoxHandler.tool.getCursor() <= 0) {
					ctid = this.textBoxHandler.tool.getCursor();
				} else {
					// default grid
					ctid = AppSettings.load(null).defaultGrid;
				}
				if (ctid > 0)
					PaintPool.thinPaint.setColor(color);
			} else if (this.noteBase.activeTarget == 4 && this.noteBase.inputType == 3
					|| this.noteBase.activeTarget == 3) {
				AbstractBrush brush = this.noteBase.colorPicker.getBrush();
				if (brush.getCursor() <= 0) {
					ctid = brush.getCursor();
				} else {
					// default grid
					ctid = AppSettings.load(null).defaultGrid;
				}
				if (ctid > 0)
					PaintPool.thinPaint.setColor(color);
			} else {
				ctid = 0;
			}

			boolean bg;
			// With no grid chosen, split layouts still get step 1 with bg false, which takes the
			// 29.2*scale row rounded to whole pixels at the page scale and then rescales it by
			// zoomV / scaleV.
			if (ctid <= 0 && AppSettings.currentHint.isSplitLayout()) {
				PaintPool.thinPaint.setColor(color);
				ctid = 1;
				bg = false;
			} else {
				bg = true;
			}

			// The step is half a 29.2*scale row times ctid, scaled by zoom. Example at scale 1,
			// zoomV 1: ctid 2 gives 29.2, ctid 1 gives 14.6.
			if (ctid > 0) {
				float spanHeight;
				if (bg) {
					spanHeight = 29.2f * AppSettings.scale * zoomV * ctid / 2;
				} else {
					float scaleV = AppSettings.currentHint
							.getScale(this.noteBase.selectionEnd);
					spanHeight = (int) (0.5f + 29.2f * AppSettings.scale * scaleV)
							* zoomV / scaleV * ctid / 2;
				}

				// Steps of 5*scale or less are skipped entirely, so a far zoom-out does not fill
				// the canvas with lines.
				if (spanHeight > 5 * AppSettings.scale) {
					float y = (int) (0.5f + top);
					// Moves the first row to the first grid position at or after the scroll offset
					// scY. Example with top 0, scY 100 and spanHeight 29.2: 99 / 29.2 truncates to
					// 3, plus 1 gives 4 steps, so y = 116.8.
					if (y < scY)
						y += ((int) ((scY - y - 1) / spanHeight) + 1)
								* spanHeight;
					for (; y < bottom; y += spanHeight) {
						canvas.drawLine(startX, y, startX
								+ noteBase.selectionEnd, y, PaintPool.thinPaint);
					}

					int right = Math.min(noteBase.selectionEnd + (int) startX,
							clipBounds.right);
					// Columns start a quarter step divided by ctid in from left, use the same
					// spacing as rows, and stop at the smaller of the content's right edge and the
					// clip.
					float x = (int) (0.5f + (spanHeight / 4 / ctid + left));
					if (x < scX)
						x += ((int) ((scX - x - 1) / spanHeight) + 1)
								* spanHeight;
					for (; x < right; x += spanHeight) {
						canvas.drawLine(x, top + scY, x, bottom, PaintPool.thinPaint);
					}

				}
			} else if (AppSettings.currentHint.isSpecialLayout()) {
				// Ruled layout, one horizontal line per text row: the 29.2*scale row at the page
				// scale is rounded to whole pixels, multiplied by the chosen lineScales factor,
				// rounded again, and converted to zoomed units by zoomV / scaleV. The first line
				// sits one unspaced row below top.
				float scaleV = AppSettings.currentHint
						.getScale(noteBase.selectionEnd);
				float spanV = (int) (0.5f + (int) (0.5f + 29.2f * AppSettings.scale * scaleV)
						* AppSettings.lineScales[AppSettings.currentHint.getLineSpacingIndex()])
						* zoomV / scaleV;
				if (spanV > 5 * AppSettings.scale) {
					float firstY = (int) (0.5f + 29.2f * AppSettings.scale * scaleV)
							* zoomV / scaleV + top;
					float y = firstY < scY ? firstY
							+ ((int) ((scY - firstY - 1) / spanV) + 1) * spanV
							: firstY;
					PaintPool.thinPaint.setColor(color);
					for (; y < bottom; y += spanV) {
						canvas.drawLine(startX, y, startX
								+ noteBase.selectionEnd, y, PaintPool.thinPaint);
					}
				}
				// left margin line
				float marginX = AppSettings.currentHint.getLayoutMode()
						* AppSettings.scale * zoomV + left;
				// The margin line is drawn 3*scale left of the zoomed layoutMode margin, from scY
				// down by the view height (cursorPosition), and only when the margin lies right of
				// startX.
				if (marginX > startX)
					canvas.drawLine(marginX - 3 * AppSettings.scale,
							scY, marginX - 3 * AppSettings.scale,
							noteBase.cursorPosition + scY, PaintPool.linePaint);
			}

			// Page breaks and the reference line are drawn in every mode but 6 when either setting
			// is on. hReplaced is the page scale; page units become screen units through zoomV /
			// hReplaced.
			if (noteBase.activeTarget != 6
					&& (AppSettings.load(noteBase).showPageBreaks || AppSettings
							.load(noteBase).showPdfRefline)) {
				float hReplaced = AppSettings.currentHint
						.getScale(noteBase.selectionEnd);
				int scaleWidth = (int) (noteBase.selectionEnd * AppSettings.paperRatios[AppSettings
						.load(noteBase).paperIndex]);
				float pageWidth;
				// With the reference line on, the page width is the fixed paper size for
				// paperIndex, and a 2*scale dashed vertical line marks it when it falls
				// horizontally inside the clip.
				if (AppSettings.load(noteBase).showPdfRefline) {
					pageWidth = AppSettings.paperSizes[AppSettings.load(noteBase).paperIndex];
					float x = left + pageWidth * zoomV / hReplaced;
					if (x > clipBounds.left && x < clipBounds.right) {
						gridPaint.setStrokeWidth(2 * AppSettings.scale);
						canvas.drawLine(x, clipBounds.top, x,
								clipBounds.bottom, gridPaint);
					}
				} else {
					// Otherwise the page width is the widest content (maxX) plus the margin, times
					// the page scale, but never less than the content width.
					pageWidth = (AppSettings.currentHint.document.maxX + AppSettings.currentHint
							.getLayoutMode() * AppSettings.scale) * hReplaced;
					if (pageWidth < noteBase.selectionEnd)
						pageWidth = noteBase.selectionEnd;
				}
				float paperWidth = scaleWidth;
				// pageHeight is pageWidth times the paper ratio, since scaleWidth / selectionEnd
				// cancels the content width, minus one 29.2*scale row.
				int pageHeight = (int) ((int) (pageWidth / noteBase.selectionEnd * paperWidth)
						- 29.2f * hReplaced * AppSettings.scale);
				int spanV = (int) (0.5f + (int) (0.5f + 29.2f * AppSettings.scale * hReplaced)
						* AppSettings.lineScales[AppSettings.currentHint.getLineSpacingIndex()]);
				if (spanV > 5 * AppSettings.scale) {
					gridPaint.setStrokeWidth(AppSettings.scale);
					int firstLine = (int) (0.5f + 29.2f * AppSettings.scale * hReplaced);
					int lineY = 0;
					float y;
					// All operands are ints, so the division snaps each break down to a row
					// boundary. Example with pageHeight 1000, firstLine 30 and spanV 30: (0 + 970)
					// / 30 = 32, so lineY = 960 + 30 = 990; next (990 + 970) / 30 = 65, so lineY =
					// 1980. The loop ends after the first break past the clip bottom.
					do {
						// snap the next page break to a text line
						lineY = (int) ((lineY + pageHeight - firstLine) / spanV * spanV
								+ firstLine + 0.5f);
						y = lineY * zoomV / hReplaced;
						if (y < bottom && y > clipBounds.top) {
							canvas.drawLine(startX, y, startX
									+ noteBase.selectionEnd, y, gridPaint);
							// The label is the paper size name for paperIndex, right-aligned at
							// the content's right edge, 5*scale above the line.
							canvas.drawText(
									noteBase.getResources().getStringArray(
											R.array.paper_size)[AppSettings
											.load(noteBase).paperIndex],
									noteBase.selectionEnd + startX, y
											- 5 * AppSettings.scale,
									this.lineNumberPaint);
						}
					} while (!(y > bottom));
				}
			}
		}
		// handwriting guide line
		if (noteBase.activeTarget == 2
				&& AppSettings.load(noteBase).guideline
				&& !this.selectionController.isVisible()
				&& (AppSettings.load(null).handwriteMode == 2
						|| AppSettings.load(null).handwriteMode == 3)) {
			// handwriteMode 2 draws a vertical guide at half the content width; mode 3 draws a
			// horizontal guide at half the content height across the whole view width
			// (selectionStart).
			if (AppSettings.load(null).handwriteMode == 2)
				canvas.drawLine(startX + (noteBase.selectionEnd >> 1),
						scY, startX + (noteBase.selectionEnd >> 1), bottom,
						PaintPool.guidePaint);
			else
				canvas.drawLine(
						scX,
						top + ((noteBase.scrollPosition >> 1) + scY),
						noteBase.selectionStart + scX,
						top + ((noteBase.scrollPosition >> 1) + scY),
						PaintPool.guidePaint);
		}
	}

	/**
	 * Scroll the visible area of this editor to make the given rectangle visible.
	 * 
	 * @param area
	 *            the region of the text we expect the user to see.
	 */
	public final void ensureRectVisible(RectF area) {
		// The horizontal shift is negative when area starts left of the scroll, positive when it
		// ends beyond the visible width, else 0.
		int dx = 0;
		int dy = 0;
		if (area.left < getScrollX()) {
			dx = (int) (area.left - getScrollX());
		} else if (area.right > (getScrollX() + this
				.computeHorizontalScrollExtent())) {
			dx = (int) (area.right - (getScrollX() + this
					.computeHorizontalScrollExtent()));
		}
		// The bottom band from getLineBottomInset is in view pixels, so it is divided by zoom to
		// compare with content coordinates; the rectangle has to end above that band.
		float bottomerr = this.getLineBottomInset(0);
		bottomerr /= this.zoom;
		if (area.top < getScrollY()) {
			dy = (int) (area.top - getScrollY());
		}

		// The bottom check runs after the top check and overrides it, so a rectangle taller than
		// the usable height is aligned by its bottom. It is skipped when the band leaves no usable
		// height. Example with scrollY 0, extent 800 and band 100: area.bottom 900 gives dy = 900
		// - 700 = 200.
		if (area.bottom > getScrollY() + computeVerticalScrollExtent() - bottomerr
				&& computeVerticalScrollExtent() - bottomerr > 0) {
			dy = (int) (area.bottom - (getScrollY() + computeVerticalScrollExtent() - bottomerr));
		}

		if (dx != 0 || dy != 0) {
			move(getScrollX() + dx, getScrollY() + dy, true);
		}
	}

	/**
	 * The shared bitmap is recycled and nulled so a second call skips it, then the layout cache
	 * and pageView's cache are recycled.
	 */
	public final void releaseResources() {
		if (cacheBitmap != null) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}
		this.layoutCache.recycle();
		this.pageView.recycleCache();

	}

	@Override
	protected MovementMethod getDefaultMovementMethod() {
		return TouchSelectionMovementMethod.getInstance();
	}

	/**
	 * Scrollable width in content units. Modes 1 and 2 never scroll past the content width. Pages
	 * with a background, or with a page width while the reference line is off, allow only the
	 * content or visible width. Mode 6 adds half a visible width, mode 0 adds nothing, the
	 * reference-line case grows to at least the paper width, and the rest add 0.8 of a visible
	 * width past the widest stroke; example at zoom 1, content 1000, strokes to 1200: 1200 + 800 =
	 * 2000.
	 */
	@Override
	public int getHorizontalScrollRange() {
		int width;
		if (noteBase == null) {
			width = getWidth();
		} else if (noteBase.activeTarget != 2 && noteBase.activeTarget != 1) {
			if (AppSettings.currentHint != null
					&& (AppSettings.currentHint.document.background != null
							|| !AppSettings.load(noteBase).showPdfRefline
							&& AppSettings.currentHint.getPageWidth() != 0)) {
				width = Math.max(noteBase.selectionEnd, computeHorizontalScrollExtent());
			} else if (noteBase.activeTarget == 6) {
				width = Math.max((int) (Math.max(pageView.getContentWidth(), noteBase.selectionEnd)
						+ noteBase.selectionEnd / this.zoom / 2), computeHorizontalScrollExtent());
			} else if (noteBase.activeTarget == 0) {
				width = Math.max((int) Math.max(pageView.getContentWidth(), noteBase.selectionEnd),
						computeHorizontalScrollExtent());
			} else if (AppSettings.load(noteBase).showPdfRefline) {
				int contentWidth = (int) Math.max(pageView.getContentWidth(), noteBase.selectionEnd);
				width = computeHorizontalScrollExtent();
				if (contentWidth >= width)
					width = contentWidth;
				if (width < (int) AppSettings.paperSizes[AppSettings.load(noteBase).paperIndex])
					width = (int) AppSettings.paperSizes[AppSettings.load(noteBase).paperIndex];
			} else {
				width = Math.max((int) (Math.max(pageView.getContentWidth(), noteBase.selectionEnd)
						+ 0.8f * noteBase.selectionEnd / this.zoom), computeHorizontalScrollExtent());
			}
		} else {
			width = noteBase.selectionEnd;
		}
		return width;
	}

	/**
	 * Row height in pixels: the handwriting cache's line height times the page's line spacing
	 * factor, rounded; without a page lineScales[0] is used. Example: 40 times a factor of 1.5
	 * gives 60.
	 */
	@Override
	public int getLineHeight() {
		float textSize = HandwriteCache.getInstance().getLineHeight();
		return (int) (AppSettings.lineScales[AppSettings.currentHint == null ? 0
				: AppSettings.currentHint.getLineSpacingIndex()] * textSize + 0.5f);
	}

	/**
	 * Left text offset: the page margin (layoutMode times the page scale) plus the fixed 14 pad,
	 * all times display scale. Example with layoutMode 20, page scale 1 and scale 2: (20 + 14) * 2
	 * = 68.
	 */
	@Override
	public int getTotalPaddingLeft() {
		return AppSettings.currentHint == null ? (int) (AppSettings.scale * 14)
				: (int) ((AppSettings.currentHint.getLayoutMode()
						* AppSettings.currentHint.getScale(noteBase.selectionEnd) + 14)
						* AppSettings.scale);
	}

	@Override
	public int getTotalPaddingTop() {
		return (int) (0 * AppSettings.scale);
	}

	/**
	 * Content height plus an empty margin: half a visible height in mode 6, 55*scale in mode 0,
	 * else 0.8 of a visible height. Content height is the larger of the stroke extent and the text
	 * layout height, which is cached so a missing layout reuses the last value. The result never
	 * drops below the visible extent. Example at zoom 1, view height 1000, strokes to 1500, layout
	 * 1200, mode 3: 800 + 1500 = 2300.
	 */
	@Override
	public int getVerticalScrollRange() {
		int height;
		if (noteBase == null) {
			height = getHeight();
		} else {
			float extra;
			if (noteBase.activeTarget == 6) {
				extra = noteBase.scrollPosition / this.zoom / 2;
			} else if (noteBase.activeTarget == 0) {
				extra = 55 * AppSettings.scale;
			} else {
				extra = 0.8f * noteBase.scrollPosition / this.zoom;
			}
			Layout layout = getLayout();
			height = layout == null ? Math.max((int) (extra + Math.max(pageView.getContentHeight(),
					cachedLayoutHeight)), computeVerticalScrollExtent())
					: Math.max((int) (extra + Math.max(pageView.getContentHeight(),
							cachedLayoutHeight = layout.getHeight())), computeVerticalScrollExtent());
		}
		return height;
	}

	/**
	 * Toggles the pen popup at the touch point adjusted for the window offset. Hosts that are not
	 * FiiNote always get it; for a FiiNote host every listed condition must hold.
	 */
	@Override
	public final void onMotionEvent(MotionEvent e) {
		// no popup menu in note list, fpt mode, trash, or on a locked page
		if (!(noteBase instanceof FiiNote)
				|| noteBase.activeTarget != -1
				&& noteBase.activeTarget != 6
				&& (AppSettings.currentPath == null
						|| !NoteManager.isTrashFolder(AppSettings.currentPath))
				&& AppSettings.currentHint != null
				&& (!AppSettings.currentHint.encrypted
						|| AppSettings.currentHint.pageKey != null)) {
			WindowManager.LayoutParams attributes = noteBase.getWindow().getAttributes();
			togglePopupMenu((int) AppUtils.getTouchOffsetX(attributes, e),
					(int) AppUtils.getTouchOffsetY(attributes, e), true);
		}
	}

	/**
	 * Same shared popup as togglePopupMenu, anchored to a view instead of a point.
	 */
	public final void showPopupForView(View view) {
		if (popupMenu == null)
			popupMenu = new PenPopup(noteBase);

		if (popupMenu.isShowing()) {
			popupMenu.dismiss();
		} else {
			popupMenu.show(view);
		}
	}

	/**
	 * Opens a list menu for the mark at index, centered on the mark's right edge and 12*scale
	 * above its top, converted with page scale, margin, scroll and zoom and offset by the window's
	 * screen y. Entries are delete, zoom in/out, numbered FPT entries, a page-link entry that
	 * shows the linked note's title when the mark has text and that note exists, and preview.
	 * Hosts that are not FiiNote get nothing.
	 */
	public final void showItemMenu(Box item, int index, float scale) {
		if (noteBase instanceof FiiNote) {
			float menuLeft = ((item.bounds.right * scale - getScrollX() + AppSettings.currentHint
					.getLayoutMode()
					* AppSettings.scale * scale) * this.zoom);
			float menuTop = (((item.bounds.top - 12 * AppSettings.scale) * scale - getScrollY()) * this.zoom);

			boolean isLabel = AppSettings.currentHint.document.marks.boxes[index].text != null;

			int length = AppSettings.currentHint.document.marks.count + 3;

			// The array gets one extra slot unless this mark is unlabelled while the last mark is
			// labelled. Example with 2 unlabelled marks: 6 slots, FPT 1 and FPT 2 at 2 and 3, page
			// link at 4, preview at 5; with only the last mark labelled and index at the other, 5
			// slots and a single FPT entry.
			String[] menuItems = new String[(!isLabel
					&& AppSettings.currentHint.document.marks.boxes[AppSettings.currentHint.document.marks.count
							- 1].text != null ? 0 : 1) + length];
			menuItems[0] = noteBase.getString(R.string.delete);
			menuItems[1] = new StringBuilder(
					noteBase.getString(R.string.zoom_in_s)).append("/")
					.append(noteBase.getString(R.string.zoom_out_s)).toString();
			int i;
			for (i = 2; i < menuItems.length - 2; i++) {
				menuItems[i] = "FPT " + (i - 1);
			}
			menuItems[i] = noteBase.getString(R.string.page_link);
			if (isLabel) {
				NoteEntry note = NoteManager.findNote(
						AppSettings.currentHint.document.marks.boxes[index].text,
						NoteManager.getNotes());
				if (note != null)
					menuItems[i] = note.getTitle(true);
			}
			menuItems[i + 1] = noteBase.getString(R.string.preview);
			final int width = (int) (130 * AppSettings.scale);
			AutoListAdapter arrayAdapter = new AutoListAdapter(noteBase,
					R.layout.popup_menu_list_item, R.id.list_item_tv, menuItems);
			// Preselected row: index + 2, the mark's own FPT entry, for an unlabelled mark,
			// otherwise the page-link row i.
			ListMenu menu = new ListMenu(
					noteBase,
					arrayAdapter,
					AppSettings.currentHint.document.marks.boxes[index].text == null ? index + 2
							: i, width);
			menu.setListener(new MenuItemListener(this, index, menuItems));
			menu.popup.showAtLocation((View) getParent(), 0,
					(int) (menuLeft - (width >> 1)),
					(int) (AppSettings.getWindowLocation(noteBase)[1] + menuTop));
		}
	}

	/**
	 * Installs the text box used by textBoxManager and sets its paint to 22*scale with linear
	 * text.
	 */
	public final void attachTextBox(TextBox textBox) {
		this.textBoxManager.textBox = textBox;
		Paint paint = textBox.getPaint();
		paint.setTextSize(22 * AppSettings.scale);
		paint.setLinearText(true);
	}

	/**
	 * Cursor tracking is on only in modes 1 and 2, and while noteBase is still unset.
	 */
	@Override
	protected final boolean isCursorTrackingEnabled() {
		return noteBase == null || noteBase.activeTarget == 2
				|| noteBase.activeTarget == 1;
	}

	/**
	 * Forces black text on the editor, the text box and this view's paint.
	 */
	public final void hookStaticLayout() {
		setTextColor(PaintPool.blackColor);
		this.textBoxManager.textBox.setTextColor(PaintPool.blackColor);
		this.getPaint().setColor(PaintPool.blackColor);
	}

	/**
	 * Handles a tap according to the current mode, including clicks on
	 * clickable spans.
	 */
	@Override
	public void click(MotionEvent e) {
		// x is the touch x corrected by the window offset; y is used as delivered.
		float x = AppUtils.getTouchOffsetX(noteBase.getWindow()
				.getAttributes(), e);
		if (noteBase.activeTarget == 2)
			this.writeHandler.selectAt((int) x, (int) e.getY());
		else if (noteBase.activeTarget == 3) {
			// Converts the tap to layout coordinates: remove the 14*scale pad, undo zoom, remove
			// the page margin and add the scroll. Example with scale 2, zoom 1, margin 0 and
			// scrollX 0: x 128 gives 100.
			int touchX = (int) ((x - AppSettings.scale * 14)
					/ this.zoom - AppSettings.currentHint.getLayoutMode()
					* AppSettings.currentHint.getScale(this.noteBase.selectionEnd)
					* AppSettings.scale + getScrollX());
			int touchY = (int) ((e.getY() - AppSettings.scale * 0)
					/ this.zoom + getScrollY());
			int gridder = this.getAccurateOffset(this.getLayout(), touchX,
					touchY, false);
			// On a character, the last Clickable span at that offset gets the click; off text, the
			// text box manager gets the tap.
			if (gridder != -1) {
				Clickable[] links = ((FiiSpannableStringBuilder) getText())
						.getSpans(gridder, gridder, Clickable.class);
				if (links.length > 0) {
					links[links.length - 1].onClick(this);
				}
			} else
				this.textBoxManager.handleTapAt(x, e.getY(), false);
		} else if (noteBase.activeTarget == 1) {
			// Mode 1 hit-tests with raw view coordinates; a text box hit ends the click, otherwise
			// span clicks run and the normal text view click follows.
			int gridder = this.getAccurateOffset(this.getLayout(), (int) x,
					(int) e.getY(), true);

			if (gridder == -1) {
				if (this.textBoxManager.selectTextAt((int) x, (int) e.getY(),
						false))
					return;
			} else {
				SpanUtils.handleClickAt(noteBase, this, gridder);
			}
			super.click(e);
		} else if (noteBase.activeTarget == 5) {
			this.textBoxManager.handleDown(e);
		} else if (noteBase.activeTarget == 0) {

			this.noteTouchHandler.handleClick((int) x, (int) e.getY(), false);
		}
	}

	/**
	 * Visible content width: content width divided by zoom, rounded. Example: 996 at zoom 2 gives
	 * 498.
	 */
	@Override
	protected int computeHorizontalScrollExtent() {
		return noteBase == null ? this.getWidth()
				: (int) (0.5f + noteBase.selectionEnd / this.zoom);
	}

	/**
	 * Reports the range grown by any overscroll so the scrollbar stays consistent. Example with
	 * range 1000, extent 400 and scrollX 700: max 600, result 1100; scrollX -50 gives 1050.
	 */
	@Override
	protected int computeHorizontalScrollRange() {
		int scrollX = this.getScrollX();
		int delta = this.getHorizontalScrollRange();
		if (scrollX < 0) {
			delta -= scrollX;
		} else {
			int max = delta - computeHorizontalScrollExtent();
			if (scrollX > max) {
				delta += scrollX - max;
			}
		}
		return delta;
	}

	/**
	 * Visible content height: scrollPosition, the view height, divided by zoom and rounded.
	 */
	@Override
	public int computeVerticalScrollExtent() {
		return noteBase == null ? this.getHeight()
				: (int) (0.5f + noteBase.scrollPosition / this.zoom);
	}

	/**
	 * Same overscroll widening as computeHorizontalScrollRange, on the vertical axis.
	 */
	@Override
	public int computeVerticalScrollRange() {
		int scrollY = this.getScrollY();
		int delta = this.getVerticalScrollRange();
		if (scrollY < 0) {
			delta -= scrollY;
		} else {
			int max = delta - computeVerticalScrollExtent();
			if (scrollY > max) {
				delta += scrollY - max;
			}
		}
		return delta;
	}

	/**
	 * Clears the pressed state of every shared gesture handler, then only of the handler for the
	 * current mode; dispatchTouchEvent calls it when a dragHandler lift ends a gesture.
	 */
	public final void resetPressedState() {
		// reset pressed state
		if (this.noteTouchHandler != null)
			this.noteTouchHandler.reset();
		if (this.menuHandler != null)
			this.menuHandler.reset();
		this.longPressHandler.reset();
		touchHandler.reset();
		this.dragHandler.reset();
		this.textBoxHandler.reset();
		if (this.noteBase.activeTarget == 2)
			this.writeHandler.reset();
		else if (noteBase.activeTarget == 4)
			this.drawManager.reset();
		else if (noteBase.activeTarget == 3)
			this.pageView.resetTouch();
		else if (noteBase.activeTarget == 5)
			this.textBoxManager.reset();
	}

	/**
	 * While noteBase.isBackAllowed() is false every key goes to the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (!this.noteBase.isBackAllowed())
			return super.dispatchKeyEvent(event);

		int keyCode = event.getKeyCode();
		// Escape goes back in every mode except 0.
		if (this.noteBase.activeTarget != 0 &&
				keyCode == KeyEvent.KEYCODE_ESCAPE) {
			noteBase.onBackPressed();
			return true;
		} else if (this.noteBase.activeTarget == 6) {
			// In mode 6 with automatic page turning, arrows and space drive keyNavigator; with
			// fptManual set they fall through to default handling.
			if (!AppSettings.load(noteBase).fptManual) {
				// As with Tab below, the keys are consumed on both down and up but act on down
				// only, so one press gives one step.
				if (event.getAction() != KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_SPACE
						|| keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT))
					return true;
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					this.keyNavigator.returnToHome();
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					this.keyNavigator.setBarVisible(true);
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					this.keyNavigator.setBarVisible(false);
					this.keyNavigator.previousPage();
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_SPACE) {
					this.keyNavigator.setBarVisible(false);
					this.keyNavigator.nextPage();
					return true;
				}
			}
			return super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_TAB) {
			// Tab shows the keyboard for the mode and inserts a tab through textInput on key down;
			// down and up are both consumed.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				this.noteBase.showKeyboardForMode();
				this.noteBase.editor.textInput.replaceSelectionStyled("\t", false, true);
			}
			return true;
		} else if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
			// Every Ctrl combination is consumed on down and up alike, even when no action is
			// bound, and only the down event acts. Ctrl+C and Ctrl+X call applyEditResult with
			// true and false, as the context menu does; Ctrl+Z calls advance() and Ctrl+Y calls
			// back() on the writing panel's buffer while the panel is visible, otherwise on
			// toolHandler.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Ctrl key pressed
				if (keyCode == KeyEvent.KEYCODE_A) {
					selectAllText();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_C) {
					noteBase.applyEditResult(true);
				} else if (keyCode == KeyEvent.KEYCODE_B) {
					// Bold toggles in both the toolbar and textInput for modes 1 and 2, or mode 5
					// with a visible text box; in mode 4 the same key scales the selected items by
					// 1.5.
					if (noteBase.activeTarget == 2
							|| this.noteBase.activeTarget == 1
							|| this.noteBase.activeTarget == 5
							&& this.textBoxManager.textBox
									.getVisibility() == View.VISIBLE) {
						this.noteBase.toolbarMenu.menuGroup.toggleBold();
						this.noteBase.editor.textInput.toggleBold();
					} else if (this.noteBase.activeTarget == 4) {
						this.noteBase.editor.drawManager.scaleSelected(1.5f);
					}
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_I) {

					if (noteBase.activeTarget == 2
							|| this.noteBase.activeTarget == 1
							|| this.noteBase.activeTarget == 5
							&& this.textBoxManager.textBox
									.getVisibility() == View.VISIBLE) {
						this.noteBase.toolbarMenu.menuGroup.toggleItalic();
						this.noteBase.editor.textInput.toggleItalic();
					}

					return true;
				} else if (keyCode == KeyEvent.KEYCODE_U) {

					if (noteBase.activeTarget == 2
							|| this.noteBase.activeTarget == 1
							|| this.noteBase.activeTarget == 5
							&& this.textBoxManager.textBox
									.getVisibility() == View.VISIBLE) {
						this.noteBase.toolbarMenu.menuGroup.toggleUnderline();
						this.noteBase.editor.textInput.toggleUnderline();
					}

					return true;
				} else if (keyCode == KeyEvent.KEYCODE_F) {
					if (this.noteBase instanceof FiiNote)
						((FiiNote) this.noteBase).showSearchMenu();

				} else if (keyCode == KeyEvent.KEYCODE_N) {
					if (this.noteBase instanceof FiiNote)
						((FiiNote) this.noteBase).openDefaultNote();
				} else if (keyCode == KeyEvent.KEYCODE_X) {
					noteBase.applyEditResult(false);
				} else if (keyCode == KeyEvent.KEYCODE_V) {
					noteBase.undoHandler.paste();
				} else if (keyCode == KeyEvent.KEYCODE_Z) {
					(this.noteBase.editor.selectionController.isVisible() ? this.noteBase.editor.selectionController.writeArea.writeBuffer
							: noteBase.toolHandler).advance();
				} else if (keyCode == KeyEvent.KEYCODE_Y) {
					(this.noteBase.editor.selectionController.isVisible() ? this.noteBase.editor.selectionController.writeArea.writeBuffer
							: noteBase.toolHandler).back();
				}
			}
			return true;
		} else
			return super.dispatchKeyEvent(event);
	}

	/**
	 * This method controls swipes, long-presses and touches on the whole editor including writing on the note.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every event is consumed without action unless currentMode is 0, a page is loaded,
		// isZoomed is false, activeTarget is not -1 and pageView has its cache.
		if (noteBase == null
				|| noteBase.currentMode != 0
				|| AppSettings.currentHint == null
				|| noteBase.isZoomed
				|| noteBase.activeTarget == -1
				|| !this.pageView.hasCache())
			return true;
		int action = event.getAction();
		// A press starting above the view's top edge is dropped.
		if (event.getY() < 0 && action == MotionEvent.ACTION_DOWN)
			return true;

		// Bottom bar visibility is saved before the bar is hidden on every press.
		if (action == MotionEvent.ACTION_DOWN
				&& noteBase instanceof FiiNote) {
			this.savedState = ((FiiNote) noteBase).bottomBar.isVisible();
			// auto hide pager
			((FiiNote) noteBase).bottomBar.pauseAndHide();
		}
		this.deferredTouch = false;

		// Presses in modes other than 0 and 6 cancel a pending history save, and lifts reschedule
		// it below, so saves wait for the gesture to end.
		if (noteBase.activeTarget != 0
				&& noteBase.activeTarget != 6 &&
				action == MotionEvent.ACTION_DOWN)
			noteBase.historyHolder.cancelPending();

		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			if (this.noteBase.activeTarget != 0
					&& this.noteBase.activeTarget != 6)
				noteBase.historyHolder.scheduleSave();

			noteBase.keyHandler.resetIdleTimer();
			// After a lift with the pen up, either the pending zoom prompt is shown, with the zoom
			// percent for the current content width in place of %s, or a visible closable top menu
			// is dismissed and deferredTouch records whether it closed.
			if (!this.writeHandler.pointerDown) {
				if (this.zoomPromptPending) {
					this.zoomPromptPending = false;
					this.noteBase.hideKeyboard(true);
					// ask for zoom in new page
					SkinMenuClickListener listener = new SkinMenuClickListener(
							Editor.this);
					this.noteBase.topMenu.show(
							noteBase.getString(
									R.string.prompt_page_zoom).replace("%s",
									"" + AppSettings.currentHint.calcZoomPercent(this.noteBase.selectionEnd)),
							this.noteBase.getString(R.string.view_only),
							new ZoomResetClickListener(Editor.this), noteBase
									.getString(R.string.set_save_settings_as_template),
							listener, listener, true, true, true,
							0, true);

				} else if (event.getY() >= 0 && this.noteBase.topMenu.getVisibleId() == 0) {
					this.noteBase.topMenu.dismissIfClosable();
					if (this.noteBase.topMenu.getVisibleId() == -1) {
						this.deferredTouch = true;
					}
				}

			}
		}
		// Handlers get the event in priority order: text box tool, selection handle, then cursor,
		// key bar and scroll gestures, then zoom, and last long-press, scrollbar, drag, edge menu
		// and the mode's own handler. A handler that claims the event stops the ones after it,
		// apart from the long-press detector, which sees every event that reaches the last group.
		if (this.textBoxHandler.handleTouch(event)) {
			// consumed by the text box tool
		} else if (this.inputHandler.onTouchEvent(event)) {
			// A press on the handle hides an earlier prompt; the handle's own lift may show one.
			if (action == MotionEvent.ACTION_DOWN)
				noteBase.promptBar.hideBar();
		} else {
			float x = AppUtils.getTouchOffsetX(noteBase.getWindow()
					.getAttributes(), event);
			float touchY = event.getY();
			boolean isItem = noteBase.activeTarget == 2
					|| noteBase.activeTarget == 1;
			float touchX;
			// In mode 5 with a selected text box the touch is mapped into that box's content space
			// and rescaled by the page scale; a hit counts as an item touch for cursorHandler.
			if (noteBase.activeTarget == 5
					&& this.textBoxManager.selected != null) {
				float zH = AppSettings.currentHint
						.getScale(this.noteBase.selectionEnd);
				float[] xy = new float[2];
				if (this.textBoxManager
						.mapFromContentSpace(x, touchY, zH, xy)) {
					touchX = xy[0] * zH;
					touchY = zH * xy[1];
					isItem = true;
				} else {
					touchX = x;
				}
			} else {
				touchX = x;
			}
			// While the pen is down, cursorHandler and overlayRenderer are skipped.
			// clipboardHandler is asked only in mode 1, or in mode 2 when handwriteMode is 4 or
			// the writing panel is visible.
			if ((this.writeHandler.pointerDown
					|| !this.cursorHandler.onTouch(action, touchX, touchY, isItem))
					&& (this.writeHandler.pointerDown
							|| !this.overlayRenderer.handleTouch(event))
					&& (noteBase.activeTarget != 1
							&& (noteBase.activeTarget != 2
									|| AppSettings.load(null).handwriteMode != 4
									&& !this.selectionController.isVisible())
							|| !clipboardHandler.onTouch(event))) {
				// The zoom detector is skipped during a cancelled writing gesture, a multi-touch
				// stroke or an edge-menu drag, and when palm rejection and selectionActive apply
				// in mode 3 or in writing mode 2.
				if (!this.writeHandler.gestureCancelled
						&& !this.pageView.multiTouch
						&& scaleDetector != null
						&& (menuHandler == null || !menuHandler.isDragging())
						&& (noteBase.activeTarget != 3 && (noteBase.activeTarget != 2
								|| AppSettings.load(null).handwriteMode == 4)
								|| !selectionActive || !AppSettings.load(
										noteBase).palmRejected)
						&& scaleDetector.onTouch(event)) {
					// When a zoom gesture ends in mode 1 the lift is turned into a cancel for the
					// text view, so it does not act as a tap or complete a long press.
					if (noteBase.activeTarget == 1
							&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
						cancelLongPress();
						event.setAction(MotionEvent.ACTION_CANCEL);
						superOnTouchEvent(event);
					}
				} else {

					longPressHandler.onTouch(event);
					if (!this.writeHandler.pointerDown) {
						// A scrollbar lift while the scrollbar is visible is replayed to
						// dragHandler as a press; if dragHandler does not take it, the lift
						// becomes a click. If it does, the action is set back to UP and the same
						// event reaches the dragHandler check below. Any other event the scrollbar
						// consumes ends here.
						if (touchHandler.onTouchEvent(event)) {
							noteBase.promptBar.hideBar();
							if (action == MotionEvent.ACTION_UP
									&& touchHandler.isVisible()) {
								event.setAction(MotionEvent.ACTION_DOWN);

								if (!this.dragHandler.onTouch(event)) {
									click(event);
									return true;
								} else
									event.setAction(MotionEvent.ACTION_UP);
							} else
								return true;
						}
						// A dragHandler lift resets every handler's pressed state before finish().
						if (this.dragHandler.onTouch(event)) {
							if (action == MotionEvent.ACTION_UP) {
								resetPressedState();
								this.dragHandler.finish();
							}
							return true;
						}
						// An edge-menu tap becomes a click; isAutoSave serves here as a one-shot
						// flag, so the drag-menu toast appears once and the flag is cleared.
						if (this.menuHandler != null
								&& this.menuHandler.onTouchEvent(event)) {
							this.noteBase.promptBar.hideBar();
							if (action == MotionEvent.ACTION_UP
									&& this.menuHandler.isTapPending()) {
								if (this.noteBase.isAutoSave) {
									noteBase.showToast(R.string.prompt_drag_menu, 0);
									this.noteBase.isAutoSave = false;
								}

								click(event);
							}
							return true;
						}
						if (event.getAction() == MotionEvent.ACTION_DOWN)
							longPressHandler.onDown(event, false);
					}
					// Mode 2 writes with the pen unless handwriteMode is 4, the panel is visible
					// or text is selected, in which case the touch scrolls instead.
					if (noteBase.activeTarget == 2) {
						if (AppSettings.load(null).handwriteMode != 4
								&& !this.selectionController.isVisible()
								&& !hasSelection())
							this.writeHandler.onTouchEvent(event);
						else
							this.writeHandler.onTouchScroll(event);
					} else if (noteBase.activeTarget == 3) {
						this.pageView.handleTouch(event);
					} else if (noteBase.activeTarget == 5) {
						this.textBoxManager.onTouchEvent(event);
					} else if (noteBase.activeTarget == 4) {
						drawManager.onTouch(event);
					} else if (noteBase.activeTarget == 1) {
						// In mode 1, a lift after a triggered long press hit-tests at raw view
						// coordinates: a text box tap cancels the text view's gesture, otherwise
						// span clicks run and the soft keyboard is requested before the text view
						// gets the event.
						if (action == MotionEvent.ACTION_UP
								&& this.longPressHandler.isTriggered()) {
							int gridder = this.getAccurateOffset(this.getLayout(),
									(int) x, (int) event.getY(), true);
							if (gridder == -1) {
								if (this.textBoxManager.handleTapAt(x, event.getY(), false)) {
									cancelLongPress();
									event.setAction(MotionEvent.ACTION_CANCEL);
									superOnTouchEvent(event);
									return true;
								}
							} else
								SpanUtils.handleClickAt(noteBase, this, gridder);
							noteBase.editor.requestFocus();
							noteBase.inputMethodManager.showSoftInput(
									noteBase.editor, 0);
						}
						superOnTouchEvent(event);
					} else if (noteBase.activeTarget == 0
							|| noteBase.activeTarget == 6)
						this.noteTouchHandler.onTouchEvent(event);
				}
			}
		}
		return true;
	}

	/**
	 * Layout height, copied into cachedLayoutHeight whenever a layout exists; otherwise the cached
	 * value is returned, which is 0 before any layout.
	 */
	public final int getLayoutHeight() {
		Layout layout = this.getLayout();
		int height;
		if (layout == null)
			height = this.cachedLayoutHeight;
		else {
			height = layout.getHeight();
			this.cachedLayoutHeight = height;
		}
		return height;
	}

	/**
	 * Scrolls to the bottom of the scroll range.
	 */
	public final void scrollToBottom() {
		// Passes the full vertical range as the content y for scrollToY, without animation.
		this.scrollToY(this.getVerticalScrollRange(), false);
	}

	@Override
	public void fling(int velocityX, int velocityY) {
		super.fling(velocityX, velocityY);
		// The writing panel is hidden once the inherited fling has started; flingBack does the
		// same.
		this.selectionController.hide();
	}

	@Override
	public boolean flingBack() {
		boolean result = super.flingBack();
		this.selectionController.hide();
		return result;
	}

	/**
	 * True while anything is in motion: scrolling or an unfinished scroller, pen or panel touch,
	 * any drag or transform, a scroll layout in state -1, a visible auto-hiding side panel, a key
	 * bar showing and not hiding, the search bar, or an animating category helper. invalidate uses
	 * it to drop narrow redraws in modes 1 and 2 during such activity.
	 */
	public final boolean isBusy() {
		return panning
				|| scrollLocked
				|| mScroller.isFinished() == false
				|| this.writeHandler.pointerDown
				|| this.selectionController.writeArea.touching
				|| this.floatingEditor.dragging
				|| inputHandler.isTransforming()
				|| drawManager.isDragging()
				|| this.textBoxManager.isDragging()
				|| this.menuHandler != null && this.menuHandler.isDragging()
				|| noteBase.scrollLayout.getState() == -1
				|| noteBase instanceof FiiNote
				&& !((FiiNote) noteBase).sidePanel.autoHideDisabled
				&& ((FiiNote) noteBase).sidePanel
						.isShowing()
				|| !noteBase.editor.keyNavigator.hiding
				&& noteBase.editor.keyNavigator.isBarShowing()
				|| noteBase.editor.decorationRenderer.isShowing()
				|| noteBase instanceof FiiNote
				&& ((FiiNote) noteBase).categoryHelper
						.isAnimating();
	}

	/**
	 * Only modes 4 and 5 report interaction, for a drag in their own handler or a selection
	 * transform; every other mode returns false.
	 */
	public final boolean isInteracting() {

		if (noteBase.activeTarget == 4)
		{
			return (this.drawManager.isDragging() || this.inputHandler
					.isTransforming());
		}
		else if (noteBase.activeTarget == 5)
		{
			return (this.textBoxManager.isDragging() || this.inputHandler
					.isTransforming());
		}
		
		return false;
	}

	/**
	 * Converts a content rectangle to zoomed view coordinates around the 14*scale pad origin,
	 * rounding with +0.5. Example with zoom 2, scroll 0 and pad 28: l 128 becomes (128 - 28) * 2 +
	 * 28 = 228. In modes 1 and 2 a rectangle no wider than strokeWidth is dropped while isBusy()
	 * is true, and nothing is invalidated while zoomed.
	 */
	@Override
	public void invalidate(int l, int t, int r, int b) {
		if (!noteBase.isZoomed
				&& (noteBase.activeTarget != 2 && noteBase.activeTarget != 1
						|| r - l > AppSettings.strokeWidth || !this.isBusy())) {
			super.invalidate(
					(int) ((l - getScrollX() - AppSettings.scale * 14) * this.zoom + 0.5f
							+ getScrollX() + AppSettings.scale * 14),
					(int) ((t - getScrollY() - AppSettings.scale * 0) * this.zoom + 0.5f
							+ getScrollY() + AppSettings.scale * 0),
					(int) ((r - getScrollX() - AppSettings.scale * 14) * this.zoom + 0.5f
							+ getScrollX() + AppSettings.scale * 14),
					(int) ((b - getScrollY() - AppSettings.scale * 0) * this.zoom + 0.5f
							+ getScrollY() + AppSettings.scale * 0));
		}
	}

	/**
	 * Modes 1 and 2 always report focus; other modes, and calls before noteBase is set, report the
	 * real state.
	 */
	@Override
	public boolean isFocused() {
		return noteBase == null
				|| noteBase.activeTarget != 1
				&& noteBase.activeTarget != 2 ? super.isFocused()
				: true;
	}

	/**
	 * Selects all text in modes 1 and 2, or inside a visible text box in mode 5. Mode 5 with
	 * inputType 1 or 2 first switches into that input mode and selects the editor text; every
	 * other case unpauses drawManager, switches to mode 4 and selects all drawn items.
	 */
	public final void selectAllText() {
		if (noteBase.activeTarget == 2
				|| noteBase.activeTarget == 1) {
			selectAll();
			invalidate();
		} else if (noteBase.activeTarget == 5
				&& this.textBoxManager.textBox.getVisibility() == View.VISIBLE) {
			this.textBoxManager.textBox.selectAll();
			invalidate();
		} else {
			if (noteBase.activeTarget == 5 && (noteBase.inputType == 2 || noteBase.inputType == 1)) {
				noteBase.onModeChanged(
						noteBase.inputType,
						true);
				selectAll();
				invalidate();
			} else {
				this.drawManager.setPaused(false);
				noteBase.onModeChanged(4, true);
				this.drawManager.selectAll();
				this.layoutCache.setMode(0);
				invalidate();
			}
		}
	}

	/**
	 * Input is disabled whenever the view attaches outside modes 1 and 2.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (noteBase != null
				&& (noteBase.activeTarget != 1 && noteBase.activeTarget != 2))
			enableInput(false);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return this.checkIsTextEditor;
	}

	@Override
	public void onDraw(Canvas canvas) {

		// Drawing is skipped unless currentMode is 0, the view is not zoomed and the stroke cache
		// exists.
		if (noteBase == null
				|| noteBase.currentMode != 0
				|| noteBase.isZoomed
				|| !this.pageView.hasCache()) {
			return;
		}
		// With no license set, currentMode becomes 16, so later onDraw and dispatchTouchEvent
		// calls return early and the dialog below is built only once.
		if (AppSettings.license == null) {
			// no valid license: list the installed FiiNote packages and offer to uninstall them
			noteBase.currentMode = 16;
			PackageManager pm = noteBase.getPackageManager();
			LinkedList<String> apps = new LinkedList<String>();
			apps.add("com.selrara.fiinote");
			StringBuilder nstr = new StringBuilder(
					noteBase.getString(R.string.app_name) + "("
							+ "com.selrara.fiinote" + ")");
			boolean b = false;
			// getPackageInfo throws for a package that is not installed, and the empty catch turns
			// that into false; each package found is added to apps and to the message list with
			// its display name.
			try {
				b = pm.getPackageInfo("com.selrara.pdf2jpg", 0) != null;
			} catch (Exception e) {
			}
			if (b) {
				apps.add("com.selrara.pdf2jpg");
				nstr.append("\n"
						+ noteBase.getString(R.string.app_pdf2images)
						+ "("
						+ "com.selrara.pdf2jpg"
						+ ")");
			}
			b = false;
			try {
				b = pm.getPackageInfo("com.selrara.fiicontactnames", 0) != null;
			} catch (Exception e) {
			}
			if (b) {
				apps.add("com.selrara.fiicontactnames");
				nstr.append("\n"
						+ noteBase.getString(R.string.app_contact_picker)
						+ "("
						+ "com.selrara.fiicontactnames"
						+ ")");
			}
			b = false;
			try {
				b = pm.getPackageInfo("com.selrara.fiirecorder", 0) != null;
			} catch (Exception e) {
			}
			if (b) {
				apps.add("com.selrara.fiirecorder");
				nstr.append("\n"
						+ noteBase.getString(R.string.app_voice_recorder)
						+ "("
						+ "com.selrara.fiirecorder" + ")");
			}
			b = false;
			try {
				b = pm.getPackageInfo("com.selrara.fiibackup", 0) != null;
			} catch (Exception e) {
			}
			if (b) {
				apps.add("com.selrara.fiibackup");
				nstr.append(
						"\n" + noteBase.getString(R.string.app_cloud_helper)
								+ "("
								+ "com.selrara.fiibackup" + ")");
			}
			b = false;
			try {
				b = pm.getPackageInfo("com.selrara.key.fiinote", 0) != null;
			} catch (Exception e) {
			}
			if (b) {
				apps.add("com.selrara.key.fiinote");
				nstr.append("\n" + noteBase.getString(R.string.fiinote_key)
						+ "("
						+ "com.selrara.key.fiinote" + ")");
			}
			b = false;
			try {
				b = pm.getPackageInfo("com.selrara.key.entercode", 0) != null;
			} catch (Exception e) {
			}
			if (b) {
				apps.add("com.selrara.key.entercode");
				nstr.append("\n" + noteBase.getString(R.string.fiinote_key)
						+ "("
						+ "com.selrara.key.entercode" + ")");
			}
			// The collected list replaces %s in the message; the positive button receives the
			// package list, and a cancel goes to FinishOnCancelListener.
			new AlertDialog.Builder(noteBase).setTitle(
					android.R.string.dialog_alert_title).setCancelable(true)
					.setMessage(
							noteBase.getString(R.string.illegal_fiinote)
									.replace("%s", nstr.toString()))
					.setPositiveButton(R.string.uninstall,
							new UninstallClickListener(Editor.this, apps))
					.setNegativeButton(android.R.string.cancel,
							new CancelClickListener(Editor.this))
					.setOnCancelListener(new FinishOnCancelListener(Editor.this))
					.show();
			return;

		}
		// isToolbarVisible here holds whether the canvas is hardware accelerated; it is rechecked
		// on each draw until it becomes true, and each software-drawn frame marks the settings as
		// not hardware compatible.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& !this.noteBase.isToolbarVisible) {
			this.noteBase.isToolbarVisible = canvas.isHardwareAccelerated();
			if (!this.noteBase.isToolbarVisible)
				AppSettings.setHardwareCompatible(false);
		}
		// With acceleration, the canvas's maximum bitmap width is passed to AppSettings on every
		// draw.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				&& this.noteBase.isToolbarVisible) {
			int maxWidth = canvas.getMaximumBitmapWidth();
			AppSettings.setMaxWidth4Hardware(maxWidth);
		}
		// Skips redraws whose clip starts below the top of the writing panel; that top is the view
		// height minus the panel height, shifted by scrollY.
		if (this.selectionController.isVisible()
				&& canvas.getClipBounds(clipBounds)
				&& clipBounds.top > noteBase.cursorPosition
						- this.selectionController.getHeight()
						+ this.getScrollY())
			return;
		// The view has already translated by minus the scroll; adding scroll*(1 - zoom) leaves a
		// net offset of minus scroll times zoom, which matches sX and sY below.
		if (this.zoom != 1f) {
			canvas.translate(
					getScrollX() * (1 - this.zoom),
					getScrollY() * (1 - this.zoom));
		}
		// With note gestures active, only dragHandler draws.
		if (AppSettings.noteGestures != null)
			this.dragHandler.draw(canvas);
		else if (noteBase.activeTarget != -1 && AppSettings.currentHint != null) {

			int sX = (int) (getScrollX() * this.zoom);
			int sY = (int) (getScrollY() * this.zoom);
			float pX = 14 * AppSettings.scale;
			float pY = 0 * AppSettings.scale;
			// snh is the bottom clip edge: scroll plus content height, less 32*scale in mode 2
			// when the panel is hidden and handwriteMode is not 4.
			float snh = sY + pY + noteBase.scrollPosition;
			if (noteBase.activeTarget == 2
					&& !this.selectionController.isVisible()
					&& AppSettings.load(null).handwriteMode != 4)
				snh -= 32 * AppSettings.scale;

			canvas.save();

			// While scrolling, the live renderers of modes 3, 4 and 5 are skipped in favour of the
			// general path, and the key overlay is not drawn.
			boolean scrolling = this.panning
					|| this.scrollLocked
					|| !mScroller.isFinished();
			// While the pen is down only the writing handler draws, clipped to the content area.
			if (this.writeHandler.pointerDown) {
				canvas.clipRect(sX + pX, sY + pY, sX + pX
						+ noteBase.selectionEnd, snh);
				this.writeHandler.draw(canvas, sX, sY, pX, pY);
			} else {
				// A drag of the floating editor draws only its selection and returns without the
				// rest of the frame.
				if (this.floatingEditor.dragging) {
					canvas.clipRect(sX + pX, sY + pY, sX + pX
							+ noteBase.selectionEnd, snh);
					FiiEditText editText = noteBase.getActiveEditText();
					if (editText != null) {
						this.floatingEditor.drawSelection(editText, canvas,
								sX, sY, pX, pY);
						return;
					}
				}
				if (this.spanRenderer.selectedIndex != -1 && this.spanRenderer.multiSelect) {
					canvas.clipRect(sX + pX, sY + pY, sX + pX
							+ noteBase.selectionEnd, snh);
					this.spanRenderer.drawOverlay(canvas, sX, sY, pX,
							pY);
				} else if (noteBase.activeTarget == 3
						&& !scrolling || this.textBoxHandler.visible) {
					canvas.clipRect(sX + pX, sY + pY, sX + pX
							+ noteBase.selectionEnd, snh);
					this.pageView.draw(canvas, sX, sY, pX, pY);
				} else if (noteBase.activeTarget == 4
						&& !scrolling) {
					canvas.clipRect(sX + pX, sY + pY, sX + pX
							+ noteBase.selectionEnd, snh);
					this.drawManager.draw(canvas, sX, sY, pX, pY);
				} else if (noteBase.activeTarget == 5
						&& !scrolling) {
					canvas.clipRect(sX + pX, sY + pY, sX + pX
							+ noteBase.selectionEnd, snh);

					this.textBoxManager.blitText(canvas, sX, sY, pX, pY);
				} else if (noteBase.activeTarget != 7
						&& noteBase.activeTarget != 8) {
					// General path for every mode except 7 and 8: grid, cached strokes, text, then
					// overlays.
					this.layoutCache.prepare();
					float zoomScale = AppSettings.currentHint
							.getScale(this.noteBase.selectionEnd);

					// showLayout is false in modes 1 and 2, where the superclass draw paints the
					// text instead of Layout.draw.
					boolean showLayout = noteBase.activeTarget != 1
							&& noteBase.activeTarget != 2;
					// a narrow text-mode invalidation only needs the text itself
					boolean drawLine = false;
					if ((noteBase.activeTarget == 1 ||
							noteBase.activeTarget == 2) &&
							canvas.getClipBounds(clipBounds) &&
							clipBounds.width() <= AppSettings.strokeWidth) {
						drawLine = true;
					}
					// Grid and strokes are drawn before the zoom transform, since drawGrid and
					// drawStrokes take the zoom as a parameter; a narrow redraw only sets the
					// clip.
					if (!drawLine) {
						this.drawGrid(
								canvas,
								sX,
								sY,
								pX,
								pY,
								zoomScale * this.zoom,
								AppSettings.currentHint.getLineColorOr(PaintPool.darkColor));

						canvas.clipRect(sX + pX, sY + pY, sX + pX
								+ noteBase.selectionEnd, snh);

						this.pageView.drawStrokes(canvas, sX, sY, zoomScale
								* this.zoom, true, pX, pY);
					} else {
						canvas.clipRect(sX + pX, sY + pY, sX + pX
								+ noteBase.selectionEnd, snh);
					}
					// Zoom is applied around the pad origin (pX, pY), so content at the left pad
					// keeps its place.
					canvas.save();
					if (this.zoom != 1f) {
						canvas.translate(pX, pY);
						canvas.scale(this.zoom, this.zoom);
						canvas.translate(-pX, -pY);
					}

					Layout layout;

					if (!showLayout || (layout = this.getLayout()) == null)
						this.superOnDraw(canvas);
					else {
						// The layout is shifted right by the page margin at page scale plus the
						// pad; zoom is already on the canvas.
						canvas.translate(
								AppSettings.currentHint.getLayoutMode() *
										AppSettings.scale * zoomScale
										+ pX, pY);

						// While scrolling or at zoom up to 1.05 the layout draws normally; above
						// that and at rest, the shared HandwriteCache is marked suspended during
						// the draw under its lock.
						if (scrolling == true || this.zoom <= 1.05f)
							try {
								layout.draw(canvas);
							} catch (Exception e) {
							}
						else {
							synchronized (HandwriteCache.getInstance()) {
								HandwriteCache.getInstance().suspended = true;
								try {
									layout.draw(canvas);
								} catch (Exception e) {
								}
								HandwriteCache.getInstance().suspended = false;
							}
						}
					}

					canvas.restore();

					// Search matches are drawn after the restore, outside the zoom transform, with
					// zoomScale passed in.
					this.decorationRenderer.drawMatch(canvas, zoomScale);
					// Mode overlays are drawn in page units: translate by the zoomed margin plus
					// the pad, then scale by zoom times page scale.
					if (noteBase.activeTarget == 4) {
						canvas.save();
						canvas.translate(AppSettings.currentHint
								.getLayoutMode()
								* AppSettings.scale
								* this.zoom
								* zoomScale + pX, pY);
						canvas.scale(this.zoom * zoomScale, this.zoom * zoomScale);
						this.drawManager.drawItems(canvas, this.zoom * zoomScale, true);
						canvas.restore();
					} else if (noteBase.activeTarget == 5) {
						if (this.textBoxManager.textBox.getVisibility() == View.VISIBLE) {
							canvas.save();
							canvas.translate(AppSettings.currentHint
									.getLayoutMode()
									* AppSettings.scale
									* this.zoom
									* zoomScale + pX, pY);
							canvas.scale(this.zoom * zoomScale, this.zoom * zoomScale);
							this.textBoxManager.textBox.drawBox(canvas);
							canvas.restore();

						}
					} else if (noteBase.activeTarget == 3
							&& this.pageView.getCurrentTool() == Brush.highlighter) {

						// In mode 3 with the highlighter tool, marks are drawn over the text.
						canvas.save();
						canvas.translate(AppSettings.currentHint
								.getLayoutMode()
								* AppSettings.scale
								* this.zoom
								* zoomScale + pX, pY);
						canvas.scale(this.zoom * zoomScale, this.zoom * zoomScale);
						AppSettings.currentHint.document.marks.drawScaled(
								noteBase, canvas, this.zoom * zoomScale);
						canvas.restore();

					} else if (noteBase.activeTarget == 6) {

						// Mode 6 draws filtered marks while the key bar is showing, then returns
						// before the selection overlay and the scroll chrome.
						if (this.keyNavigator.showing) {
							canvas.save();
							canvas.translate(AppSettings.currentHint
									.getLayoutMode()
									* AppSettings.scale
									* this.zoom
									* zoomScale + pX, pY);
							float markerScale = this.zoom * zoomScale;
							canvas.scale(markerScale, markerScale);
							AppSettings.currentHint.document.marks.drawFiltered(
									noteBase, canvas);
							canvas.restore();
						}
						return;
					}

					// Selection handles are drawn in zoomed view space with the page scale passed
					// in.
					this.inputHandler.drawOverlay(canvas, sX, sY,
							zoomScale);

					// Chrome (drag handler, edge-menu handles, key overlay when not scrolling,
					// cursor and scrollbar) is drawn only for full redraws, after restoring the
					// clip saved before the mode branches.
					if (drawLine == false) {
						canvas.restore();

						this.dragHandler.draw(canvas);
						if (this.menuHandler != null)
							this.menuHandler.drawHandles(canvas);
						if (scrolling == false)
							this.overlayRenderer.drawKeys(canvas);
						this.cursorHandler
								.draw(canvas,
										noteBase.activeTarget == 2
												|| noteBase.activeTarget == 1);
						// The scrollbar is drawn as active while scrolling, unless the scroller is
						// overscrolled.
						this.touchHandler.draw(canvas, scrolling
								&& !this.mScroller.isOverscrolled());
					}
				} else {
					// Modes 7 and 8 draw nothing here but reset layoutCache to mode 0.
					canvas.clipRect(sX + pX, sY + pY, sX + pX
							+ noteBase.selectionEnd, snh);
					this.layoutCache.setMode(0);
				}
			}
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		// In mode 2, and in mode 5 with inputType 2 or with inputType 3 and handwriteFirst,
		// onCheckIsTextEditor answers false during the superclass focus handling and true again
		// right after.
		if (noteBase != null
				&& (noteBase.activeTarget == 2 ||

				noteBase.activeTarget == 5
						&& (noteBase.inputType == 2 || noteBase.inputType == 3
								&& AppSettings.load(null).handwriteFirst)))
		{
			this.checkIsTextEditor = false;
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
			this.checkIsTextEditor = true;
		} else
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public void onSelectionChanged(int selStart, int selEnd) {
		// cursorHandler learns of the new selection before the superclass does; this is skipped
		// while noteBase is unset.
		if (noteBase != null)
			this.cursorHandler.onSelectionChanged(selStart, selEnd);
		super.onSelectionChanged(selStart, selEnd);

	}

	/**
	 * Publishes the new size through noteBase: selectionStart is the view width, cursorPosition
	 * and scrollPosition the view height, selectionEnd the content width after 14*scale pads on
	 * both sides. Example at w 1080 and scale 3: 1080 - 84 = 996. A zero size, a mode other than 0
	 * or a missing host leaves everything unchanged.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.d("FreeNote", "onSizeChanged:" + w + "," + oldw
				+ "," + h + "," + oldh);
		if (noteBase == null
				|| noteBase.currentMode != 0
				|| w == 0 || h == 0)
			return;
		// Evaluated before selectionStart is overwritten: when the width changed and the page has
		// a background or a fixed page width, the font size is reapplied from calcZoomPercent for
		// the new content width.
		boolean doScale = noteBase.selectionStart != w
				&& AppSettings.currentHint != null
				&& (AppSettings.currentHint.document.background != null || AppSettings.currentHint
						.getPageWidth() != 0);
		noteBase.selectionStart = w;
		noteBase.cursorPosition = h;
		noteBase.selectionEnd = noteBase.selectionStart
				- (int) (14 * AppSettings.scale) * 2;

		noteBase.scrollPosition = (int) (noteBase.cursorPosition - 0
				* AppSettings.scale);
		// The caches are resized to the new content area before any font rescaling.
		this.layoutCache.resize(noteBase.selectionEnd,
				noteBase.scrollPosition);
		this.pageView.prepareCache();
		if (doScale && noteBase instanceof FiiNote) {
			((FiiNote) noteBase).applyFontSize(AppSettings.currentHint
					.calcZoomPercent(noteBase.selectionEnd));
			noteBase.editor.invalidate();
		}
	}

	/**
	 * Cut and copy map to applyEditResult(false) and applyEditResult(true), paste to undoHandler,
	 * select-all to selectAllText; any other id returns false without calling the superclass.
	 */
	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean consumed = true;
		if (id == android.R.id.cut) {
			noteBase.applyEditResult(false);
		} else if (id == android.R.id.copy) {
			noteBase.applyEditResult(true);
		} else if (id == android.R.id.paste) {
			noteBase.undoHandler.paste();
		} else if (id == android.R.id.selectAll) {
			selectAllText();
		} else {
			consumed = false;
		}
		return consumed;
	}

}
