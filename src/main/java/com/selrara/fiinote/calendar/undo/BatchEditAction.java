/*
 * Records page elements paired with their indices and, as one step of the calendar's state
 * machine, takes them off the date page in activate and puts them back at their indices in
 * canAdvance. Each direction marks the page content dirty, resets the bitmap cache state to 0 and
 * invalidates the calendar view so the change is redrawn. EditHistory folds edits arriving within
 * 500 ms of each other into one instance through addEdit, so a single step covers all of them.
 */
package com.selrara.fiinote.calendar.undo;

import android.content.Context;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.editor.action.IndexedState;
import com.selrara.fiinote.io.StateNode;

import java.util.Iterator;
import java.util.LinkedList;

public final class BatchEditAction extends StateNode {
    /**
     * Newest pair first: the constructor and addEdit both push to the front, and both loops walk
     * from front to back.
     */
    private LinkedList pendingEdits = new LinkedList();

    public BatchEditAction(Element elem, int index) {
        // Level 5 is the value EditHistory checks before merging a new edit into this action.
        super(5);
        pendingEdits.addFirst(new IndexedState(elem, index));
    }

    @Override
    protected final void activate(Context ctx) {
        if (pendingEdits.size() != 0) {
            CalendarActivity activity = (CalendarActivity) ctx;
            try {
                Iterator it = pendingEdits.iterator();
                while (it.hasNext()) {
                    IndexedState is = (IndexedState) it.next();
                    activity.controller.datePage.content.remove(is.state);
                }
                activity.controller.datePage.content.markDirty();
                activity.bitmapCache.state = 0;
                activity.controller.views.calendarView.invalidate();
            } catch (Exception e) {
            }
        }
    }

    public final void addEdit(Element elem, int index) {
        pendingEdits.addFirst(new IndexedState(elem, index));
    }

    @Override
    protected final boolean canAdvance(Context ctx, StateNode newState) {
        if (pendingEdits.size() != 0) {
            CalendarActivity activity = (CalendarActivity) ctx;
            try {
                Iterator it = pendingEdits.iterator();
                while (it.hasNext()) {
                    IndexedState is = (IndexedState) it.next();
                    // If an element cannot go back at its index, only that pair is dropped from
                    // the list. The other elements stay tracked, and the commit is still made.
                    if (!activity.controller.datePage.content.insertAt(is.index, is.state)) {
                        it.remove();
                    }
                }
                activity.controller.datePage.content.markDirty();
                activity.bitmapCache.state = 0;
                activity.controller.views.calendarView.invalidate();
            } catch (Exception e) {
            }
        }
        return true;
    }
}
