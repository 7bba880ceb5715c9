/*
 * Turns two-finger gestures on CalendarView into view changes. A pinch switches the activity
 * between view modes 0 and 1, and in mode 1 a two-finger drag moves the pressed cell one step and
 * scrolls to it. The view's shared scaleState drives this: onScaleBegin sets it to 1, onScale sets
 * it to 0 once it has acted, and onScaleEnd sets it to -1.
 */
package com.selrara.fiinote.calendar;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.selrara.fiinote.editor.filter.GestureListener;
import com.selrara.fiinote.editor.filter.MultiTouchDetector;
import com.selrara.fiinote.fileops.AppSettings;

final class CalendarScaleListener implements GestureListener {
    private float startX;
    private float startY;
    private final MultiTouchDetector scaleTracker;
    final CalendarView calendarView;

    public CalendarScaleListener(CalendarView calendarView, Context context) {
        this.calendarView = calendarView;
        this.scaleTracker = new MultiTouchDetector(context, this);
    }

    @Override
    public final void onScaleEnd() {
        this.calendarView.scaleState = -1;
    }

    /**
     * Returns true only while scaleState is above 0. Once onScale has acted (0) or the gesture has
     * ended (-1), events are no longer reported as consumed.
     */
    public final boolean handleTouch(MotionEvent event) {
        this.scaleTracker.onTouchEvent(event);
        return this.calendarView.scaleState > 0;
    }

    @Override
    public final boolean onScale(MultiTouchDetector detector, long duration) {
        float scale = this.scaleTracker.getScaleFactor();
        if (scale > 0.0f && this.calendarView.scaleState > 0) {
            // The two thresholds are reciprocal, since 1.4285715 is 1/0.7. The pinch needed to
            // enter mode 1 therefore mirrors the pinch needed to leave it.
            if (this.calendarView.activity.lastMode == 1 && scale < 0.7f) {
                this.calendarView.activity.controller.setViewMode(0);
                this.calendarView.scaleState = 0;
            } else if (this.calendarView.activity.lastMode != 1 && scale > 1.4285715f) {
                this.calendarView.activity.controller.setViewMode(1);
                this.calendarView.scaleState = 0;
            } else if (this.calendarView.activity.lastMode == 1) {
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                int newRow = this.calendarView.pressedRow;
                int newCol = this.calendarView.pressedCol;
                // Dragging the focus right by more than 40*scale pixels moves one column left, and
                // dragging down moves one row up. The step applies only once either axis passes
                // 60*scale. Example at scale 1: a focus move of +70, +10 gives pressedCol - 1 with
                // the row unchanged.
                if (focusX - this.startX > 40.0f * AppSettings.scale) {
                    newCol--;
                } else if (focusX - this.startX < -40.0f * AppSettings.scale) {
                    newCol++;
                }
                if (focusY - this.startY > 40.0f * AppSettings.scale) {
                    newRow--;
                } else if (focusY - this.startY < -40.0f * AppSettings.scale) {
                    newRow++;
                }
                if (Math.abs(focusX - this.startX) > 60.0f * AppSettings.scale || Math.abs(focusY - this.startY) > 60.0f * AppSettings.scale) {
                    // An axis that would leave the 6 by 7 grid keeps its old value, so a move at
                    // an edge can still change the other axis.
                    if (newRow < 0 || newRow >= 6) {
                        newRow = this.calendarView.pressedRow;
                    }
                    if (newCol < 0 || newCol >= 7) {
                        newCol = this.calendarView.pressedCol;
                    }
                    if (!(newRow == this.calendarView.pressedRow && newCol == this.calendarView.pressedCol)) {
                        this.calendarView.pressedRow = newRow;
                        this.calendarView.pressedCol = newCol;
                        // The selection follows only onto cells flagged in cellHasEvent. The
                        // cell's text is parsed as the integer handed to selectDay.
                        if (this.calendarView.cellHasEvent[newRow][newCol] && (this.calendarView.selectedRow != newRow || this.calendarView.selectedCol != newCol)) {
                            this.calendarView.selectedRow = newRow;
                            this.calendarView.selectedCol = newCol;
                            if (this.calendarView.cellText[this.calendarView.selectedRow][this.calendarView.selectedCol] != null) {
                                this.calendarView.activity.controller.selectDay(Integer.parseInt(this.calendarView.cellText[this.calendarView.selectedRow][this.calendarView.selectedCol]));
                            }
                            this.calendarView.invalidate();
                        }
                        RectF cellRect = this.calendarView.cellRects[this.calendarView.pressedRow][this.calendarView.pressedCol];
                        if (cellRect != null) {
                            // The target offset is half of what remains of the view after four
                            // cell widths, minus the cell's edge scaled by zoomScale. Example:
                            // width 800, cell width 100, left 200 and zoomScale 4 give 200 - 800 =
                            // -600, and the scroller moves by the difference from offsetX.
                            float desiredOffsetX = ((((float) this.calendarView.getWidth()) - (cellRect.width() * 4.0f)) / 2.0f) - (cellRect.left * this.calendarView.zoomScale);
                            float desiredOffsetY = ((((float) this.calendarView.getHeight()) - (cellRect.height() * 4.0f)) / 2.0f) - (cellRect.top * this.calendarView.zoomScale);
                            this.calendarView.stopScroll();
                            this.calendarView.scroller.startScroll(0, 0, (int) (desiredOffsetX - this.calendarView.offsetX), (int) (desiredOffsetY - this.calendarView.offsetY));
                            this.calendarView.invalidate();
                            // Setting scaleState to 0 keeps the rest of this gesture from stepping
                            // again.
                            this.calendarView.scaleState = 0;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final boolean onScaleBegin(MultiTouchDetector detector, MotionEvent event) {
        this.calendarView.scaleState = 1;
        this.startX = detector.getFocusX();
        this.startY = detector.getFocusY();
        this.calendarView.resetState();
        return true;
    }
}
