/*
 * Grid view that lets one item be dragged to a new cell while the others slide to make room.
 * startDrag creates a floating view drawn in dispatchDraw at dragOffset, hides the source cell and
 * tells the adapter, which must implement DragCallback. While touchState is the dragging value,
 * move events shift the float and animate each cell between the picked-up one and the hovered one
 * a single step. They also clamp the float vertically and start or stop an AutoScroller near the
 * bands set by updateBounds. Release reports origin and hover positions to the DropListener; both
 * release and cancel clear the float, animations and positions. onInterceptTouchEvent and
 * onTouchEvent share the recorded coordinates, and interceptPending makes each event recorded
 * once.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.LinkedList;

public class DragSortGridView extends GridView {
    /**
     * Values used by touchState (idle, hover, down, dragging) and by touchMode, where 1 and 2
     * record whether the superclass intercepted the gesture or only saw it, which decides what
     * startDrag cancels.
     */
    private static final int TOUCH_MODE_DOWN = 2;
    private static final int TOUCH_MODE_DRAGGING = 4;
    private static final int TOUCH_MODE_HOVER = 3;
    private static final int TOUCH_MODE_IDLE = 0;
    private static final int TOUCH_MODE_INTERCEPHD = 1;
    private AutoScroller autoScroller;
    private MotionEvent cancelEvent;
    /**
     * While true, move events only reposition the float and do no reordering.
     */
    boolean skipScroll;
    private int columnCount;
    /**
     * Set around the layoutChildren call in move handling so requestLayout calls made meanwhile
     * are dropped.
     */
    boolean suppressLayout;
    private boolean isDragging;
    private boolean dragEnabled;
    /**
     * Set by onMeasure after it measured the float, so the next layoutChildren does not measure it
     * again.
     */
    private boolean measurePending;
    /**
     * y of the previous recorded event, or of the down event itself; compared with later y values
     * to tell whether the finger moves up or down.
     */
    private int downY;
    private int lastX;
    int lastY;
    /**
     * Integer forms of the auto-scroll bands: a drag above upperBoundPx or below lowerBoundPx
     * starts scrolling.
     */
    private int upperBoundPx;
    private int lowerBoundPx;
    private int touchMode;
    private int widthMeasureSpec;
    private boolean touchDown;
    private int touchOffsetX;
    private int touchOffsetY;
    /**
     * Top-left corner of the float in grid coordinates; touchOffsetX and touchOffsetY hold the
     * finger's offset inside the float.
     */
    private Point dragOffset;
    private Point dragPoint;
    private int dragViewHeight;
    int dragViewHalfHeight;
    /**
     * Adapter positions during a drag, all -1 when none. originPosition and dragStartPosition are
     * the picked-up item and hoverPosition the cell under the finger. prevPosition and
     * targetPosition step through the cells being animated.
     */
    int hoverPosition;
    int dragCenterY;
    int dragStartPosition;
    private int originPosition;
    private int prevPosition;
    private int targetPosition;
    /**
     * Filled by the overridden setters and exposed only through the getters; GridView itself never
     * receives them.
     */
    private AdapterView.OnItemClickListener dragClickListener;
    private AdapterView.OnItemLongClickListener dragLongClickListener;
    private DragViewFactory dragHelper;
    private int touchState;
    private DropListener dropListener;
    private float dragFactor;
    private float currentFactor;
    /**
     * Set when a down arrives while not idle; the matching onTouchEvent call then does nothing and
     * reports the event unhandled.
     */
    private boolean consumeNextTouch;
    private boolean hasMoved;
    private boolean interceptPending;
    /**
     * Without bit value 8 the float cannot rise above the hovered cell's top, and without bit
     * value 4 it cannot sink below that cell's bottom; startDrag copies them from its flags.
     */
    private int dragFlags;
    private View dragView;
    float lowerScrollBound;
    float upperScrollBound;
    float upperScrollOffset;
    float lowerScrollOffset;
    /**
     * Fractions of the inner height that form the top and bottom auto-scroll bands.
     */
    private float topFraction;
    private float bottomFraction;
    float splitRatio;
    FloatInterpolator listener;

    String lastAnimationInfo;
    /**
     * Cell animations started during the current drag, cancelled in order on release or cancel.
     */
    LinkedList animations;

    public DragSortGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.dragPoint = new Point();
        this.dragOffset = new Point();
        this.measurePending = false;
        this.dragFactor = 1.0f;
        this.currentFactor = 1.0f;
        this.dragEnabled = true;
        this.touchState = TOUCH_MODE_IDLE;
        this.widthMeasureSpec = 0;
        this.splitRatio = 0.5f;
        this.listener = new SpeedInterpolator(this);
        this.dragFlags = 0;
        this.interceptPending = false;
        this.touchDown = false;
        this.dragHelper = null;
        this.touchMode = 0;
        this.suppressLayout = false;
        this.consumeNextTouch = false;
        this.columnCount = 3;
        this.skipScroll = false;
        this.isDragging = false;
        this.animations = new LinkedList();
        this.dragFactor = 0.6f;
        this.currentFactor = 0.6f;
        this.dragEnabled = true;
        this.bottomFraction = 0.33f;
        this.topFraction = 0.33f;
        if (getHeight() != 0) {
            updateBounds();
        }
        // One listener serves as the touch listener and as the helper that creates and destroys
        // float views.
        DragSortTouchListener touchListener = new DragSortTouchListener(this);
        touchListener.clearBackgroundColor();
        touchListener.enableSort();
        this.dragHelper = touchListener;
        setOnTouchListener(touchListener);
        this.autoScroller = new AutoScroller(this);
        // Reusable cancel event, passed to a superclass handler in startDrag so that handler stops
        // tracking the gesture once a drag takes over.
        this.cancelEvent = MotionEvent.obtain(0, 0, 3, 0.0f, 0.0f, 0.0f, 0.0f, 0, 0.0f, 0.0f, 0, 0);
    }

    private void resetDragState() {
        this.hoverPosition = -1;
        this.originPosition = -1;
        this.dragStartPosition = -1;
        this.prevPosition = -1;
        this.targetPosition = -1;
    }

    /**
     * For non-down events downY takes the previous lastY before it is overwritten, so the two hold
     * the last two y values; a down sets both to the same y.
     */
    private void recordTouch(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action != MotionEvent.ACTION_DOWN) {
            this.downY = this.lastY;
        }
        this.lastX = (int) event.getX();
        this.lastY = (int) event.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            this.downY = this.lastY;
        }
    }

    /**
     * The hover state drops back to idle here, while the dragging and down states are left for the
     * drag code to settle.
     */
    private void endTouch() {
        this.touchMode = 0;
        this.touchDown = false;
        if (this.touchState == TOUCH_MODE_HOVER) {
            this.touchState = TOUCH_MODE_IDLE;
        }
        this.currentFactor = this.dragFactor;
        this.isDragging = false;
    }

    /**
     * With no padding, height 900 and both fractions 0.33, the upper band ends at 297, the lower
     * band starts at 603, and both offsets (band heights) are 297.
     */
    private void updateBounds() {
        int top = getPaddingTop();
        int height = (getHeight() - top) - getPaddingBottom();
        this.upperScrollBound = ((float) top) + (this.topFraction * ((float) height));
        this.lowerScrollBound = ((float) top) + (((float) height) * (1.0f - this.bottomFraction));
        this.upperBoundPx = (int) this.upperScrollBound;
        this.lowerBoundPx = (int) this.lowerScrollBound;
        this.upperScrollOffset = this.upperScrollBound - ((float) top);
        this.lowerScrollOffset = ((float) top) + ((float) height) - this.lowerScrollBound;
    }

    /**
     * Width comes from this grid's last width spec minus list padding. Height is fixed when the
     * layout params give a positive height; otherwise the view takes its own measured height. The
     * float gets default layout params if it has none.
     */
    private void measureDragView() {
        if (this.dragView != null) {
            View view = this.dragView;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
            }
            int width = layoutParams.width;
            view.measure(getChildMeasureSpec(this.widthMeasureSpec, getListPaddingRight() + getListPaddingLeft(), width), (layoutParams.height > 0 ? View.MeasureSpec
                    .makeMeasureSpec(layoutParams.height, 1073741824) : View.MeasureSpec.makeMeasureSpec(0, 0)));
            this.dragViewHeight = this.dragView.getMeasuredHeight();
            // The half height centers dragCenterY and widens the auto-scroll test to the float's
            // top and bottom.
            this.dragViewHalfHeight = this.dragViewHeight / 2;
        }
    }

    /**
     * Hides the float and hands it back to the helper; with no float it does nothing, so repeated
     * calls leave state unchanged.
     */
    private void removeDragView() {
        if (this.dragView != null) {
            this.dragView.setVisibility(View.GONE);
            if (this.dragHelper != null) {
                this.dragHelper.destroyFloatView(this.dragView);
            }
            this.dragView = null;
            invalidate();
        }
    }

    public final void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * A drag starts only while a touch is down, touchState is idle, no float exists, dragging is
     * enabled and the helper returns a view; otherwise it returns false and no drag state is set.
     */
    public final boolean startDrag(int position, int flags, int offsetX, int offsetY) {
        boolean started = false;
        if (this.touchDown && this.dragHelper != null) {
            View view = this.dragHelper.createFloatView(position);
            if (!(view == null || this.touchState != 0 || !this.touchDown || this.dragView != null || view == null) && this.dragEnabled) {
                this.hasMoved = false;
                if (getParent() != null) {
                    // Keeps parent views from taking over the gesture while the item is dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                this.dragStartPosition = position;
                this.prevPosition = position;
                this.hoverPosition = position;
                this.originPosition = position;
                this.targetPosition = position;
                this.touchState = TOUCH_MODE_DRAGGING;
                this.dragFlags = 0;
                this.dragFlags |= flags;
                this.dragView = view;
                measureDragView();
                this.skipScroll = false;
                this.touchOffsetX = offsetX;
                this.touchOffsetY = offsetY;
                // Example: finger at (250, 400) with offsets (30, 20) puts the float's corner at
                // (220, 380).
                this.dragOffset.x = this.lastX - this.touchOffsetX;
                this.dragOffset.y = this.lastY - this.touchOffsetY;
                // The source cell is hidden, not removed, so the grid keeps its layout while the
                // float stands in for it.
                View childAt = getChildAt(this.hoverPosition - getFirstVisiblePosition());
                if (childAt != null) {
                    childAt.setVisibility(View.INVISIBLE);
                }
                // Whichever superclass handler has been tracking this gesture gets the cancel
                // event so it stops; touchMode 0 sends none.
                switch (this.touchMode) {
                    case TOUCH_MODE_INTERCEPHD:
                        super.onTouchEvent(this.cancelEvent);
                        break;
                    case TOUCH_MODE_DOWN:
                        super.onInterceptTouchEvent(this.cancelEvent);
                        break;
                    default:
                        break;
                }
                requestLayout();
                ((DragCallback) getAdapter()).onItemRemoved(this.hoverPosition);
                started = true;
            }
        }
        return started;
    }

    public final AdapterView.OnItemLongClickListener getDragLongClickListener() {
        return this.dragLongClickListener;
    }

    public final AdapterView.OnItemClickListener getDragClickListener() {
        return this.dragClickListener;
    }

    public final boolean isDragging() {
        return this.isDragging;
    }

    /**
     * The float is drawn after the children, moved to dragOffset, clipped to its own size and
     * through a translucent layer; the two restores undo the layer and then the first save.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.dragView != null) {
            int width = this.dragView.getWidth();
            int height = this.dragView.getHeight();
            canvas.save();
            canvas.translate((float) this.dragOffset.x, (float) this.dragOffset.y);
            canvas.clipRect(0, 0, width, height);
            canvas.saveLayerAlpha(0.0f, 0.0f, (float) width, (float) height, 100, 31);
            this.dragView.draw(canvas);
            canvas.restore();
            canvas.restore();
        }
    }

    public final boolean isDragEnabled() {
        return this.dragEnabled;
    }

    /**
     * The float is not a child, so it is laid out here at its measured size, and remeasured only
     * if onMeasure has not already done so.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (this.dragView != null) {
            if (this.dragView.isLayoutRequested() && !this.measurePending) {
                measureDragView();
            }
            this.dragView.layout(0, 0, this.dragView.getMeasuredWidth(), this.dragView.getMeasuredHeight());
            this.measurePending = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * With dragging enabled, this returns true whenever a float exists or the superclass
     * intercepts. A down arriving while the state is not idle returns true at once and sets
     * consumeNextTouch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = true;
        if (!this.dragEnabled) {
            intercept = super.onInterceptTouchEvent(event);
        } else {
            recordTouch(event);
            // Marks the event as already recorded so the matching onTouchEvent call does not
            // record it again.
            this.interceptPending = true;
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (this.touchState != 0) {
                    this.consumeNextTouch = true;
                    return intercept;
                }
                this.touchDown = true;
            }
            if (this.dragView != null) {
                intercept = true;
            } else {
                if (!super.onInterceptTouchEvent(event)) {
                    intercept = false;
                } else {
                    // Here isDragging only reports that the superclass intercepted this gesture;
                    // endTouch clears it.
                    this.isDragging = true;
                }
                switch (action) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        endTouch();
                        break;
                    default:
                        // touchMode remembers whether the superclass intercepted, so startDrag
                        // knows which handler to cancel.
                        if (intercept) {
                            this.touchMode = TOUCH_MODE_INTERCEPHD;
                            break;
                        }
                        this.touchMode = TOUCH_MODE_DOWN;
                        break;
                }
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                this.touchDown = false;
            }
        }
        return intercept;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (this.dragView != null) {
            if (this.dragView.isLayoutRequested()) {
                measureDragView();
            }
            this.measurePending = true;
        }
        // Saved for measureDragView, which sizes the float against the grid's width spec.
        this.widthMeasureSpec = widthSpec;

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The auto-scroll bands depend on the height, so they are recomputed on every size change.
        updateBounds();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean handled = true;
        // Pairs with the down flagged in onInterceptTouchEvent: that event is dropped and reported
        // unhandled.
        if (this.consumeNextTouch) {
            this.consumeNextTouch = false;
            handled = false;
        } else {
            int action;
            if (this.dragEnabled) {
                boolean alreadyRecorded = this.interceptPending;
                this.interceptPending = false;
                if (!alreadyRecorded) {
                    recordTouch(motionEvent);
                }
                if (this.touchState == TOUCH_MODE_DRAGGING) {
                    action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
                    switch (action) {
                        case MotionEvent.ACTION_UP: {
                            // On release the code stops scrolling and cancels cell animations. It
                            // then tells the adapter no item is lifted and reports the drop only
                            // when hoverPosition is a valid index.
                            if (this.touchState == TOUCH_MODE_DRAGGING && this.dragView != null) {
                                this.autoScroller.stop();
                                this.touchState = TOUCH_MODE_DOWN;
                                while (!this.animations.isEmpty()) {
                                    Animation animation = (Animation) this.animations.removeFirst();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                        animation.cancel();
                                    }
                                }
                                ((DragCallback) getAdapter()).onItemRemoved(-1);
                                if (this.dropListener != null && this.hoverPosition >= 0 && this.hoverPosition < getCount()) {
                                    // hasMoved tells the listener whether any cell was shifted
                                    // during the drag.
                                    this.dropListener.onDrop(this, this.originPosition, this.hoverPosition, this.hasMoved);
                                }
                                invalidateViews();
                                removeDragView();
                                resetDragState();
                                // A touch still counted as down yields hover, which endTouch right
                                // below turns into idle, so the drag always ends idle.
                                if (this.touchDown) {
                                    this.touchState = TOUCH_MODE_HOVER;
                                } else {
                                    this.touchState = TOUCH_MODE_IDLE;
                                }
                            }
                            endTouch();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            int x = (int) motionEvent.getX();
                            int y = (int) motionEvent.getY();
                            this.dragOffset.x = x - this.touchOffsetX;
                            this.dragOffset.y = y - this.touchOffsetY;
                            if (!this.skipScroll) {
                                // The cell under the finger becomes hoverPosition unless no cell
                                // is there or it equals prevPosition.
                                int pointToPosition = pointToPosition(x, y);
                                if (!(pointToPosition == -1 || pointToPosition == this.prevPosition)) {
                                    this.hoverPosition = pointToPosition;
                                }
                                // prevPosition returns to the start position on every move, so the
                                // loop below steps through the whole span from the picked-up cell
                                // to the hovered one.
                                if (this.prevPosition != this.dragStartPosition) {
                                    this.prevPosition = this.dragStartPosition;
                                }
                                pointToPosition = this.hoverPosition - this.prevPosition;
                                if (!(this.prevPosition == this.dragStartPosition || this.prevPosition != this.hoverPosition)) {
                                    pointToPosition = 0;
                                }
                                if (pointToPosition != 0) {
                                    float toX;
                                    float toY;
                                    this.hasMoved = true;
                                    // Example with 3 columns, dragging item 1 onto 5: the
                                    // difference is 4, so cells 2 to 5 each move one slot back.
                                    // Cells 2, 4 and 5 shift one width left. Cell 3 crosses rows,
                                    // moving 2 widths right and one row up into slot 2.
                                    for (x = 0; x < Math.abs(pointToPosition); x++) {
                                        View childAt;
                                        if (pointToPosition > 0) {
                                            this.targetPosition = this.prevPosition + 1;
                                            toX = this.prevPosition / this.columnCount == this.targetPosition / this.columnCount ? -1.0f : (float) (this.columnCount - 1);
                                            toY = this.prevPosition / this.columnCount == this.targetPosition / this.columnCount ? 0.0f : -1.0f;
                                        } else {
                                            this.targetPosition = this.prevPosition - 1;
                                            toX = (float) (this.prevPosition / this.columnCount == this.targetPosition / this.columnCount ?
                                                    1 : -(this.columnCount - 1));
                                            toY = this.prevPosition / this.columnCount == this.targetPosition / this.columnCount ? 0.0f : 1.0f;
                                        }
                                        // The cell at targetPosition is animated; when it is off
                                        // screen the hovered cell is used instead.
                                        ViewGroup viewGroup = (ViewGroup) getChildAt(this.targetPosition - getFirstVisiblePosition());
                                        if (viewGroup == null) {
                                            childAt = (ViewGroup) getChildAt(this.hoverPosition - getFirstVisiblePosition());
                                        } else {
                                            childAt = viewGroup;
                                        }
                                        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, toY);
                                        // Fill-after keeps each cell drawn at its end spot once
                                        // the 300 ms run finishes.
                                        translateAnimation.setFillAfter(true);
                                        translateAnimation.setDuration(300);
                                        childAt.startAnimation(translateAnimation);
                                        this.animations.add(translateAnimation);
                                        this.prevPosition = this.targetPosition;
                                        this.lastAnimationInfo = translateAnimation.toString();
                                        translateAnimation.setAnimationListener(new DragAnimationListener(this, (DragCallback) getAdapter()));
                                    }
                                }
                            }
                            // Blocks requestLayout while layoutChildren repositions things for the
                            // new float spot.
                            this.suppressLayout = true;
                            if (this.dragHelper != null) {
                                this.dragPoint.set(this.lastX, this.lastY);
                                this.dragHelper.onDragStart(this.dragOffset);
                            }
                            int dragY = this.dragOffset.y;
                            int firstVisiblePosition = getFirstVisiblePosition();
                            int lastVisiblePosition = getLastVisiblePosition();
                            int paddingTop = getPaddingTop();
                            // The top limit is the top padding, raised to the hovered cell's top
                            // unless flag 8 is set. The bottom limit is the last item's bottom
                            // when it is visible, lowered to the hovered cell's bottom unless flag
                            // 4 is set.
                            if ((this.dragFlags & 8) == 0 && firstVisiblePosition <= this.hoverPosition) {
                                paddingTop = Math.max(getChildAt(this.hoverPosition - firstVisiblePosition).getTop(), paddingTop);
                            }
                            int height = getHeight() - getPaddingBottom();
                            if (lastVisiblePosition >= getCount() - 1) {
                                height = getChildAt(getCount() - 1 - firstVisiblePosition).getBottom();
                            }
                            if ((this.dragFlags & 4) == 0 && lastVisiblePosition >= this.hoverPosition) {
                                height = Math.min(getChildAt(this.hoverPosition - firstVisiblePosition).getBottom(), height);
                            }
                            // Example: limits 100 to 500 and a float 120 high turn dragY 450 into
                            // 380.
                            if (dragY < paddingTop) {
                                this.dragOffset.y = paddingTop;
                            } else if (this.dragViewHeight + dragY > height) {
                                this.dragOffset.y = height - this.dragViewHeight;
                            }
                            this.dragCenterY = this.dragOffset.y + this.dragViewHalfHeight;
                            layoutChildren();
                            this.suppressLayout = false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                // min is the smaller of the finger y and the float's bottom, max
                                // the larger of the finger y and the float's top. A direction of
                                // -1 counts as no scroll running, so only a running scroll is
                                // stopped before starting the other way.
                                int min = Math.min(y, this.dragCenterY + this.dragViewHalfHeight);
                                int max = Math.max(y, this.dragCenterY - this.dragViewHalfHeight);
                                int direction = this.autoScroller.getDirection();
                                // min above downY means the finger moved down since the last
                                // event; passing lowerBoundPx then starts scrolling with argument
                                // 1, and the mirror case upward starts it with 0.
                                if (min > this.downY && min > this.lowerBoundPx && direction != 1) {
                                    if (direction != -1) {
                                        this.autoScroller.stop();
                                    }
                                    this.autoScroller.start(1);
                                } else if (max < this.downY && max < this.upperBoundPx && direction != 0) {
                                    if (direction != -1) {
                                        this.autoScroller.stop();
                                    }
                                    this.autoScroller.start(0);
                                } else if (max >= this.upperBoundPx && min <= this.lowerBoundPx && this.autoScroller.isRunning()) {
                                    this.autoScroller.stop();
                                }
                            }
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            // Same cleanup as release, but no drop is reported.
                            if (this.touchState == TOUCH_MODE_DRAGGING) {
                                this.autoScroller.stop();
                                removeDragView();
                                resetDragState();
                                ((DragCallback) getAdapter()).onItemRemoved(-1);
                                while (!this.animations.isEmpty()) {
                                    Animation animation = (Animation) this.animations.removeFirst();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                        animation.cancel();
                                    }
                                }
                                invalidateViews();
                                if (this.touchDown) {
                                    this.touchState = TOUCH_MODE_HOVER;
                                } else {
                                    this.touchState = TOUCH_MODE_IDLE;
                                }
                            }
                            endTouch();
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    // Outside a drag the superclass sees events only in the idle state; in any
                    // other state the event is reported unhandled.
                    handled = this.touchState == TOUCH_MODE_IDLE && super.onTouchEvent(motionEvent);
                    action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
                    switch (action) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            endTouch();
                            break;
                        default:
                            if (handled) {
                                this.touchMode = TOUCH_MODE_INTERCEPHD;
                            }
                    }
                }
            } else {
                handled = super.onTouchEvent(motionEvent);
            }
        }
        return handled;
    }

    @Override
    public void requestLayout() {
        // Calls made while suppressLayout is set are dropped, not deferred.
        if (!this.suppressLayout) {
            super.requestLayout();
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Kept for the row and column arithmetic of the move animations; only this setter updates
        // it from its default of 3.
        this.columnCount = numColumns;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // The listener is stored but never passed to GridView, so the grid itself fires no item
        // clicks.
        this.dragClickListener = onItemClickListener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.dragLongClickListener = onItemLongClickListener;
    }

}
