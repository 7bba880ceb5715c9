/*
 * Turns raw touch events on the note editor into scrolling, flinging, tapping, dragging and
 * in-place text editing of page elements. onTouchEvent is the entry point: ACTION_DOWN hit-tests
 * the page through an off-screen index render to find the pressed element, ACTION_MOVE either
 * drags the selected element or pans the editor, and ACTION_UP flings, drops the drag or hands the
 * tap to onTapItem. A tap can place the caret in the editor's own text, open a link target, switch
 * to drawing selection, or load a TextBox2 or a PolyShape's label into the shared textBox view
 * through select. The edited element stays in selected while textBox is visible, and
 * commitTextEdit writes its measured size back to the document and then adds or removes the
 * element. blitText draws the page, text box and overlays for each frame, drawing the selected
 * element from cache layer 4 while it is dragged or transformed.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.Selection;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.LinkShape;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.core.shape.TextBox2;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.filter.ThumbnailRenderer;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;

/**
 * Handles touch input, element selection and inline text editing in the editor.
 */
public final class EditorTouchHandler {
    /**
     * Anchor for gesture deltas. For ordinary touches it holds view coordinates shifted left by 14
     * * AppSettings.scale and clamped at 0. While resizingText it holds the box-local x from
     * mapFromContentSpace instead. reset and cancelEdit set it to -1.
     */
    private float lastTouchX;
    /**
     * Paired with lastTouchX; during a resize it stores the box-local y already multiplied by the
     * inner zoom.
     */
    protected float lastTouchY;
    /**
     * True from an ordinary ACTION_DOWN until its ACTION_UP. A DOWN that starts a corner resize
     * leaves it false, so MOVE and UP skip the drag, pan and tap paths.
     */
    private boolean touchPressed;
    /**
     * Set once the pressed element is the selected one and the finger has moved past the slop.
     * While it is set, blitText draws the cached element offset by dragDeltaX and dragDeltaY
     * instead of the normal text box.
     */
    private boolean dragging;
    /**
     * Set when the touch pans the editor, either because a scroll animation was still running at
     * ACTION_DOWN or because the finger moved past the slop on something other than the selected
     * element. ACTION_UP then turns the tracked velocity into a fling.
     */
    private boolean flinging;
    /**
     * Element whose text is loaded into textBox: a TextBox2, or a PolyShape carrying a TextBox2
     * label. Many methods here cast anything that is not a TextBox2 to PolyShape.
     */
    public Element selected;
    public TextBox textBox;
    /**
     * Finger offset from the drag start in screen pixels. ACTION_UP divides it by editor.zoom
     * times the inner zoom before moving the element, then zeroes it.
     */
    private float dragDeltaX;
    private float dragDeltaY;
    /**
     * Element hit-tested under the finger at ACTION_DOWN, or null. A drag starts only when it
     * equals selected, and a release without a drag passes it to onTapItem.
     */
    private Element pressedItem;

    /**
     * Off-screen renderer used for hit tests. renderPage draws the document at the current scroll
     * and zoom, and getPixelIndex reads back an index that document.findElement turns into an
     * element; -1 means nothing was hit.
     */
    private final ThumbnailRenderer hitTester;

    private final FiiNoteBase noteBase;
    private final Editor editor;

    /**
     * largeBitmap goes only to the hit-test renderer. textBox is not set here and must be assigned
     * before any touch or draw call reaches this handler.
     */
    protected EditorTouchHandler(FiiNoteBase noteBase, Editor editor, Bitmap largeBitmap) {
        this.noteBase = noteBase;
        this.editor = editor;
        hitTester = new ThumbnailRenderer(largeBitmap);
    }

    /**
     * Draws one editor frame when a note is open (AppSettings.currentHint non-null). Grid, strokes
     * and text layout come first, each inside its own save and restore, followed by one of three
     * foregrounds. The inner zoom from getScale(noteBase.selectionEnd) is multiplied by
     * editor.zoom wherever content is mapped to pixels.
     */
    protected final void blitText(Canvas canvas, int clipLeft, int clipTop, float scaleX, float scaleY) {
        if (AppSettings.currentHint != null) {
            float scale = AppSettings.currentHint.getScale(noteBase.selectionEnd);
            editor.drawGrid(canvas, clipLeft, clipTop, scaleX, scaleY, scale * editor.zoom, AppSettings.currentHint.getLineColorOr(PaintPool.darkColor));
            canvas.save();
            editor.pageView.drawStrokes(canvas, clipLeft, clipTop, scale * editor.zoom, true, scaleX, scaleY);
            canvas.restore();
            canvas.save();
            canvas.translate(scaleX, scaleY);

            editor.drawLayout(canvas, scaleX, scaleY, (AppSettings.currentHint.getLayoutMode() * AppSettings.scale) * scale);
            canvas.restore();

            // While dragging, the selected element is drawn from cache layer 4 at its screen
            // position plus the finger offset. The scroll correction terms undo the shift that
            // renderSelectedItem applied inside the cache.
            if (dragging) {
                renderSelectedItem();
                Bitmap largeBitmap = editor.layoutCache.getBitmap();
                float z = scale * editor.zoom;
                canvas.drawBitmap(largeBitmap,
                        clipLeft + scaleX + dragDeltaX + scrollCorrectionX * z,
                        clipTop + scaleY + dragDeltaY + scrollCorrectionY * z,
                        PaintPool.smoothPaint);

            } else if (editor.inputHandler.isTransforming()) {
                // During a transform, the same cached image is handed to the input handler, which
                // draws it under its own transform.
                renderSelectedItem();
                editor.inputHandler.drawBitmapOverlay(canvas, editor.layoutCache.getBitmap(), clipLeft + scaleX, clipTop + scaleY, scale * editor.zoom);
                editor.inputHandler.drawOverlay(canvas, clipLeft, clipTop, scale);
            } else {
                // Normal frame: the live text box, caret, search match, text selection, handles
                // and overlays are drawn directly instead of from the cache.
                editor.layoutCache.prepare();
                if (textBox.getVisibility() == View.VISIBLE) {
                    canvas.save();
                    // Moves to the text layout origin, offset by the layout-mode margin at the
                    // combined zoom, then scales so the box is drawn in content units.
                    canvas.translate((AppSettings.currentHint.getLayoutMode() * AppSettings.scale) * editor.zoom * scale + scaleX, scaleY);

                    canvas.scale(editor.zoom * scale, editor.zoom * scale);
                    textBox.drawBox(canvas);
                    editor.cursorHandler.drawCursor(canvas, true);
                    canvas.restore();

                }
                editor.decorationRenderer.drawMatch(canvas, scale);

                editor.spanRenderer.drawSelection(canvas, clipLeft + scaleX, clipTop + scaleY, editor.zoom * scale);
                editor.inputHandler.drawOverlay(canvas, clipLeft, clipTop, scale);

                canvas.restore();
                if (editor.menuHandler != null) {
                    editor.menuHandler.drawHandles(canvas);
                }
                editor.dragHandler.draw(canvas);
                editor.touchHandler.draw(canvas, false);
                if (textBox.getVisibility() == View.VISIBLE)
                    editor.overlayRenderer.drawKeys(canvas);
            }
        }
    }

