/*
 * Draws a scaled strip of the write area's buffer bitmap with a frame marking the part the write
 * area shows, and scrolls the write area when the strip is tapped or dragged. mul converts
 * write-area pixels to strip pixels; it is the 35.5 * AppSettings.scale line height over the
 * stored write area height. onDraw works out offsetX, how far the bitmap is shifted so the frame
 * stays centred. stopMove reads offsetX to turn a tap or a drag into a targetOffset in write-area
 * units. Moves inside the buffer apply at once, while moves that hit a buffer end animate the
 * strip with the Scroller, and computeScroll applies the offset when the animation ends.
 */
package com.selrara.fiinote.editor.core.write;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;

public class WritePreview extends View {
    private final Drawable previewDrawable;
    private float touchDownX;
    /**
     * Written by onDraw and read by stopMove, so a tap uses the frame position from the last draw.
     */
    private float offsetX;
    /**
     * Write-area scroll still to apply when the Scroller animation finishes.
     */
    private int targetOffset;
    private final Scroller scroller;
    private final FiiNoteBase activity;
    private boolean dragging;
    /**
     * Finger movement since the drag began, in strip pixels; onDraw shifts the bitmap by it while
     * no animation runs.
     */
    private float dragDistance;
    /**
     * Must be set through setHolder before the first draw, touch or scroll callback, since each of
     * them dereferences it.
     */
    private WritePanel holder;
    private Paint paint = new Paint();


    public WritePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be the editor activity, or this cast fails.
        activity = (FiiNoteBase) context;
        setDrawingCacheEnabled(false);

        paint.setStyle(Paint.Style.STROKE);
        // A width of 0 draws the baseline as a one-pixel hairline.
        paint.setStrokeWidth(0);
        paint.setColor(0xff808080);
        scroller = new Scroller(context);

