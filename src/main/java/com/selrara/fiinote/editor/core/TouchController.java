/*
 * Turns raw touch events into taps, content drags, flings, an upward pull that dismisses the key
 * navigator bar, and left/right swipes toward neighbouring notes in a series. ACTION_DOWN records
 * the start point and sets the classification flags from the scroll position. Each ACTION_MOVE
 * refines those flags using a slop of 10 scaled pixels and a 30-pixel threshold, and ACTION_UP
 * resolves the gesture. A tap is not acted on at once: it is queued as message 1 on
 * DelayedTapHandler for 180 ms, which then calls handleClick. A new down while that message is
 * pending cancels it and sets longPressed. Velocity tracking uses the shared
 * AppSettings.sharedState, and neighbour notes are cached in AppSettings.pageGestures and
 * toolGestures.
 */
package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import com.selrara.fiinote.R;
import com.selrara.fiinote.core.shape.Box;
import com.selrara.fiinote.dialog.PasswordDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;

public final class TouchController {

    private final FiiNote owner;
    /**
     * Package-private so DelayedTapHandler can check deferredTouch before delivering a tap.
     */
    final Editor editor;

    /**
     * Integer.MIN_VALUE means no gesture is active: non-down events are ignored until ACTION_DOWN
     * sets it, and reset or ACTION_UP puts it back.
     */
    private int lastX = Integer.MIN_VALUE;
    private int lastY = Integer.MIN_VALUE;

    /**
     * Raw screen position of the ACTION_DOWN; slop and swipe thresholds are measured from here,
     * while lastX/lastY follow each move.
     */
    private int downX, downY;

    // Classification flags set at ACTION_DOWN, consumed on each ACTION_MOVE
    private boolean tapPending = true;   // true until the touch has travelled beyond the tap slop
    private boolean dragging;            // finger is dragging the content
    private boolean flingAllowed;        // at the bottom edge, so an upward pull is a gesture rather than a scroll
    private boolean pageSwipe;           // already confirmed as a left/right page change, not a flick-scroll
    private boolean atLeftEdge;
    private boolean atRightEdge;

    /**
     * Set at ACTION_DOWN when an earlier tap's message was still pending, meaning a second touch
     * within 180 ms; ACTION_UP then switches to mode 6 instead of queuing a click.
     */
    private boolean longPressed;
    /**
     * Removing message 1 is how reset and ACTION_DOWN cancel a tap that has not been delivered
     * yet.
     */
    private Handler delayedTapHandler;

    public TouchController(FiiNote owner, Editor editor) {
        this.delayedTapHandler = new DelayedTapHandler(this);
        this.owner = owner;
        this.editor = editor;
    }

    /**
     * Abandons the current gesture: flags clear, scroll indicators return, the lastX sentinel
     * makes later moves ignored, the page-slide layout resets and any queued tap is cancelled.
     */
    public final void reset() {
        longPressed = false;
        tapPending = true;
        editor.panning = false;
        editor.touchHandler.hideVertical = false;
        editor.touchHandler.hideHorizontal = false;
        lastX = Integer.MIN_VALUE;
        owner.scrollLayout.resetScroll();
        delayedTapHandler.removeMessages(1);
    }

