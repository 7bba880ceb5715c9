/*
 * Draws a one-row strip of 14 cells with the selected cell highlighted: the previous year's short
 * label, months 1 to 12, and a ">" cell for the next year. A touch picks a cell by horizontal
 * position and shows a popup label, holding an end cell steps scrollYear through MonthStepHandler,
 * and release calls activity.changeDate. Choosing an end cell switches mode from 1 to 0 or 2,
 * where onDraw slides the month labels over frames redrawn via YearViewHandler and then returns to
 * mode 1. gridRects and labelPoints exist only after onLayout has run with changed bounds.
 */
package com.selrara.fiinote.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.TipPopup;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;

import java.util.Calendar;

public final class YearView extends View {
    private Rect[] gridRects;
    private int selectedIndex;
    TipPopup popup;
    private int year;
    private int prevYear;
    private int nextYear;
    private int cellWidth;
    private String[] monthLabels;
    private Paint textPaint;
    private Point[] labelPoints;
    private int gridLeft;
    /**
     * Mode 1 shows static labels and accepts touches. Modes 0 and 2 run the slide animation after
     * a move to the previous or next year.
     */
    private int mode;
    Paint highlightPaint;
    private Context context;
    /**
     * scrollOffset is the x of the first of two month copies drawn while sliding. scrollStep, half
     * a cell width, is how far that copy moves per frame.
     */
    private int scrollOffset;
    private int scrollStep;
    private Handler repaintHandler;
    /**
     * Holds the year shown in the popup while an end cell is held; setYear commits it on release.
     */
    int scrollYear;
    private MonthStepHandler monthHandler;
    private final CalendarActivity activity;

