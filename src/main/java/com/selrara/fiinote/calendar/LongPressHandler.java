/*
 * Runs when a long press matures, with the down point in arg1 and arg2, and selects the cell under
 * that point.
 */
package com.selrara.fiinote.calendar;

import android.os.Handler;
import android.os.Message;

final class LongPressHandler extends Handler {
    final LongPressDetector owner;

    LongPressHandler(LongPressDetector owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.owner.calendarView.resetState();
        float touchX = (float) msg.arg1;
        float touchY = (float) msg.arg2;
        if (this.owner.activity.lastMode == 1) {
            // In mode 1 the point is mapped from screen to content space. Example: offsetX -600,
            // zoomScale 4 and x 200 give (200 + 600) / 4 = 200.
            touchX = (touchX - this.owner.calendarView.offsetX) / this.owner.calendarView.zoomScale;
            touchY = (touchY - this.owner.calendarView.offsetY) / this.owner.calendarView.zoomScale;
        }
        if (this.owner.calendarView.selectCellAt(touchX, touchY)) {
            // Mode 0 opens the menu at once. Other modes set longPressFired, so LongPressDetector
            // opens the menu on release.
            if (this.owner.activity.lastMode == 0) {
                this.owner.calendarView.commitHover();
                this.owner.activity.openContextMenu(this.owner.calendarView);
                this.owner.calendarView.selectCellAt(-1.0f, -1.0f);
                return;
            }
            this.owner.calendarView.commitHover();
            this.owner.longPressFired = true;
        }
    }
}
