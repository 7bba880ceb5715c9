/*
 * Handles a delayed CalendarView message that carries a touch point in arg1 and arg2. If handleTap
 * accepts a pending tap, the gesture ends there. Otherwise any drawn note is committed and the
 * scroll controller is reset.
 */
package com.selrara.fiinote.calendar;

import android.os.Handler;
import android.os.Message;

final class CalendarHandler extends Handler {
    final CalendarView calendarView;

    CalendarHandler(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (this.calendarView.tapPending && this.calendarView.handleTap((float) msg.arg1, (float) msg.arg2)) {
            this.calendarView.clearGesture();
            this.calendarView.invalidate();
            return;
        }
        // A note and a stroke layer must both be present. The note joins the page content and the
        // page is marked dirty. The layer is then merged onto the canvas and cleared to
        // transparent for the next stroke.
        if (this.calendarView.drawingGesture && this.calendarView.pendingNote != null && this.calendarView.activity.bitmapCache.strokeBitmap != null) {
            this.calendarView.activity.viewModel.recordDelete();
            this.calendarView.activity.controller.datePage.content.addElement(this.calendarView.pendingNote);
            this.calendarView.activity.controller.datePage.content.markDirty();
            this.calendarView.drawCanvas.drawBitmap(this.calendarView.activity.bitmapCache.strokeBitmap, 0.0f, 0.0f, null);
            this.calendarView.activity.bitmapCache.strokeBitmap.eraseColor(0);
            this.calendarView.clearGesture();
        }
        this.calendarView.drawingGesture = false;
        this.calendarView.activity.scrollController.reset();
    }
}