    /**
     * True while a touch that began on the text box's bottom-right corner is changing the box
     * width. ACTION_MOVE and ACTION_UP then do nothing but resize.
     */
    protected boolean resizingText;


    /**
     * textBox.getWidth() at the start of the resize, in box pixels. Divided by the inner zoom, it
     * gives the starting width in content units.
     */
    private float touchStartWidth;

    /**
     * Decides what a tap does, in priority order. A tap on the element being edited is forwarded
     * to textBox as a click in box-local pixels, and a tap on another selectable element starts
     * editing it. A tap on the editor's own text places the caret there, and a tap on any other
     * element opens it (links) or selects it in drawing mode. A tap on empty space while a
     * PolyShape label is edited returns to the current input mode; otherwise a new TextBox2 is
     * created at the tap.
     */
    private void onTapItem(MotionEvent e, Element t) {
        if (t == selected && selected != null) {
            float[] point = {0, 0};
            float inerZoom = AppSettings.currentHint.getScale(noteBase.selectionEnd);
            if (mapFromContentSpace(e.getX(), e.getY(), inerZoom, point)) {
                // mapFromContentSpace yields box-local content units, so multiplying by the inner
                // zoom gives the pixel position textBox expects. The event itself is rewritten, so
                // the caller sees the changed location afterwards.
                e.setLocation(point[0] * inerZoom, point[1] * inerZoom);


                textBox.click(e);
            }
        } else if (t != null && Brush.isSelectable(t)) {
            select(t, true);
            moveCursorTo(e.getX(), e.getY());
        } else if (!selectTextAt((int) e.getX(), (int) e.getY(), true)) {
            if (t != null) {
                // When openAttachment returns false, whether for a non-link or for a link with
                // nothing to open, the element is selected for the drawing tools in mode 4.
                if (!(t instanceof LinkShape) || !openAttachment(t)) {
                    editor.drawManager.setPaused(false);
                    noteBase.onModeChanged(4, true);
                    editor.drawManager.select(t, true);
                }
            } else if (selected != null && !(selected instanceof TextBox2)) {
                noteBase.onModeChanged(noteBase.inputType, true);
            } else {
                // Flushes the size of any text still being edited before the shared textBox is
                // reused for the new box.
                commitTextChanges();

                // new TextBox
                {
                    textBox.setTextColor(PaintPool.blackColor);
                    if (AppSettings.setAlignment(false, false)) {
                        MenuScrollView.refreshButtonStates(noteBase.toolbarMenu.menuGroup);
                    }
                    // The new element takes the builder textBox currently returns as its text. It
                    // is added to the document only later, by commitTextEdit or commitTextChanges,
                    // and only if that text is non-empty with a positive width.
                    selected = new TextBox2(null);
                    ((TextBox2) selected).text = (FiiSpannableStringBuilder) textBox.getText();
                    float inerZoom = AppSettings.currentHint.getScale(noteBase.selectionEnd);
                    // Screen x to content x, the same mapping as mapFromContentSpace. With
                    // AppSettings.scale 2, editor.zoom 1, inner zoom 2, scroll 100 and layout mode
                    // 10, a tap at 228 gives (228 - 28) / 2 + 100 / 2 - 20 = 130.
                    float x = (e.getX() - 14 * AppSettings.scale) / (editor.zoom * inerZoom) + editor.getScrollX() / inerZoom - AppSettings.currentHint.getLayoutMode() * AppSettings.scale;
                    // Half of getLayoutHeight() is subtracted, so the new box is centred
                    // vertically on the tap.
                    float y = editor.getScrollY() / inerZoom + ((e.getY() - 0 * AppSettings.scale) / (editor.zoom * inerZoom) - (textBox.getLayoutHeight()) / 2 / (editor.zoom * inerZoom));
                    selected.translate(x, y);
                    textBox.setVisibility(View.VISIBLE);
                    textBox.requestFocus();
                    // inputType 2, or 3 with handwriteFirst set, shows the selection controller
                    // instead of the soft keyboard; the same test recurs in selectTextAt and
                    // select.
                    if (noteBase.inputType == 2
                            || (noteBase.inputType == 3 && AppSettings.load(null).handwriteFirst)) {
                        editor.selectionController.show();
                    } else {
                        noteBase.inputMethodManager.showSoftInput(textBox, 0);
                        // Any exception from restartInput is swallowed, so the new box stays open
                        // even if the input connection cannot be restarted.
                        try{
                            noteBase.inputMethodManager.restartInput(textBox);
                        }catch(Exception ignore){}
                    }
                    editor.invalidate();
                }
            }
        }
    }

