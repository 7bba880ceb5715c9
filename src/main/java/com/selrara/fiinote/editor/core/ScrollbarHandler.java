/*
 * Draws the editor's horizontal and vertical scroll thumbs and lets the user drag them to scroll.
 * draw computes each thumb from the editor's scroll range, extent and position, paints it, then
 * stores an enlarged copy of its rectangle in view coordinates. onTouchEvent tests ACTION_DOWN
 * against those stored rectangles, so a thumb can only be grabbed after it has been drawn.
 * touchStart holds Integer.MIN_VALUE when no drag is active; otherwise it holds the press
 * coordinate along the drag axis, and reset returns it to the idle value. While idle, the thumbs
 * shrink back from their drag size over frames reposted every 60 ms.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.input.ButtonEventDispatcher;
import com.selrara.fiinote.fileops.AppSettings;

public final class ScrollbarHandler {
    /**
     * Time of the last draw made while forced visible or dragging; the shrink animation measures
     * from it.
     */
    private long lastDrawTime;
    private RectF horizontalThumb;
    private RectF verticalThumb;
    private FiiNoteBase activity;
    private Editor editor;
    /**
     * Integer.MIN_VALUE means no thumb is being dragged; otherwise this is the x or y where the
     * drag began.
     */
    private int touchStart;
    private int dragStartScroll;
    private boolean draggingVertical;
    /**
     * Set true by a press on a thumb and cleared once that drag first moves more than 10 dp;
     * isVisible reports it.
     */
    private boolean visible;
    public boolean hideHorizontal;
    public boolean hideVertical;
    private Paint paint;
    /**
     * Pointer id of the finger or pen dragging a thumb, or -1 when none is tracked.
     */
    private int activePointerId;

    public ScrollbarHandler(FiiNoteBase activity, Editor editor) {
        this.horizontalThumb = new RectF();
        this.verticalThumb = new RectF();
        this.touchStart = Integer.MIN_VALUE;
        this.draggingVertical = false;
        this.visible = true;
        this.hideHorizontal = false;
        this.hideVertical = false;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.activity = activity;
        this.editor = editor;
        this.paint.setStyle(Paint.Style.FILL);
        this.touchStart = Integer.MIN_VALUE;
        this.draggingVertical = false;
        this.visible = true;
    }

    private void drawThumb(Canvas canvas, RectF thumb) {
        canvas.drawRoundRect(thumb, 3.0f* AppSettings.scale, 3.0f* AppSettings.scale, paint);
    }

    /**
     * Ends any drag by clearing touchStart, the editor's panning flag and the tracked pointer.
     */
    public final void reset() {
        touchStart = Integer.MIN_VALUE;
        editor.panning = false;
        activePointerId = -1;
    }

    /**
     * Thumbs are placed relative to the zoomed scroll offset sx, sy, then shifted back by it so
     * the stored hit areas are in view coordinates.
     */
    public final void draw(Canvas canvas, boolean forceVisible) {
        boolean needAnimFrame = false;
        int w = editor.computeHorizontalScrollRange();
        int h = editor.computeVerticalScrollRange();
        int wV = editor.computeHorizontalScrollExtent();
        int hV = editor.computeVerticalScrollExtent();
        float sx = editor.getScrollX() * editor.zoom;
        float sy = editor.getScrollY() * editor.zoom;
        long freezeElapsed = 0;
        if (forceVisible || touchStart != Integer.MIN_VALUE) {
            lastDrawTime = System.currentTimeMillis();
        } else {
            // time since the last interaction, used to shrink the thumbs back to their idle size
            freezeElapsed = System.currentTimeMillis() - lastDrawTime;
            // Past 800 ms the elapsed time drops to 0, which stops the shrink and lets each thumb
            // jump to its target length.
            if(freezeElapsed>800)freezeElapsed = 0;
        }
        float b = 2.0f* AppSettings.scale;
        float ind = 45.0f* AppSettings.scale -6.0f* AppSettings.scale;
        float ht = 70.0f* AppSettings.scale -6.0f* AppSettings.scale;
        // The +1 keeps a range only one pixel wider than the extent from showing a bar.
        if (w > wV+1) {
            float inset = 14.0f* AppSettings.scale;
            float rh = h > hV ? 45.0f* AppSettings.scale -inset: 0;
            float sw = activity.selectionStart - (2 * inset) - rh;
            // Length is proportional while forced visible, unless the vertical thumb is being
            // dragged: with wV 1000, w 4000 and sw 800 it is 200 px. Otherwise it is a fixed 70
            // dp.
            float rw = (forceVisible && (touchStart == Integer.MIN_VALUE || !draggingVertical))?((int) (0.5f + wV*sw/w)):(70.0f* AppSettings.scale);
            // Shrinks from the last drawn width by half a scaled pixel per millisecond since
            // lastDrawTime, and asks for another frame until the target is reached. With scale 1
            // and 100 ms elapsed, the thumb loses 50 px that frame.
            if (freezeElapsed > 0) {
                float dx = 0.5f * freezeElapsed * AppSettings.scale;
                if (horizontalThumb.width() > rw + dx) {
                    rw = horizontalThumb.width() - dx;
                    needAnimFrame = true;
                }
            }
            // Position is the scroll fraction times the free track length; a negative scroll
            // counts as 0.
            float rx = ((sw - rw) * Math.max(0, editor.getScrollX()) / (w - wV));
            // Enforces a 25 dp minimum length, then moves the thumb back if its end would pass the
            // track.
            if (rw < 25.0f* AppSettings.scale) rw = 25.0f* AppSettings.scale;
            if (rx + rw > sw) rx = sw - rw;

            float ty = activity.cursorPosition + sy - b-6.0f* AppSettings.scale;

            // With leftHand the thumb moves right by rh, leaving the bottom-left corner to the
            // vertical bar.
            if (AppSettings.load(null).leftHand)
                horizontalThumb.set(sx + inset + rx + rh, ty, sx + inset + rx + rh + rw, ty + 6.0f* AppSettings.scale);
            else
                horizontalThumb.set(sx + inset + rx, ty, sx + inset + rx + rw, ty + 6.0f* AppSettings.scale);

            // While this thumb is dragged it is drawn ht taller, then restored below so the stored
            // hit area does not keep growing.
            if (!draggingVertical && touchStart != Integer.MIN_VALUE) {
                horizontalThumb.top -= ht;
            }
            if (!hideHorizontal) {
                paint.setColor((draggingVertical || touchStart == Integer.MIN_VALUE) ? 0xff808080 : 0x80808080);
                drawThumb(canvas, horizontalThumb);
            }
            if (!draggingVertical && touchStart != Integer.MIN_VALUE) {
                horizontalThumb.top += ht;
            }
            // keep a larger touch area in view coordinates
            horizontalThumb.left -= sx;
            horizontalThumb.right -= sx;
            horizontalThumb.top -= sy;
            // ind makes the hit area 39 dp taller above the thumb, and b adds 2 dp below it.
            horizontalThumb.top -= ind;
            horizontalThumb.bottom -= sy;
            horizontalThumb.bottom += b;
        } else horizontalThumb.setEmpty();

        if (h > hV+1) {
            float inset = 0.0f* AppSettings.scale;
            float col = 2.0f* AppSettings.scale;
            float sh = activity.cursorPosition - b - inset;
            // Uses the same rule as the horizontal length: proportional unless the horizontal
            // thumb is being dragged.
            float rh = (forceVisible && (touchStart == Integer.MIN_VALUE || draggingVertical))?((int) (0.5f + hV*sh/h)):(70.0f* AppSettings.scale);
            if (freezeElapsed > 0) {
                float dy = freezeElapsed * 0.5f * AppSettings.scale;
                if (verticalThumb.height() > rh + dy) {
                    rh = verticalThumb.height() - dy;
                    needAnimFrame = true;
                }
            }
            // Position is computed before the 25 dp minimum, and the clamp below then keeps the
            // thumb inside the track of length sh.
            float ry = ((sh - rh) * Math.max(0, editor.getScrollY()) / (h - hV));

            if (rh < 25.0f* AppSettings.scale) rh = 25.0f* AppSettings.scale;
            if (ry + rh > sh) ry = sh - rh;

            float x;
            // With leftHand the thumb sits col from the left edge; otherwise it sits col from the
            // right edge at activity.selectionStart.
            if (AppSettings.load(null).leftHand)
                x = sx + col;
            else
                x = sx + activity.selectionStart - 6.0f* AppSettings.scale-col;

            verticalThumb.set(x, sy+inset + ry, x + 6.0f* AppSettings.scale, sy+inset + ry + rh);
            // While dragged, the vertical thumb widens by ht toward the content, and it is
            // narrowed again after painting.
            if (draggingVertical && touchStart != Integer.MIN_VALUE) {
                if (AppSettings.load(null).leftHand)
                    verticalThumb.right += ht;
                else verticalThumb.left -= ht;
            }
            if (!hideVertical) {
                paint.setColor((draggingVertical && touchStart != Integer.MIN_VALUE) ? 0x80808080 : 0xff808080);
                drawThumb(canvas, verticalThumb);
            }
            if (draggingVertical && touchStart != Integer.MIN_VALUE) {
                if (AppSettings.load(null).leftHand)
                    verticalThumb.right -= ht;
                else verticalThumb.left += ht;
            }
            verticalThumb.top -= sy;
            verticalThumb.bottom -= sy;
            // The hit area grows by ind toward the content and by b toward the screen edge.
            if (AppSettings.load(null).leftHand) {
                verticalThumb.left -= sx + b;
                verticalThumb.right -= sx;
                verticalThumb.right += ind;
            } else {
                verticalThumb.left -= sx;
                verticalThumb.left -= ind;
                verticalThumb.right -= sx;
                verticalThumb.right += b;
            }

        } else verticalThumb.setEmpty();

        // Keeps the shrink animation going with a redraw 60 ms later.
        if (needAnimFrame)
            editor.postInvalidateDelayed(60);
    }

    /**
     * Returns true when the event belongs to a thumb drag, so the caller can skip its own
     * handling. Presses outside both thumbs return false.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            // With palm rejection on, finger and palm presses never grab a thumb.
            if(AppSettings.load(activity).palmRejected && (ButtonEventDispatcher.isFingerTouch(event) || ButtonEventDispatcher.isPalmTouch(event))) {
                activePointerId = -1;
                return false;
            }
            if (horizontalThumb.contains(x, y)) {
                // ACTION_DOWN carries pointer index 0, so this records the first pointer's id.
                activePointerId = event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                // Cancels the pending long press so that grabbing a thumb does not also trigger
                // it.
                editor.longPressHandler.cancel(event, true);
                visible = true;
                draggingVertical = false;
                touchStart = (int) x;
                dragStartScroll = editor.getScrollX();
                editor.invalidate();
                return true;
            }
            if (verticalThumb.contains(x, y)) {
                activePointerId  = event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                editor.longPressHandler.cancel(event, true);
                visible = true;
                draggingVertical = true;
                touchStart = (int) y;
                dragStartScroll = editor.getScrollY();
                editor.invalidate();
                return true;
            }
        } else if (touchStart > Integer.MIN_VALUE) {
            if (action == MotionEvent.ACTION_MOVE) {
                if(activePointerId==-1) return true;
                int idx = event.findPointerIndex(activePointerId);
                if(idx==-1) return true;
                float x = event.getX(idx);
                float y = event.getY(idx);
                if (draggingVertical) {
                    // Scrolling starts only after 10 dp of movement, and after that every move
                    // scrolls. The new scroll is dragStartScroll plus the drag distance times
                    // range over track length: with h - hV 3000 and sh 600, a 100 px drag scrolls
                    // 500.
                    if(!visible || Math.abs(y - touchStart) > 10.0f* AppSettings.scale) {
                        visible = false;
                        int h = editor.getVerticalScrollRange();
                        int hV = editor.computeVerticalScrollExtent();
                        float inc = 2.0f* AppSettings.scale;
                        float sh = activity.scrollPosition - inc - 70.0f* AppSettings.scale;
                        // Stops any running scroller animation so it does not fight the drag.
                        if (editor.mScroller != null)
                            editor.mScroller.abortAll();
                        editor.move(editor.getScrollX(), (int) ((y - touchStart) * (h - hV) / sh) + dragStartScroll, false);
                        editor.panning = true;
                    }
                } else {
                    if(!visible || Math.abs(x - touchStart) > 10.0f* AppSettings.scale) {
                        visible = false;
                        int w = editor.getHorizontalScrollRange();
                        int h = editor.getVerticalScrollRange();
                        int wV = editor.computeHorizontalScrollExtent();
                        float ind = h > editor.computeVerticalScrollExtent() ? 45.0f* AppSettings.scale : 0;
                        // The track length leaves room for the 70 dp thumb and, when a vertical
                        // bar exists, its 45 dp corner.
                        float sw = activity.selectionEnd - ind - 70.0f* AppSettings.scale;
                        if (editor.mScroller != null)
                            editor.mScroller.abortAll();
                        editor.move((int) ((x - touchStart) * (w - wV) / sw) + dragStartScroll, editor.getScrollY(), false);
                        editor.panning = true;
                    }
                }
            } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                // Release or cancel ends the drag; visible keeps its value until the next press on
                // a thumb.
                reset();
                editor.invalidate();
            }
            return true;
        }
        return false;
    }

    public final boolean isVisible(){
        return visible;
    }
}
