/*
 * Runs the selection tool over the element list of AppSettings.currentHint.document, where an
 * element counts as selected when its selected flag is set. onTouch drives each gesture.
 * ACTION_DOWN renders the page into hitTester and reads an element index under the finger; it then
 * starts a handle edit, a drag of the selection, or a lasso stroke. ACTION_MOVE passes every
 * sample to trackDrag, and ACTION_UP either turns the lasso hits into selected flags or turns the
 * drag offset into a move. draw layers the page, a cached overlay of the selection built by
 * drawItems or renderCache in editor.layoutCache, and the live lasso path. The bulk edit methods
 * record undo state through note.toolHandler before each change, then mark the document dirty,
 * refresh the page bitmap and schedule a save; selectedCount and selectedSpecialCount must stay in
 * step with the flags, either incrementally or through recountSelection.
 */
package com.selrara.fiinote.editor.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.draw.AbstractBrush;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.draw.PointShape;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.GroupElement;
import com.selrara.fiinote.core.shape.LinkShape;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.core.shape.PoolableElement;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.filter.PathWalker;
import com.selrara.fiinote.editor.filter.ThumbnailRenderer;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.ListNode;
import com.selrara.fiinote.io.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Runs the selection tool on AppSettings.currentHint.document: hit testing through a
 * ThumbnailRenderer, lasso strokes, dragging, and bulk edits of the selected items. An item is
 * selected when its selected flag is set. selectedCount and selectedSpecialCount cache how many
 * items are selected and how many of them are type 20.
 */
public final class SelectionHandler {
    /**
     * Steps from one lasso sample to the next so that pixels between touch samples are hit-tested
     * too; onTouch calls setOrigin on ACTION_DOWN and trackDrag calls moveTo and nextPoint on each
     * move.
     */
    private final PathWalker pointIterator = new PathWalker();
    /**
     * Lasso outline in view coordinates with the left offset and the zoomed scroll added back, so
     * draw can paint it directly and ACTION_UP can hand it to hitTester.renderPath for a
     * closed-region test.
     */
    private Path strokePath = new Path();
    /**
     * Screen area covered by lasso segments since the last partial invalidate. right ==
     * Integer.MIN_VALUE marks it empty; the constructor sets that value and trackDrag restores it
     * after each flush.
     */
    private Rect dirtyRect = new Rect();
    /**
     * Scratch point that pointIterator.nextPoint fills with each intermediate lasso position.
     */
    private PointF point = new PointF();
    /**
     * Unselected elements hit by the current lasso. It is a set, so an element crossed by many
     * samples is added once.
     */
    private HashSet hitSet = new HashSet();
    /**
     * True when any lasso sample landed on an element, including an already selected one that
     * collectHits reports without adding. This keeps ACTION_UP from treating the gesture as a tap
     * on empty space.
     */
    private boolean hitAny = false;
    /**
     * While true, getSelectionCount and hasSelection report no selection. insertImage sets it and
     * selectLastItem clears it.
     */
    boolean paused;
    private boolean hasMoved;
    /**
     * First lasso point after the left offset and clamping. The closed-lasso test compares the
     * latest point against it.
     */
    private float startX, startY;
    /**
     * Element under the finger when a drag of the selection started; non-null routes moves to the
     * drag branch of trackDrag and makes isDragging true.
     */
    private Element dragItem;
    /**
     * Set once the page bitmap has been refreshed for a drag, so the end of the gesture refreshes
     * it again rather than only invalidating.
     */
    private boolean dirty;
    /**
     * True from ACTION_DOWN until the finger passes a movement threshold: 10 * AppSettings.scale
     * for a lasso and half that for a drag. While it stays true, ACTION_UP treats the gesture as a
     * tap.
     */
    private boolean tracking;
    /**
     * True while a lasso stroke is in progress, from ACTION_DOWN to ACTION_UP.
     */
    boolean drawing;
    final FiiNoteBase note;
    final Editor editor;
    /**
     * Page-unit shift that renderCache applies so the selection falls inside the cache bitmap.
     * draw adds it back, multiplied by zoom times scale, when it paints the drag cache.
     */
    protected float offsetX, offsetY;
    /**
     * Union of the bounds of selected elements in page units. Type 20 items count only when every
     * selected item is type 20; drawItems, updateSelectionBounds and renderCache all keep this
     * rule.
     */
    protected RectF selectionBounds = new RectF();
    /**
     * Renders elements into an index image backed by the bitmap given to the constructor;
     * getPixelIndex maps a point to an element index, or to -1 for no element.
     */
    protected final ThumbnailRenderer hitTester;
    /** Last hit index, used to skip repeated hits on the same item. */
    private int lastHitIndex = -1;

    /**
     * Records whether the last draw showed the lasso as a closed, filled region, so ACTION_UP
     * selects by region exactly when the user saw a fill.
     */
    private boolean inBounds;
    /**
     * Fill used for a closed lasso; the constructor sets its style and translucent color.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * deltaX and deltaY hold the drag offset in screen pixels from the down point, and ACTION_UP
     * converts them to page units. min and max hold the lasso's extent. lastX and lastY hold the
     * last accepted lasso point, or the down point during a drag.
     */
    private float deltaX, deltaY, maxX, minX, maxY, minY, lastX, lastY;
    /**
     * Time of the last lasso invalidate. trackDrag uses it to redraw at most once per 30 ms after
     * the first one.
     */
    private long lastUpdateTime;

    /**
     * Handle hit on ACTION_DOWN. -1 means the body of an element, 2 the handle of a type 9 link,
     * and any other value a point index of a selected PointShape element.
     */
    private int subIndex;

    /** Endpoints of unselected strokes that touch the dragged selection. */
    private NodeList scratchList = new NodeList();