    /**
     * Acts on a confirmed tap or a long press: spans, text boxes, boxes, or switching to an editing mode.
     */
    protected final void handleClick(int screenX, int screenY, boolean longPress) {
        if (AppSettings.currentHint == null || owner.activeTarget != 0) return;

        if (longPress) editor.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // An encrypted note whose page key is not loaded asks for the password and skips all tap
        // handling.
        if (AppSettings.currentHint.encrypted && AppSettings.currentHint.pageKey == null) {
            new PasswordDialog(owner, null, null, false).show7();
            return;
        }

        float scale = AppSettings.currentHint.getScale(owner.selectionEnd);
        // Converts screen to document coordinates: subtract the 14-scaled-pixel left offset, undo
        // zoom, subtract the layout-mode indent, add scroll. Example: screenX 314, scale 1, zoom
        // 2, layout mode 0, scrollX 100 gives (314-14)/2+100 = 250.
        int docX = (int) ((screenX - 14 * AppSettings.scale) / editor.zoom - AppSettings.currentHint.getLayoutMode() * scale * AppSettings.scale + editor.getScrollX());
        int docY = (int) ((screenY - 0 * AppSettings.scale) / editor.zoom + editor.getScrollY());
        Layout layout = editor.getLayout();

        // Spans take priority on a plain tap.
        if (!longPress && layout != null) {
            // An offset of -1 means the point lies on no character, so span handling is skipped.
            int offset = editor.getAccurateOffset(layout, docX, docY, false);
            if (offset != -1 && SpanUtils.handleClickAt(owner, editor, offset)) {
                editor.invalidate();
                return;
            }
        }

        // In the trash folder only spans respond; text boxes, boxes and mode changes are not
        // reached.
        if (AppSettings.currentPath != null && NoteManager.isTrashFolder(AppSettings.currentPath)) return;
        // Text boxes are hit-tested in screen coordinates and receive both taps and long presses.
        if (editor.textBoxManager.handleTapAt(screenX, screenY, longPress)) return;

        // Boxes (tap only)
        if (!longPress) {
            // Box positions are stored unscaled, hence dividing the document point by the page
            // scale.
            Box tappedBox = AppSettings.currentHint.document.marks.findBoxAt(docX / scale, docY / scale);
            if (tappedBox == null) {
                // With no box under the finger, the nearest box edge within 40 scaled screen
                // pixels is accepted; dividing by zoom and page scale converts that tolerance to
                // box units, e.g. zoom 2 and scale 1 gives 20.
                int nearest = AppSettings.currentHint.document.marks.findEdgeAt(docX / scale, docY / scale, 40f * AppSettings.scale / editor.zoom / scale, false);
                if (nearest != -1) tappedBox = AppSettings.currentHint.document.marks.boxes[nearest];
            }
            if (tappedBox != null) {
                // When overlapsRect is true the view moves to the box centre, otherwise it zooms
                // to the box bounds.
                if (editor.keyNavigator.overlapsRect(tappedBox.bounds, scale))
                    editor.keyNavigator.zoomToPoint(tappedBox.bounds.centerX(), tappedBox.bounds.centerY(), scale, 1000);
                else
                    editor.keyNavigator.zoomToRect(tappedBox.bounds, scale, 1000);
                return;
            }
        }

        // Archive folders let long presses through but stop plain taps before any mode change.
        if (AppSettings.currentPath != null && !longPress && NoteManager.isArchiveFolder(AppSettings.currentPath)) return;

        // Switch to the preferred mode and place the cursor
        int preferredMode = AppSettings.currentHint.getBackgroundIndex();
        // A long press always switches to the preferred mode; a plain tap does so only when
        // isBoldEnabled is true.
        if (longPress || AppSettings.currentHint.isBoldEnabled()) {
            owner.changeMode(preferredMode, true, false);
            // The cursor is placed only in modes 1 and 2; any exception from the offset lookup or
            // selection is swallowed, leaving the previous selection.
            if (owner.activeTarget == 2 || owner.activeTarget == 1) {
                try {
                    Selection.setSelection(editor.getText(), editor.getOffset(layout, docX, docY, false, false));
                } catch (Exception ignored) {
                }
                // After the help tip has been seen, a plain tap in mode 2 shows the selection
                // controller when handwriteMode is 4, and in mode 1 focuses the editor and opens
                // the soft keyboard.
                if (!longPress && AppSettings.load(owner).helpEditor != 0) {
                    if (owner.activeTarget == 2) {
                        if (AppSettings.load(owner).handwriteMode == 4)
                            owner.editor.selectionController.show();
                    } else {
                        owner.editor.requestFocus();
                        owner.inputMethodManager.showSoftInput(owner.editor, 0);
                    }
                }
            }
            // On the first plain tap helpEditor becomes 1 so the tip shows once; its text names
            // the preferred mode (2 handwrite, 1 keyboard, otherwise paint).
            if (!longPress && AppSettings.load(owner).helpEditor == 0) {
                AppSettings.setHelpEditor(1);
                owner.tipHelper.showMessage(owner.getString(R.string.click_to_edit) + "\n\n" +
                        owner.getString(R.string.help_editor).replace("%s",
                                (preferredMode == 2 ? owner.getString(R.string.handwrite) :
                                        (preferredMode == 1 ? owner.getString(R.string.keyboard) : owner.getString(R.string.paint)))), false);
            }
        }
        editor.invalidate();
    }

