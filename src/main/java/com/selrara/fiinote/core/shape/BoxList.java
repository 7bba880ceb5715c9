/*
 * Keeps an ordered, growable array of Box objects for a page. It hit-tests their bounds and
 * handles, draws them through the shared highlighter brush, and writes them out. count is the
 * number of live slots in boxes. insertAt and add grow the array by 10 when it is full and widen
 * the maxRight/maxBottom extent, which reset clears and write rebuilds. findHandleAt and
 * findEdgeAt return the first match by index, and drawing passes the index as the number shown for
 * boxes without text.
 */
package com.selrara.fiinote.core.shape;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;

/**
 * Collection of {@link Box} instances.
 * 
 */
public final class BoxList {

    /**
     * Shared by every BoxList and overwritten by each clipped draw call to hold the canvas clip
     * bounds.
     */
    private static Rect scratchRect = new Rect();

    public Box[] boxes;
    public int count;
    /**
     * Rightmost and lowest box edges plus a 12*scale margin; they start at -Float.MAX_VALUE so the
     * first box always sets them.
     */
    public transient float maxRight;
    public transient float maxBottom;

    public BoxList() {
        boxes = new Box[20];
        maxRight = maxBottom = -Float.MAX_VALUE;
    }

    /**
     * Only raises the extent to cover b and never shrinks it, so only reset or write lower it
     * again. Example at scale 2: a box with right 300 makes maxRight at least 324.
     */
    private void expandExtent(Box b) {
        final float m = 12 * AppSettings.scale;
        if (b.bounds.right + m > maxRight) {
            maxRight = b.bounds.right + m;
        }
        if (b.bounds.bottom + m > maxBottom) {
            maxBottom = b.bounds.bottom + m;
        }
    }