    /**
     * The bitmap passed in backs hitTester for every hit test. dirtyRect starts marked empty and
     * both counters start at zero.
     */
    protected SelectionHandler(FiiNoteBase freeNote, Editor editor, Bitmap thumbBuffer) {
        this.note = freeNote;
        this.editor = editor;
        hitTester = new ThumbnailRenderer(thumbBuffer);
        // Integer.MIN_VALUE in right is the empty marker that trackDrag tests before choosing
        // between set and union.
        dirtyRect.right = Integer.MIN_VALUE;
        selectedCount = selectedSpecialCount = 0;

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x80ff0000);
    }

    /**
     * Number of selected elements and how many of them are type 20. Touch and select code update
     * them incrementally; recountSelection rebuilds them from the flags.
     */
    int selectedCount, selectedSpecialCount;

    /**
     * With a target LinkShape of exactly four point values, it swaps that target's image in place
     * and fits its frame to the new aspect ratio; a target of any other size is left untouched.
     * With no target, it builds a new LinkShape at the top-left of the visible area and appends it
     * to the document. paused is then set so that selectLastItem can select the new tail
     * afterward.
     */
    static void insertImage(SelectionHandler handler, Bitmap bitmap, String path, int sampleSize, int rotation,
                            LinkShape target, boolean fullSize, String extra) {
        if (target != null) {
            if (target.pointCount == 4) {
                // Records the target's style before any field changes, so undo can restore the old
                // image and frame.
                handler.note.toolHandler.recordNodeStyle(target, null);
                // lineWidth and colorIndex hold the image's full height and width, the decoded
                // size times sampleSize. Without a bitmap they fall back to 225 by 400.
                target.lineWidth = bitmap == null ? 225 : bitmap.getHeight() * sampleSize;
                target.colorIndex = bitmap == null ? 400 : bitmap.getWidth() * sampleSize;
                // The stored target is the path, followed by "::" and extra when extra is given.
                target.target = extra != null ? path + "::" + extra : path;
                target.fillStyle = rotation;

                float left = target.points[0];
                float top = target.points[1];
                float right = target.points[2];
                float bottom = target.points[3];
                // Only the local copies are ordered here, so the later size arithmetic sees left
                // <= right and top <= bottom.
                if (left > right) {
                    float swap = left;
                    left = right;
                    right = swap;
                }
                if (top > bottom) {
                    float swap = bottom;
                    bottom = top;
                    top = swap;
                }

                // Fit the image's aspect ratio into the existing frame.
                float imageWidth = rotation != 0 && rotation != 180 ? target.lineWidth : target.colorIndex;
                float imageHeight = rotation != 0 && rotation != 180 ? target.colorIndex : target.lineWidth;
                // scaleX and scaleY are frame size over image size. A rotation other than 0 or 180
                // swaps width and height. The smaller ratio wins and the other axis is padded
                // equally on both sides. Example: a 200 by 100 frame and a 400 by 100 image give
                // scaleX 0.5 and scaleY 1, so pad = (100 - 100 * 0.5) / 2 = 25. Top moves down and
                // bottom moves up by 25, leaving 200 by 50, the image's 4:1 ratio.
                float scaleX = (right - left) / imageWidth;
                float scaleY = (bottom - top) / imageHeight;
                if (scaleX > scaleY) {
                    float pad = (right - left - scaleY * imageWidth) / 2;
                    target.points[0] += pad;
                    target.points[2] -= pad;
                } else if (scaleX < scaleY) {
                    float pad = (bottom - top - imageHeight * scaleX) / 2;
                    target.points[1] += pad;
                    target.points[3] -= pad;
                }

                // refresh runs after the points change so derived data matches the new frame.
                target.refresh();
                AppSettings.currentHint.document.markDirty();
                handler.note.historyHolder.scheduleSave();
            }
        } else {
            LinkShape image = new LinkShape();
            image.color = PaintPool.darkColor;
            image.points = new float[4];
            image.pointCount = 4;
            image.lineWidth = bitmap == null ? 225 : bitmap.getHeight() * sampleSize;
            image.colorIndex = bitmap == null ? 400 : bitmap.getWidth() * sampleSize;
            image.fillStyle = rotation;

            // A rotation of 90 or 270 swaps the stored width and height, as in the target branch.
            float imageWidth = rotation != 0 && rotation != 180 ? image.lineWidth : image.colorIndex;
            float imageHeight = rotation != 0 && rotation != 180 ? image.colorIndex : image.lineWidth;
            // The fit factor is 0.618, or 1 when fullSize, times note.selectionEnd over the image
            // width, clamped to (0, 1] so images shrink but never grow. fitY does the same with
            // note.scrollPosition and the height, and the smaller factor serves both axes.
            // Example: selectionEnd 1000 and width 2000 give 0.309; scrollPosition 1500 and height
            // 1000 give 0.927; fitX becomes 0.309.
            float fitX = (fullSize ? 1 : 0.618f) * handler.note.selectionEnd / imageWidth;
            if (fitX > 1 || fitX <= 0)
                fitX = 1;
            float fitY = (fullSize ? 1 : 0.618f) * handler.note.scrollPosition / imageHeight;
            if (fitY > 1 || fitY <= 0)
                fitY = 1;
            if (fitX > fitY)
                fitX = fitY;

            // Screen values become page units by dividing by scale. The left edge also drops the
            // layout-mode margin so that the image starts at the visible top-left.
            float scale = AppSettings.currentHint.getScale(handler.note.selectionEnd);
            float left = handler.editor.getScrollX() / scale - AppSettings.currentHint.getLayoutMode() * AppSettings.scale;
            float top = handler.editor.getScrollY() / scale;
            image.points[0] = left;
            image.points[1] = top;
            // Right and bottom are the fitted size plus 2 * AppSettings.scale, converted to page
            // units and added to the top-left corner.
            image.points[2] = (imageWidth * fitX + 2 * (1 * AppSettings.scale)) / scale + left;
            image.points[3] = (fitX * imageHeight + 2 * (1 * AppSettings.scale)) / scale + top;
            // A fullSize image is marked hidden. selectAll, body hit indexing and selectLastItem
            // then leave it out.
            image.hidden = fullSize;
            image.refresh();
            image.target = extra != null ? path + "::" + extra : path;

            // recordHome runs before addLast so undo can remove the new image.
            handler.note.toolHandler.recordHome();
            // Hides the selection count until selectLastItem runs, which then selects this image
            // unless note.isEditing is set.
            handler.paused = true;
            AppSettings.currentHint.document.addLast(image);
            AppSettings.currentHint.document.markDirty();
            handler.note.historyHolder.scheduleSave();
        }
    }

    /**
     * Renders the current page into hitTester at the editor's zoomed scroll and returns the
     * element under the given view point, or null. x is shifted left by 14 * AppSettings.scale and
     * both coordinates are clamped at zero, the same mapping onTouch and trackDrag use.
     */
    public final Element findItemAt(int x, int y) {
        float scale = AppSettings.currentHint.getScale(note.selectionEnd);

        hitTester.renderPage(note,
                AppSettings.currentHint.document, (int) (editor.getScrollX() * editor.zoom),
                (int) (editor.getScrollY() * editor.zoom), editor.path, scale * editor.zoom,
                false, false, false);

        int tx = (int) (x - 14 * AppSettings.scale);
        int ty = (int) (y - AppSettings.scale * 0);
        if (tx < 0)
            tx = 0;
        if (ty < 0)
            ty = 0;

        int gid = hitTester.getPixelIndex(tx, ty, note.selectionEnd, note.scrollPosition);
        // document.findElement turns the pixel index into the element; the false and null
        // arguments match the lookup in collectHits.
        if (gid != -1)
            return AppSettings.currentHint.document.findElement(gid, false, null);
        else
            return null;
    }

    /**
     * Ends any lasso or drag. It clears the hit set and the path, drops dragItem, and refreshes
     * the page bitmap again if a drag refreshed it. tracking and inBounds are left alone; the next
     * ACTION_DOWN sets them.
     */
    public final void reset() {
        hasMoved = false;
        hitSet.clear();
        strokePath.reset();
        drawing = false;
        dragItem = null;
        // dirty means the page bitmap was refreshed for a drag, so it is refreshed once more here
        // and the flag is cleared.
        if (dirty) {
            editor.pageView.refreshBitmap();
            dirty = false;
        }

        note.toolbarMenu.setDragRemoveHintVisible(false, false);
        editor.spanRenderer.reset();
    }

    /**
     * Translates every selected element by the given page-unit offset and schedules a save. No
     * undo entry is made here, so callers such as ACTION_UP call recordMove first.
     */
    public final void moveSelection(float deltaX, float deltaY) {
        Element i = (Element) AppSettings.currentHint.document.head;
        while (i != null) {
            if (i.selected)
                i.translate(deltaX, deltaY);

            i = (Element) i.next;
        }

        AppSettings.currentHint.document.markDirty();
        note.historyHolder.scheduleSave();
    }

    /**
     * Opens the color picker with an id that depends on the selection. brushId starts at 9. It
     * becomes 7 when a styled brush is eraser2, and 8 when a styled brush is not eraser2, which
     * also ends the walk at that level. size starts at 2 * AppSettings.scale and takes the stroke
     * width found; the picker receives it divided by AppSettings.scale. Example: width 6 at scale
     * 2 gives strokeSize 3.
     */
    public final void applyPenSize(int penId, boolean cloneOnly) {
        int brushId = 9;
        float size = 2 * AppSettings.scale;

        Element j = (Element) AppSettings.currentHint.document.head;
        while (j != null) {
            if (j.selected) {
                if (j instanceof PolyShape) {
                    // The brush for a PolyShape's type is cast to AbstractBrush for getStyleId and
                    // eraser2. A style id of -1 leaves brushId unchanged.
                    AbstractBrush brush = (AbstractBrush) BrushRegistry.NONE.getBrush(j.type);
                    if (brush.getStyleId() != -1) {
                        if (!brush.eraser2) {
                            brushId = 8;
                            size = ((PolyShape) j).strokeWidth;
                            // This break leaves the whole document walk, so a top-level non-eraser
                            // styled stroke decides both brushId and size.
                            break;
                        } else
                            brushId = 7;
                    }
                    // Without an early break, each later PolyShape with positive width overwrites
                    // size, so the last one wins.
                    if (((PolyShape) j).strokeWidth > 0)
                        size = ((PolyShape) j).strokeWidth;
                } else if (j instanceof GroupElement) {
                    Iterator m = ((GroupElement) j).children.iterator();
                    while (m.hasNext()) {
                        Element l = (Element) m.next();
                        if (l instanceof PolyShape) {
                            AbstractBrush brush = (AbstractBrush) BrushRegistry.NONE.getBrush(l.type);
                            if (brush.getStyleId() != -1) {
                                if (!brush.eraser2) {
                                    brushId = 8;
                                    size = ((PolyShape) l).strokeWidth;
                                    // This break leaves only the children loop. The outer walk
                                    // goes on, and later selected elements can still set brushId
                                    // to 7 or change size.
                                    break;
                                } else
                                    brushId = 7;
                            }
                            if (((PolyShape) l).strokeWidth > 0)
                                size = ((PolyShape) l).strokeWidth;
                        }
                    }
                }
            }

            j = (Element) j.next;
        }

        // showColorPicker returns the picker, and its strokeSize is set in page-independent units
        // by dividing out AppSettings.scale.
        note.scrollLayout.showColorPicker(brushId, penId, cloneOnly, cloneOnly, 17).strokeSize = size / AppSettings.scale;
    }

    /**
     * Returns the LinkShape at zero-based position ord among LinkShape elements in document order,
     * or null when there are fewer. Example: with links at list positions 3 and 7, ord 1 skips the
     * first, since idx 0 < 1, and returns the second.
     */
    private static LinkShape findHandleAt(int ord) {
        int idx = 0;

        ListNode i = AppSettings.currentHint.document.head;
        while (i != null) {
            if (i instanceof LinkShape) {
                if (idx >= ord)
                    break;

                ++idx;
            }

            i = i.next;
        }

        return (LinkShape) i;
    }

    /**
     * Returns the color of the first selected PolyShape, or of the first PolyShape child of the
     * first selected group that has one, or 0 when none exists. A group without PolyShape children
     * is passed over. paused is not consulted.
     */
    public static int getSelectedColor() {
        Element i = (Element) AppSettings.currentHint.document.head;
        while (i != null) {
            if (i.selected) {
                if (i instanceof PolyShape)
                    return ((PolyShape) i).color;
                if (i instanceof GroupElement) {
                    Iterator j = ((GroupElement) i).children.iterator();
                    while (j.hasNext()) {
                        Element k = (Element) j.next();
                        if (k instanceof PolyShape)
                            return ((PolyShape) k).color;
                    }
                }
            }

            i = (Element) i.next;
        }

        return 0;
    }

    /**
     * targetPageIndex picks an existing LinkShape through findHandleAt, and -1 leaves it null.
     * When note.activeTarget is 5, pending text changes are committed first. CapturePhotoTask then
     * runs behind a progress dialog.
     */
    public final void handleIntentResult(Intent data, boolean isCamera, int targetPageIndex, int res) {
        LinkShape l = null;
        if (targetPageIndex != -1)
            l = findHandleAt(targetPageIndex);

        note.hideKeyboard(true);
        if (note.activeTarget == 5)
            editor.textBoxManager.commitTextChanges();

        new ProgressTaskDialog(note, R.string.prompt_processing, -1, new CapturePhotoTask(this, isCamera, data, res,
                l, targetPageIndex)).show();
    }

    /**
     * Draws into a canvas already scaled to page units, in four passes. First come the highlights
     * of type 20 items: all of them when forFading, otherwise only unselected ones. Next come the
     * outlines of selected items while selectionBounds is rebuilt, then point handles of selected
     * PointShape items, and last the pins of every type 9 item. Later passes stay on top of
     * earlier ones.
     */
    public final void drawItems(Canvas canvas, float scale, boolean forFading) {
        Element j = (Element) AppSettings.currentHint.document.head;
        while (j != null) {
            if (j.type == 20 && (forFading || !j.selected))
                BrushRegistry.NONE.textStyleBrush.drawHighlight(canvas, (PolyShape) j);
            j = (Element) j.next;
        }
        // getSelectionCount is 0 while paused, so no outlines or handles are drawn then, and
        // selectionBounds keeps its old value.
        if (getSelectionCount() > 0) {
            boolean special = false;

            selectionBounds.setEmpty();
            j = (Element) AppSettings.currentHint.document.head;
            while (j != null) {
                if (j.selected) {
                    Brush brush = BrushRegistry.NONE.getBrush(j.type);
                    special |= (brush instanceof PointShape);

                    // With forFading, selected type 20 items already received their highlight in
                    // the first pass, so their outline is skipped here.
                    if (j.type != 20 || !forFading)
                        brush.drawOutline(note, BrushRegistry.NONE, canvas, j, editor.path, scale);
                    // Type 20 items join the bounds only when every selected item is type 20, the
                    // same rule updateSelectionBounds uses.
                    if (j.type != 20 || selectedCount == selectedSpecialCount)
                        selectionBounds.union(j.bounds);
                }
                j = (Element) j.next;
            }

            // Handles get their own pass so they are drawn over every outline, not just the
            // outlines before them.
            if (special) {
                j = (Element) AppSettings.currentHint.document.head;
                while (j != null) {
                    if (j.selected) {
                        Brush brush = BrushRegistry.NONE.getBrush(j.type);
                        if (brush instanceof PointShape) {
                            ((PointShape) brush).drawPointHandles(canvas, j, scale);
                        }
                    }

                    j = (Element) j.next;
                }
            }
        }

        j = (Element) AppSettings.currentHint.document.head;
        while (j != null) {
            if (j.type == 9)
                BrushRegistry.NONE.arrowBrush.drawPin(note, canvas, j, scale);
            j = (Element) j.next;
        }
    }

    /**
     * Paints grid, strokes and layout in order. While no drag is running, it paints either the
     * transform overlay or the cached selection overlay with the lasso and the editing handles on
     * top. During a drag whose cache is in mode 4, it paints only that cache, shifted by the drag
     * offset.
     */
    protected final void draw(Canvas canvas, final int scrollX, final int scrollY, final float pushX, final float pushY) {
        float scale = AppSettings.currentHint.getScale(this.note.selectionEnd);

        this.editor.drawGrid(canvas, scrollX, scrollY, pushX, pushY, scale * this.editor.zoom,
                AppSettings.currentHint.getLineColorOr(PaintPool.darkColor));
        // Each layer is wrapped in save and restore so its translation or scaling does not carry
        // into the next layer.
        canvas.save();
        this.editor.pageView.drawStrokes(canvas, scrollX, scrollY, scale * this.editor.zoom, true, pushX, pushY);
        canvas.restore();
        canvas.save();
        canvas.translate(pushX, pushY);
        editor.drawLayoutWithZoom(canvas, pushX, pushY, AppSettings.currentHint.getLayoutMode()
                * AppSettings.scale * scale);
        canvas.restore();

        if (!this.isDragging()) {
            if (this.editor.inputHandler.isTransforming()) {
                this.renderCache();
                this.editor.inputHandler.drawBitmapOverlay(canvas, editor.layoutCache.getBitmap(), pushX + scrollX, pushY + scrollY, scale
                        * this.editor.zoom);
                this.editor.inputHandler.drawOverlay(canvas, scrollX, scrollY, scale);
            } else {
                // The overlay cache is rebuilt only when its mode is not 3. Selection changes
                // elsewhere set mode 0, which makes the next draw rebuild it through getCanvas(3)
                // and drawItems.
                if (this.editor.layoutCache.getMode() != 3) {
                    this.editor.layoutCache.clear();

                    Canvas buffer = this.editor.layoutCache.getCanvas(3);
                    buffer.save();
                    // The cache covers the visible area, so it moves by the negated scroll plus
                    // the layout-mode margin in screen pixels, then scales to page units.
                    buffer.translate(-scrollX
                            + AppSettings.currentHint.getLayoutMode() * AppSettings.scale
                            * this.editor.zoom * scale, -scrollY);
                    buffer.scale(this.editor.zoom * scale, this.editor.zoom * scale);
                    drawItems(buffer, this.editor.zoom * scale, false);
                    buffer.restore();
                }

                canvas.drawBitmap(this.editor.layoutCache.getBitmap(), pushX + scrollX, pushY
                        + scrollY, null);

                this.editor.decorationRenderer.drawMatch(canvas, scale);

                // spanRenderer.draw returning false means it drew nothing, and only then is the
                // lasso drawn.
                if (!this.editor.spanRenderer.draw(canvas, pushX + scrollX, pushY + scrollY,
                        this.editor.zoom * scale)) {
                    // Closed test: the extent exceeds 50 * AppSettings.scale on either axis, and
                    // the last point is within 35 * AppSettings.scale of the start on both axes.
                    // Example at scale 2: a loop 150 px wide that ends 20 px from its start
                    // qualifies, since 150 > 100 and 20 < 70.
                    if (this.drawing) {
                        // A large lasso that ends near its start is filled as a closed region.
                        if (((maxX - minX) > (50 * AppSettings.scale) || (maxY - minY) > (50 * AppSettings.scale))
                                && Math.abs(lastX - startX) < 35 * AppSettings.scale
                                && Math.abs(lastY - startY) < 35 * AppSettings.scale) {
                            // inBounds stores what was shown, so ACTION_UP can use region
                            // selection exactly when the fill was visible.
                            inBounds = true;
                            canvas.drawPath(strokePath, fillPaint);
                            PaintPool.strokePaint.setColor(0xff808080);
                            canvas.drawPath(strokePath, PaintPool.strokePaint);
                        } else {
                            inBounds = false;
                            PaintPool.strokePaint.setColor(0xffff0000);
                            canvas.drawPath(strokePath, PaintPool.strokePaint);
                        }
                    }
                }

                // Editing overlays and handles are hidden while a lasso is drawn, so they do not
                // cover the stroke.
                if (!this.drawing) {
                    this.editor.inputHandler.drawOverlay(canvas, scrollX, scrollY, scale);
                    canvas.restore();

                    if (this.editor.menuHandler != null)
                        this.editor.menuHandler.drawHandles(canvas);

                    this.editor.dragHandler.draw(canvas);
                    this.editor.touchHandler.draw(canvas, false);
                }
            }
        } else if (this.editor.layoutCache.getMode() == 4) {
            Bitmap cache = this.editor.layoutCache.getBitmap();
            float isize = this.editor.zoom * scale;
            canvas.drawBitmap(cache, scrollX + pushX + this.deltaX + this.offsetX * isize, scrollY
                    + pushY + this.deltaY + isize * this.offsetY, PaintPool.smoothPaint);
        }
    }

    /**
     * Handles one touch sample. For a lasso it extends the path, collects hits along the segment,
     * grows dirtyRect, updates the extent and invalidates with throttling. For a drag it sets the
     * offset from the down point once the finger leaves the tap threshold.
     */
    private void trackDrag(float x, float y) {
        // Applies the same left offset and zero clamp as ACTION_DOWN, so samples line up with
        // hitTester's index image.
        float ex = x - 14 * AppSettings.scale, ey = y - AppSettings.scale * 0;
        if (ex < 0)
            ex = 0;
        if (ey < 0)
            ey = 0;

        if (drawing) {
            // The path keeps view coordinates with the offset and zoomed scroll added back,
            // matching the moveTo in onTouch.
            strokePath.lineTo(14 * AppSettings.scale + ex + editor.getScrollX() * editor.zoom, AppSettings.scale * 0 + ey + editor.getScrollY() * editor.zoom);
            // pointIterator walks from the previous sample to this one in steps of
            // hitTester.scale, and each step is hit-tested.
            pointIterator.moveTo(ex, ey);
            while (pointIterator.nextPoint(point, hitTester.scale)) {
                if (collectHits(hitSet, point.x, point.y))
                    hitAny = true;
            }
            // Hit-tests the last position in point once more after the stepping loop.
            if (collectHits(hitSet, point.x, point.y)) {
                hitAny = true;
            }
            // The segment box is padded by half of AppSettings.scale, rounded, so the stroke's
            // width is inside the invalidated area.
            float brushSize = (AppSettings.scale / 2);
            int brushSizeRound = (int) (0.5f + brushSize);

            // Box of the segment from the last accepted point to this sample, with the far corner
            // rounded up.
            int ax = (int) Math.min(lastX, ex), ay = (int) Math.min(lastY, ey), bx = (int) (0.5f + Math.max(lastX, ex)), by = (int) (0.5f + Math.max(lastY, ey));

            if (dirtyRect.right == Integer.MIN_VALUE) {
                dirtyRect.set(ax - brushSizeRound, ay - brushSizeRound, bx + brushSizeRound, by + brushSizeRound);
            } else {
                dirtyRect.union(ax - brushSizeRound, ay - brushSizeRound, bx + brushSizeRound, by + brushSizeRound);
            }

            // While still tracking, moves shorter than 10 * AppSettings.scale on both axes return
            // early and lastX stays put, so small moves add up. Example at scale 2: 5 px steps
            // return until the span from the down point reaches 20 px. dirtyRect has already grown
            // at that point.
            if (tracking && bx - ax < (10 * AppSettings.scale) && by - ay < (10 * AppSettings.scale))
                return;

            if (minX > ex) {
                minX = ex;
            }
            if (maxX < ex) {
                maxX = ex;
            }
            if (minY > ey) {
                minY = ey;
            }
            if (maxY < ey) {
                maxY = ey;
            }

            lastX = ex;
            lastY = ey;

            long tt = System.currentTimeMillis();
            // The first sample past the threshold invalidates at once and clears tracking; later
            // ones invalidate only after more than 30 ms.
            if (tracking || tt - lastUpdateTime > 30) {
                tracking = false;

                if (dirtyRect.right != Integer.MIN_VALUE) {
                    // A closed lasso, or one shown as closed before, is filled across its whole
                    // area, so the full view is invalidated; an open stroke needs only dirtyRect.
                    if (((maxX - minX) > (50 * AppSettings.scale) || (maxY - minY) > (50 * AppSettings.scale))
                            && Math.abs(lastX - startX) < 35 * AppSettings.scale
                            && Math.abs(lastY - startY) < 35 * AppSettings.scale) {
                        editor.invalidate();
                    } else if (inBounds) {
                        editor.invalidate();
                    } else {
                        editor.invalidateRegion(dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom);
                    }

                    dirtyRect.right = Integer.MIN_VALUE;
                }

                lastUpdateTime = tt;
            }
        }
        else if (dragItem != null) {
            // The drag threshold is half the lasso threshold. Once tracking is false, every sample
            // passes.
            if (!tracking || Math.abs(ex - lastX) >= 10 * AppSettings.scale / 2
                    || Math.abs(ey - lastY) >= 10 * AppSettings.scale / 2) {
                // On the first real drag movement the page bitmap is refreshed and dirty is set,
                // so the end of the gesture refreshes it again.
                if (tracking && !dirty) {
                    dirty = true;
                    editor.pageView.refreshBitmap();
                }

                tracking = false;

                // lastX is not updated in this branch, so the offset is measured from the down
                // point. Example: down at x 100 and now at 160 gives deltaX 60 screen px.
                deltaX = (ex - lastX);
                deltaY = (ey - lastY);

                editor.invalidate();

                // The second argument is true while the raw y is above -25 * AppSettings.scale,
                // the same test ACTION_UP uses to delete on drop.
                note.toolbarMenu.setDragRemoveHintVisible(true, (y < -25 * AppSettings.scale));
            }
        }
    }

    /**
     * Multiplies the stroke width of each selected PolyShape whose brush size is positive, and of
     * such children of unlabelled groups, by scale. Example: width 4 with scale 1.5 becomes 6.
     * Changed groups get new bounds. It returns false when note.isSaved or nothing matched.
     */
    public final boolean scaleSelected(float scale) {
        if (note.isSaved)
            return false;

        boolean applied = false;
        boolean found = false;

        Element j = (Element) AppSettings.currentHint.document.head;
        while (j != null) {
            if (j.selected) {
                if (j instanceof PolyShape) {
                    if (((AbstractBrush) BrushRegistry.NONE.getBrush(j.type)).getSize() > 0) {
                        applied = scaleItem((PolyShape) j, scale, null);
                        found = true;
                    }
                } else if (j instanceof GroupElement) {
                    GroupElement e = (GroupElement) j;
                    // Groups with a non-null label are left unchanged by this edit.
                    if (e.label == null) {
                        boolean groupChanged = false;

                        Iterator k = e.children.iterator();
                        while (k.hasNext()) {
                            Element l = (Element) k.next();
                            if (l instanceof PolyShape && ((AbstractBrush) BrushRegistry.NONE.getBrush(l.type)).getSize() > 0) {
                                applied |= scaleItem((PolyShape) l, scale, e);
                                found = true;
                                groupChanged = true;
                            }
                        }

                        if (groupChanged)
                            e.updateBounds();
                    }
                }
            }

            j = (Element) j.next;
        }

        // found covers every match; scaleItem records undo for each one even when scale is 1.
        if (found) {
            AppSettings.currentHint.document.markDirty();
            updateSelectionBounds();
            editor.pageView.refreshBitmap();
            note.historyHolder.scheduleSave();
            applied = true;
        }

        return applied;
    }

    /**
     * Opens the color picker for the first selected filled PolyShape, or for the first such child
     * of a selected group, using id 14 for type 4 and 13 otherwise. It returns true when a picker
     * opens. No element changes here, and labelled groups are searched too.
     */
    public final boolean setAlignment(int alignment) {
        Element j = (Element) AppSettings.currentHint.document.head;
        while (j != null) {
            if (j.selected) {
                if (j instanceof PolyShape && Brush.isFilledType((PolyShape) j)) {
                    note.scrollLayout.showColorPicker(j.type == 4 ? 14 : 13, alignment, true, true, 0);
                    return true;
                } else if (j instanceof GroupElement) {
                    GroupElement e = (GroupElement) j;
                    Iterator l = e.children.iterator();
                    while (l.hasNext()) {
                        Element child = (Element) l.next();
                        if (child instanceof PolyShape && Brush.isFilledType((PolyShape) child)) {
                            note.scrollLayout.showColorPicker(child.type == 4 ? 14 : 13, alignment, true, true, 0);
                            return true;
                        }
                    }
                }
            }

            j = (Element) j.next;
        }

        return false;
    }

    /**
     * Duplicates the selected elements into a new Page and hands the copies to
     * undoHandler.copyClip. When move is false, the originals are then deleted. It returns false
     * only when nothing is selected.
     */
    public final boolean copySelected(boolean move) {
        if (!hasSelection())
            return false;

        boolean first = true;

        Page selectedItems = new Page();

        Element j = (Element) AppSettings.currentHint.document.head;
        while (j != null) {
            if (j.selected) {
                // Leading special items are not copied.
                if (first && j.type == 20) {
                    j = (Element) j.next;
                    continue;
                }
                first = false;
                // Copies are queued rather than the elements themselves, since deleteSelected
                // below may remove the originals.
                selectedItems.addLast(j.duplicate(note, null, null));
            }

            j = (Element) j.next;
        }

        if (!move)
            deleteSelected();

        // The list is empty when only type 20 items were selected. Then nothing goes to the
        // clipboard, yet the method still returns true.
        if (selectedItems.size > 0)
            note.undoHandler.copyClip(AppSettings.currentHint.getStorageDir(), selectedItems,
                    0, move);
        return true;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * lhg picks an existing LinkShape to replace, and -1 means a new image. The import stops early
     * when that link already names source. That is the case when the prefix
     * LinkShape.extractPrefix takes from its target equals the absolute path, or equals the file
     * name and the storage dir plus that name equals the absolute path.
     */
    public final void importFile(File source, boolean useTargetDir, int type, int lhg, boolean mode,
                                 boolean move, String targetName) {
        LinkShape dupe = null;
        if (lhg != -1) {
            LinkShape ls = findHandleAt(lhg);
            if (ls != null && ls.target != null) {
                if (LinkShape.extractPrefix(ls.target).equals(source.getAbsolutePath()))
                    return;

                if (LinkShape.extractPrefix(ls.target).equals(source.getName())
                        && (AppSettings.currentHint.getStorageDir() + LinkShape.extractPrefix(ls.target)).equals(source
                        .getAbsolutePath()))
                    return;
            }

            // ls can be null when lhg exceeds the number of links; the task then gets a null
            // target.
            dupe = ls;
        }

        note.hideKeyboard(true);
        if (note.activeTarget == 5)
            editor.textBoxManager.commitTextChanges();

        // ImageInsertTask runs behind a progress dialog with the resolved target.
        new ProgressTaskDialog(note, R.string.prompt_processing, -1, new ImageInsertTask(this, source, mode, useTargetDir, type, dupe, move,
                targetName)).show();
    }

    /**
     * Commits any text edit when note.activeTarget is 5, then runs ImageInsertTask2 on the stream
     * behind a progress dialog.
     */
    public final void importStream(FileInputStream source) {
        note.hideKeyboard(true);
        if (note.activeTarget == 5)
            editor.textBoxManager.commitTextChanges();

        new ProgressTaskDialog(note, R.string.prompt_processing, -1, new ImageInsertTask2(this, source)).show();
    }

    public final boolean isDragging() {
        return dragItem != null;
    }

    /**
     * For selected PolyShapes whose brush has a style id and is not eraser2, and for such children
     * of unlabelled groups, it replaces style bits 8, 0x10 and 0x20 with styleId. It returns true
     * when any eligible element exists, even if no flag changed. The refresh and save happen only
     * when something changed.
     */
    public final boolean applyStyleToSelected(int styleId) {
        if (note.isSaved)
            return false;

        boolean loop = false, found = false;

        Element i = (Element) AppSettings.currentHint.document.head;
        while (i != null) {
            if (i.selected) {
                if (i instanceof PolyShape) {
                    AbstractBrush recipient = (AbstractBrush) BrushRegistry.NONE.getBrush(i.type);
                    if (!recipient.eraser2 && recipient.getStyleId() != -1) {
                        if (applyStyleFlags((PolyShape) i, styleId, null))
                            loop = true;
                        found = true;
                    }
                } else if (i instanceof GroupElement) {
                    GroupElement e = (GroupElement) i;
                    if (e.label == null) {
                        Iterator j = e.children.iterator();
                        while (j.hasNext()) {
                            Element k = (Element) j.next();
                            if (k instanceof PolyShape) {
                                AbstractBrush recipient = (AbstractBrush) BrushRegistry.NONE.getBrush(k.type);
                                if (!recipient.eraser2 && recipient.getStyleId() != -1) {
                                    if (applyStyleFlags((PolyShape) k, styleId, e))
                                        loop = true;
                                    found = true;
                                }
                            }
                        }
                    }
                }
            }

            i = (Element) i.next;
        }

        if (loop) {
            AppSettings.currentHint.document.markDirty();
            updateSelectionBounds();
            editor.pageView.refreshBitmap();
            note.historyHolder.scheduleSave();
            found = true;
        }

        return found;
    }

    /**
     * Works like applyStyleToSelected but replaces bits 1, 2 and 4. It does not exclude eraser2
     * brushes, and it updates the bounds of groups whose children changed.
     */
    public final boolean applyPositionToSelected(int styleId) {
        if (note.isSaved)
            return false;

        boolean loop = false, found = false;

        Element i = (Element) AppSettings.currentHint.document.head;
        while (i != null) {
            if (i.selected) {
                if (i instanceof PolyShape) {
                    if (((AbstractBrush) BrushRegistry.NONE.getBrush(i.type)).getStyleId() != -1) {
                        if (applyPositionFlags((PolyShape) i, styleId, null))
                            loop = true;
                        found = true;
                    }
                } else if (i instanceof GroupElement) {
                    GroupElement e = (GroupElement) i;
                    if (e.label == null) {
                        boolean groupChanged = false;

                        Iterator j = e.children.iterator();
                        while (j.hasNext()) {
                            Element k = (Element) j.next();
                            if (k instanceof PolyShape) {
                                if (((AbstractBrush) BrushRegistry.NONE.getBrush(k.type)).getStyleId() != -1) {
                                    if (applyPositionFlags((PolyShape) k, styleId, e)) {
                                        loop = true;
                                        groupChanged = true;
                                    }
                                    found = true;
                                }
                            }
                        }

                        if (groupChanged)
                            e.updateBounds();
                    }
                }
            }

            i = (Element) i.next;
        }

        if (loop) {
            AppSettings.currentHint.document.markDirty();
            updateSelectionBounds();
            editor.pageView.refreshBitmap();
            note.historyHolder.scheduleSave();
            found = true;
        }

        return found;
    }

    /**
     * Clears bits 8, 0x10 and 0x20 and ORs in styleId. Undo is recorded only when the result
     * differs. Example: flags 0x29 with styleId 0x10 gives (0x29 & ~0x38) | 0x10 = 0x11.
     */
    private boolean applyStyleFlags(PolyShape s, int styleId, GroupElement e) {
        boolean found = false;

        int flags = (s.styleFlags & ~8 & ~0x10 & ~0x20) | styleId;
        if (flags != s.styleFlags) {
            note.toolHandler.recordNodeStyle(s, e);
            s.setStyle(flags);
            found = true;
        }

        return found;
    }

    /**
     * Clears bits 1, 2 and 4 and ORs in styleId, recording undo only when the result differs.
     * Example: flags 0x13 with styleId 4 gives 0x10 | 4 = 0x14.
     */
    private boolean applyPositionFlags(PolyShape s, int styleId, GroupElement e) {
        int flags = (s.styleFlags & ~1 & ~2 & ~4) | styleId;
        if (flags != s.styleFlags) {
            note.toolHandler.recordNodeStyle(s, e);
            s.setStyle(flags);
            return true;
        }

        return false;
    }


    /**
     * Always records undo and returns true, even when the new width equals the old.
     */
    private boolean scaleItem(PolyShape s, float scale, GroupElement e) {
        float value = s.strokeWidth * scale;

        note.toolHandler.recordNodeStyle(s, e);
        s.setStrokeWidth(value);

        return true;
    }

    /**
     * Sets the shape's color to value after recording undo, and only when it differs; the return
     * value says whether anything changed.
     */
    private boolean setItemIndex(PolyShape recipient, int value, GroupElement e) {
        if (recipient.color != value) {
            note.toolHandler.recordNodeStyle(recipient, e);
            recipient.setColor(value);
            return true;
        }

        return false;
    }

    /**
     * Passes pointerId to setItemIndex for every selected PolyShape and every PolyShape child of a
     * selected group, labelled or not. It does nothing when note.isSaved, and refreshes only when
     * at least one color changed.
     */
    public final void setSelectedWidth(int pointerId) {
        if (note.isSaved)
            return;

        boolean changed = false;

        Element j = (Element) AppSettings.currentHint.document.head;
        while (j != null) {
            if (j.selected) {
                if (j instanceof PolyShape) {
                    if (setItemIndex((PolyShape) j, pointerId, null))
                        changed = true;
                } else if (j instanceof GroupElement) {
                    GroupElement e = (GroupElement) j;
                    Iterator k = e.children.iterator();
                    while (k.hasNext()) {
                        Element l = (Element) k.next();
                        if (l instanceof PolyShape) {
                            if (setItemIndex((PolyShape) l, pointerId, e))
                                changed = true;
                        }
                    }
                }
            }

            j = (Element) j.next;
        }

        if (changed) {
            AppSettings.currentHint.document.markDirty();
            editor.pageView.refreshBitmap();
            note.historyHolder.scheduleSave();
        }
    }

    /**
     * Alpha below 12.75 out of 255 keeps only the RGB part, making the color fully transparent.
     * Example: an alpha of 10 becomes 0. The result goes to every selected filled PolyShape and
     * every filled child of a selected group, and the refresh happens only when some value
     * changed.
     */
    public final void setSelectedColor(int color) {
        if (note.isSaved)
            return;

        // Nearly transparent colors become fully transparent.
        color = ((int) ((color >> 24) & 0xff) < 12.75f) ? (0x00ffffff & color) : color;
        boolean changed = false;

        Element j = (Element) AppSettings.currentHint.document.head;
        while (j != null) {
            if (j.selected) {
                if (j instanceof PolyShape && Brush.isFilledType((PolyShape) j)) {
                    if (setItemColor((PolyShape) j, color, null))
                        changed = true;
                } else if (j instanceof GroupElement) {
                    GroupElement e = (GroupElement) j;
                    Iterator k = e.children.iterator();
                    while (k.hasNext()) {
                        Element l = (Element) k.next();
                        if (l instanceof PolyShape && Brush.isFilledType((PolyShape) l)) {
                            if (setItemColor((PolyShape) l, color, e))
                                changed = true;
                        }
                    }
                }
            }

            j = (Element) j.next;
        }

        if (changed) {
            AppSettings.currentHint.document.markDirty();
            editor.pageView.refreshBitmap();
            note.historyHolder.scheduleSave();
        }
    }

    /**
     * Stores value in strokeIndex. When its alpha is nonzero, the shape's color also becomes value
     * with alpha forced to full. Example: 0x80123456 leaves strokeIndex as given and sets color
     * 0xff123456, while a transparent value changes only strokeIndex.
     */
    private boolean setItemColor(PolyShape recipient, int value, GroupElement e) {
        if (recipient.strokeIndex != value) {
            note.toolHandler.recordNodeStyle(recipient, e);
            recipient.strokeIndex = value;
            if ((recipient.strokeIndex & 0xff000000) != 0)
                recipient.setColor(value | 0xff000000);
            return true;
        }

        return false;
    }

    /**
     * Walks back from the tail and returns the last selected element that Brush.isSelectable
     * accepts, or null. It also returns null while paused, since getSelectionCount is then 0.
     */
    public final Element findActiveItem() {
        Element i = null;

        if (getSelectionCount() != 0) {
            i = (Element) AppSettings.currentHint.document.tail;
            while (i != null) {
                if (i.selected && Brush.isSelectable(i))
                    break;

                i = (Element) i.prev;
            }
        }

        return i;
    }

    /**
     * Moves every selected element to the end of the list, keeping their relative order. Example:
     * [A*, B, C*, D] becomes [B, D, A*, C*]. It returns false when the note is saved or nothing is
     * selected, and true otherwise, including when no move was needed.
     */
    public final boolean bringToFront() {
        if (note.isSaved || !hasSelection())
            return false;

        Element c, r;

        // Nothing to do when the selection already sits at the end.
        c = (Element) AppSettings.currentHint.document.tail;
        boolean tail = true;
        while (c != null) {
            // Skips the run of selected elements at the tail, then stops at any selected element
            // before it. c stays null when the selection is already contiguous at the end.
            if (tail) {
                if (!c.selected)
                    tail = false;
            } else {
                if (c.selected)
                    break;
            }

            c = (Element) c.prev;
        }

        if (c == null)
            return true;

        // The list order is recorded before any element is unlinked.
        note.toolHandler.recordNodeListFlag(AppSettings.currentHint.document, true);

        NodeList sublist = new NodeList();

        c = (Element) AppSettings.currentHint.document.head;
        // r is read before remove, because removing c unlinks its next pointer from the walk.
        while (c != null) {
            r = (Element) c.next;

            if (c.selected) {
                AppSettings.currentHint.document.remove(c);
                sublist.addLast(c);
            }

            c = r;
        }

        AppSettings.currentHint.document.addAll(sublist);

        AppSettings.currentHint.document.markDirty();
        editor.pageView.refreshBitmap();
        note.historyHolder.scheduleSave();

        return true;
    }

    /**
     * Mirror of bringToFront: moves every selected element to the start in their existing order.
     * Example: [A, B*, C, D*] becomes [B*, D*, A, C]. It returns early with true when the
     * selection already leads the list.
     */
    public final boolean sendToBack() {
        if (note.isSaved || !hasSelection())
            return false;

        Element c, r;

        // Nothing to do when the selection already sits at the start.
        c = (Element) AppSettings.currentHint.document.head;
        boolean head = true;
        while (c != null) {
            if (head) {
                if (!c.selected)
                    head = false;
            } else {
                if (c.selected)
                    break;
            }

            c = (Element) c.next;
        }

        if (c == null)
            return true;

        note.toolHandler.recordNodeListFlag(AppSettings.currentHint.document, false);

        NodeList sublist = new NodeList();

        c = (Element) AppSettings.currentHint.document.head;
        while (c != null) {
            r = (Element) c.next;

            if (c.selected) {
                AppSettings.currentHint.document.remove(c);
                sublist.addLast(c);
            }

            c = r;
        }

        AppSettings.currentHint.document.prependAll(sublist);

        AppSettings.currentHint.document.markDirty();
        editor.pageView.refreshBitmap();
        note.historyHolder.scheduleSave();

        return true;
    }

    /**
     * Runs only when the note is not saved, the document holds at least two elements and
     * note.activeTarget is neither 6 nor -1. It unpauses, selects everything except hidden type 9
     * links, and groups them.
     */
    public final void groupAll() {
        if (!note.isSaved && AppSettings.currentHint.document.size >= 2 && note.activeTarget != 6
                && note.activeTarget != -1) {
            paused = false;
            selectAll();
            toggleGroup();
        }
    }

    /**
     * When exactly one element is selected and it is type 60, the group is dissolved and its
     * children go back where it stood; any other single element returns false. Otherwise a new
     * GroupElement is built from all selected elements and placed at the position of the last
     * selected one. It returns true whenever it was allowed to run.
     */
    public final boolean toggleGroup() {
        if (note.isSaved || !hasSelection())
            return false;

        if (selectedCount == 1) {
            Element i = (Element) AppSettings.currentHint.document.head;
            int pos = 0;
            while (i != null) {
                if (i.selected) {
                    if (i.type == 60) {
                        // The group's position is recorded with it so undo can restore the group
                        // in place.
                        note.toolHandler.recordStyleIndex((GroupElement) i, pos);
                        AppSettings.currentHint.document.remove(i);

                        NodeList sublist = new NodeList();
                        for (Iterator j = ((GroupElement) i).children.iterator(); j.hasNext(); ) {
                            Element _c = (Element) j.next();
                            sublist.addLast(_c);
                            // Children take the group's selected flag, so they stay selected after
                            // ungrouping.
                            _c.selected = i.selected;
                        }

                        NodeList page = AppSettings.currentHint.document;
                        // After the group is removed, pos equal to page.size means it was last.
                        // Example: [A, G, B] becomes [A, B], and pos 1 splices the children before
                        // B.
                        if (pos == 0) {
                            page.prependAll(sublist);
                        } else if (pos == page.size) {
                            page.addAll(sublist);
                        } else {
                            // Splice the children in where the group was.
                            ListNode node = page.nodeAt(pos);
                            if (node != null && sublist.size != 0) {
                                // The children are linked between node.prev and node by hand. head
                                // moves only when node was the head, tail is left as is because
                                // node still follows, and size grows by the number of children.
                                if (page.head == node)
                                    page.head = sublist.head;
                                sublist.tail.next = node;
                                sublist.head.prev = node.prev;
                                if (sublist.head.prev != null)
                                    sublist.head.prev.next = sublist.head;
                                node.prev = sublist.tail;
                                page.size += sublist.size;
                            }
                        }

                        AppSettings.currentHint.document.markDirty();
                        recountSelection();

                        editor.pageView.refreshBitmap();
                        note.historyHolder.scheduleSave();
                        if (note.toolbarMenu.menuGroup.selectButton != null)
                            note.toolbarMenu.menuGroup.selectButton.setSelected(false);
                        return true;
                    }

                    return false;
                }

                ++pos;
                i = (Element) i.next;
            }

            return false;
        }

        // The whole document state is recorded, because grouping changes both membership and
        // order.
        note.toolHandler.recordAll();

        GroupElement e = new GroupElement();

        Page page = AppSettings.currentHint.document;
        int count = 0, last = 0, pos = 0;
        Element i = (Element) page.head;
        while (i != null) {
            Element r = (Element) i.next;
            if (i.selected) {
                // A selected group's children are copied into the new group, and the group itself
                // goes to EditorTouchHandler2.addUniqueLink, the same call deleteSelected makes
                // for each deleted element.
                if (i.type == 60) {
                    EditorTouchHandler2.addUniqueLink(i);
                    e.children.addAll(((GroupElement) i).children);
                } else {
                    page.remove(i);
                    e.children.add(i);
                }
                count++;
                // last is the original position of the last selected element. Once count earlier
                // elements are gone, last - count + 1 is that same spot. Example: [A*, B, C*, D]
                // loses A and C, giving [B, D], and the group is inserted at 2 - 2 + 1 = 1, which
                // yields [B, G, D].
                last = pos;
            }
            pos++;
            i = r;
        }

        boolean changed = count > 0;
        if (changed) {
            e.selected = true;
            page.insertAt(last - count + 1, e);
            e.updateBounds();
        }

        if (changed) {
            AppSettings.currentHint.document.markDirty();
            recountSelection();
            if (selectedCount == 1 && note.toolbarMenu.menuGroup.selectButton != null)
                note.toolbarMenu.menuGroup.selectButton.setSelected(true);

            // Decides whether finishing the group needs a progress dialog. The first non-type-20
            // child counts when GroupElement.lengthOf returns more than 100 for it. Otherwise a
            // group with more than 100 children counts, and so does a running value passed through
            // lengthOf for each further child that exceeds 100.
            boolean large = false;
            int length = 0;

            Iterator j = e.children.iterator();
            while (j.hasNext()) {
                Element _c = (Element) j.next();
                if (_c.type == 20)
                    continue;

                length = GroupElement.lengthOf(_c, 0);
                if (length > 100)
                    large = true;
                break;
            }

            if (!large && j.hasNext()) {
                if (e.children.size() > 100) {
                    large = true;
                } else {
                    while (j.hasNext()) {
                        length = GroupElement.lengthOf((Element) j.next(), length);
                        if (length > 100) {
                            large = true;
                            break;
                        }
                    }
                }
            }

            // Large groups are finished behind a progress dialog.
            if (large) {
                // PngSaveTask handles large groups; small ones are refreshed and saved right here.
                new ProgressTaskDialog(note, R.string.prompt_processing, -1, new PngSaveTask(this, e)).show();
            } else {
                editor.pageView.refreshBitmap();
                note.historyHolder.scheduleSave();
            }
        }

        return true;
    }

    /**
     * It is false while paused, even if elements carry the selected flag.
     */
    public final boolean hasSelection() {
        return AppSettings.currentHint.document.size != 0 && getSelectionCount() > 0;
    }

    /**
     * Records each selected element with its ordinal, the number of unselected elements before it.
     * Example: [A, B*, C, D*] records B with 1 and D with 2. Each is then passed to
     * EditorTouchHandler2.addUniqueLink. The loop itself unlinks nothing;
     * editor.pageView.removeOrphanItems runs afterward. It returns false when the note is saved or
     * nothing is selected.
     */
    public final boolean deleteSelected() {
        if (note.isSaved)
            return false;

        if (hasSelection()) {
            if (note.toolbarMenu.menuGroup.selectButton != null)
                note.toolbarMenu.menuGroup.selectButton.setSelected(false);

            // The counters are zeroed up front because every selected element is about to go.
            selectedCount = selectedSpecialCount = 0;

            int ordinal = 0;
            Element j = (Element) AppSettings.currentHint.document.head;
            while (j != null) {
                Element d = (Element) j.next;
                if (j.selected) {
                    note.toolHandler.recordNodeFlag(j, ordinal);
                    EditorTouchHandler2.addUniqueLink(j);
                } else
                    ordinal++;
                j = d;
            }

            AppSettings.currentHint.document.markDirty();
            selectionBounds.setEmpty();

            editor.pageView.removeOrphanItems();
            editor.pageView.refreshBitmap();
            note.historyHolder.scheduleSave();

            // An empty document switches the note back to its input mode.
            if (AppSettings.currentHint.document.size == 0)
                note.onModeChanged(note.inputType, true);

            return true;
        }

        return false;
    }

    /**
     * Returns early when the count already equals the document size. Otherwise it records a
     * snapshot, selects every element except hidden type 9 links and rebuilds both counters. The
     * select button is turned on only when a single type 60 element ended up selected.
     */
    public final void selectAll() {
        if (selectedCount == AppSettings.currentHint.document.size)
            return;

        note.toolHandler.recordSnapshot();

        selectedCount = selectedSpecialCount = 0;

        boolean isPin = false;
        Element i = (Element) AppSettings.currentHint.document.head;
        while (i != null) {
            if (i.type == 9 && ((LinkShape) i).hidden)
                i.selected = false;
            else {
                isPin |= i.type == 60;
                i.selected = true;
                if (i.type == 20)
                    ++selectedSpecialCount;
                ++selectedCount;
            }
            i = (Element) i.next;
        }

        if (note.toolbarMenu.menuGroup.selectButton != null)
            note.toolbarMenu.menuGroup.selectButton.setSelected(selectedCount == 1 && isPin);
    }

    /**
     * When paused is set and note.isEditing is true, only paused is cleared and the counters are
     * rebuilt. When paused is not set, the counters are simply rebuilt from the flags.
     */
    public final void selectLastItem() {
        // paused is set by insertImage. The new tail is selected unless note.isEditing is set,
        // it is type 20, or it is a full-size type 9 link. In those cases the selection is cleared
        // instead.
        if (paused) {
            paused = false;
            if (!note.isEditing) {
                Element last = (Element) AppSettings.currentHint.document.tail;
                if (last != null && last.type != 20 && (last.type != 9 || !((LinkShape) last).hidden)) {
                    note.toolHandler.recordSnapshot();
                    clearSelection();
                    last.selected = true;
                    // selectedSpecialCount stays at the 0 that clearSelection left, which is
                    // correct since the tail here is never type 20.
                    selectedCount = 1;
                    return;
                }

                commitAndClear();
                return;
            }
        }

        recountSelection();
    }

    /**
     * The select button is on only when exactly one element is selected and it is type 60; in
     * every other case it is turned off.
     */
    public final void updateSelectedState() {
        if (note.toolbarMenu.menuGroup.selectButton != null) {
            if (selectedCount == 1) {
                Element i = (Element) AppSettings.currentHint.document.head;
                while (i != null) {
                    if (i.selected && i.type == 60) {
                        note.toolbarMenu.menuGroup.selectButton.setSelected(true);
                        return;
                    }
                    i = (Element) i.next;
                }
            }

            note.toolbarMenu.menuGroup.selectButton.setSelected(false);
        }
    }

    /**
     * Rebuilds both counters from the selected flags. Call it after any change to the flags that
     * bypassed the incremental updates.
     */
    public final void recountSelection() {
        selectedSpecialCount = selectedCount = 0;

        Element i = (Element) AppSettings.currentHint.document.head;
        while (i != null) {
            if (i.selected) {
                if (i.type == 20)
                    ++selectedSpecialCount;
                ++selectedCount;
            }

            i = (Element) i.next;
        }
    }

    /**
     * paused masks the count without touching the flags or selectedCount.
     */
    public final int getSelectionCount() {
        return paused ? 0 : selectedCount;
    }

    /**
     * Clears every flag and both counters without any undo record, so callers that want undo call
     * recordSnapshot first, as commitAndClear and select do.
     */
    public final void clearSelection() {
        selectedCount = selectedSpecialCount = 0;

        Element i = (Element) AppSettings.currentHint.document.head;
        while (i != null) {
            i.selected = false;
            i = (Element) i.next;
        }

        selectionBounds.setEmpty();
    }

    /**
     * Dispatches one touch event. ACTION_DOWN chooses between a handle edit, a drag of the
     * selection, a span touch and a new lasso. ACTION_MOVE feeds samples to trackDrag, ACTION_UP
     * commits the lasso or the drag, and ACTION_CANCEL ends the gesture.
     */
    protected final void onTouch(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            // The same left offset and zero clamp are used in trackDrag and findItemAt, so all
            // three map a touch to the same index pixel.
            x -= 14 * AppSettings.scale;
            y -= AppSettings.scale * 0;
            if (x < 0)
                x = 0;
            if (y < 0)
                y = 0;
            hasMoved = false;
            dirty = false;
            float scale = AppSettings.currentHint.getScale(this.note.selectionEnd);
            // The page is re-rendered on each down, so hit indices match the current list.
            this.hitTester.renderPage(this.note, AppSettings.currentHint.document, (int) (editor.getScrollX()
                            * editor.zoom), (int) (editor.getScrollY() * editor.zoom), editor.path,
                    editor.zoom * scale, false, false, true);
            // Indices first count elements in list order, skipping hidden type 9 links. Then come
            // one index per type 9 link, hidden or not, and then pointCount / 2 indices per
            // selected PointShape element, plus one for a LinkShape. Example: [A, L type 9, P
            // selected PointShape with pointCount 6] maps 0 to 2 to bodies, 3 to L's handle and 4
            // to 6 to P's points, so hitIndex 5 gives P with subIndex 1.
            int hitIndex = hitTester.getPixelIndex(x, y, note.selectionEnd, note.scrollPosition);
            Element i = null;
            if (hitIndex != -1) {
                subIndex = -1;
                int index = 0;
                i = (Element) AppSettings.currentHint.document.head;
                while (i != null) {
                    if (!(i.type == 9 && ((LinkShape) i).hidden)) {
                        if (index++ == hitIndex)
                            break;
                    }

                    i = (Element) i.next;
                }
                if (i == null) {
                    // Hit indices past the items belong to image handles, then to point handles.
                    i = (Element) AppSettings.currentHint.document.head;
                    while (i != null) {
                        if (i.type == 9) {
                            if (index++ == hitIndex) {
                                subIndex = 2;
                                break;
                            }
                        }

                        i = (Element) i.next;
                    }
                    if (i == null) {
                        i = (Element) AppSettings.currentHint.document.head;
                        while (i != null) {
                            if (i.selected && BrushRegistry.NONE.getBrush(i.type) instanceof PointShape) {
                                int length = ((PolyShape) i).pointCount / 2;
                                if (i instanceof LinkShape)
                                    length++;

                                if (index + length > hitIndex) {
                                    subIndex = hitIndex - index;
                                    break;
                                } else
                                    index += length;
                            }

                            i = (Element) i.next;
                        }
                    }
                }

                // A handle hit hands the whole gesture to textBoxHandler, and no lasso or drag
                // starts.
                if (i != null && subIndex != -1) {
                    editor.resetPressedState();
                    editor.textBoxHandler.start(i, subIndex, event);
                    return;
                }
            }

            // Pressing on a selected element starts dragging the whole selection.
            if (i != null && i.selected) {
                note.toolbarMenu.setDragRemoveHintVisible(true, false);
                dragItem = i;

                lastX = x;
                lastY = y;
                tracking = true;
                deltaX = deltaY = 0;

                // Mode 0 comes first because renderCache returns early when the cache is already
                // in mode 4.
                editor.layoutCache.setMode(0);
                renderCache();
                editor.invalidate();
            } else {
                // On empty space, spanRenderer gets the touch first, in page coordinates: screen
                // over zoom and scale, plus scroll over scale, minus the layout-mode margin.
                if (i == null) {
                    SelectionHandler2 n = editor.spanRenderer;
                    float offsetX = x / editor.zoom / scale + editor.getScrollX() / scale - AppSettings.currentHint.getLayoutMode() * AppSettings.scale;
                    float offsetY = y / editor.zoom / scale + editor.getScrollY() / scale;
                    if (n.onTouchDown(event, offsetX, offsetY, scale, true))
                        return;
                }

                // A press on an unselected element also starts a lasso, and the first collectHits
                // adds that element to hitSet.
                hitSet.clear();
                lastHitIndex = -1;
                drawing = true;
                hitAny = collectHits(hitSet, x, y);
                strokePath.moveTo(14 * AppSettings.scale + x + editor.getScrollX() * editor.zoom, AppSettings.scale * 0 + y + editor.getScrollY() * editor.zoom);
                pointIterator.setOrigin(x, y);

                tracking = true;
                // The extent, the start and the last point all begin at the down point, so the
                // closed-lasso test starts false.
                maxX = minX = startX = lastX = x;
                maxY = minY = startY = lastY = y;
                inBounds = false;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // A saved note ends any gesture without changing the selection.
            if (note.isSaved)
                endGesture();
            else {
                float scale = AppSettings.currentHint.getScale(this.note.selectionEnd);
                if (!editor.spanRenderer.onTouchUp(event, scale)) {
                    event.getX();
                    event.getY();

                    if (drawing) {
                        hasMoved = false;
                        drawing = false;

                        // For a closed lasso, hits collected along the stroke are dropped, and the
                        // elements inside the rendered path are collected instead.
                        if (inBounds) {
                            hitSet.clear();
                            hitTester.renderPath(note, strokePath, editor.getScrollX(), editor.getScrollY(),
                                    editor.zoom, 14 * AppSettings.scale, AppSettings.scale * 0);
                            hitTester.collectHits(hitSet, AppSettings.currentHint.document, (int) (editor.getScrollX()
                                    * editor.zoom), (int) (editor.getScrollY() * editor.zoom), editor.zoom * scale);
                            strokePath.reset();
                        } else {
                            strokePath.reset();
                            // A tap on empty space: with no selection it switches back to the
                            // input mode, unless editor.deferredTouch is set, and returns; with a
                            // selection it clears it as one undo step.
                            if (hitSet.isEmpty() && !hitAny && tracking) {
                                if (getSelectionCount() <= 0) {
                                    if (!editor.deferredTouch)
                                        note.onModeChanged(note.inputType, true);
                                    return;
                                }

                                note.toolHandler.recordSnapshot();
                                clearSelection();
                                if (note.toolbarMenu.menuGroup.selectButton != null)
                                    note.toolbarMenu.menuGroup.selectButton.setSelected(false);

                                editor.layoutCache.setMode(0);
                            }
                        }

                        if (!hitSet.isEmpty()) {
                            boolean isPin = false;
                            // A tap on one unselected element makes it the only selection. Each
                            // flag change records a snapshot first. Hits from a moving lasso are
                            // added to the existing selection instead.
                            if (tracking && hitSet.size() == 1) {
                                Element i = (Element) hitSet.iterator().next();
                                if (!i.selected) {
                                    selectedCount = selectedSpecialCount = 0;

                                    Element j = (Element) AppSettings.currentHint.document.head;
                                    while (j != null) {
                                        if (j == i) {
                                            note.toolHandler.recordSnapshot();
                                            isPin |= j.type == 60;
                                            j.selected = true;
                                            if (j.type == 20)
                                                selectedSpecialCount = 1;
                                            selectedCount = 1;
                                        } else if (j.selected) {
                                            note.toolHandler.recordSnapshot();
                                            j.selected = false;
                                        }

                                        j = (Element) j.next;
                                    }
                                } else {
                                    Iterator j = hitSet.iterator();
                                    while (j.hasNext()) {
                                        Element k = (Element) j.next();
                                        isPin |= k.type == 60;
                                        if (!k.selected) {
                                            note.toolHandler.recordSnapshot();
                                            k.selected = true;
                                            if (k.type == 20)
                                                ++selectedSpecialCount;
                                            ++selectedCount;
                                        }
                                    }
                                }
                            } else {
                                Iterator i = hitSet.iterator();
                                while (i.hasNext()) {
                                    Element j = (Element) i.next();
                                    isPin |= j.type == 60;
                                    if (!j.selected) {
                                        note.toolHandler.recordSnapshot();
                                        j.selected = true;
                                        if (j.type == 20)
                                            ++selectedSpecialCount;
                                        ++selectedCount;
                                    }
                                }
                            }

                            if (note.toolbarMenu.menuGroup.selectButton != null) {
                                note.toolbarMenu.menuGroup.selectButton.setSelected(selectedCount == 1 && isPin);
                            }

                            // Mode 0 forces the next draw to rebuild the overlay from the new
                            // flags.
                            editor.layoutCache.setMode(0);
                            hitSet.clear();
                        }

                        editor.invalidate();
                        // Opens a menu for the first selected element that handleItemTap accepts.
                        applySelectedItems();
                    } else {
                        if (dragItem != null) {
                            note.toolbarMenu.setDragRemoveHintVisible(false, false);

                            // A press on a selected element that never passed the drag threshold
                            // is a tap. When that element is the only selection and selectable,
                            // the input menu opens. Otherwise the element is deselected and the
                            // counters are decremented.
                            if (tracking) {
                                if (!hasMoved) {
                                    if (dragItem.selected && selectedCount == 1 && Brush.isSelectable(dragItem)) {
                                        note.showInputMenu((View) null);
                                        if (dirty) {
                                            dirty = false;
                                            editor.pageView.refreshBitmap();
                                        } else {
                                            editor.layoutCache.setMode(0);
                                            editor.invalidate();
                                        }

                                        dragItem = null;
                                        hasMoved = false;
                                        return;
                                    } else if (dragItem.selected) {
                                        note.toolHandler.recordSnapshot();
                                        dragItem.selected = false;
                                        if (dragItem.type == 20)
                                            --selectedSpecialCount;
                                        --selectedCount;
                                        updateSelectedState();
                                    }
                                }
                            } else if (deltaX != 0 || deltaY != 0) {
                                // Dropping above the view deletes the selection.
                                if (event.getY() < -25 * AppSettings.scale) {
                                    deleteSelected();
                                    note.topMenu.dismissIfClosable();
                                } else {
                                    // The screen-pixel offset becomes page units. Example: deltaX
                                    // 60 at zoom 1.5 and scale 2 gives 20.
                                    this.deltaX /= editor.zoom * scale;
                                    this.deltaY /= editor.zoom * scale;

                                    // The move is recorded before the elements change, so undo can
                                    // reverse it.
                                    note.toolHandler.recordMove(this.deltaX, this.deltaY);
                                    moveSelection(this.deltaX, this.deltaY);
                                    // scratchList holds the endpoints renderCache found where
                                    // unselected lines touch the selection, so those ends follow
                                    // the drag.
                                    if (scratchList.size > 0) {
                                        // Drag the attached endpoints of unselected strokes along.
                                        Element j = (Element) AppSettings.currentHint.document.head;
                                        // Only unselected elements of type 1, 2 or 11 with at
                                        // least two points take part. Each may move its start and
                                        // its end, each once, when the end matches a scratch
                                        // point.
                                        while (j != null) {
                                            if (!j.selected && scratchList.size > 0
                                                    && (j.type == 1 || j.type == 2 || j.type == 11)
                                                    && ((PolyShape) j).pointCount >= 4) {

                                                PoolableElement k = (PoolableElement) scratchList.head;
                                                while (k != null) {
                                                    // Coordinates are compared after adding 0.5 and
                                                    // truncating, so positions within the same rounded
                                                    // unit match. Example: 10.2 and 10.4 both give 10.
                                                    if ((int) (((PolyShape) j).points[0] + 0.5f) != (int) (0.5f + k.offsetX)
                                                            || (int) (((PolyShape) j).points[1] + 0.5f) != (int) (0.5f + k.offsetY)) {
                                                        k = (PoolableElement) k.next;
                                                        continue;
                                                    }

                                                    note.toolHandler.recordNodeStyle(j, null);

                                                    // A type 1 line is first cut down to its first and
                                                    // last points as a type 2 line, so that moving one
                                                    // end keeps the line straight.
                                                    if (j.type == 1) {
                                                        ((PolyShape) j).points[2] = ((PolyShape) j).points[((PolyShape) j).pointCount - 2];
                                                        ((PolyShape) j).points[3] = ((PolyShape) j).points[((PolyShape) j).pointCount - 1];
                                                        ((PolyShape) j).pointCount = 4;
                                                        j.type = 2;
                                                    }

                                                    ((PolyShape) j).points[0] += this.deltaX;
                                                    ((PolyShape) j).points[1] += this.deltaY;

                                                    ((PolyShape) j).refresh();

                                                    break;
                                                }

                                                k = (PoolableElement) scratchList.head;
                                                while (k != null) {
                                                    if ((int) (((PolyShape) j).points[((PolyShape) j).pointCount - 2] + 0.5f) == (int) (0.5f + k.offsetX)
                                                            && (int) (((PolyShape) j).points[((PolyShape) j).pointCount - 1] + 0.5f) == (int) (0.5f + k.offsetY)) {
                                                        note.toolHandler.recordNodeStyle(j, null);

                                                        if (j.type == 1) {
                                                            ((PolyShape) j).points[2] = ((PolyShape) j).points[((PolyShape) j).pointCount - 2];
                                                            ((PolyShape) j).points[3] = ((PolyShape) j).points[((PolyShape) j).pointCount - 1];
                                                            ((PolyShape) j).pointCount = 4;
                                                            j.type = 2;
                                                        }

                                                        ((PolyShape) j).points[((PolyShape) j).pointCount - 2] += this.deltaX;
                                                        ((PolyShape) j).points[((PolyShape) j).pointCount - 1] += this.deltaY;

                                                        ((PolyShape) j).refresh();

                                                        break;
                                                    }

                                                    k = (PoolableElement) k.next;
                                                }
                                            }

                                            j = (Element) j.next;
                                        }

                                        AppSettings.currentHint.document.markDirty();
                                        // scratchList goes to PoolableElement.recycle once its
                                        // points are applied; renderCache does the same before
                                        // refilling it.
                                        PoolableElement.recycle(scratchList);
                                    }
                                }

                                // Both offsets are zeroed so a later draw does not shift the
                                // cache, and dirty forces the page bitmap refresh below.
                                this.deltaX = 0;
                                this.deltaY = 0;
                                dirty = true;
                            }

                            if (dirty) {
                                dirty = false;
                                editor.pageView.refreshBitmap();
                            } else {
                                editor.layoutCache.setMode(0);
                                editor.invalidate();
                            }
                        }

                        // The drag always ends here, whether it was a tap, a move or a delete.
                        dragItem = null;
                        applySelectedItems();
                        hasMoved = false;
                    }
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL)
            endGesture();
        else if (action == MotionEvent.ACTION_MOVE) {
            // spanRenderer gets first use of each move and can consume it.
            int rx = (int) event.getX(), ry = (int) event.getY();
            if (editor.spanRenderer.onTouchMove(rx, ry))
                return;

            // Historical samples are processed in order before the current one, so the lasso and
            // its hits follow every recorded position.
            int hs = event.getHistorySize();
            for (int i = 0; i < hs; ++i)
                trackDrag(event.getHistoricalX(i), event.getHistoricalY(i));

            trackDrag(rx, ry);
        }
    }

    /**
     * With exactly one element selected, a type 9 element opens the image menu and a type 40
     * element opens the edit-text prompt. Otherwise any filled PolyShape that is not type 9 opens
     * the fill menu. It returns whether a menu was shown.
     */
    private boolean handleItemTap(Element e) {
        if (selectedCount == 1) {
            if (e.type == 9) {
                note.showImageMenu((LinkShape) e);
                return true;
            } else if (e.type == 40) {
                ToolClickListener ct = new ToolClickListener(
                        this);
                note.topMenu.show(
                        note.getString(R.string.prompt_edit_text),
                        note.getString(R.string.edit),
                        ct, null, null, ct, true, true, true, 0, true);
                return true;
            }
        }

        if (e instanceof PolyShape && Brush.isFilledType((PolyShape) e) && e.type != 9) {
            note.showFillMenu((PolyShape) e);
            return true;
        }

        return false;
    }

    /**
     * Returns true when the point lies on any element, but adds the element to fillHits only when
     * it is unselected. Returns false on no element or a failed lookup.
     */
    private boolean collectHits(HashSet fillHits, float x, float y) {
        int pixelInfo = hitTester.getPixelIndex(x, y, this.note.selectionEnd, this.note.scrollPosition);

        if (pixelInfo != -1) {
            // A repeat of the previous index returns at once, so consecutive samples over one
            // element need a single findElement.
            if (pixelInfo == this.lastHitIndex)
                return true;

            this.lastHitIndex = pixelInfo;

            Element stroke = AppSettings.currentHint.document.findElement(pixelInfo, false, null);
            if (stroke != null) {
                if (!stroke.selected)
                    fillHits.add(stroke);

                return true;
            }
        }

        return false;
    }

    /**
     * Rebuilds selectionBounds from the selected elements with the type 20 rule shared by
     * drawItems and renderCache.
     */
    private void updateSelectionBounds() {
        selectionBounds.setEmpty();

        Element j = (Element) AppSettings.currentHint.document.head;
        while (j != null) {
            if (j.selected && (j.type != 20 || selectedSpecialCount == selectedCount))
                selectionBounds.union(j.bounds);
            j = (Element) j.next;
        }
    }

    /**
     * Builds the mode 4 drag cache. Selected elements are drawn through their brushes' drawLabel,
     * shifted so the selection fits in the bitmap. Endpoints that unselected lines share with the
     * selection are collected into scratchList and circled. While the cache stays in mode 4, it is
     * reused as is.
     */
    private void renderCache() {
        if (this.editor.layoutCache.getMode() == 4)
            return;

        this.editor.layoutCache.clear();

        float scale = AppSettings.currentHint.getScale(this.note.selectionEnd);
        int scrollX = (int) (editor.getScrollX() * editor.zoom);
        int scrollY = (int) (editor.getScrollY() * editor.zoom);

        Canvas buffer = this.editor.layoutCache.getCanvas(4);

        buffer.save();
        buffer.translate(-scrollX, -scrollY);

        float zoomedScale = scale * this.editor.zoom;

        buffer.scale(zoomedScale, zoomedScale);

        // Points from the previous drag are recycled before new ones are collected.
        PoolableElement.recycle(scratchList);

        NodeList crossings = new NodeList();
        selectionBounds.setEmpty();

        for (Element i = (Element) AppSettings.currentHint.document.head; i != null; i = (Element) i.next) {
            // The same type 20 rule as selectionBounds: such items are skipped unless every
            // selected item is type 20.
            if (!i.selected || i.type == 20 && selectedSpecialCount != selectedCount)
                continue;

            selectionBounds.union(i.bounds);
            // release adds points to crossings; their offsetX and offsetY are matched below
            // against the endpoints of unselected lines.
            i.release(crossings, true);
        }

        // Shift the cache so that the selection stays inside the visible bitmap.
        float xShift = (selectionBounds.left + AppSettings.currentHint.getLayoutMode() * AppSettings.scale) * zoomedScale - scrollX;
        float yShift = selectionBounds.top * zoomedScale - scrollY;

        float rightEdgeShift = (selectionBounds.right + AppSettings.currentHint.getLayoutMode() * AppSettings.scale)
                * zoomedScale - scrollX;
        float yBottomEdgeShift = selectionBounds.bottom * zoomedScale - scrollY;

        // When the selection's left edge is off-screen to the left and its right edge fits,
        // offsetX aligns the right edge with note.selectionEnd. When the left edge is on-screen
        // and the right overflows, offsetX puts the left edge at the bitmap's start. Example:
        // zoomedScale 2, xShift 300, rightEdgeShift 1400, selectionEnd 1000 give offsetX 150, and
        // the translate by -150 moves the left edge to 0.
        if (xShift < 0 && rightEdgeShift < this.note.selectionEnd)
            this.offsetX = (rightEdgeShift - this.note.selectionEnd) / zoomedScale;
        else if (xShift > 0 && rightEdgeShift > this.note.selectionEnd)
            this.offsetX = xShift / zoomedScale;
        else
            this.offsetX = 0;

        // The same rule on the vertical axis against note.scrollPosition.
        if (yShift < 0 && yBottomEdgeShift < this.note.scrollPosition)
            this.offsetY = (yBottomEdgeShift - this.note.scrollPosition) / zoomedScale;
        else if (yShift > 0 && yBottomEdgeShift > this.note.scrollPosition)
            this.offsetY = yShift / zoomedScale;
        else
            this.offsetY = 0;

        buffer.translate(-this.offsetX + AppSettings.currentHint.getLayoutMode()
                * AppSettings.scale, -this.offsetY);

        // Bounds are rebuilt during the drawing pass.
        selectionBounds.setEmpty();

        for (Element i = (Element) AppSettings.currentHint.document.head; i != null; ) {
            if (!i.selected) {
                // For each unselected line, the first crossing that matches its start or its end
                // moves from crossings to scratchList. At most one point moves per line.
                if (crossings.size > 0
                        && (i.type == 1 || i.type == 2 || i.type == 11)
                        && ((PolyShape) i).pointCount >= 4) {

                    PoolableElement j = (PoolableElement) crossings.head;
                    while (j != null) {
                        if ((int) (((PolyShape) i).points[0] + 0.5f) != (int) (0.5f + j.offsetX)
                                || (int) (((PolyShape) i).points[1] + 0.5f) != (int) (0.5f + j.offsetY)) {
                            if ((int) (((PolyShape) i).points[((PolyShape) i).pointCount - 2] + 0.5f) != (int) (0.5f + j.offsetX)
                                    || (int) (((PolyShape) i).points[((PolyShape) i).pointCount - 1] + 0.5f) != (int) (0.5f + j.offsetY)) {
                                j = (PoolableElement) j.next;
                                continue;
                            }
                        }

                        crossings.remove(j);
                        scratchList.addLast(j);
                        break;
                    }
                }

                i = (Element) i.next;
                continue;
            }

            BrushRegistry.NONE.getBrush(i.type).drawLabel(this.note, BrushRegistry.NONE, buffer, i,
                    this.editor.path, scale, AppSettings.currentHint.noteId,
                    AppSettings.currentHint.storage, AppSettings.currentHint.rtl,
                    AppSettings.currentHint.getLineSpacingIndex());

            // Bounds follow the same type 20 rule as the first pass.
            if (i.type != 20 || selectedSpecialCount == selectedCount)
                selectionBounds.union(i.bounds);

            i = (Element) i.next;
        }

        if (scratchList.size > 0) {
            // Example: AppSettings.scale 2 and defaultGrid 1 give a radius of 29.2 * 2 * 1 / 4
            // = 14.6.
            float radius = 29.2f * AppSettings.scale * AppSettings.load(null).defaultGrid / 4;
            PoolableElement k = (PoolableElement) scratchList.head;
            while (k != null) {
                // Circles are drawn in page units at each attached endpoint, with the radius shown
                // in the example above.
                buffer.drawCircle(k.offsetX, k.offsetY, radius, PaintPool.highlightPaint);
                k = (PoolableElement) k.next;
            }
        }

        // Crossings that matched no line are recycled here.
        PoolableElement.recycle(crossings);
        buffer.restore();
    }

    /**
     * Invalidates and resets the lasso and drag state; the return value is always true.
     */
    private boolean endGesture() {
        this.editor.invalidate();
        this.reset();
        return true;
    }

    /**
     * Records a snapshot and clears only when something is selected, so no empty undo step is
     * made.
     */
    private void commitAndClear() {
        if (selectedCount > 0) {
            note.toolHandler.recordSnapshot();
            clearSelection();
        }
    }

    /**
     * Makes target the only selected element, recording a snapshot, unless it already is. When
     * openMenu is true, handleItemTap then may open a menu for it.
     */
    public final void select(Element target, boolean openMenu) {
        if (!target.selected || selectedCount != 1) {
            note.toolHandler.recordSnapshot();
            clearSelection();

            target.selected = true;
            if (target.type == 20)
                selectedSpecialCount = 1;
            selectedCount = 1;

            if (note.toolbarMenu.menuGroup.selectButton != null)
                note.toolbarMenu.menuGroup.selectButton.setSelected(target.type == 60);
        }

        if (openMenu)
            handleItemTap(target);
    }

    /**
     * Commits text edits when note.activeTarget is 5, unpauses and switches the note to mode 4. If
     * activeTarget is 4 after that, the selection is cleared. PasteItemsTask then runs behind a
     * progress dialog.
     */
    public final void saveSelectionAs(Page selectedItems, String targetDir, String fileName) {
        note.hideKeyboard(true);

        if (note.activeTarget == 5)
            editor.textBoxManager.commitTextChanges();

        paused = false;
        note.onModeChanged(4, true);

        if (note.activeTarget == 4)
            commitAndClear();

        new ProgressTaskDialog(note, R.string.prompt_processing, -1, new PasteItemsTask(this, selectedItems, targetDir, fileName))
                .show();
    }

    /**
     * Tries handleItemTap on the selected elements in list order and stops at the first one that
     * opens a menu. It reads selectedCount directly, so paused does not block it.
     */
    public final boolean applySelectedItems() {
        if (this.selectedCount > 0) {
            Element i = (Element) AppSettings.currentHint.document.head;
            while (i != null) {
                if (i.selected) {
                    if (handleItemTap(i))
                        return true;
                }
                i = (Element) i.next;
            }
        }

        return false;
    }
}
