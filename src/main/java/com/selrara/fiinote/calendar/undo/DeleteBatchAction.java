/*
 * Removes the last batchSize elements of the date page in canAdvance, holds them, and appends them
 * back to the page in activate. EditHistory raises batchSize for each delete arriving within 500
 * ms of the previous one, so one step removes that many trailing elements. Both directions mark
 * the content dirty, reset the bitmap cache state and invalidate the calendar view.
 */
package com.selrara.fiinote.calendar.undo;

import android.content.Context;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.io.StateNode;

import java.util.Iterator;
import java.util.LinkedList;

public final class DeleteBatchAction extends StateNode {
    public int batchSize = 1;
    /**
     * Null while nothing is held; canAdvance fills it and activate sets it back to null once the
     * elements are on the page again.
     */
    private LinkedList pendingItems;

    public DeleteBatchAction() {
        super(4);
    }

    @Override
    protected final void activate(Context ctx) {
        if (pendingItems != null) {
            CalendarActivity activity = (CalendarActivity) ctx;
            try {
                // batchSize becomes the number actually restored, so the next canAdvance unlinks
                // that same count again.
                batchSize = pendingItems.size();
                Iterator it = pendingItems.iterator();
                while (it.hasNext()) {
                    activity.controller.datePage.content.addElement((Element) it.next());
                }
                activity.controller.datePage.content.markDirty();
                activity.bitmapCache.state = 0;
                activity.controller.views.calendarView.invalidate();
                pendingItems = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected final boolean canAdvance(Context ctx, StateNode newState) {
        CalendarActivity activity = (CalendarActivity) ctx;
        try {
            // With fewer elements on the page than batchSize, or a batchSize of 0, nothing is
            // removed and pendingItems stays null, so the following activate does nothing.
            if (batchSize != 0 && activity.controller.datePage.content.size >= batchSize) {
                pendingItems = new LinkedList();

                // Walks back from tail through prev. Because of addFirst, pendingItems ends
                // oldest-first, the order activate reinserts them in. Example: tail C, then B,
                // then A, with batchSize 2, unlinks C and B and leaves [B, C].
                Element elem = (Element) activity.controller.datePage.content.tail;
                int i = 0;
                while (elem != null && i < batchSize) {
                    Element next = (Element) elem.prev;
                    activity.controller.datePage.content.remove(elem);
                    pendingItems.addFirst(elem);
                    elem = next;
                    i++;
                }
                activity.controller.datePage.content.markDirty();
                activity.bitmapCache.state = 0;
                activity.controller.views.calendarView.invalidate();
            } else {
                pendingItems = null;
            }
        } catch (Exception e) {
        }
        return true;
    }
}