    /**
     * Ends editing of selected. Non-empty text with a positive desired width is measured back into
     * the element and kept in the document; otherwise an existing TextBox2 is deleted and a
     * PolyShape loses its label. With updateView false the text box stays visible, which select
     * relies on when switching straight to another element. Does nothing while textBox is hidden.
     */
    private void commitTextEdit(boolean updateView) {
        // wait until a pending save has finished
        while (noteBase.isSaved) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (textBox.getVisibility() == View.VISIBLE) {
            if (updateView) {
                // checkIsTextEditor is switched off only around hiding the box and restored right
                // after.
                noteBase.editor.checkIsTextEditor = false;
                textBox.setVisibility(View.INVISIBLE);
                noteBase.editor.checkIsTextEditor = true;
            }
            if (((FiiSpannableStringBuilder) textBox.getText()).length() > 0) {
                float w = textBox.getDesiredWidth();
                if (w > 0) {
                    float zoom = AppSettings.currentHint.getScale(noteBase.selectionEnd);
                    // Sizes are stored in content units by dividing by the inner zoom. With zoom
                    // 2, desired width 300 and line height 40 give width (300 + 20) / 2 = 160, and
                    // layout height 101 gives height (int) (50.5 + 0.5) = 51. An outlined box
                    // keeps the width set by a corner resize.
                    if (selected instanceof TextBox2) {
                        if (!((TextBox2) selected).outlined)
                            ((TextBox2) selected).width = (int) ((w + textBox.getLineHeight() / 2) / zoom);

                        ((TextBox2) selected).height = (int) (textBox.getLayoutHeight() / zoom + 0.5f);
                        ((TextBox2) selected).invalidateScale();
                        ((TextBox2) selected).updateBounds();
                    } else
                        ((PolyShape) selected).text.height = (int) (textBox.getLayoutHeight() / zoom + 0.5f);
                    // Adding only when absent keeps an element already on the page from being
                    // inserted twice. dirty is set only for a newly added element, on top of
                    // markDirty.
                    if (!AppSettings.currentHint.document.contains(selected)) {
                        AppSettings.currentHint.document.addElement(selected);
                        AppSettings.currentHint.document.dirty = true;
                    }
                    AppSettings.currentHint.document.markDirty();
                    noteBase.historyHolder.reset();
                    selected = null;
                    // isZoomed and isMenuOpen are raised only while the text box is cleared and
                    // lowered right after; select does the same around setText.
                    noteBase.isZoomed = true;
                    noteBase.isMenuOpen = true;
                    textBox.setText(new FiiSpannableStringBuilder());
                    noteBase.isMenuOpen = false;
                    noteBase.isZoomed = false;
                    editor.pageView.refreshBitmap();

                    return;
                }
            }
            // Reached when the text is empty or has no width. An element already in the document
            // is removed if it is a TextBox2, or stripped of its label if it is a PolyShape. A
            // TextBox2 that was never added is simply dropped.
            if (AppSettings.currentHint != null && AppSettings.currentHint.document.contains(selected)) {
                if (selected instanceof TextBox2) {
                    AppSettings.currentHint.document.remove(selected);
                    editor.pageView.refreshBitmap();
                    // Mode 0 makes renderSelectedItem redraw cache layer 4 the next time it runs.
                    editor.layoutCache.setMode(0);
                    AppSettings.currentHint.document.markDirty();
                    noteBase.historyHolder.reset();
                } else {
                    ((PolyShape) selected).text = null;
                }
            }
            selected = null;
            editor.invalidate();
        }
    }

    /**
     * Hit-tests the editor's own text layout rather than page elements. Unlike
     * mapFromContentSpace, the point is not divided by the inner zoom; the layout margin is
     * multiplied by it instead. On a hit the caret moves there and the editor enters mode 2 or 1,
     * and with updateCursor set the click also goes to SpanUtils.handleClickAt. Returns false when
     * getAccurateOffset reports -1.
     */
    boolean selectTextAt(int x, int y, boolean updateCursor) {
        x = (int) ((x - 14 * AppSettings.scale) / editor.zoom - AppSettings.currentHint.getLayoutMode() * AppSettings.currentHint.getScale(noteBase.selectionEnd) * AppSettings.scale + editor.getScrollX());
        y = (int) ((y - 0 * AppSettings.scale) / editor.zoom + editor.getScrollY());

        int off = editor.getAccurateOffset(editor.getLayout(), x, y, false);

        if (-1 != off) {
            try {
                // A failing setSelection is ignored; the mode switch below still happens.
                editor.setSelection(off);
            } catch (Exception ignore) {

            }

            if (noteBase.inputType == 2 || (noteBase.inputType == 3 && AppSettings.load(null).handwriteFirst)) {
                noteBase.onModeChanged(2, false);
                editor.selectionController.show();
            } else {
                noteBase.onModeChanged(1, false);
                noteBase.inputMethodManager.showSoftInput(editor, 0);
            }
            if (updateCursor)
                SpanUtils.handleClickAt(noteBase, editor, off);
            return true;
        }
        return false;
    }