        previewDrawable = activity.getResources().getDrawable(R.drawable.hw_preview);
    }

    private void stopMove(MotionEvent event) {
        // This is the same conversion as in onDraw: with mul 0.5, a tap 40 strip pixels from the
        // frame centre becomes a targetOffset of 80 write-area pixels.
        float mul = 35.5f * AppSettings.scale / AppSettings.load(null).writeAreaHeight;
        float screenWidth = mul * holder.writeArea.getWidth();
        float preshadow = 6f * AppSettings.scale;
        if (!dragging) {
            // a tap: scroll so that the tapped position becomes the centre of the write area
            int offsetdist = AppSettings.currentHint.rtl ?
                    (int) (getWidth() - screenWidth / 2 - holder.writeArea.scrollOffsetX * mul + offsetX - event.getX())
                    : (int) (-holder.writeArea.scrollOffsetX * mul + screenWidth / 2 - offsetX - event.getX());
            // Left to right, offsetdist is the frame centre, -scrollOffsetX * mul + screenWidth /
            // 2 - offsetX, minus the tap x; right to left measures the frame from the strip's
            // right edge.
            if (offsetdist != 0) {
                // Preview distance converted back to write-area units, because scrollBy works in
                // those.
                targetOffset = (int) (offsetdist / mul);
                // If shifting the bitmap that far would pass a buffer end, the strip move is cut
                // to what is left, and targetOffset is capped at the matching write-area limit.
                int bufsize = holder.getBufferWidth();
                if (AppSettings.currentHint.rtl) {
                    if (getWidth() + offsetX + offsetdist > bufsize) {
                        offsetdist = (int) (bufsize - (getWidth() - preshadow + offsetX));
                        if (targetOffset + holder.writeArea.scrollOffsetX > (int) ((bufsize - screenWidth) / mul))
                            targetOffset = (int) ((bufsize - screenWidth) / mul) - holder.writeArea.scrollOffsetX;
                    } else if (offsetX + offsetdist < 0) {
                        offsetdist = (int) -offsetX;
                        if (targetOffset + holder.writeArea.scrollOffsetX < 0)
                            targetOffset = -holder.writeArea.scrollOffsetX;
                    }
                } else {
                    if (-offsetX + offsetdist > 0) {
                        offsetdist = (int) offsetX;
                        if (targetOffset + holder.writeArea.scrollOffsetX > 0)
                            targetOffset = -holder.writeArea.scrollOffsetX;
                    } else if (-offsetX + offsetdist < -bufsize + getWidth()) {
                        offsetdist = (int) (-bufsize + getWidth() - preshadow + offsetX);
                        if (targetOffset + holder.writeArea.scrollOffsetX < (int) ((-bufsize + screenWidth) / mul))
                            targetOffset = (int) ((screenWidth + -bufsize) / mul) - holder.writeArea.scrollOffsetX;
                    }
                }
                // A strip move of zero means the bitmap is already at an end, so the write area
                // scrolls at once. Otherwise the strip animates from 0 and computeScroll applies
                // targetOffset at the end.
                if (offsetdist == 0) {
                    if (targetOffset != 0) {
                        // Aborting first keeps a pending animation from applying targetOffset a
                        // second time in computeScroll.
                        scroller.abortAnimation();
                        holder.writeArea.scrollBy(targetOffset);
                        invalidate();
                        if (activity.editor.layoutCache.getMode() == 7) {
                            activity.editor.layoutCache.setMode(8);
                        }
                        holder.writeArea.invalidate();
                    }
                } else {
                    scroller.abortAnimation();
                    scroller.startScroll(0, 0, offsetdist, 0);
                    invalidate();
                }
            }
        } else {
            dragging = false;
            // A drag past a buffer end springs back from dragDistance until the bitmap's end meets
            // the strip edge, and targetOffset is capped as for a tap. Each return skips the
            // immediate scroll below.
            if (dragDistance != 0) {
                scroller.abortAnimation();
                int bufsize = holder.getBufferWidth();
                if (AppSettings.currentHint.rtl) {
                    if (getWidth() + offsetX + dragDistance > bufsize) {
                        scroller.startScroll((int) (dragDistance), 0, (int) (bufsize - (getWidth() - preshadow + offsetX) - dragDistance),
                                0);
                        targetOffset = (int) (dragDistance / mul);
                        if (targetOffset + holder.writeArea.scrollOffsetX > (int) ((bufsize - screenWidth) / mul))
                            targetOffset = (int) ((bufsize - screenWidth) / mul) - holder.writeArea.scrollOffsetX;
                        dragDistance = 0;
                        invalidate();
                        return;
                    } else if (offsetX + dragDistance < 0) {
                        scroller.startScroll((int) (dragDistance), 0, (int) (-offsetX - dragDistance), 0);
                        targetOffset = (int) (dragDistance / mul);
                        if (targetOffset + holder.writeArea.scrollOffsetX < 0)
                            targetOffset = -holder.writeArea.scrollOffsetX;
                        dragDistance = 0;
                        invalidate();
                        return;
                    }
                } else {
                    if (-offsetX + dragDistance > 0) {
                        scroller.startScroll((int) (dragDistance), 0, (int) (offsetX - dragDistance), 0);
                        targetOffset = (int) (dragDistance / mul);
                        if (targetOffset + holder.writeArea.scrollOffsetX > 0)
                            targetOffset = -holder.writeArea.scrollOffsetX;
                        dragDistance = 0;
                        invalidate();
                        return;
                    } else if (-offsetX + dragDistance < -bufsize + getWidth()) {
                        scroller.startScroll((int) (dragDistance), 0,
                                (int) (getWidth() - preshadow + offsetX + -bufsize - dragDistance), 0);
                        targetOffset = (int) (dragDistance / mul);
                        if (targetOffset + holder.writeArea.scrollOffsetX < (int) ((-bufsize + screenWidth) / mul))
                            targetOffset = (int) ((-bufsize + screenWidth) / mul) - holder.writeArea.scrollOffsetX;
                        dragDistance = 0;
                        invalidate();
                        return;
                    }
                }
                // A drag inside the buffer scrolls the write area at once by the drag converted to
                // write-area units.
                holder.writeArea.scrollBy((int) (dragDistance / mul));
                if (activity.editor.layoutCache.getMode() == 7) {
                    activity.editor.layoutCache.setMode(8);
                }
                holder.writeArea.invalidate();
                dragDistance = 0;
                invalidate();
            }
        }
    }

    protected final void setHolder(WritePanel holder) {
        this.holder = holder;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset still returns true on the call that ends the animation, which is
        // when isFinished first reads true, so targetOffset is applied once. The offset is dropped
        // if the write area is being touched at that moment.
        if (scroller.computeScrollOffset()) {
            if (scroller.isFinished() && !holder.writeArea.touching) {
                holder.writeArea.scrollBy(targetOffset);
                if (activity.editor.layoutCache.getMode() == 7) {
                    activity.editor.layoutCache.setMode(8);
                }
                holder.writeArea.invalidate();
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A move becomes a drag once it goes more than 10 * AppSettings.scale from the last
        // recorded x; after that each move adds its step to dragDistance. A cancel ends only a
        // drag, so a cancelled tap does not scroll.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            this.touchDownX = event.getX();
            dragging = false;
            dragDistance = 0;
        } else if (action == MotionEvent.ACTION_UP) {
            stopMove(event);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            if (dragging)
                stopMove(event);
        } else if (action == MotionEvent.ACTION_MOVE) {
            //手指移动
            if ((dragging) || (Math.abs(event.getX() - this.touchDownX) > 10 * AppSettings.scale)) {
                dragging = true;
                dragDistance += (event.getX() - this.touchDownX);
                touchDownX = event.getX();
                invalidate();
            }
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float preshadow = 6f * AppSettings.scale;
        float lineheight = 35.5f * AppSettings.scale;

        // Outside mode 7 the write area's cache is refreshed and nothing is drawn.
        if (activity.editor.layoutCache.getMode() != 7)
            holder.writeArea.refreshCache();
        if (activity.editor.layoutCache.getMode() == 7) {
            float mul = lineheight / AppSettings.load(null).writeAreaHeight;
            float screenWidth = mul * holder.writeArea.getWidth();
            int bufsize = holder.getBufferWidth();
            // This is the margin that centres the frame in the strip width left after preshadow.
            int offset = (int) (((getWidth() - preshadow) - screenWidth) / 2);
            if (AppSettings.currentHint.rtl) {
                // Right to left, the frame is measured from the strip's right edge, and the bitmap
                // is drawn so that its right end meets that edge when offsetX is 0.
                float frameLeft = getWidth() - screenWidth - mul * holder.writeArea.scrollOffsetX;
                float frameRight = frameLeft + screenWidth;
                if (bufsize - screenWidth - mul * holder.writeArea.scrollOffsetX < offset) {
                    offset = (int) (bufsize - screenWidth - mul * holder.writeArea.scrollOffsetX);
                    if (offset < 0)
                        offset = 0;
                }


                offsetX = offset + preshadow - frameLeft;
                if (offsetX < 0) {
                    offsetX = 0;
                } else if (getWidth() + offsetX > bufsize) {
                    offsetX = bufsize - getWidth();
                }

                frameLeft += offsetX;
                frameRight += offsetX;
                if (frameRight >= getWidth() - preshadow)
                    frameRight = getWidth() - preshadow;
                previewDrawable.setBounds((int) frameLeft, (int) (3 * AppSettings.scale), (int) frameRight, (int) (getHeight() - 3 * AppSettings.scale));
                previewDrawable.draw(canvas);
                canvas.drawLine(6f * AppSettings.scale, lineheight, getWidth() - preshadow, lineheight, paint);

                Bitmap image = holder.getBitmap();
                canvas.drawBitmap(image, -bufsize + getWidth() + offsetX + (scroller.isFinished() ? dragDistance : scroller.getCurrX()), 0, null);
            } else {
                // With strip width 400, preshadow 6, screenWidth 100 and a 1000-pixel buffer,
                // offset is 147. With mul 0.5 and scrollOffsetX -600 the frame spans 300 to 400,
                // offsetX is 400 - (394 - 147) = 153, and the frame is drawn at 147 to 247 with
                // the bitmap at x -153.
                float frameLeft = mul * -holder.writeArea.scrollOffsetX;
                float frameRight = frameLeft + screenWidth;
                // Near the buffer's end the margin shrinks, so the frame moves toward the right
                // edge instead of the bitmap shifting past its end.
                if (frameRight > bufsize - offset) {
                    offset = (int) (bufsize - frameRight);
                }


                offsetX = frameRight - ((getWidth() - preshadow) - offset);
                // offsetX is clamped to between 0 and the buffer width minus the strip width.
                if (offsetX < 0) {
                    offsetX = 0;
                } else if (-offsetX < -bufsize + getWidth()) {
                    offsetX = bufsize - getWidth();
                }

                frameLeft -= offsetX;
                frameRight -= offsetX;
                if (frameLeft <= preshadow)
                    frameLeft = preshadow;

                previewDrawable.setBounds((int) frameLeft, (int) (3 * AppSettings.scale), (int) frameRight, (int) (getHeight() - 3 * AppSettings.scale));
                previewDrawable.draw(canvas);
                canvas.drawLine(6f * AppSettings.scale, lineheight, getWidth() - preshadow, lineheight, paint);

                Bitmap image = holder.getBitmap();
                // While an animation runs, the scroller's current x replaces dragDistance as the
                // extra shift.
                canvas.drawBitmap(image, -offsetX + (scroller.isFinished() ? dragDistance : scroller.getCurrX()), 0, null);
            }
        }
    }
}
