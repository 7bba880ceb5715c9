/*
 * Draws one month as a 6 by 7 grid of day cells under a row of weekday names, with alarm and note
 * marks on the days, and turns touches into day selection and page swipes or into pen strokes and
 * erasing on the date's page. onDraw builds cellRects and fills cellHasEvent and cellText, which
 * findCellAt, selectDay, selectCellAt and the touch code then read, so selection only works after
 * a draw. In lastMode 0 touches swipe the page view or tap a day. In modes 1 and 2 they become
 * strokes in a page space 10000 * AppSettings.scale units wide and high, and mode 1 also applies
 * zoomScale and offsetX/offsetY. One Scroller drives both panning and the 4x zoom into the pressed
 * cell, and computeScroll and onDraw read animatingScroll to tell the two apart.
 */
package com.selrara.fiinote.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.CustomDateView;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.draw.PathTracker;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.filter.ThumbnailRenderer;
import com.selrara.fiinote.editor.filter.VelocityTracker;
import com.selrara.fiinote.fileops.AlarmScheduler;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.IntentStack;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.notes.Alarm;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.CalendarUtil;
import com.selrara.fiinote.io.ListNode;
import com.selrara.fiinote.leftmenu.AlarmPanel;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;

public class CalendarView extends View {

	// Calendar math
	private int year;
	/**
	 * month and year are passed unchanged to CalendarUtil, AlarmScheduler and NoteManager; today
	 * is the day of month that onDraw selects when no cell is selected yet.
	 */
	private int month;
	private int today;
	/**
	 * Set by setDate; onDraw lays out exactly this many days, so the mark arrays are read at
	 * indices 0 to daysInMonth - 1.
	 */
	private int daysInMonth;
	/**
	 * Pixel size of one cell, computed by updateCellRects from the view size minus padding, header
	 * and footer.
	 */
	private float cellWidth;
	private float cellHeight;
	/**
	 * Static, so every CalendarView shares these three arrays; loadMarks hands them to
	 * markDaysWithNotes instead of replacing them, and onDraw reads entry day - 1, which 31
	 * entries cover for any month.
	 */
	private static final boolean[] yellowMarks = new boolean[31];
	private static final boolean[] blueMarks = new boolean[31];
	private static final boolean[] redMarks = new boolean[31];
	/**
	 * Replaced by the result of AlarmScheduler.getMarkedDays; null until loadMarks runs, which
	 * onDraw checks before reading it.
	 */
	private boolean[] bellMarks;
	/**
	 * Cell bounds in unzoomed view pixels, row by week and column by weekday; null after setDate
	 * or a new layout until updateCellRects rebuilds them.
	 */
	RectF[][] cellRects;

	// State flags
	public boolean gestureCancelled;
	/**
	 * True while the scroller runs the zoom from animateToSelected, false while it runs a pan from
	 * handleTap; computeScroll, stopScroll and onDraw branch on it.
	 */
	boolean animatingScroll;
	/**
	 * Set on each pen-down so the first move sample repaints at once, bypassing the 30 ms throttle
	 * in handleMoveSample; that repaint clears it.
	 */
	private boolean moving;
	/**
	 * Whether the current touch may still end as a tap; drift, the gesture detector taking over,
	 * or a down that commits a pending stroke clear it.
	 */
	boolean tapPending = true;
	/**
	 * Set at a pen-down and cleared on drift or pen-up; only while it is set does handleMoveSample
	 * measure drift against gestureX and gestureY.
	 */
	private boolean tapTracking;
	/**
	 * Set at each pen-down in modes 1 and 2; onDraw shows the stroke overlay only while it is set,
	 * and a drawing stroke's pen-up leaves it set, so the finished stroke keeps showing.
	 */
	boolean drawingGesture;
	/**
	 * True during an eraser gesture; onDraw then draws PathTracker.tempPath instead of the stroke
	 * bitmap.
	 */
	private boolean penDrawing;
	/**
	 * Time of the last sample accepted by the 4 ms smoothPaint filter.
	 */
	private long lastEventTime;

	// Calendar state
	final boolean[][] cellHasEvent = new boolean[6][7];
	/**
	 * Day number text per cell, paired with cellHasEvent; onDraw writes both and setDate clears
	 * both, so a cell without a day holds false and null.
	 */
	final String[][] cellText = new String[6][7];
	/**
	 * selectedRow/Col is the chosen day, pressedRow/Col the cell that handleTap and the zoom
	 * animation work on, and hoverRow/Col the highlighted cell under a finger; -1 means none.
	 */
	int selectedRow = -1;
	int selectedCol = -1;
	int pressedRow = -1;
	int pressedCol = -1;
	/**
	 * Integer.MIN_VALUE means no swipe is tracked, so up and move events after a reset are
	 * ignored.
	 */
	private int lastTouchX = Integer.MIN_VALUE;
	/**
	 * Raw screen X of the down that started the swipe; the total swipe distance is measured from
	 * it.
	 */
	private int downX;

	// Drawing helpers
	private Canvas strokeCanvas;
	/**
	 * Canvas onto the main cache bitmap; a stroke committed by the next pen-down is copied onto it
	 * from the stroke bitmap.
	 */
	Canvas drawCanvas;
	private Path strokePath = new Path();
	/**
	 * Area changed by the current stroke, in page units; right == Integer.MIN_VALUE means empty,
	 * and each repaint resets it to that.
	 */
	private Rect dirtyRect = new Rect();
	/**
	 * Down point of the current pen gesture in page units, after antijudder averaging when that is
	 * on.
	 */
	private float gestureX;
	private float gestureY;
	/**
	 * Point buffer handed to each new element; after a stroke it is replaced by the element's
	 * getMatrixValues result when that is non-null, so later strokes reuse it.
	 */
	private float[] pendingPoints = new float[15 * 20];

	// Velocity & animation
	public final VelocityTracker velocityTracker = new VelocityTracker(15);
	/**
	 * Elements the eraser path has crossed in the current gesture; pen-up removes them from the
	 * page.
	 */
	private final HashSet selectedElements = new HashSet();
	private int hoverRow = -1;
	private int hoverCol = -1;
	/**
	 * Time of the last throttled repaint during a move; a new repaint waits until more than 30 ms
	 * have passed since it.
	 */
	private long lastInvalidateTime;
	private final PathTracker pathTracker = new PathTracker();
	/**
	 * Reset to -1 by cancelGesture.
	 */
	int pendingDay = -1;
	/**
	 * Its message of what 1, queued 330 ms after a drawing stroke ends, marks a stroke not yet
	 * added to the page; a new pen-down checks for it and removes it.
	 */
	private final Handler handler = new CalendarHandler(this);
	/**
	 * Transform for mode 1 and animations: a view pixel p maps to the unzoomed pixel (p - offset)
	 * / zoomScale.
	 */
	protected float zoomScale;
	protected float offsetX;
	protected float offsetY;
	/**
	 * The constructor casts the Context to this type, so the view must be inflated inside a
	 * CalendarActivity.
	 */
	final CalendarActivity activity;
	/** 1 while a pinch may still act, 0 once it has acted, -1 when no pinch runs (CalendarScaleListener). */
	int scaleState = -1;
	private final CalendarTouchHelper touchHelper;
	public final ThumbnailRenderer thumbnailRenderer;
	public final CalendarGestureDetector gestureDetector;
	/**
	 * Shared by panning and the zoom animation; while it runs onTouchEvent drops every touch.
	 */
	final Scroller scroller;
	private final Drawable bellDrawable;
	private final Drawable blueDrawable;
	private final Drawable redDrawable;
	private final Drawable yellowDrawable;
	private final int bellWidth;
	private final int bellHeight;
	private final int flagWidth;
	private final int flagHeight;