    /**
     * Tries to act on a LinkShape target, and only when noteBase is a FiiNote and the link has a
     * target and a non-zero colorIndex. A target with a note id suffix opens that note, a video
     * extension plays it in the bottom bar, and an existing file is opened by path. Returns true
     * when the tap was consumed, or false so the caller falls back to selecting the element.
     */
    private boolean openAttachment(Element t) {
        if (noteBase instanceof FiiNote) {
            if (((LinkShape) t).target != null && ((LinkShape) t).colorIndex != 0) {
                String nid = LinkShape.extractSuffix(((LinkShape) t).target);
                if (nid != null) {
                    // While helpPin is set, the first such tap clears it and shows the help tip
                    // instead of opening; the same gate guards each of the three targets.
                    if (AppSettings.load(noteBase).helpPin) {
                        AppSettings.setHelpPin(false);
                        ((FiiNote) noteBase).tipHelper.showResource(R.string.help_pin, false);
                        return true;
                    }
                    ((FiiNote) noteBase).openNoteLater(nid, true, true);
                    return true;
                }
                String ext = AppUtils.getExtension(LinkShape.extractPrefix(((LinkShape) t).target));
                String mime = noteBase.settingsHolder.getTypeForExt(ext);
                // The MIME type comes from the extension of the target's prefix, and only types
                // starting with video go to the player.
                if (mime != null && mime.startsWith("video")) {
                    if (AppSettings.load(noteBase).helpPin) {
                        AppSettings.setHelpPin(false);
                        ((FiiNote) noteBase).tipHelper.showResource(R.string.help_pin, false);
                        return true;
                    }
                    ((FiiNote) noteBase).bottomBar.playItem(((LinkShape) t), !editor.savedState);
                    return true;
                } else {
                    // The prefix is tried as a path first, then relative to the note's attachment
                    // directory. If neither exists, the method returns false.
                    File f = new File(LinkShape.extractPrefix(((LinkShape) t).target));
                    if (!f.exists()) {
                        f = new File(AppSettings.currentHint.getAttachDir(), LinkShape.extractPrefix(((LinkShape) t).target));
                    }
                    if (f.exists()) {
                        if (AppSettings.load(noteBase).helpPin) {
                            AppSettings.setHelpPin(false);
                            ((FiiNote) noteBase).tipHelper.showResource(R.string.help_pin, false);
                            return true;
                        }
                        noteBase.menuHandler.openFile(f.getAbsolutePath());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Places the textBox caret under a screen point on selected. When textBox has no layout yet,
     * the layout is built from the element model at the inner zoom, RTL flag and line spacing, so
     * the offsets match what is drawn. An exact hit first goes through SpanUtils.handleClickAt,
     * then the selection is set to the nearest offset. Any exception is swallowed.
     */
    private void moveCursorTo(float ex, float ey) {
        if (selected != null) {
            float inerZoom = AppSettings.currentHint.getScale(noteBase.selectionEnd);
            float[] point = {0, 0};
            if (mapFromContentSpace(ex, ey, inerZoom, point)) {
                try {
                    Layout layout = textBox.getLayout();
                    if (layout == null) {
                        TextBox2 txtBox = (selected instanceof TextBox2) ? (TextBox2) selected : ((PolyShape) selected).text;
                        layout = txtBox.getLayout(inerZoom, AppSettings.currentHint.rtl, AppSettings.currentHint.getLineSpacingIndex());
                    }
                    int accurateHit = textBox.getAccurateOffset(layout, (int) (point[0] * inerZoom), (int) (point[1] * inerZoom), true);
                    if (accurateHit != -1) {
                        SpanUtils.handleClickAt(noteBase, textBox, accurateHit);
                    }
                    Selection.setSelection(textBox.getText(), textBox.getOffset(layout, (int) (point[0] * inerZoom), (int) (point[1] * inerZoom), false));
                } catch (Exception ignore) {

                }
            }
        }
    }

    /**
     * Content-unit shift applied when the selected element was drawn into cache layer 4. blitText
     * multiplies it by the combined zoom to draw the cached image back at its true position.
     */
    protected float scrollCorrectionX;

    /**
     * Vertical counterpart of scrollCorrectionX, measured against noteBase.scrollPosition instead
     * of noteBase.selectionEnd.
     */
    protected float scrollCorrectionY;


    /**
     * Draws selected alone into cache layer 4 at the combined zoom, relative to the current
     * scroll. Its bounds are first converted to pixels relative to the view, so the element can be
     * shifted when it sticks out.
     */
    private void renderSelectedItem() {
        // Layer 4 marks that the cache already holds the selected item, so the item is drawn once
        // rather than on every frame. Setting another layer, as setMode(0) does elsewhere, makes
        // the next call redraw it.
        if (editor.layoutCache.getMode() != 4) {
            editor.layoutCache.clear();
            float inerZoom = AppSettings.currentHint.getScale(noteBase.selectionEnd);
            int scrollX = (int) (editor.getScrollX() * editor.zoom);
            int scrollY = (int) (editor.getScrollY() * editor.zoom);

            Canvas c = editor.layoutCache.getCanvas(4);
            c.save();
            c.translate(-scrollX, -scrollY);

            float scale = editor.zoom * inerZoom;
            c.scale(scale, scale);
            float left = (selected.bounds.left + AppSettings.currentHint.getLayoutMode() * AppSettings.scale) * scale - scrollX;
            float top = selected.bounds.top * scale - scrollY;
            float right = (selected.bounds.right + AppSettings.currentHint.getLayoutMode() * AppSettings.scale) * scale - scrollX;
            float bottom = selected.bounds.bottom * scale - scrollY;

            // shift the item into view when it extends past the visible area
            if (left < 0 && right < noteBase.selectionEnd) {
                // With scale 2 and selectionEnd 500, left -40 and right 200 give (200 - 500) / 2 =
                // -150. The canvas then moves 150 units (300 px) right, so the element ends at
                // pixel 500, and blitText later draws the image 300 px to the left, back at -40.
                scrollCorrectionX = (right - noteBase.selectionEnd) / scale;
            } else if (left > 0 && right > noteBase.selectionEnd) {
                // An element that starts inside but runs past the right edge is shifted left by
                // its left offset, so it starts at pixel 0.
                scrollCorrectionX = left / scale;
            } else {
                scrollCorrectionX = 0;
            }

            // The same three cases, applied vertically against noteBase.scrollPosition.
            if (top < 0 && bottom < noteBase.scrollPosition) {
                scrollCorrectionY = (bottom - noteBase.scrollPosition) / scale;
            } else if (top > 0 && bottom > noteBase.scrollPosition) {
                scrollCorrectionY = top / scale;
            } else {
                scrollCorrectionY = 0;
            }

            // Translating by the negated correction here and adding the correction in blitText
            // cancel out on screen.
            c.translate(-scrollCorrectionX + AppSettings.currentHint.getLayoutMode() * AppSettings.scale, -scrollCorrectionY);

            BrushRegistry.NONE.getBrush(selected.type).drawLabel(noteBase, BrushRegistry.NONE, c, selected, editor.path, inerZoom,
                    AppSettings.currentHint.noteId, AppSettings.currentHint.storage,
                    AppSettings.currentHint.rtl, AppSettings.currentHint.getLineSpacingIndex());

            c.restore();

        }
    }

    /**
     * Returns the page element under a view point. It returns null while a scroll animation is
     * still running or when nothing is hit. The point is shifted by the 14 * scale margin and
     * clamped at 0. The page is rendered afresh into the hit-test bitmap at the current scroll and
     * combined zoom on every call.
     */
    public final Element findItemAt(final float rawX, final float rawY) {
        if (!editor.mScroller.isFinished()) return null;
        float x = rawX - 14 * AppSettings.scale;
        float y = rawY - AppSettings.scale * 0;
        if (x < 0) x = 0;
        if (y < 0) y = 0;
        float inerZoom = AppSettings.currentHint.getScale(noteBase.selectionEnd);
        hitTester.renderPage(noteBase, AppSettings.currentHint.document,
                (int) (editor.getScrollX() * editor.zoom),
                ((int) (editor.getScrollY() * editor.zoom)),
                editor.path, inerZoom * editor.zoom,
                true, false, false);
        int pixIdx = hitTester.getPixelIndex(x, y, noteBase.selectionEnd, noteBase.scrollPosition);
        return pixIdx != -1 ? AppSettings.currentHint.document.findElement(pixIdx, true, selected) : null;
    }

    /**
     * Ends any edit, committing and hiding the text box, and clears all gesture state; -1 in
     * lastTouchX and lastTouchY marks that there is no anchor.
     */
    public final void reset() {
        commitTextEdit(true);
        flinging = dragging = touchPressed = editor.panning = resizingText = false;
        pressedItem = null;
        lastTouchY = lastTouchX = -1;
    }

    /**
     * Drops the current gesture without touching the edited text, unlike reset. It also hides the
     * drag-remove hint and resets the span renderer.
     */
    protected final void cancelEdit() {
        flinging = dragging = touchPressed = editor.panning = resizingText = false;
        lastTouchY = lastTouchX = -1;
        pressedItem = null;
        noteBase.toolbarMenu.setDragRemoveHintVisible(false, false);
        editor.spanRenderer.reset();
    }

    /**
     * dx and dy are in content units; ACTION_UP converts its screen deltas before calling this.
     */
    public final void translateSelected(float dx, float dy) {
        selected.translate(dx, dy);
    }

    /**
     * Pauses the drawing manager, then hit-tests and taps in one step, skipping the move and slop
     * handling of onTouchEvent.
     */
    protected final void handleDown(MotionEvent e) {
        editor.drawManager.setPaused(true);
        onTapItem(e, findItemAt(e.getX(), e.getY()));
    }

    /**
     * Writes the text box's current size into selected and makes sure selected is in the document,
     * while leaving editing open: the box stays visible and selected is kept. It runs only when
     * the document is already dirty, and it skips empty text and zero width. Unlike
     * commitTextEdit, it never removes anything or resets history.
     */
    public final void commitTextChanges() {
        if (textBox.getVisibility() == View.VISIBLE) {
            if (AppSettings.currentHint != null && AppSettings.currentHint.document.dirty) {
                if (((FiiSpannableStringBuilder) textBox.getText()).length() > 0) {
                    float w = textBox.getDesiredWidth();
                    if (w > 0) {
                        float zoom = AppSettings.currentHint.getScale(noteBase.selectionEnd);
                        if (selected instanceof TextBox2) {
                            if (!((TextBox2) selected).outlined)
                                ((TextBox2) selected).width = (int) ((w + textBox.getLineHeight() / 2) / zoom);
                            ((TextBox2) selected).height = (int) (textBox.getLayoutHeight() / zoom + 0.5f);
                            ((TextBox2) selected).invalidateScale();
                            ((TextBox2) selected).updateBounds();
                        } else
                            ((PolyShape) selected).text.height = (int) (textBox.getLayoutHeight() / zoom + 0.5f);

                        if (!AppSettings.currentHint.document.contains(selected)) {
                            AppSettings.currentHint.document.addElement(selected);
                        }

                        AppSettings.currentHint.document.markDirty();
                    }

                }
            }
        }
    }

    protected final boolean isDragging() {
        return dragging;
    }

    /**
     * Tries four cases in order. On the selected, pressed element it starts a text selection in
     * textBox at the pressed offset. Otherwise, on the editor's own text, it places the caret
     * without click handling. Otherwise, on an element found by the draw manager, it switches to
     * drawing mode 4; with no element but the box open, it scrolls the toolbar menu back to the
     * start.
     */
    protected final void handleLongPress(float x, float y) {
        if (touchPressed && pressedItem == selected && selected != null) {
            float inerZoom = AppSettings.currentHint.getScale(noteBase.selectionEnd);
            float[] point = {0, 0};
            if (mapFromContentSpace(x, y, inerZoom, point)) {
                // cancelEdit clears touchPressed, so the later release is not taken as a tap or a
                // drag.
                cancelEdit();
                try {
                    Selection.setSelection(textBox.getText(), textBox.getOffset(textBox.getLayout(), (int) (point[0] * inerZoom), (int) (inerZoom * point[1]), false));
                } catch (Exception ignore) {

                }
                textBox.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                editor.cursorHandler.startSelection(true, false);
                noteBase.toolbarMenu.setSelectHintVisible(true);
            }

        } else if (selectTextAt((int) x, (int) y, false)) {
            editor.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            cancelEdit();
        } else {
            Element item = editor.drawManager.findItemAt((int) x, (int) y);
            if (item != null) {
                editor.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                cancelEdit();
                editor.drawManager.setPaused(false);
                noteBase.onModeChanged(4, true);
                editor.drawManager.select(item, true);
            } else if (textBox.getVisibility() == View.VISIBLE) {
                noteBase.toolbarMenu.menuGroup.smoothScrollTo(0, 0);
            }
        }
    }

    /**
     * Dispatches by action. DOWN starts a corner resize, continues a running fling, or records the
     * pressed element. MOVE resizes, drags the selected element or pans. UP finishes the resize,
     * fling or drag, or else treats the gesture as a tap. CANCEL drops the gesture.
     */
    protected final void onTouchEvent(MotionEvent e) {
        final int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            float curX = e.getX();
            float curY = e.getY();
            // A corner resize is possible only for a visible TextBox2 with a non-zero zoomScale,
            // which also keeps the margin division below from dividing by zero.
            if (textBox.getVisibility() == View.VISIBLE && textBox.zoomScale != 0 && selected != null && selected instanceof TextBox2) {
                touchPressed = false;
                float[] point = {0, 0};
                float inerZoom = AppSettings.currentHint.getScale(noteBase.selectionEnd);
                // If the element's transform cannot be inverted, the DOWN is ignored entirely,
                // with touchPressed already false.
                if (!mapFromContentSpace(curX, curY, inerZoom, point))
                    return;
                float boxX = point[0] * inerZoom;
                float boxY = point[1] * inerZoom;
                float w = textBox.getWidth();
                float h = textBox.getLayoutHeight();
                // touch tolerance around the bottom-right resize corner
                float notifyMargin = 40 * AppSettings.scale / 2 / textBox.zoomScale;

                // The corner hit area is half-open on each axis and centred on (width,
                // getLayoutHeight()). With AppSettings.scale 2 and zoomScale 1, notifyMargin
                // is 40, so the area is 80 by 80 box pixels.
                resizingText = boxX >= w - notifyMargin && boxX < w + notifyMargin && boxY >= h - notifyMargin && boxY < h + notifyMargin;
                if (resizingText) {
                    // Stores the start width in box pixels and the start x in content units. Moves
                    // add the finger's content-unit travel to the start width divided by the inner
                    // zoom.
                    touchStartWidth = textBox.getWidth();
                    lastTouchX = point[0];
                    lastTouchY = point[1] * inerZoom;
                    return;
                }
            } else {
                resizingText = false;
            }
            curX -= 14 * AppSettings.scale;
            curY -= AppSettings.scale * 0;
            if (curX < 0) curX = 0;
            if (curY < 0) curY = 0;
            lastTouchX = curX;
            lastTouchY = curY;
            touchPressed = true;
            dragging = flinging = editor.panning = false;
            pressedItem = null;
            // sharedState tracks velocity for the fling on ACTION_UP and is restarted for each
            // gesture.
            AppSettings.sharedState.clear();
            AppSettings.sharedState.addMovement(curX, curY, e.getEventTime());
            // A DOWN during a running scroll animation keeps panning instead of hit-testing, so it
            // can end only in a fling, never in a tap.
            if (!editor.mScroller.isFinished()) {
                flinging = true;
                editor.panning = true;
            } else {
                float zoom = AppSettings.currentHint.getScale(noteBase.selectionEnd);
                hitTester.renderPage(noteBase, AppSettings.currentHint.document,
                        (int) (editor.getScrollX() * editor.zoom),
                        ((int) (editor.getScrollY() * editor.zoom)),
                        editor.path, editor.zoom * zoom,
                        true, false, false);
                int pixIdx = hitTester.getPixelIndex(curX, curY, noteBase.selectionEnd, noteBase.scrollPosition);
                if (pixIdx != -1) {
                    pressedItem = AppSettings.currentHint.document.findElement(pixIdx, true, selected);
                }
                // Only touches on empty page space reach the span renderer, which gets content
                // coordinates with the layout margin removed.
                if (pressedItem == null)
                    editor.spanRenderer.onTouchDown(e, curX / editor.zoom / zoom + editor.getScrollX() / zoom - AppSettings.currentHint.getLayoutMode() * AppSettings.scale, curY / editor.zoom / zoom + editor.getScrollY() / zoom, zoom, true);

            }
        } else if (action == MotionEvent.ACTION_UP) {
            // Width is the start width in content units plus the finger's content-unit travel,
            // with a floor of 50 * scale divided by the inner zoom. With scale 2 and inner zoom
            // 1.5, a start width of 600 px becomes 400, a move of 30 units gives 430, and the
            // floor is (int) 66.67 = 66.
            if (resizingText) {
                resizingText = false;

                float[] point = {0, 0};
                float invZoom = AppSettings.currentHint.getScale(noteBase.selectionEnd);
                if (mapFromContentSpace(e.getX(), e.getY(), invZoom, point)) {
                    float deltaX = point[0] - lastTouchX;

                    ((TextBox2) selected).width = (int) (deltaX + touchStartWidth / invZoom);
                    if (((TextBox2) selected).width < (int) (AppSettings.scale * 50 / invZoom)) {
                        ((TextBox2) selected).width = (int) (AppSettings.scale * 50 / invZoom);
                    }
                    ((TextBox2) selected).outlined = true;
                    // Setting outlined stops commitTextEdit from recomputing the width from the
                    // text, and mode 0 makes the cached element image redraw.
                    editor.layoutCache.setMode(0);
                    AppSettings.currentHint.document.markDirty();
                    textBox.requestLayout();
                }
            } else {
                if (touchPressed) {
                    touchPressed = false;
                    // Fling speed is capped at maxFlingVelocity. When both axes are at or below
                    // minFlingVelocity, the editor calls flingBack instead. Velocities are passed
                    // to fling negated.
                    if (flinging) {
                        flinging = editor.panning = false;

                        AppSettings.sharedState.computeVelocity(AppSettings.maxFlingVelocity);
                        int velocityX = AppSettings.sharedState.getVelocityX();
                        int velocityY = AppSettings.sharedState.getVelocityY();

                        if (Math.abs(velocityX) > AppSettings.minFlingVelocity || Math.abs(velocityY) > AppSettings.minFlingVelocity)
                            editor.fling(-velocityX, -velocityY);
                        else
                            editor.flingBack();
                        editor.invalidate();
                    } else {
                        noteBase.toolbarMenu.setDragRemoveHintVisible(false, false);
                        float inerWidth = AppSettings.currentHint.getScale(noteBase.selectionEnd);

                        // When spanRenderer.onTouchUp returns true, the release ends there.
                        if (!editor.spanRenderer.onTouchUp(e, inerWidth)) {
                            editor.drawManager.setPaused(true);
                            if (dragging) {
                                dragging = false;
                                // A drag with no net movement does nothing but redraw.
                                if (dragDeltaX != 0 || dragDeltaY != 0) {
                                    // dropping above the top edge discards the text being edited
                                    if (e.getY() < -25 * AppSettings.scale) {
                                        if (textBox.getVisibility() == View.VISIBLE) {
                                            textBox.setText(new FiiSpannableStringBuilder());
                                            reset();
                                        }
                                    } else {
                                        // Converts screen pixels to content units: a 120 px drag
                                        // at editor.zoom 1.5 and inner zoom 2 moves the element 40
                                        // units. The move is recorded with the same deltas before
                                        // it is applied.
                                        dragDeltaX /= (editor.zoom * inerWidth);
                                        dragDeltaY /= (inerWidth * editor.zoom);
                                        noteBase.toolHandler.recordNodeMove(selected, dragDeltaX, dragDeltaY);
                                        translateSelected(dragDeltaX, dragDeltaY);
                                    }
                                    dragDeltaX = dragDeltaY = 0;

                                    // A moved TextBox2 only needs its cached image redrawn, while
                                    // any other element needs the page bitmap refreshed.
                                    if (selected instanceof TextBox2) {
                                        editor.layoutCache.setMode(0);
                                    } else {
                                        editor.pageView.refreshBitmap();
                                    }

                                    AppSettings.currentHint.document.markDirty();
                                }
                                editor.invalidate();
                            } else {
                                // No drag happened, so the release counts as a tap on whatever was
                                // under the finger at DOWN.
                                onTapItem(e, pressedItem);
                            }
                        }
                    }

                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            cancelEdit();
            editor.invalidate();
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (resizingText) {
                // Resize moves are skipped while noteBase.isSaved is true; the ACTION_UP branch
                // applies the final width without this check.
                if (!noteBase.isSaved) {
                    float[] point = {0, 0};
                    float invZoom = AppSettings.currentHint.getScale(noteBase.selectionEnd);
                    if (mapFromContentSpace(e.getX(), e.getY(), invZoom, point)) {
                        float deltaX = point[0] - lastTouchX;

                        // The move does not reset the cache mode; ACTION_UP does that once, at the
                        // end of the resize.
                        lastTouchY = point[1] * invZoom;
                        ((TextBox2) selected).width = (int) (deltaX + touchStartWidth / invZoom);
                        if (((TextBox2) selected).width < (int) (AppSettings.scale * 50 / invZoom)) {
                            ((TextBox2) selected).width = (int) (AppSettings.scale * 50 / invZoom);
                        }
                        ((TextBox2) selected).outlined = true;
                        AppSettings.currentHint.document.markDirty();
                        textBox.requestLayout();
                    }
                }
            } else if (touchPressed) {
                float curX = e.getX();
                float curY = e.getY();
                // The span renderer gets raw view coordinates first, and when it takes the move,
                // nothing else runs.
                if (editor.spanRenderer.onTouchMove(curX, curY)) {
                    return;
                }
                curX -= 14 * AppSettings.scale;
                curY -= AppSettings.scale * 0;
                if (curX < 0) curX = 0;
                if (curY < 0) curY = 0;

                // Slop of 10 * scale (20 px at scale 2) must be crossed before a drag or pan
                // starts. Once either has started, every move counts.
                if (flinging || dragging ||
                        Math.abs(curX - lastTouchX) > 10 * AppSettings.scale ||
                        Math.abs(curY - lastTouchY) > 10 * AppSettings.scale) {

                    if (pressedItem == selected && selected != null) {
                        // The anchor is reset where the slop is crossed, so the element does not
                        // jump by the slop distance.
                        if (!dragging) {
                            dragging = true;
                            lastTouchX = curX;
                            lastTouchY = curY;
                        }
                        // The second argument is true when the finger is more than 25 * scale px
                        // above the view's top. That is the same line ACTION_UP uses to discard
                        // the text.
                        noteBase.toolbarMenu.setDragRemoveHintVisible(true, e.getY() < -25 * AppSettings.scale);
                        // Deltas are measured from the drag start, not from the previous move.
                        dragDeltaX = curX - lastTouchX;
                        dragDeltaY = curY - lastTouchY;
                        editor.invalidate();

                    } else {

                        if (!flinging) {
                            flinging = true;
                            editor.panning = true;
                        }

                        // Panning uses per-move deltas divided by editor.zoom. When overScrollBy
                        // returns true, the velocity history is cleared, so the coming fling
                        // ignores movement before that point.
                        AppSettings.sharedState.addMovement(curX, curY, e.getEventTime());
                        if (editor.overScrollBy((int) ((lastTouchX - curX) / editor.zoom), (int) ((lastTouchY - curY) / editor.zoom))) {
                            AppSettings.sharedState.clear();
                        }

                        lastTouchX = curX;
                        lastTouchY = curY;

                    }
                }
            }
        }
    }


    /**
     * Starts editing t, and does nothing if t is already selected. The previous element is
     * committed without hiding the box, and a PolyShape without a label gets a fresh outlined
     * TextBox2 sized to its boundsWidth. The element's text is then loaded into textBox, the box
     * is shown and focused, and input opens as in onTapItem. Any t that is not a TextBox2 is
     * treated as a PolyShape.
     */
    public final void select(Element t, boolean updateCursor) {
        if (selected != t) {
            if (selected != null)
                commitTextEdit(false);
            selected = t;
            if (noteBase.toolbarMenu.menuGroup.aButton != null) {
                // The button is checked whenever selected is not a TextBox2.
                noteBase.toolbarMenu.menuGroup.aButton.setChecked(!(selected instanceof TextBox2));
            }
            if (selected instanceof PolyShape && ((PolyShape) selected).text == null) {
                textBox.setTextColor(PaintPool.blackColor);
                if (AppSettings.setAlignment(true, false)) {
                    MenuScrollView.refreshButtonStates(noteBase.toolbarMenu.menuGroup);
                }
                ((PolyShape) selected).text = new TextBox2(null);
                ((PolyShape) selected).text.outlined = true;
                ((PolyShape) selected).text.width = ((PolyShape) selected).boundsWidth;
                ((PolyShape) selected).text.text = new FiiSpannableStringBuilder();
            }

            CharSequence text = ((selected instanceof TextBox2) ? (TextBox2) selected : ((PolyShape) selected).text).text;
            noteBase.isZoomed = true;
            // isMenuOpen is raised only for empty text, while isZoomed is raised for every load.
            if (text == null || text.length() == 0)
                noteBase.isMenuOpen = true;
            textBox.setText(text);
            noteBase.isMenuOpen = false;
            noteBase.isZoomed = false;
            textBox.setTextColor(PaintPool.blackColor);
            editor.pageView.refreshBitmap();
            if (textBox.getVisibility() == View.INVISIBLE) {
                textBox.setVisibility(View.VISIBLE);
                textBox.requestFocus();

            }
            if (updateCursor) {
                if (noteBase.inputType == 2 || (noteBase.inputType == 3 && AppSettings.load(null).handwriteFirst)) {
                    editor.selectionController.show();
                } else {
                    noteBase.inputMethodManager.showSoftInput(textBox, 0);
                }
            }

            // The input connection is restarted whenever the handwriting test fails, even when
            // updateCursor is false.
            if (noteBase.inputType != 2 && (noteBase.inputType != 3 || !AppSettings.load(null).handwriteFirst))
                try{
                    noteBase.inputMethodManager.restartInput(textBox);
                }catch(Exception ignore){}

        }
    }

    /**
     * Routes a tap on an element: text boxes are opened for inline editing when
     * {@code withHandwrite} is set; links are opened as attachments unless
     * {@code isForward} is set or opening fails; all other elements are selected
     * in the drawing manager.
     */
    public final void handleItemTap(Element item, boolean withHandwrite, float x, float y, boolean isForward) {
        // Mode 5 with the drawing manager paused hands the element to textBoxManager, then the
        // caret is placed under the tap. handleTapAt always passes true for withHandwrite and its
        // own withHandwrite as isForward, so from there links open only when withHandwrite was
        // false.
        if (withHandwrite && item instanceof TextBox2) {
            noteBase.onModeChanged(5, false);
            editor.drawManager.setPaused(true);
            editor.textBoxManager.select(item, true);
            moveCursorTo(x, y);
        } else if (isForward || !(item instanceof LinkShape) || !openAttachment(item)) {
            editor.drawManager.setPaused(false);
            noteBase.onModeChanged(4, true);
            editor.drawManager.select(item, true);
        }
    }

    /**
     * Maps a view point into the local, unzoomed space of selected. The screen margin, editor
     * zoom, inner zoom, scroll and layout margin are removed, then the point goes through the
     * inverse of the element's transform. Returns false, leaving placeHolder untouched, when that
     * transform cannot be inverted. Callers multiply the result by the inner zoom to get textBox
     * pixels; selected must be set, and editor.matrix is overwritten as scratch on every call.
     */
    protected final boolean mapFromContentSpace(float curX, float curY, float inerZoom, float[] placeHolder) {
        curX = (curX - 14 * AppSettings.scale) / editor.zoom / inerZoom + editor.getScrollX() / inerZoom - AppSettings.currentHint.getLayoutMode() * AppSettings.scale;
        curY = (curY - AppSettings.scale * 0) / editor.zoom / inerZoom;
        curY = editor.getScrollY() / inerZoom + curY;
        if (selected instanceof TextBox2) {
            if (!((TextBox2) selected).transform.invert(editor.matrix)) return false;
            if (((TextBox2) selected).mirrored) {
                // A mirrored box is shifted back by its width in content units after inversion.
                editor.matrix.postTranslate(textBox.getWidth() / inerZoom, 0);
            }
        } else {
            if (!((PolyShape) selected).matrix.invert(editor.matrix)) return false;
            // For a PolyShape label, the origin moves to the shape's minX, and the label is
            // centred vertically on the shape's centerY.
            editor.matrix.postTranslate(-((PolyShape) selected).minX(), ((PolyShape) selected).text.height / 2 + -((PolyShape) selected).centerY());
        }
        placeHolder[0] = curX;
        placeHolder[1] = curY;
        editor.matrix.mapPoints(placeHolder);
        return true;
    }

    /**
     * Tap entry that reacts only to selectable elements and links and returns whether one was
     * found. Because it goes through findItemAt, it returns false while a scroll animation runs.
     */
    public final boolean handleTapAt(float rawX, float rawY, boolean withHandwrite) {
        Element item = findItemAt(rawX, rawY);
        if (item != null && (Brush.isSelectable(item) || item instanceof LinkShape)) {
            handleItemTap(item, true, rawX, rawY, withHandwrite);
            return true;
        }
        return false;
    }


}
