/*
 * Detects a press held for 520 ms on CalendarView. startLongPress posts a delayed message with the
 * down point to LongPressHandler, and handleTouch cancels it on release or on a move beyond the
 * slop. When the handler has set longPressFired, the release taps the cell, opens the context menu
 * and resets the selection.
 */
package com.selrara.fiinote.calendar;

import android.os.Handler;
import android.view.MotionEvent;

import com.selrara.fiinote.fileops.AppSettings;

public final class LongPressDetector {
    private int downX;
    private int downY;
    boolean longPressFired;
    private final Handler handler;
    final CalendarActivity activity;
    final CalendarView calendarView;

    public LongPressDetector(CalendarActivity activity, CalendarView calendarView) {
        // Integer.MIN_VALUE in downX marks that no press is in progress. isIdle tests only downX.
        this.downX = Integer.MIN_VALUE;
        this.downY = Integer.MIN_VALUE;
        this.handler = new LongPressHandler(this);
        this.activity = activity;
        this.calendarView = calendarView;
    }

    public final void startLongPress(MotionEvent event) {
        this.longPressFired = false;
        this.downX = (int) event.getX();
        this.downY = (int) event.getY();
        this.handler.sendMessageDelayed(this.handler.obtainMessage(2, this.downX, this.downY), 520L);
    }

    public final boolean isIdle() {
        return this.downX == Integer.MIN_VALUE;
    }

    protected final void cancelLongPress() {
        this.handler.removeMessages(2);
        this.downX = Integer.MIN_VALUE;
    }

    public final void handleTouch(MotionEvent event) {
        int px;
        int py;
        int action = event.getAction();
        // Release or cancel drops any message that is still pending, whether or not the press
        // fired.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (this.longPressFired) {
                this.longPressFired = false;
                px = (int) event.getX();
                py = (int) event.getY();
                this.calendarView.handleTap((float) px, (float) py);
                this.activity.openContextMenu(this.calendarView);
                this.calendarView.selectCellAt(-1.0f, -1.0f);
            }
            if (this.downX != Integer.MIN_VALUE) {
                cancelLongPress();
            }
        } else if (this.downX != Integer.MIN_VALUE && action == MotionEvent.ACTION_MOVE && (Math.abs(event.getX() - ((float) this.downX)) > 10.0f * AppSettings.scale || Math.abs(event.getY() - ((float) this.downY)) > 10.0f * AppSettings.scale)) {
            cancelLongPress();
        }
    }
}