	/**
	 * Top band holding the weekday names and a bottom margin; both are left out of the cell area
	 * and out of taps.
	 */
	private int headerHeight;
	private int footerHeight;
	private float dateTextSize;
	private int paddingLeft;
	private int paddingRight;
	/**
	 * Must be set before the first full draw, since onDraw asks it which days are holidays.
	 */
	private CustomDateView dateView;

	/**
	 * Element of the current or last drawing stroke that has not yet been added to the page; null
	 * for the eraser.
	 */
	Element pendingNote;

	/**
	 * Reads the padding once here, so later padding changes do not move the grid; every size is
	 * scaled by AppSettings.scale, e.g. with scale 2 the header is 30 px and the flag marks 58 px
	 * square.
	 */
	public CalendarView(Context context, AttributeSet attributes) {
		super(context, attributes);
		setDrawingCacheEnabled(false);

		activity = (CalendarActivity) context;
		touchHelper = new CalendarTouchHelper(this, activity);
		thumbnailRenderer = new ThumbnailRenderer(activity.bitmap);
		gestureDetector = new CalendarGestureDetector(activity, this);
		headerHeight = (int) (15 * AppSettings.scale);
		footerHeight = (int) (10 * AppSettings.scale);
		dateTextSize = 16 * AppSettings.scale;
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();

		gridPaint = new Paint();
		gridPaint.setColor(-2139062144);
		gridPaint.setAntiAlias(true);
		textPaint = new Paint();
		textPaint.setColor(PaintPool.blackColor);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(11 * AppSettings.scale);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Used in onDraw to centre the weekday names vertically in the header.
		fontMetrics = textPaint.getFontMetrics();
		numberPaint = new Paint();
		numberPaint.setTextSize(dateTextSize);
		numberPaint.setColor(-8355712);
		numberPaint.setAntiAlias(true);
		// Ascent is negative, so adding it moves upward; onDraw uses it to place flags and the
		// selection bar against the number's baseline.
		textAscent = numberPaint.getFontMetrics().ascent;
		scroller = new Scroller(context);
		blueDrawable = context.getResources().getDrawable(R.drawable.cblue);
		redDrawable = context.getResources().getDrawable(R.drawable.cred);
		yellowDrawable = context.getResources().getDrawable(R.drawable.cyellow);
		bellDrawable = context.getResources().getDrawable(R.drawable.bell);
		bellWidth = (int) (11 * AppSettings.scale);
		bellHeight = (int) (15 * AppSettings.scale);
		flagWidth = (int) (29 * AppSettings.scale);
		flagHeight = (int) (29 * AppSettings.scale);
	}