    /**
     * Find a box with one of the drawn handles at location.
     */
    public int findHandleAt(float x, float y, float viewScale) {
        for (int i = 0; i < count; ++i) {
            final Box b = boxes[i];

            // The hit square is fixed in screen pixels, so document-space sizes are divided by
            // viewScale. Example: at scale 1 and viewScale 2 the tolerance is 11, and the handle
            // point is 10 left of the right edge and 3 below the vertical centre, giving a square
            // 22 units wide.
            final float HIT_TOLERANCE = (22 * AppSettings.scale) / viewScale;

            final float halfTol = HIT_TOLERANCE;
            final float left = b.bounds.right - (20 * AppSettings.scale) / viewScale;
            final float top = b.bounds.centerY() + (6 * AppSettings.scale) / viewScale;

            // Half-open test; the first box by index whose square contains the point wins.
            if (x >= left - halfTol &&
                x < left + halfTol &&
                y >= top - halfTol &&
                y < top + halfTol) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Find a box with its top-right or bottom-right corner at location.
     * 
     * @return index of the box, or -1; the box's hoverHandle is set to 1 for
     *         the top corner, 2 for the bottom corner and 0 otherwise
     */
    public int findEdgeAt(float x, float y, float selectionSlop, boolean resizeBothAxis) {
        for (int i = 0; i < count; ++i) {
            final Box b = boxes[i];
            final float tolerance = (selectionSlop / 2.f);
            // Tolerance is half the selection slop but never below 12*scale: slop 10 at scale 1
            // gives 12, and slop 40 gives 20.
            final float HALF_TOLERANCE = Math.max(tolerance, 12 * AppSettings.scale);

            int hit;

            // The top-right corner is tested before the bottom-right one, so where both zones
            // overlap on a short box the top corner wins; with resizeBothAxis the bottom corner is
            // never reported.
            if (x >= b.bounds.right - HALF_TOLERANCE &&
                x < b.bounds.right + HALF_TOLERANCE) {
                if (y >= b.bounds.top - HALF_TOLERANCE &&
                    y < b.bounds.top + HALF_TOLERANCE) {
                    b.hoverHandle = 1;
                    hit = 1;
                } else if (resizeBothAxis ||
                           y < b.bounds.bottom - HALF_TOLERANCE ||
                           y >= b.bounds.bottom + HALF_TOLERANCE) {
                    b.hoverHandle = 0;
                    hit = 0;
                } else {
                    b.hoverHandle = 2;
                    hit = 2;
                }
            } else {
                b.hoverHandle = 0;
                hit = 0;
            }

            // Each box tested before the hit has hoverHandle reset to 0, while boxes after the
            // returned one keep their old value.
            if (0 != hit) {
                return i;
            }
        }
        return -1;
    }

    public Box findBoxAt(float x, float y) {
        Box match = null;
        for (int i = 0; i < count; ++i) {
            final Box b = boxes[i];
            if (b.bounds.contains(x, y)) {
                // Among boxes containing the point, the one with the smallest width plus height
                // wins and ties go to the lower index: a 100x50 box (150) loses to a 40x40 one
                // (80).
                if (null == match || match.bounds.width() + match.bounds.height() > b.bounds.width() + b.bounds.height()) {
                    match = b;
                }
            }
        }

        return match;
    }

    public void reset() {
        count = 0;
        // count alone marks the live slots; old array entries stay in place until later adds
        // overwrite them.
        maxRight = maxBottom = -Float.MAX_VALUE;
    }

    public void removeAt(int index) {
        // index must be in [0, count); later boxes shift down one slot and the extent is not
        // recomputed.
        if (index < count - 1) {
            System.arraycopy(boxes, index + 1, boxes, index, count - index - 1);
        }
        count--;
    }

    public void insertAt(Box b, int index) {
        expandExtent(b);

        // Grows by 10 slots when full, copying only the live entries.
        if (count == boxes.length) {
            final Box[] copyShapes = new Box[count + 10];
            System.arraycopy(boxes, 0, copyShapes, 0, count);
            boxes = copyShapes;
        }
        // Shifts the entries from index upward one slot, working back to front so none is
        // overwritten; an index equal to count just appends.
        if (index != count) {
            for (int i = count; i > index; --i) {
                boxes[i] = boxes[i - 1];
            }
            boxes[index] = b;
            count++;
        } else {
            boxes[count++] = b;
        }
    }

    public void add(Box b, boolean top) {
        expandExtent(b);

        if (count == boxes.length) {
            final Box[] copyBoxes = new Box[count + 10];
            System.arraycopy(boxes, 0, copyBoxes, 0, count);
            boxes = copyBoxes;
        }
        // top appends b as the last box; otherwise b goes just below the current last box, which
        // moves up one slot.
        if (top) {
            boxes[count++] = b;
        } else {
            boxes[count] = boxes[count - 1];
            boxes[count - 1] = b;
            count++;
        }
    }

    public void drawAll(FiiNoteBase ctrl, Canvas canvas) {
        // getClipBounds returns false for an empty clip, and then every box is drawn without the
        // intersect test.
        final boolean applyClip = canvas.getClipBounds(scratchRect);

        for (int i = 0; i < count; ++i) {
            final Box b = boxes[i];

            // While multi-select is on, the selected box is skipped.
            if (!ctrl.editor.spanRenderer.multiSelect || ctrl.editor.spanRenderer.selectedIndex != i) {
                // The tested rectangle reaches 12*scale above and to the right of the box bounds,
                // so boxes just outside the clip but within that margin are still drawn.
                if (false == applyClip || scratchRect.intersects((int) b.bounds.left, (int) (b.bounds.top - 12 * AppSettings.scale), (int) (b.bounds.right + 12 * AppSettings.scale), (int) b.bounds.bottom)) {
                    // Boxes without text get their index as their number; boxes with text pass -1.
                    Brush.highlighter.drawNumbered(canvas, b, boxes[i].text == null ? i : -1);
                }
            }
        }
    }

    public void drawScaled(FiiNoteBase ctrl, Canvas canvas, float scale) {
        // Draws every box as a pin at the given scale with no clip test, skipping the multi-select
        // selection as drawAll does.
        for (int i = 0; i < count; ++i) {
            final Box b = boxes[i];
            if (!ctrl.editor.spanRenderer.multiSelect || ctrl.editor.spanRenderer.selectedIndex != i) {
                Brush.highlighter.drawPin(ctrl, canvas, b, scale);
            }
        }
    }

    public void write(final DataWriter writer) throws IOException {
        // The extent is rebuilt from the written boxes, each box widening it after its record is
        // written.
        maxBottom = maxRight = -Float.MAX_VALUE;

        for (int i = 0; i < count; ++i) {
            // Every box but the last has its text cleared here, so only the last box can be
            // written with text.
            if (i != count - 1 && boxes[i].text != null) {
                boxes[i].text = null;
            }
            // Each record starts with the highlighter brush type, then its size.
            writer.writeLength(Brush.highlighter.type);

            final Box b = boxes[i];

            // Size is 7 plus the length of any stored text.
            int size = 7;
            // Text of length 0 or 1 is not stored; a pinned flag is written in its place.
            if (b.text != null && b.text.length() > 1) {
                size += b.text.length();
            }
            writer.writeLength(size);

            // Coordinates are stored unscaled, offset by 15000 and multiplied by 5; at or beyond
            // the position that would encode DataWriter.magic, magic itself is written. Example at
            // scale 2: left 100 becomes (50 + 15000) * 5 = 75250.
            if (b.bounds.left >= ((DataWriter.magic / 5.f) - 15000) * AppSettings.scale) {
                writer.writeInt(DataWriter.magic);
            } else {
                writer.writeInt((int) ((b.bounds.left / AppSettings.scale + 15000) * 5));
            }

            if (b.bounds.top >= ((DataWriter.magic / 5.f) - 15000) * AppSettings.scale) {
                writer.writeInt(DataWriter.magic);
            } else {
                writer.writeInt((int) ((b.bounds.top / AppSettings.scale + 15000) * 5));
            }

            // Width and height are stored unscaled and truncated to whole units.
            writer.writeLength((int) (b.bounds.width() / AppSettings.scale));
            writer.writeLength((int) (b.bounds.height() / AppSettings.scale));

            if (null == b.text || b.text.length() <= 1) {
                writer.writeLength(b.pinned ? 1 : 0);
            } else {
                writer.writeString(b.text);
            }

            expandExtent(boxes[i]);
        }
    }

    public void drawFiltered(FiiNoteBase ctrl, Canvas canvas) {
        final int focus;

        // In manual mode focus is -1 and all boxes are drawn; otherwise only the box at the key
        // navigator's current index is drawn.
        if (AppSettings.load(ctrl).fptManual) {
            focus = -1;
        } else {
            focus = ctrl.editor.keyNavigator.currentIndex;
        }
        final boolean applyClip = canvas.getClipBounds(scratchRect);

        for (int i = 0; i < count; ++i) {
            if (focus == -1 || focus == i) {
                final Box b = boxes[i];

                // Here the clip margin extends only to the right of the bounds.
                if (false == applyClip || scratchRect.intersects((int) b.bounds.left, (int) b.bounds.top, (int) (b.bounds.right + 12 * AppSettings.scale), (int) b.bounds.bottom)) {
                    // The last argument marks the focused box.
                    Brush.highlighter.drawLabel(canvas, b, boxes[i].text == null ? i : -1, focus == i);
                }
            }
        }
    }
}