    /**
     * Gesture tracking uses raw screen coordinates, whereas taps use view-relative getX/getY on
     * ACTION_UP.
     */
    public final void onTouchEvent(MotionEvent event) {
        int eventX = (int) event.getRawX();
        int eventY = (int) event.getRawY();
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            // A new touch cancels any queued tap; if one was pending, this touch is the second of
            // a quick pair.
            if (owner.activeTarget == 0 || AppSettings.load(owner).fptManual) {
                if (delayedTapHandler.hasMessages(1))
                    longPressed = true;
                else
                    longPressed = false;
                delayedTapHandler.removeMessages(1);
            }
            // Scroll indicators stay hidden until the touch turns into a drag.
            editor.touchHandler.hideVertical = true;
            editor.touchHandler.hideHorizontal = true;

            // Largest horizontal scroll: with non-zero activeTarget, the widest of page content,
            // selectionEnd and extent, minus the extent, never below the current scroll. Example:
            // content 1200, extent 800, scrollX 0 gives 400.
            int maxScrollX = Math.max(editor.getScrollX(),
                    (owner != null && owner.activeTarget != 0 ?
                            Math.max((int) Math.max(editor.pageView.getContentWidth(), owner.selectionEnd), editor.computeHorizontalScrollExtent()) : editor.getHorizontalScrollRange())
                            - editor.computeHorizontalScrollExtent());
            // Same for vertical, using the taller of the page content and the text layout (0 when
            // there is none).
            int maxScrollY = Math.max(editor.getScrollY(),
                    (owner != null && owner.activeTarget != 0 ?
                            Math.max((int) Math.max(editor.pageView.getContentHeight(), editor.getLayout() == null ? 0 : editor.getLayout().getHeight()), editor.computeVerticalScrollExtent()) : editor.getVerticalScrollRange())
                            - editor.computeVerticalScrollExtent());

            // If the page-slide scroller was still animating, immediately grab it and give
            // full control back to the finger.
            if (!owner.scrollLayout.scroller.isFinished()) {
                editor.touchHandler.hideVertical = false;
                editor.touchHandler.hideHorizontal = false;
                // Marking the touch as a drag at once lets the next move scroll both axes without
                // waiting for the slop.
                dragging = true;
                tapPending = false;
                owner.scrollLayout.scroller.abortAnimation();
            } else {
                tapPending = true;
                dragging = false;
            }

            // Pre-compute the neighbouring notes for a page swipe.
            if (AppSettings.currentPath != null && AppSettings.currentHint != null) {
                // Neighbours are looked up on every down so ACTION_UP can act on them directly:
                // pageGestures holds findNextInSeries, toolGestures holds findPrevInSeries.
                NoteIndex store = NoteManager.findStore(AppSettings.currentPath);
                AppSettings.pageGestures = store.findNextInSeries(NoteManager.stripFolder(AppSettings.currentPath), AppSettings.currentHint.storage);
                AppSettings.toolGestures = store.findPrevInSeries(NoteManager.stripFolder(AppSettings.currentPath), AppSettings.currentHint.storage);
            } else {
                AppSettings.pageGestures = null;
                AppSettings.toolGestures = null;
            }

            atRightEdge = false;
            atLeftEdge = false;
            flingAllowed = false;
            pageSwipe = false;
            owner.scrollLayout.showContent(0, false, false, null);

            lastX = eventX;
            downX = eventX;
            lastY = eventY;
            downY = eventY;

            // Velocity tracking restarts here; later moves are added only when they scroll
            // content.
            AppSettings.sharedState.clear();
            AppSettings.sharedState.addMovement(eventX, eventY, event.getEventTime());

            // Scrollable content, or a caught animation, makes this a pan and records which edges
            // are reached; content that fits on screen starts directly in page-swipe mode.
            if (!tapPending || maxScrollY > 0 || maxScrollX > 0) {
                editor.panning = true;
                if (tapPending) {
                    // The 2-pixel allowance means that with maxScrollX 400, scrollX 399 already
                    // counts as the right edge.
                    if (editor.getScrollX() <= 0) atLeftEdge = true;
                    if (editor.getScrollX() >= maxScrollX - 2) atRightEdge = true;
                    if (!editor.keyNavigator.isBarShowing() && editor.getScrollY() >= maxScrollY - 2)
                        flingAllowed = true;
                }
            } else {
                flingAllowed = !editor.keyNavigator.isBarShowing() ? true : false;
                pageSwipe = true;
            }
        } else if (lastX != Integer.MIN_VALUE) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Once either axis passes the slop, tapPending stays false for the rest of the
                // gesture.
                if (tapPending && (Math.abs(eventX - downX) > 10 * AppSettings.scale || Math.abs(eventY - downY) > 10 * AppSettings.scale))
                    tapPending = false;