	/**
	 * Clears any hover, then finds the cell holding (x, y) in unzoomed pixels. A cell with a day
	 * becomes selected and pressed, and the controller hears its day only when the selection
	 * changes; an empty cell is pressed only when forceSelect is set. Returns that cell's rect, or
	 * null when the point lies in no cell.
	 */
	private RectF findCellAt(float x, float y, boolean forceSelect) {
		selectCellAt(-1, -1);
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 7; col++) {
				if (cellRects[row][col].contains(x, y)) {
					if (cellHasEvent[row][col]) {
						if (selectedRow != row || selectedCol != col) {
							selectedRow = row;
							selectedCol = col;
							if (cellText[selectedRow][selectedCol] != null) {
								activity.controller.selectDay(Integer.parseInt(cellText[selectedRow][selectedCol]));
							}
							invalidate();
						}
						pressedRow = row;
						pressedCol = col;
					} else if (forceSelect) {
						pressedRow = row;
						pressedCol = col;
					}
					return cellRects[row][col];
				}
			}
		}
		return null;
	}

	/**
	 * Handles one move sample of a pen gesture, given in view pixels. The point is clamped to the
	 * view height, unzoomed in mode 1 and scaled to page units, e.g. with width 1000 and scale 1,
	 * x 250 becomes 2500. The eraser extends its path and selection and repaints the whole view;
	 * other brushes extend pendingNote on strokeCanvas and repaint only the dirty area. Both
	 * repaint at most once per 30 ms, except on the first sample after a down and for straight
	 * brushes.
	 */
	private void handleMoveSample(float rawX, float rawY, long timestamp) {
		// Only y is clamped, keeping the sample within the page's height.
		if (rawY >= getHeight()) {
			rawY = getHeight() - 1;
		}
		if (rawY < 0.0F) {
			rawY = 0.0F;
		}

		float x = rawX;
		float y = rawY;
		if (activity.lastMode == 1) {
			x = (rawX - offsetX) / zoomScale;
			y = (rawY - offsetY) / zoomScale;
		}

		float px = x * (10000.0F * AppSettings.scale / getWidth());
		float py = y * (10000.0F * AppSettings.scale / getHeight());
		// With antijudder on, the point is replaced by the tracker's averages before it is used.
		if (AppSettings.load(null).antijudder) {
			velocityTracker.addSample(px, py, timestamp);
			px = velocityTracker.averageX;
			py = velocityTracker.averageY;
		}

		// Once the gesture detector has recognised a gesture, the touch can no longer count as a
		// tap.
		if (tapPending && gestureDetector.hasActiveGesture()) {
			tapPending = false;
		}
		// A drift of more than 30 * scale page units from the down point ends tap tracking for
		// this gesture, and the gesture is no longer a tap.
		if (tapTracking && (Math.abs(px - gestureX) > 30.0F * AppSettings.scale || Math.abs(py - gestureY) > 30.0F * AppSettings.scale)) {
			tapTracking = false;
			tapPending = false;
			gestureCancelled = true;
		}

		if (activity.theme == BrushRegistry.NONE.selectionBrush) {
			// Eraser: collect the elements crossed by the path
			pathTracker.continueSelect(thumbnailRenderer, selectedElements, activity.controller.datePage.content, px, py, (int) (10000.0F * AppSettings.scale), (int) (10000.0F * AppSettings.scale));
			// extendTo takes view pixels, unlike the page-unit selection call above.
			if (pathTracker.extendTo(rawX, rawY, moving, dirtyRect)) {
				timestamp = System.currentTimeMillis();
				// With samples 10 ms apart and no down just before, a repaint happens on every
				// fourth sample, since 30 ms alone does not pass the strict check.
				if (moving || (timestamp - lastInvalidateTime > 30)) {
					moving = false;
					if (dirtyRect.right != Integer.MIN_VALUE) {
						invalidate();
						dirtyRect.right = Integer.MIN_VALUE;
					}
					lastInvalidateTime = timestamp;
				}
			}
		} else if (activity.theme.drawQuadTo(pendingNote, moving, px, py, 0, dirtyRect, strokeCanvas, strokePath, 1.0F)) {
			// Drawing tools: extend the current stroke
			timestamp = System.currentTimeMillis();
			// Straight brushes repaint the whole view on every accepted sample, with no throttle.
			if (activity.theme.isStraight()) {
				moving = false;
				invalidate();
				dirtyRect.right = Integer.MIN_VALUE;
			} else if (moving || (timestamp - lastInvalidateTime > 30)) {
				moving = false;
				if (dirtyRect.right != Integer.MIN_VALUE) {
					// Converts the page-unit dirty rect back to view pixels, rounding to nearest;
					// with width 1000 and scale 1, scaleX is 0.1, so a left of 2500 becomes pixel
					// 250 before zoom and offset.
					float scaleX = getWidth() / (10000.0F * AppSettings.scale);
					float scaleY = getHeight() / (10000.0F * AppSettings.scale);
					if (activity.lastMode == 1) {
						invalidate((int) (0.5F + (dirtyRect.left * scaleX * zoomScale + offsetX)), (int) (0.5F + (dirtyRect.top * scaleY * zoomScale + offsetY)), (int) ((scaleX * dirtyRect.right * zoomScale + offsetX) + 0.5F), (int) ((scaleY * dirtyRect.bottom * zoomScale + offsetY) + 0.5F));
					} else {
						invalidate((int) (0.5F + dirtyRect.left * scaleX), (int) (0.5F + dirtyRect.top * scaleY), (int) (scaleX * dirtyRect.right + 0.5F), (int) (scaleY * dirtyRect.bottom + 0.5F));
					}
					dirtyRect.right = Integer.MIN_VALUE;
				}
				lastInvalidateTime = timestamp;
			}
		}
	}

	/**
	 * Draws the date page's content onto canvas, scaling page units to the main cache bitmap's
	 * size, or to the view's size when there is no cache; the canvas state is saved and restored
	 * around the scale.
	 */
	private void drawStrokeLayer(Canvas canvas) {
		int width;
		int height;

		if (activity.bitmapCache.mainBitmap == null) {
			width = getWidth();
			height = getHeight();
		} else {
			width = activity.bitmapCache.mainBitmap.getWidth();
			height = activity.bitmapCache.mainBitmap.getHeight();
		}

		canvas.save();
		canvas.scale(width / (AppSettings.scale * 10000.0F), height / (AppSettings.scale * 10000.0F));
		activity.controller.datePage.content.draw(activity, BrushRegistry.NONE, canvas, strokePath, 1.0F, false);
		canvas.restore();
	}

	/**
	 * Builds cellRects only when it is null, so a new size takes effect only after onLayout or
	 * setDate clears it. With width 700 and no padding, columns are 100 px; with height 630 and
	 * scale 1, rows are (630 - 15 - 10) / 6, about 100.8 px.
	 */
	private void updateCellRects() {
		if (cellRects == null) {
			cellRects = new RectF[6][7];
			int contentWidth = getWidth() - paddingLeft - paddingRight;
			int contentHeight = getHeight() - headerHeight - footerHeight;
			cellWidth = (float) contentWidth / 7.0F;
			cellHeight = (float) contentHeight / 6.0F;

			for (int row = 0; row < 6; row++) {
				for (int col = 0; col < 7; col++) {
					float left = paddingLeft + cellWidth * col;
					float right = paddingLeft + cellWidth * col + cellWidth;
					float top = headerHeight + cellHeight * row;
					float bottom = headerHeight + cellHeight * row + cellHeight;
					RectF rect = new RectF();
					rect.set(left, top, right, bottom);
					cellRects[row][col] = rect;
				}
			}
		}
	}

	/**
	 * Drops any gesture, hover and swipe tracking, resets the page view's scroll and repaints; the
	 * selected day is kept.
	 */
	final void resetState() {
		clearGesture();
		gestureDetector.reset();
		selectCellAt(-1, -1);
		lastTouchX = Integer.MIN_VALUE;
		activity.pageView.resetScroll();
		invalidate();
	}

	/**
	 * Selects the cell showing day and presses it, telling the controller only when the selection
	 * moves. It matches only cells filled by an earlier onDraw, so before the first draw, or for a
	 * day outside the month, nothing changes.
	 */
	public final void selectDay(int day) {
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 7; col++) {
				if (cellHasEvent[row][col] && cellText[row][col] != null && Integer.parseInt(cellText[row][col]) == day) {
					if (selectedRow != row || selectedCol != col) {
						selectedRow = row;
						selectedCol = col;
						activity.controller.selectDay(day);
						invalidate();
					}
					pressedRow = row;
					pressedCol = col;
					return;
				}
			}
		}
	}

	/**
	 * Loads one month's marks: bells from scheduled alarms, yellow from the archive, blue and red
	 * from the current notes; it does not repaint.
	 */
	protected final void loadMarks(int year, int month) {
		bellMarks = AlarmScheduler.getInstance().getMarkedDays(year, month);
		NoteManager.getArchive().markDaysWithNotes(year, month, yellowMarks, null);
		NoteManager.getNotes().markDaysWithNotes(year, month, blueMarks, redMarks);
	}

	/**
	 * Switches months without drawing: clearing cell contents and selection makes the next onDraw
	 * refill them and select day, and null cellRects makes it rebuild the grid. Marks are not
	 * reloaded here.
	 */
	public final void setDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		today = day;
		daysInMonth = CalendarUtil.daysInMonth(year, month);
		cellRects = null;

		for (boolean[] row : cellHasEvent) {
			Arrays.fill(row, false);
		}
		for (String[] row : cellText) {
			Arrays.fill(row, null);
		}

		selectedCol = -1;
		selectedRow = -1;
	}

	/**
	 * Applies the typeface to both weekday names and day numbers.
	 */
	public final void setTypeface(Typeface typeface) {
		textPaint.setTypeface(typeface);
		numberPaint.setTypeface(typeface);
	}

	public final void setDateView(CustomDateView view) {
		dateView = view;
	}

	/**
	 * Opens the alarm panel for the selected day and does nothing when no day is selected. It
	 * edits the last alarm on the controller's date unless addNew is set or that date has none;
	 * then a new alarm for the selected calendar uses the stored ring time and volume mode. The
	 * flag passed to AlarmPanel is true when the alarm does not match the current time.
	 */
	public final void showAlarmDialog(boolean addNew) {

		Alarm alarm;

		if (selectedRow == -1) {
			return;
		}

		View view = activity.pageView.showContent(R.layout.alarm_set, true, true, activity.pageView.closeCallback);
		Alarm[] alarms = AlarmScheduler.getInstance().getAlarmsOnDate(activity.controller.views.dateView.year, activity.controller.views.dateView.month, activity.controller.views.dateView.day);
		if (addNew || alarms.length == 0) {
			alarm = new Alarm(activity.controller.getSelectedCalendar(), false, AppSettings.load(activity).ringTime, AppSettings.load(activity).volumeMode);
		} else {
			alarm = alarms[alarms.length - 1];
		}
		boolean isFutureDate = !alarm.matchesCalendar(Calendar.getInstance());

		new AlarmPanel(activity, view, alarm, isFutureDate);
	}

	/**
	 * Handles a tap given in view pixels, unzoomed in mode 1; only taps between header and footer
	 * count. It reads cellRects[pressedRow][pressedCol], so a pressed cell must be set. In mode 1
	 * a tap on another cell starts a pan that centres it. Returns true when a pan started or the
	 * selection changed, false otherwise.
	 */
	final boolean handleTap(float rawX, float rawY) {
		float tapX = rawX;
		float tapY = rawY;
		if (activity.lastMode == 1) {
			tapX = (rawX - offsetX) / zoomScale;
			tapY = (rawY - offsetY) / zoomScale;
		}

		if (tapY > headerHeight && tapY < getHeight() - footerHeight) {
			int prevRow = selectedRow;
			int prevCol = selectedCol;
			RectF previousRect = cellRects[pressedRow][pressedCol];
			RectF foundRect = findCellAt(tapX, tapY, activity.lastMode == 1);

			if (activity.lastMode == 1 && foundRect != previousRect && foundRect != null) {
				// Offset that centres the cell at 4x: with width 700, a 100 px cell at left 200
				// and zoomScale 4 gives (700 - 400) / 2 - 800 = -650. The scroller animates only
				// the difference from the current offset, and computeScroll adds it when the pan
				// ends.
				float targetX = (getWidth() - foundRect.width() * 4) / 2.0F - foundRect.left * zoomScale;
				float targetY = (getHeight() - foundRect.height() * 4) / 2.0F - foundRect.top * zoomScale;
				animatingScroll = false;
				scroller.startScroll(0, 0, (int) (targetX - offsetX), (int) (targetY - offsetY));
				invalidate();
			} else if (selectedRow == prevRow && selectedCol == prevCol) {
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * Reloads the marks as loadMarks does, but for this view's year and month - 1, then repaints.
	 */
	protected final void loadNextMarks() {
		bellMarks = AlarmScheduler.getInstance().getMarkedDays(year, month - 1);
		NoteManager.getArchive().markDaysWithNotes(year, month - 1, yellowMarks, null);
		NoteManager.getNotes().markDaysWithNotes(year, month - 1, blueMarks, redMarks);
		invalidate();
	}

	/**
	 * Moves the hover highlight. A negative x clears it and returns whether there was one.
	 * Otherwise the point must fall in a cell with a day, which becomes the hover cell; an empty
	 * cell or a point off the grid returns false and leaves the hover as it was. In mode 1 the
	 * cell rect, in unzoomed pixels, does not match the screen, so the whole view is repainted
	 * instead of just the cell.
	 */
	protected final boolean selectCellAt(float x, float y) {
		if (x < 0.0F) {
			// Deselect current cell
			if (hoverRow < 0) {
				return false;
			}
			if (activity.lastMode == 1) {
				invalidate();
			} else {
				RectF cell = cellRects[hoverRow][hoverCol];
				invalidate((int) cell.left, (int) cell.top, (int) cell.right, (int) cell.bottom);
			}
			hoverRow = hoverCol = -1;
			return true;
		}

		// Find cell under point
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 7; col++) {
				if (cellRects[row][col].contains(x, y)) {
					if (!cellHasEvent[row][col]) {
						return false;
					}
					hoverRow = row;
					hoverCol = col;
					if (activity.lastMode == 1) {
						invalidate();
					} else {
						RectF cell = cellRects[hoverRow][hoverCol];
						invalidate((int) cell.left, (int) cell.top, (int) cell.right, (int) cell.bottom);
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Creates a note dated on the selected day in the current book, opens the editor on it and
	 * closes this activity; with no selection nothing happens. The current intent is pushed on
	 * IntentStack, and the settings are pointed at the new note before the editor starts.
	 */
	public final void openNote() {
		if (selectedRow != -1) {
			// Get selected date and current book
			Calendar cal = activity.controller.getSelectedCalendar();
			String currentBook = AppSettings.load(null).getCurrentBook();
			// Key of the note store for the current book; it then becomes the current book as
			// well.
			String noteKey = "##notes/" + currentBook;

			// Push return point
			Intent intent = activity.getIntent();
			if (intent != null) {
				IntentStack.push(intent.cloneFilter(), 3, 1);
			}

			// Create new note at selected date
			NoteEntry note = NoteManager.storeFor(noteKey).createNote(activity, currentBook, cal.getTimeInMillis());

			// Update settings to new note
			AppSettings.setCurrentBook(noteKey);
			AppSettings.setCurrentPage(note.fileName);
			activity.onScrollSettled();

			// Launch editor
			Intent editorIntent = new Intent(activity, FiiNote.class);
			editorIntent.addFlags(69763072);
			activity.startActivity(editorIntent);
			activity.finish();
		}
	}

	/**
	 * Ends tap and swipe tracking and clears pendingDay, but unlike clearGesture keeps any stroke
	 * in progress.
	 */
	void cancelGesture() {
		gestureCancelled = false;
		tapTracking = false;
		lastTouchX = Integer.MIN_VALUE;
		pendingDay = -1;
	}

	/**
	 * Advances the running animation. In a zoom the scroller's X runs from the view width to four
	 * times it, which sets zoomScale and moves the offsets so the pressed cell ends centred at 4x
	 * in mode 1, or starts there and returns to 1x with zero offsets otherwise. A pan is folded
	 * into the offsets only when it ends, since onDraw adds the live scroller position meanwhile.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset() && cellRects != null) {
			if (animatingScroll) {
				if (pressedRow != -1) {
					RectF cellRect = cellRects[pressedRow][pressedCol];
					if (cellRect != null) {
						int scrollX = scroller.getCurrX();
						float centerX = (getWidth() - 4.0F * cellRect.width()) / 2.0F;
						float centerY = (getHeight() - 4.0F * cellRect.height()) / 2.0F;
						if (activity.lastMode == 1) {
							// With width 700, scroller X 1750 gives zoomScale 2.5 and progress
							// (1750 - 700) / 2100 = 0.5; at the end, for a 100 px cell at left
							// 200, offsetX is (150 - 200) - 200 * 3 = -650, the value handleTap
							// aims for.
							float progress = (float) (scrollX - getWidth()) / ((int) (getWidth() * 4.0F) - getWidth());
							zoomScale = (float) scrollX / getWidth();
							offsetX = progress * (centerX - cellRect.left) - cellRect.left * (zoomScale - 1.0F);
							offsetY = progress * (centerY - cellRect.top) - cellRect.top * (zoomScale - 1.0F);
						} else {
							// Here zoomScale falls from 4 to 1 and progress from 1 to 0, so the
							// offsets start at the centred 4x position and end at 0.
							float progress = (float) ((int) (getWidth() * 4.0F) - scrollX) / ((int) (getWidth() * 4.0F) - getWidth());
							zoomScale = getWidth() * 4.0F / scrollX;
							offsetX = progress * (centerX - cellRect.left) - cellRect.left * (zoomScale - 1.0F);
							offsetY = progress * (centerY - cellRect.top) - cellRect.top * (zoomScale - 1.0F);
						}
					}
				}

				// After a zoom ends outside mode 1 the pressed cell follows the selection again,
				// and state 0 makes onDraw re-render the stroke cache for the new transform.
				if (scroller.isFinished()) {
					if (activity.lastMode != 1) {
						pressedRow = selectedRow;
						pressedCol = selectedCol;
					}
					activity.bitmapCache.state = 0;
				}
			} else if (scroller.isFinished()) {
				// The pan's final delta joins the offsets only now, and the cache is re-rendered
				// at them.
				offsetX += scroller.getCurrX();
				offsetY += scroller.getCurrY();
				activity.bitmapCache.state = 0;
			}
			invalidate();
		}
	}

	/** Stops a running pan or zoom animation; offsets are taken from where the view stands. */
	final void stopScroll() {
		// A pan stopped midway keeps the distance covered so far; a zoom is simply left at its
		// last computed zoomScale and offsets.
		if (!scroller.isFinished() && !animatingScroll) {
			offsetX += scroller.getCurrX();
			offsetY += scroller.getCurrY();
			activity.bitmapCache.state = 0;
			invalidate();
		}
		scroller.forceFinished(true);
		animatingScroll = false;
	}

	/**
	 * Starts the zoom on the pressed cell, if any, and runs computeScroll once so the first frame
	 * already has its zoomScale and offsets.
	 */
	public final void animateToSelected() {
		if (pressedRow != -1) {
			scroller.abortAnimation();
			animatingScroll = true;
			scroller.startScroll(getWidth(), 0, (int) (3.0F * getWidth()), 0);
			computeScroll();
		}
	}

	/**
	 * Drops the whole gesture: the unfinished stroke and its overlay, the queued commit message,
	 * the eraser selection and all tap state, so a stroke still waiting on that message is not
	 * added through it.
	 */
	protected final void clearGesture() {
		gestureCancelled = false;
		tapTracking = false;
		moving = false;
		dirtyRect.right = Integer.MIN_VALUE;
		if (activity.bitmapCache.strokeBitmap != null) {
			activity.bitmapCache.strokeBitmap.eraseColor(0);
		}
		pendingNote = null;
		handler.removeMessages(1);
		drawingGesture = false;
		penDrawing = false;
		tapPending = false;
		selectedElements.clear();
	}

	/**
	 * Turns the hover cell, if any, into the selection and tells the controller its day; the hover
	 * highlight stays until selectCellAt clears it.
	 */
	protected final void commitHover() {
		if (hoverRow >= 0) {
			selectedRow = hoverRow;
			selectedCol = hoverCol;
			if (cellText[selectedRow][selectedCol] != null) {
				activity.controller.selectDay(Integer.parseInt(cellText[selectedRow][selectedCol]));
			}
			invalidate();
		}
	}

	private Paint textPaint;
	private Paint gridPaint;
	private Paint.FontMetrics fontMetrics;
	private Paint numberPaint;
	private float textAscent;

	/**
	 * Paints in layers: grid and weekday names, then day numbers with marks, then the stroke
	 * cache, then the live stroke overlay. The first layers use the zoom or pan transform, and the
	 * cache gets its own below. Each pass also records which cells hold days and selects today
	 * when nothing is selected, which the touch code relies on.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (activity == null) {
			return;
		}

		updateCellRects();
		if (activity.bitmap != null && AppSettings.pageSizes == null) {
			activity.bitmapCache.createMainCanvas(getWidth(), getHeight());
		}

		canvas.save();
		// During a pan the live scroller position is added to the offsets; a zoom animation and
		// mode 1 use the offsets alone; otherwise the grid is drawn untransformed.
		if (!scroller.isFinished() && !animatingScroll) {
			canvas.translate(scroller.getCurrX() + offsetX, scroller.getCurrY() + offsetY);
			canvas.scale(zoomScale, zoomScale);
		} else if (!scroller.isFinished() || activity.lastMode == 1) {
			canvas.translate(offsetX, offsetY);
			canvas.scale(zoomScale, zoomScale);
		}

		// Draw grid lines (7 horizontal, 6 vertical)
		float x1 = paddingLeft;
		float y1 = headerHeight;
		float x2 = getWidth() - paddingRight;
		float y2 = headerHeight;

		// Seven lines: the top of the grid and the bottom of each of the six rows.
		for (int i = 0; i <= 6; i++) {
			canvas.drawLine(x1, y1, x2, y2, gridPaint);
			y1 = y2 = y1 + cellHeight;
		}

		// Inner column lines run the full view height, through the header too.
		x1 = x2 = paddingLeft + cellWidth;
		y1 = 0.0F;
		y2 = getHeight();

		for (int i = 1; i < 7; i++) {
			canvas.drawLine(x1, y1, x2, y2, gridPaint);
			x1 = x2 = x2 + cellWidth;
		}

		// Draw weekday names
		int length = AppSettings.weekdayNames.length;
		float xPos = paddingLeft + cellWidth / 2.0F;
		float yPos = (headerHeight - fontMetrics.descent - fontMetrics.ascent) / 2.0F;

		// The first and last names get a different color from the rest; xPos centres each name in
		// its column.
		for (int i = 0; i < length; i++) {
			if (i != 0 && i != length - 1) {
				textPaint.setColor(PaintPool.blackColor);
			} else {
				textPaint.setColor(-4061952);
			}
			canvas.drawText(AppSettings.weekdayNames[i], xPos, yPos, textPaint);
			xPos += cellWidth;
		}

		// Draw day numbers and marks (bell, flags)
		if (AppSettings.pageSizes != null) {
			canvas.restore();
			return;
		}

		RectF rect = new RectF();
		int row = 0;

		// col comes from CalendarUtil.dayOfWeek and the row advances after column 6, so day 1 can
		// start mid-row and a month can reach the sixth row.
		for (int day = 1; day <= daysInMonth; day++) {
			String dayString = "" + day;
			float textWidth = numberPaint.measureText(dayString);
			int col = CalendarUtil.dayOfWeek(year, month, day);

			// The first draw after setDate selects and presses today's cell; later draws keep the
			// existing selection.
			if (selectedRow == -1 && day == today) {
				selectedRow = row;
				pressedRow = row;
				selectedCol = col;
				pressedCol = col;
			}

			// The bell is centred horizontally over the day number and sits 5 * scale below the
			// cell's top.
			if (bellMarks != null && bellMarks[day - 1]) {
				x1 = paddingLeft + cellWidth * col + (cellWidth - textWidth / 2.0F - bellWidth / 2 - 5 * AppSettings.scale);
				y1 = row * cellHeight + headerHeight + 5 * AppSettings.scale;
				bellDrawable.setBounds((int) x1, (int) y1, (int) (x1 + bellWidth), (int) (y1 + bellHeight));
				bellDrawable.draw(canvas);
			}

			// At most one flag is drawn, red before blue before yellow, centred on the day number
			// both across and around its vertical middle.
			if (redMarks != null && redMarks[day - 1]) {
				x1 = paddingLeft + cellWidth * col + (cellWidth - textWidth / 2.0F - flagWidth / 2 - 5 * AppSettings.scale);
				y1 = row * cellHeight + headerHeight + cellHeight - 5 * AppSettings.scale - flagHeight / 2 + textAscent / 2.0F;
				redDrawable.setBounds((int) x1, (int) y1, (int) (x1 + flagWidth), (int) (y1 + flagHeight));
				redDrawable.draw(canvas);
			} else if (blueMarks != null && blueMarks[day - 1]) {
				x1 = paddingLeft + cellWidth * col + (cellWidth - textWidth / 2.0F - flagWidth / 2 - 5 * AppSettings.scale);
				y1 = row * cellHeight + headerHeight + cellHeight - 5 * AppSettings.scale - flagHeight / 2 + textAscent / 2.0F;
				blueDrawable.setBounds((int) x1, (int) y1, (int) (x1 + flagWidth), (int) (y1 + flagHeight));
				blueDrawable.draw(canvas);
			} else if (yellowMarks != null && yellowMarks[day - 1]) {
				x1 = paddingLeft + cellWidth * col + (cellWidth - textWidth / 2.0F - flagWidth / 2 - 5 * AppSettings.scale);
				y1 = row * cellHeight + headerHeight + cellHeight - 5 * AppSettings.scale - flagHeight / 2 + textAscent / 2.0F;
				yellowDrawable.setBounds((int) x1, (int) y1, (int) (x1 + flagWidth), (int) (y1 + flagHeight));
				yellowDrawable.draw(canvas);
			}

			// The number is right-aligned 5 * scale inside the cell's bottom-right corner; y1 is
			// its baseline.
			x1 = paddingLeft + cellWidth * col + (cellWidth - textWidth - 5 * AppSettings.scale);
			y1 = row * cellHeight + headerHeight + cellHeight - 5 * AppSettings.scale;

			// Hover fills the whole cell; a selected cell gets a bar from the number's ascent to 2
			// * scale below its baseline. numberPaint is reused for these fills, so its color is
			// set again before the text.
			if (row == hoverRow && col == hoverCol) {
				numberPaint.setColor(-2021621632);
				canvas.drawRect(cellRects[row][col], numberPaint);
			} else if (row == selectedRow && col == selectedCol) {
				numberPaint.setColor(-2004318072);
				rect.set(x1, textAscent + y1, x1 + textWidth, y1 + 2.0F * AppSettings.scale);
				canvas.drawRect(rect, numberPaint);
			}

			// The holiday color wins over the selected color.
			if (dateView.isHolidayDay(day)) {
				numberPaint.setColor(-4061952);
			} else if (row == selectedRow && col == selectedCol) {
				numberPaint.setColor(PaintPool.lightColor);
			} else {
				numberPaint.setColor(-8355712);
			}

			canvas.drawText(dayString, x1, y1, numberPaint);
			// Touch handlers act only on cells recorded here.
			cellHasEvent[row][col] = true;
			cellText[row][col] = dayString;

			if (col == 6) {
				row++;
			}
		}

		if (activity.bitmap == null) {
			canvas.restore();
			return;
		}

		// With no cache bitmap the strokes are drawn straight into the transformed canvas.
		if (activity.bitmapCache.mainBitmap == null) {
			drawStrokeLayer(canvas);
		}
		canvas.restore();

		if (activity.bitmapCache.mainBitmap != null) {
			// The cache is re-rendered only when its state is not 1 and no animation runs, so pans
			// and zooms reuse the old image; in mode 1 the render bakes in the offsets, scaled to
			// the bitmap size, and the zoom.
			if (activity.bitmapCache.state != 1 && scroller.isFinished()) {
				activity.bitmapCache.state = 1;
				activity.bitmapCache.mainBitmap.eraseColor(0);
				Canvas strokeCanvas = activity.bitmapCache.createStrokeCanvas();
				if (activity.lastMode == 1) {
					int width = activity.bitmapCache.mainBitmap.getWidth();
					int height = activity.bitmapCache.mainBitmap.getHeight();
					strokeCanvas.translate(width * offsetX / getWidth(), height * offsetY / getHeight());
					strokeCanvas.scale(zoomScale, zoomScale);
				}
				drawStrokeLayer(strokeCanvas);
			}

			canvas.save();
			// During a pan only the live scroller delta is added, since the offsets are already in
			// the cache. During a zoom outside mode 1 the extra 0.25 scale and translate cancel a
			// 4x zoom centred on the pressed cell, so the current zoomScale and offsets alone
			// place the image.
			if (!scroller.isFinished()) {
				if (!animatingScroll) {
					canvas.translate(scroller.getCurrX(), scroller.getCurrY());
				} else {
					canvas.translate(offsetX, offsetY);
					canvas.scale(zoomScale, zoomScale);
					if (activity.lastMode != 1 && pressedRow != -1) {
						RectF cellRect = cellRects[pressedRow][pressedCol];
						if (cellRect != null) {
							float centerX = (getWidth() - 4.0F * cellRect.width()) / 2.0F;
							float centerY = (getHeight() - 4.0F * cellRect.height()) / 2.0F;
							canvas.scale(0.25F, 0.25F);
							canvas.translate(-centerX + 4.0F * cellRect.left, -centerY + cellRect.top * 4.0F);
						}
					}
				}
			}

			canvas.drawBitmap(activity.bitmapCache.mainBitmap, activity.bitmapCache.getSrcRect(getWidth(), getHeight()), PaintPool.smoothPaint);
			canvas.restore();
		}

		// The overlay shows the stroke bitmap, except during an eraser gesture in modes 1 and 2,
		// where the eraser path is drawn in the light color instead.
		if (drawingGesture) {
			if (activity.bitmapCache.strokeBitmap != null) {
				if (activity.lastMode != 2 && activity.lastMode != 1 || activity.theme != BrushRegistry.NONE.selectionBrush || !penDrawing) {
					canvas.drawBitmap(activity.bitmapCache.strokeBitmap, activity.bitmapCache.getStrokeRect(getWidth(), getHeight()), PaintPool.smoothPaint);
				} else {
					PaintPool.strokePaint.setColor(PaintPool.lightColor);
					canvas.drawPath(PathTracker.tempPath, PaintPool.strokePaint);
				}
			}
		}
	}

	/**
	 * A new layout discards the cell rects and rebuilds them for the new size.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		cellRects = null;
		updateCellRects();
	}

	/**
	 * In portrait the height comes from the width: width plus horizontal margins minus the
	 * calendar head view's measured height, e.g. width 700, margins of 10 and a 120 px head give
	 * 600. This needs LinearLayout.LayoutParams and a calendar_head_view in the root view.
	 * Landscape takes both sizes from the specs.
	 */
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		Configuration config = getContext().getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			int width = MeasureSpec.getSize(widthSpec);
			MeasureSpec.getSize(heightSpec);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
			int dateHeight = getRootView().findViewById(R.id.calendar_head_view).getMeasuredHeight();
			setMeasuredDimension(width, params.leftMargin + width + params.rightMargin - dateHeight);
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setMeasuredDimension(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));
		}
	}

	/**
	 * Always returns true. Touches are dropped until a day is selected and the grid is built, and
	 * while an animation runs. Otherwise lastMode 0 treats a touch as a tap or page swipe, and
	 * modes 1 and 2 as a pen stroke or eraser gesture in page units.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (selectedRow == -1 || cellRects == null || !scroller.isFinished()) {
			return true;
		}
		// Events the helper ignores are dropped unless the gesture was already cancelled; every
		// other event also goes to the gesture detector.
		if (gestureCancelled || !touchHelper.isIgnored(event)) {
			gestureDetector.onEvent(event);
			if (drawingGesture) ;
			else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				gestureDetector.onStart(event);
			}

			if (activity.lastMode == 0) {
				// Touches wait while the page view is still settling from a swipe.
				if (!activity.pageView.scroller.isFinished()) {
					return true;
				}
				// Raw screen X is used so the page view scrolling under the finger does not change
				// the measured distance.
				int x = (int) event.getRawX();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tapPending = true;
					activity.viewModel.clear();
					selectCellAt(event.getX(), event.getY());
					activity.pageView.showContent(0, false, false, null);
					downX = lastTouchX = x;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (lastTouchX != Integer.MIN_VALUE) {
						selectCellAt(-1, -1);
						lastTouchX = Integer.MIN_VALUE;
						// A tap inside the grid area either opens the alarm dialog or selects
						// another day through findCellAt.
						if (tapPending) {
							int tx = (int) event.getX();
							int ty = (int) event.getY();
							if (ty > headerHeight && ty < getHeight() - footerHeight) {
								// Compare against the cell selected before this tap
								if (cellRects[selectedRow][selectedCol] == findCellAt(tx, ty, false)) {
									showAlarmDialog(false);
								}
							}
						} else {
							// A swipe longer than 60 * scale pixels changes the page, e.g. with
							// scale 2 a 130 px move right calls showNextPage; shorter swipes snap
							// back.
							int dx = x - downX;
							if (dx > 60.0F * AppSettings.scale) {
								activity.showNextPage();
							} else if (dx < -60.0F * AppSettings.scale) {
								activity.showPreviousPage();
							} else {
								activity.pageView.snapBack();
							}
							activity.pageView.invalidate();
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (lastTouchX != Integer.MIN_VALUE) {
						// Up to 30 * scale pixels of drift still counts as a tap; past that the
						// page follows the finger by each move's delta.
						if (tapPending && Math.abs(x - downX) > 30.0F * AppSettings.scale) {
							tapPending = false;
						}
						if (!tapPending) {
							int offset = lastTouchX - x;
							activity.pageView.scrollBy(offset, 0);
							lastTouchX = x;
						}
					}
					break;
				}
			} else if (activity.lastMode == 2 || activity.lastMode == 1) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Converts the down to page units in the same way as handleMoveSample.
					float x1 = event.getX();
					float y1 = event.getY();
					if (y1 < 0.0F) {
						y1 = 0.0F;
					}
					if (activity.lastMode == 1) {
						x1 = (x1 - offsetX) / zoomScale;
						y1 = (y1 - offsetY) / zoomScale;
					}
					x1 = x1 * (10000.0F * AppSettings.scale / getWidth());
					y1 = y1 * (10000.0F * AppSettings.scale / getHeight());
					// A queued commit message means the previous stroke ended less than 330 ms
					// ago: it is added to the page now, copied from the stroke bitmap onto the
					// cache and the message removed, and this down cannot be a tap.
					if (handler.hasMessages(1)) {
						if (drawingGesture && pendingNote != null) {
							activity.viewModel.recordDelete();
							activity.controller.datePage.content.addElement(pendingNote);
							activity.controller.datePage.content.markDirty();
							drawCanvas.drawBitmap(activity.bitmapCache.strokeBitmap, 0.0F, 0.0F, null);
							activity.bitmapCache.strokeBitmap.eraseColor(0);
							pendingNote = null;
						}
						handler.removeMessages(1);
						tapPending = false;
					} else {
						tapPending = true;
					}
					dirtyRect.right = Integer.MIN_VALUE;
					// The antijudder history restarts at each down so earlier strokes do not pull
					// this one.
					if (AppSettings.load(null).antijudder) {
						velocityTracker.reset();
						velocityTracker.addSample(x1, y1, event.getEventTime());
						x1 = velocityTracker.averageX;
						y1 = velocityTracker.averageY;
					}
					tapTracking = true;
					gestureX = x1;
					gestureY = y1;
					// The eraser first renders the page's elements into thumbnailRenderer, which
					// beginSelect and continueSelect are then given; its path is tracked in view
					// pixels.
					if (activity.theme == BrushRegistry.NONE.selectionBrush) {
						pendingNote = null;
						penDrawing = true;
						moving = true;
						selectedElements.clear();
						thumbnailRenderer.renderElements(activity, BrushRegistry.NONE, activity.controller.datePage.content, strokePath, (int) (10000.0F * AppSettings.scale), (int) (10000.0F * AppSettings.scale));
						pathTracker.startPath(event.getX(), event.getY());
						pathTracker.beginSelect(thumbnailRenderer, selectedElements, activity.controller.datePage.content, x1, y1, (int) (10000.0F * AppSettings.scale), (int) (10000.0F * AppSettings.scale));
					} else {
						pendingNote = activity.theme.createElement(activity.colorIndex, pendingPoints, 1.0F);
						penDrawing = false;
						lastEventTime = event.getEventTime();
						((PolyShape) pendingNote).strokeWidth *= 10000.0F * AppSettings.scale / getWidth();
						activity.theme.beginStroke(pendingNote, x1, y1, 0, 1.0F);
						moving = true;
					}
					drawingGesture = true;
					// The stroke canvas gets mode 1's offset and zoom first and the page-unit
					// scale second, so brushes draw in page units onto the bitmap.
					activity.bitmapCache.createMainCanvas(getWidth(), getHeight());
					if (activity.bitmapCache.strokeBitmap != null) {
						strokeCanvas = activity.bitmapCache.getCanvas();
						if (activity.lastMode == 1) {
							int width = activity.bitmapCache.mainBitmap.getWidth();
							int height = activity.bitmapCache.mainBitmap.getHeight();
							strokeCanvas.translate(width * offsetX / getWidth(), height * offsetY / getHeight());
							strokeCanvas.scale(zoomScale, zoomScale);
						}
						strokeCanvas.scale(activity.bitmapCache.strokeBitmap.getWidth() / (10000.0F * AppSettings.scale), activity.bitmapCache.strokeBitmap.getHeight() / (10000.0F * AppSettings.scale));
					}
					if (activity.bitmapCache.mainBitmap != null) {
						drawCanvas = activity.bitmapCache.createStrokeCanvas();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (drawingGesture) {
						float x2 = event.getX();
						float y2 = event.getY();
						int historySize = event.getHistorySize();
						boolean useSmooth = false;
						// With smoothPaint on and a filled brush, samples less than 4 ms after the
						// last accepted one are skipped, e.g. after one at 10 ms, a sample at 12
						// is dropped and one at 15 is accepted.
						if (AppSettings.load(activity).smoothPaint) {
							if (pendingNote != null && Brush.isFilledType((PolyShape) pendingNote)) {
								useSmooth = true;
							}
						}

						// Historical samples are fed in order before the current one, so each
						// point of the batch reaches handleMoveSample.
						for (int i = 0; i < historySize; i++) {
							long timestamp = event.getHistoricalEventTime(i);
							if (useSmooth) {
								if (timestamp - lastEventTime < 4L) {
									continue;
								}
								lastEventTime = timestamp;
							}
							handleMoveSample(event.getHistoricalX(i), event.getHistoricalY(i), timestamp);
						}

						long timestamp = event.getEventTime();
						if (useSmooth) {
							if (timestamp - lastEventTime < 4L) {
								return true;
							}
							lastEventTime = timestamp;
						}

						handleMoveSample(x2, y2, timestamp);
					}
					break;
				case MotionEvent.ACTION_UP:
					// Pen-up converts its point as the down did, then either erases or finishes
					// the stroke.
					if (drawingGesture) {
						float x2 = event.getX();
						float y2 = event.getY();
						if (y2 < 0.0F) {
							y2 = 0.0F;
						}
						if (activity.lastMode == 1) {
							x2 = (x2 - offsetX) / zoomScale;
							y2 = (y2 - offsetY) / zoomScale;
						}

						x2 = x2 * (10000.0F * AppSettings.scale / getWidth());
						y2 = y2 * (10000.0F * AppSettings.scale / getHeight());
						if (AppSettings.load(null).antijudder) {
							velocityTracker.addSample(x2, y2, event.getEventTime());
							x2 = velocityTracker.averageX;
							y2 = velocityTracker.averageY;
						}
						if (activity.theme == BrushRegistry.NONE.selectionBrush) {
							penDrawing = false;
							// Each crossed element still on the page is recorded with its position
							// via recordEdit before it is removed.
							if (!selectedElements.isEmpty()) {
								Iterator it = selectedElements.iterator();
								while (it.hasNext()) {
									Element selElement = (Element) it.next();
									int selPos = activity.controller.datePage.content.indexOf((ListNode) selElement);
									if (selPos != -1) {
										activity.viewModel.recordEdit(selElement, selPos);
										activity.controller.datePage.content.remove(selElement);
									}
								}
								activity.controller.datePage.content.markDirty();
								selectedElements.clear();
								pendingNote = null;
								// State 0 makes onDraw re-render the cache without the erased
								// elements.
								activity.bitmapCache.state = 0;
								invalidate();
								// A page left empty is also cleared.
								if (activity.controller.datePage.content.size == 0) {
									activity.controller.datePage.content.clear();
								}
								tapPending = false;
							} else {
								pendingNote = null;
								invalidate();
								// An eraser touch that crossed nothing and stayed a tap is handled
								// as a tap on a cell.
								if (tapPending) {
									handleTap((int) event.getX(), (int) event.getY());
								}
							}
							drawingGesture = false;
						} else {
							// The stroke gets its last point, is smoothed when smoothPaint is on
							// and redrawn in full on a cleared stroke bitmap, but is not yet added
							// to the page; a commit message is queued for 330 ms instead, which
							// the next pen-down may act on first.
							activity.theme.addPoint(pendingNote, moving, x2, y2);
							if (AppSettings.load(null).smoothPaint) {
								((PolyShape) pendingNote).smooth();
							}
							activity.bitmapCache.strokeBitmap.eraseColor(0);
							activity.theme.drawLabelEx(activity, BrushRegistry.NONE, strokeCanvas, pendingNote, strokePath, 1.0F, null, null, false, 0, false);
							float[] mv = pendingNote.getMatrixValues();
							if (mv != null) {
								pendingPoints = mv;
							}
							invalidate();
							dirtyRect.right = Integer.MIN_VALUE;
							handler.sendMessageDelayed(handler.obtainMessage(1, (int) event.getX(), (int) event.getY()), 330L);
						}
						gestureCancelled = false;
						tapTracking = false;
						dirtyRect.right = Integer.MIN_VALUE;
						moving = false;
					}
					break;
				// A cancelled touch drops the whole gesture, including any stroke waiting to be
				// committed.
				case MotionEvent.ACTION_CANCEL:
					clearGesture();
					invalidate();
					break;
				}
			}

			return true;
		}
		return true;
	}
}