    public YearView(Context context) {
        super(context);
        this.mode = 1;
        // setYear overwrites index 0 with the previous year's last two digits. Index 13 stands for
        // the next year.
        this.monthLabels = new String[]{"11", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", ">"};
        this.selectedIndex = 10;
        this.highlightPaint = new Paint();
        this.monthHandler = new MonthStepHandler(this);
        this.repaintHandler = new YearViewHandler(this);
        this.scrollStep = 0;
        this.scrollOffset = 0;
        setBackgroundResource(R.drawable.year_view_bk_2);
        this.activity = (CalendarActivity) context;
        this.context = context;
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextSize(14.0f * AppSettings.scale);
        this.gridRects = new Rect[14];
        this.labelPoints = new Point[14];
        this.popup = new TipPopup(context, 14);
        this.popup.setDarkTheme(this.activity.nightMode);
        this.highlightPaint.setColor(-7829368);
    }

    /**
     * Scans the cells in order and returns the first one that contains the point, or -1 when the
     * point lies outside the strip.
     */
    private int cellAt(int px, int py) {
        for (int i = 0; i < 14; i++) {
            if (this.gridRects[i].contains(px, py)) {
                return i;
            }
        }
        return -1;
    }

    private void layoutLabels() {
        int n = this.monthLabels.length;
        for (int i = 0; i < n; i++) {
            String text = this.monthLabels[i];
            Rect r = new Rect();
            this.textPaint.getTextBounds(text, 0, text.length(), r);
            Point p = new Point();
            int colLeft = this.gridRects[i].left;
            // Each label is centred horizontally in its cell on a common baseline 31*scale pixels
            // down.
            p.x = colLeft + ((this.gridRects[i].width() - r.width()) / 2);
            p.y = (int) (31.0f * AppSettings.scale);
            this.labelPoints[i] = p;
        }
        // At half a cell per frame, a 12-cell slide takes about 24 frames.
        this.scrollStep = this.gridRects[1].width() / 2;
    }

    private void drawLabels(Canvas canvas) {
        int n = this.monthLabels.length;
        for (int i = 0; i < n; i++) {
            // The highlight is drawn before the label in the same cell so the text stays on top.
            if (i == this.selectedIndex) {
                canvas.drawRoundRect(new RectF(this.gridRects[this.selectedIndex]), 3.0f, 3.0f, this.highlightPaint);
            }
            // The previous-year cell uses its own colour, and the paint colour is restored
            // afterwards so later labels are unaffected.
            if (i == 0) {
                int saved = this.textPaint.getColor();
                this.textPaint.setColor(-4061952);
                canvas.drawText(this.monthLabels[0], (float) this.labelPoints[0].x, (float) this.labelPoints[0].y, this.textPaint);
                this.textPaint.setColor(saved);
            } else {
                canvas.drawText(this.monthLabels[i], (float) this.labelPoints[i].x, (float) this.labelPoints[i].y, this.textPaint);
            }
        }
    }

    private void drawScrolling(Canvas canvas, int startX, int startY) {
        int rowOffset = this.gridRects[1].height();
        for (int rep = 0; rep <= 1; rep++) {
            for (int col = 1; col <= 12; col++) {
                String label = this.monthLabels[col];
                Rect bounds = new Rect();
                this.textPaint.getTextBounds(label, 0, label.length(), bounds);
                // Copy 1 sits 12 cells to the right of copy 0, so while one copy slides out of the
                // clip the other slides in.
                int x = (rep * 12 * this.cellWidth) + ((col - 1) * this.cellWidth) + (((this.cellWidth - bounds.width()) / 2) + startX);
                // The baseline is startY plus one cell height. With startY at gridRects[1].top,
                // that is the cell bottom, which matches the static labels' baseline.
                canvas.drawText(label, (float) x, (float) (rowOffset + startY), this.textPaint);
            }
        }
    }

    /**
     * End cells give full years. Month cells give the first of that month in year, formatted with
     * AppSettings.monthYearFormat.
     */
    private String labelFor(int index) {
        if (index == 0) {
            return String.valueOf(this.prevYear);
        }
        if (index == 13) {
            return String.valueOf(this.nextYear);
        }
        String month = "";
        if (!(index == 0 || index == 13)) {
            month = this.monthLabels[index];
        }
        if (month == null || month.length() == 0) {
            return String.valueOf(this.year);
        }
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, hence index - 1.
        calendar.set(this.year, index - 1, 1);
        return DateFormat.format(AppSettings.monthYearFormat, calendar.getTime()).toString();
    }

    /**
     * scrollYear moves to the adjacent year at once. After 500 ms MonthStepHandler keeps stepping
     * in the same direction, backwards for 0 and forwards for 1.
     */
    private void scheduleYearChange(int index) {
        Message msg = this.monthHandler.obtainMessage();
        if (index == 0) {
            msg.what = 0;
            this.scrollYear = this.prevYear;
        } else {
            msg.what = 1;
            this.scrollYear = this.nextYear;
        }
        this.monthHandler.resetInterval();
        this.monthHandler.sendMessageDelayed(msg, 500);
    }

    public final void setYear(int value) {
        this.year = value;
        this.prevYear = this.year - 1;
        this.nextYear = this.year + 1;
        String prev = String.valueOf(this.prevYear);
        // Keeps the last two characters of the previous year for the narrow first cell.
        String shortYear = prev.substring(prev.length() - 2);
        this.monthLabels[0] = shortYear;
    }

    public final void setSelectedIndex(int value) {
        this.selectedIndex = value;
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup.LayoutParams rawParams = getLayoutParams();
        // Only null or LinearLayout params are replaced, with full width, a height of 52*scale and
        // margins of 5*scale on both sides.
        if (rawParams == null || (rawParams instanceof LinearLayout.LayoutParams)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (AppSettings.scale * 52.0f));
            params.leftMargin = (int) (5.0f * AppSettings.scale);
            params.rightMargin = params.leftMargin;
            setLayoutParams(params);
        }
        // Restarts an animation already set on the view.
        if (getAnimation() != null) {
            startAnimation(getAnimation());
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.textPaint.setColor(PaintPool.blackColor);
        int saved;
        if (this.mode == 1) {
            drawLabels(canvas);
        } else if (this.mode == 0) {
            saved = this.textPaint.getColor();
            this.textPaint.setColor(-4061952);
            // During the slide the two end labels stay fixed and only the month cells move.
            canvas.drawText(this.monthLabels[0], (float) this.labelPoints[0].x, (float) this.labelPoints[0].y, this.textPaint);
            this.textPaint.setColor(saved);
            canvas.drawText(this.monthLabels[13], (float) this.labelPoints[13].x, (float) this.labelPoints[13].y, this.textPaint);
            // Mode 0 starts 12 cells left of gridRects[1].left, with copy 1 in place, and moves
            // right until copy 0 lands there. The clip keeps the sliding text inside the 12 month
            // cells. Example: cell width 40 and step 20 give 24 frames, one every 25 ms.
            if (this.scrollOffset + this.scrollStep <= this.gridRects[1].left) {
                canvas.save();
                Rect clip = new Rect();
                clip.set(this.gridRects[1].left, this.gridRects[1].top, this.gridRects[1].left + (this.gridRects[1].width() * 12), this.gridRects[1].bottom);
                canvas.clipRect(clip);
                this.scrollOffset += this.scrollStep;
                drawScrolling(canvas, this.scrollOffset, this.gridRects[1].top);
                canvas.restore();
                Log.d("CustomYearView", "LEFT_TO_RIGHT mLeft == " + this.scrollOffset + " mGridRect[1].left == " + this.gridRects[1].left + " mStep == " + this.scrollStep);
                // Each frame schedules the next one through YearViewHandler, which only
                // invalidates; onDraw does the moving.
                this.repaintHandler.sendEmptyMessageDelayed(0, 25);
            } else {
                Log.d("CustomYearView", "drawText");
                // Once the next step would overshoot, the static labels take over and touches are
                // accepted again.
                this.mode = 1;
                drawLabels(canvas);
            }
        } else if (this.mode == 2) {
            saved = this.textPaint.getColor();
            this.textPaint.setColor(-4061952);
            canvas.drawText(this.monthLabels[0], (float) this.labelPoints[0].x, (float) this.labelPoints[0].y, this.textPaint);
            this.textPaint.setColor(saved);
            canvas.drawText(this.monthLabels[13], (float) this.labelPoints[13].x, (float) this.labelPoints[13].y, this.textPaint);
            // Mode 2 mirrors mode 0: copy 0 starts in place and moves left until copy 1 arrives
            // there.
            if (this.scrollOffset - this.scrollStep >= this.gridRects[1].left - (this.cellWidth * 12)) {
                canvas.save();
                Rect clip = new Rect();
                clip.set(this.gridRects[1].left, this.gridRects[1].top, this.gridRects[1].left + (this.gridRects[1].width() * 12), this.gridRects[1].bottom);
                canvas.clipRect(clip);
                this.scrollOffset -= this.scrollStep;
                drawScrolling(canvas, this.scrollOffset, this.gridRects[1].top);
                canvas.restore();
                this.repaintHandler.sendEmptyMessageDelayed(0, 25);
            } else {
                this.mode = 1;
                drawLabels(canvas);
            }
        }
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int cellBottom;
        if (changed) {
            // The width minus 6*scale on the left and 5*scale on the right is split into 14 equal
            // cells, and the spare pixels are halved to centre the row. Example at scale 1 with
            // width 480: 469 pixels give cells of 33 with 7 left over, so the row starts at 6 + 3
            // = 9.
            int availWidth = (getWidth() - ((int) (6.0f * AppSettings.scale))) - ((int) (5.0f * AppSettings.scale));
            int leftover = availWidth % 14;
            int centered = leftover / 2;
            this.cellWidth = availWidth / 14;
            this.gridLeft = (int) (6.0f * AppSettings.scale) + centered;
            Rect sample = new Rect();
            this.textPaint.getTextBounds("12", 0, "12".length(), sample);
            cellBottom = (int) (31.0f * AppSettings.scale);
            // Each cell is as tall as the text "12" and ends at the 31*scale baseline, so the
            // highlight covers the label glyphs.
            int cellTop = cellBottom - sample.height();
            for (int i = 0; i < 14; i++) {
                Rect cell = new Rect();
                int rectLeft = this.gridLeft + (this.cellWidth * i);
                cell.set(rectLeft, cellTop, rectLeft + this.cellWidth, cellBottom);
                this.gridRects[i] = cell;
            }
            layoutLabels();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        int action = event.getAction();
        int px = (int) event.getX();
        // y is pinned 2 pixels above the cells' bottom edge, so only x decides the cell and
        // vertical drift is ignored.
        int py = (int) ((31.0f * AppSettings.scale) - 2.0f);
        // Touches are ignored, returning false, while a slide animation runs.
        if (this.mode == 1) {
            if (action == MotionEvent.ACTION_DOWN) {
                int index = cellAt(px, py);
                if (index == -1) {
                    return false;
                }
                this.selectedIndex = index;
                String message = labelFor(index);
                this.popup.setMessage(message);
                int popupWidth = this.popup.popup.getWidth();
                int rawLeftFor = (this.gridRects[index].centerX() - (popupWidth >> 1)) + 0;
                // The popup x is the cell centre minus half the popup width, clamped between 0 and
                // getWidth() - popupWidth. Example: centre 20 and popup width 100 give -30, which
                // is clamped to 0.
                int popupLeft = rawLeftFor >= 0 ? rawLeftFor > getWidth() - popupWidth ? getWidth() - popupWidth : rawLeftFor : 0;
                this.popup.popup.showAsDropDown(this, popupLeft, (int) (AppSettings.scale * 10.0f));
                if (index == 0 || index == 13) {
                    scheduleYearChange(index);
                }
                invalidate();
            } else if (action == MotionEvent.ACTION_MOVE) {
                int index = cellAt(px, py);
                if (index == -1 || index == this.selectedIndex) {
                    if (index == -1) {
                        // When x is off the strip and an end cell is selected, delta is how far x
                        // lies beyond that cell's outer edge. A full cell width or more resets the
                        // stepping interval.
                        int delta = this.selectedIndex == 0 ? this.gridRects[this.selectedIndex].left - px : this.selectedIndex == 13 ? px - this.gridRects[this.selectedIndex].right : 0;
                        if (delta >= this.cellWidth) {
                            this.monthHandler.resetInterval();
                        }
                    }
                } else {
                    // Moving to another cell stops any stepping, and a new end cell restarts it
                    // from its adjacent year.
                    this.monthHandler.cancelMessages();
                    this.selectedIndex = index;
                    if (this.popup != null) {
                        String message = labelFor(index);
                        this.popup.setMessage(message);
                        int popupWidth = this.popup.popup.getWidth();
                        int popupLeft = this.gridRects[index].centerX() - (popupWidth >> 1);
                        if (popupLeft < 0) {
                            popupLeft = 0;
                        } else if (popupLeft > getWidth() - popupWidth) {
                            popupLeft = getWidth() - popupWidth;
                        }
                        this.popup.popup.update(this, popupLeft, (int) (AppSettings.scale * 10.0f), popupWidth, -1);
                    }
                    if (index == 0 || index == 13) {
                        scheduleYearChange(index);
                    }
                    invalidate();
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                this.monthHandler.cancelMessages();
                this.popup.popup.dismiss();
                int keepIndex = this.selectedIndex;
                int displayMonth;
                // An end cell commits scrollYear, starts the matching slide and opens month 1. A
                // month cell opens that month. changeDate takes a zero-based month, hence
                // displayMonth - 1.
                if (this.selectedIndex == 0) {
                    setYear(this.scrollYear);
                    this.mode = 0;
                    // This start offset puts copy 0 twelve cells to the left, as mode 0 expects.
                    this.scrollOffset = this.gridRects[1].left - (this.gridRects[1].width() * 12);
                    displayMonth = 1;
                } else if (this.selectedIndex == 13) {
                    setYear(this.scrollYear);
                    this.mode = 2;
                    this.scrollOffset = this.gridRects[1].left;
                    displayMonth = 1;
                } else {
                    this.mode = 1;
                    displayMonth = keepIndex;
                }
                this.activity.changeDate(this.year, displayMonth - 1, 1);
                invalidate();
            }
            handled = true;
        }
        return handled;
    }
}