                if (!pageSwipe) {
                    if (!dragging) {
                        // A horizontal move starts a drag unless it pushes past an edge already
                        // reached, which is left to the swipe branch below.
                        if ((!atLeftEdge && eventX > downX + 10 * AppSettings.scale) || (!atRightEdge && eventX < downX - 10 * AppSettings.scale)) {
                            editor.touchHandler.hideVertical = false;
                            editor.touchHandler.hideHorizontal = false;
                            dragging = true;
                            flingAllowed = false;
                            tapPending = false;
                        } else if (Math.abs(eventY - downY) > Math.abs(eventX - downX) && ((eventY - downY) > 10 * AppSettings.scale ||
                                (!flingAllowed && eventY - downY < -10 * AppSettings.scale))) {
                            editor.touchHandler.hideVertical = false;
                            editor.touchHandler.hideHorizontal = false;
                            dragging = true;
                            flingAllowed = false;
                            tapPending = false;
                        }
                    }

                    if (flingAllowed && eventY <= downY) {
                        // an upward pull at the bottom edge does not scroll
                    } else {
                        // Horizontal delta applies only to a drag, and deltas divide by zoom: at
                        // zoom 2 a 40 px finger move scrolls 20. A true overScrollBy clears the
                        // tracker, so any fling uses only later moves.
                        AppSettings.sharedState.addMovement(eventX, eventY, event.getEventTime());
                        if (!tapPending && editor.overScrollBy(dragging ? (int) ((lastX - eventX) / editor.zoom) : 0,
                                (int) ((lastY - eventY) / editor.zoom))) {
                            AppSettings.sharedState.clear();
                        }
                    }
                    // Updated even when the move is ignored, so the next delta never includes
                    // skipped distance.
                    lastY = eventY;
                    lastX = eventX;
                }

