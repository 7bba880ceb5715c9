/*
 * Builds the calendar's undo history from two kinds of steps: element edits (BatchEditAction,
 * level 5) and deletes (DeleteBatchAction, level 4). Before recording, history.truncateFrom
 * receives the node after current; then a new step is appended or, when current is the same kind
 * and the last action came under 500 ms ago, the event is merged into it. Example, with a step
 * already current: edits at 0, 300 and 700 ms form one step, since each gap is measured from the
 * previous merge; an edit at 1300 ms starts a new one.
 */
package com.selrara.fiinote.calendar.undo;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.io.StateMachine;

public final class EditHistory extends StateMachine {
    private long lastActionTime;

    public EditHistory(CalendarActivity activity) {
        super(activity);
    }

    @Override
    protected final void onStateChanged() {
        ((CalendarActivity) context).controller.scheduleRefresh();
    }

    public final void recordEdit(Element elem, int index) {
        if (current == null) {
            current = new BatchEditAction(elem, index);
            history.clear();
            history.addLast(current);
            onStateChanged();
        } else {
            history.truncateFrom(current.next);
            // Only a new step calls onStateChanged; a merge does not schedule a controller
            // refresh.
            if (current.level == 5 && System.currentTimeMillis() - lastActionTime < 500L) {
                ((BatchEditAction) current).addEdit(elem, index);
                lastActionTime = System.currentTimeMillis();
            } else {
                lastActionTime = System.currentTimeMillis();
                current = new BatchEditAction(elem, index);
                history.addLast(current);
                onStateChanged();
            }
        }
    }

    public final void recordDelete() {
        if (current == null) {
            current = new DeleteBatchAction();
            history.clear();
            history.addLast(current);
            onStateChanged();
        } else {
            history.truncateFrom(current.next);
            if (current.level == 4 && System.currentTimeMillis() - lastActionTime < 500L) {
                ((DeleteBatchAction) current).batchSize++;
                lastActionTime = System.currentTimeMillis();
            } else {
                lastActionTime = System.currentTimeMillis();
                current = new DeleteBatchAction();
                history.addLast(current);
                onStateChanged();
            }
        }
    }
}