                if (tapPending) {
                    // still within the tap slop; nothing else to classify yet
                } else if (!dragging && flingAllowed && downY - eventY >= Math.abs(eventX - downX)) {
                    // An upward pull of more than 30 scaled pixels ends the gesture through reset,
                    // so further moves are ignored, and dismisses the bar.
                    if (eventY < downY - 30 * AppSettings.scale) {
                        reset();
                        editor.keyNavigator.dismissIfShown();
                    }
                } else if (pageSwipe || (!dragging && ((atLeftEdge && eventX > downX + 30 * AppSettings.scale) || (atRightEdge && eventX < downX - 30 * AppSettings.scale)))) {
                    flingAllowed = false;
                    int moveDeltaX = lastX - eventX;
                    owner.scrollLayout.scrollBy(moveDeltaX, 0);
                    // Advanced here because page-swipe mode skips the scroll block above, which
                    // would otherwise update it.
                    lastX = eventX;
                    pageSwipe = true;
                    editor.panning = false;
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture is dropped: no tap, page change or fling follows.
                reset();
                editor.flingBack();
                editor.invalidate();
            } else if (action == MotionEvent.ACTION_UP) {
                editor.panning = false;
                editor.touchHandler.hideVertical = false;
                editor.touchHandler.hideHorizontal = false;
                // Ends the gesture, so stray moves before the next down are ignored.
                lastX = Integer.MIN_VALUE;

                if (tapPending) {
                    // While touches are deferred, a second quick tap or a tap in mode 6 is
                    // dropped.
                    if (editor.deferredTouch && (longPressed || owner.activeTarget == 6)) {
                        // touches are deferred: the tap is ignored
                    } else if (owner.activeTarget != 0 && !AppSettings.load(owner).fptManual) {
                        event.getX();
                        event.getY();
                        if (AppSettings.currentHint != null) {
                            editor.keyNavigator.nextPage();
                        }
                    } else if (longPressed) {
                        // A second quick tap switches to mode 6 rather than queuing a click.
                        owner.onModeChanged(6, false);
                        editor.keyNavigator.dismissIfShown();
                    } else {
                        // In mode 6 a tap on a box zooms to it at once, bypassing the delay, using
                        // the same coordinate conversion as handleClick.
                        if (owner.activeTarget == 6) {
                            float scale = AppSettings.currentHint.getScale(owner.selectionEnd);
                            int docX = (int) ((event.getX() - 14 * AppSettings.scale) / editor.zoom - AppSettings.currentHint.getLayoutMode() * scale * AppSettings.scale + editor.getScrollX());
                            int docY = (int) ((event.getY() - 0 * AppSettings.scale) / editor.zoom + editor.getScrollY());
                            Box tappedBox = AppSettings.currentHint.document.marks.findBoxAt(docX / scale, docY / scale);
                            if (tappedBox != null) {
                                if (editor.keyNavigator.overlapsRect(tappedBox.bounds, scale))
                                    editor.keyNavigator.zoomToPoint(tappedBox.bounds.centerX(), tappedBox.bounds.centerY(), scale, 1000);
                                else
                                    editor.keyNavigator.zoomToRect(tappedBox.bounds, scale, 1000);
                                return;
                            }
                        }
                        // Other taps wait 180 ms with view-relative x and y in arg1/arg2; a down
                        // within that time cancels the message.
                        delayedTapHandler.sendMessageDelayed(delayedTapHandler.obtainMessage(1, (int) event.getX(), (int) event.getY()), 180L);
                    }
                } else if (pageSwipe) {
                    // Travel over 60 scaled pixels right passes toolGestures to scheduleAlarmOpen,
                    // left passes pageGestures to scheduleAlarmDialog, otherwise the page snaps
                    // back. Example: scale 2, 150 px right exceeds 120.
                    int swipeTotal = eventX - downX;
                    if (swipeTotal > 60 * AppSettings.scale && AppSettings.toolGestures != null) {
                        owner.scheduleAlarmOpen(AppSettings.toolGestures);
                    } else if (swipeTotal < -60 * AppSettings.scale && AppSettings.pageGestures != null) {
                        owner.scheduleAlarmDialog(AppSettings.pageGestures);
                    } else {
                        owner.scrollLayout.snapBack();
                        editor.invalidate();
                    }
                    owner.scrollLayout.invalidate();
                } else {
                    // Velocity is capped at maxFlingVelocity and negated because scrolling runs
                    // opposite to the finger; below minFlingVelocity on both axes the content
                    // settles with flingBack.
                    AppSettings.sharedState.computeVelocity(AppSettings.maxFlingVelocity);
                    int velocityY = AppSettings.sharedState.getVelocityY();
                    int velocityX = dragging ? AppSettings.sharedState.getVelocityX() : 0;
                    if (Math.abs(velocityX) > AppSettings.minFlingVelocity || Math.abs(velocityY) > AppSettings.minFlingVelocity)
                        editor.fling(-velocityX, -velocityY);
                    else
                        editor.flingBack();
                    editor.invalidate();
                }
            }
        }
    }
}
