/*
 * Draws a floating circular handle over the editor canvas and turns drags on it into scale and
 * rotation of the current selection. computeSelectionBounds finds the selection for the active
 * target. drawOverlay places the handle near that selection and stores its screen bounds, and
 * onTouchEvent hit-tests against those bounds. A drag measures distance and angle around a pivot
 * captured on press, drawBitmapOverlay previews the result, and on release applyTransform changes
 * the selected elements and an undo record is kept. With no selection in some modes the handle
 * shows an icon instead; dragging moves it, and a release prompts to select or delete all objects.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.draw.PointShape;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.LinkShape;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.core.shape.TextBox2;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.AppUtils;

public final class SelectionHandle {
  // Layout state
  private Rect bounds = new Rect();
  /**
   * Screen-space centre of the handle, recomputed by drawOverlay; in icon mode it persists between
   * draws and is where the handle is kept after a drag.
   */
  private int handleX, handleY;

  // Tracks pointer position: starts as MIN_VALUE when not dragging
  private int downX = Integer.MIN_VALUE, downY = Integer.MIN_VALUE;

  // Drag offset from initial press
  private int dragX = Integer.MIN_VALUE, dragY = Integer.MIN_VALUE;

  // Transform state (scale, rotation, translation) carried during drag/transform
  private RectF selectionRect;
  /**
   * In radians while a drag is in progress, converted to degrees only at release before
   * applyTransform.
   */
  private float rotation;
  /**
   * Latches once the rotation threshold is crossed, so small later angles still rotate until the
   * pointer is released.
   */
  private boolean rotating;
  /**
   * Pivot of the gesture: selection centre multiplied by the selection zoom, clamped to be
   * non-negative.
   */
  private float anchorX, anchorY;
  /**
   * Content-unit shift applied on commit, set only when the selection centre lay left of or above
   * the origin.
   */
  private float shiftX, shiftY;
  /**
   * Ranges from 0 up to 4; stays 1 until a move changes it.
   */
  private float scale;

  // Drawing resources
  private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Measured once here, so the vertical centring of labels depends on the text size set in the
   * constructor.
   */
  private Paint.FontMetrics fontMetrics;
  private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Drawable selectDrawableDark, selectDrawableLight;
  private Drawable knifeDrawableDark, knifeDrawableLight;
  private Drawable fptDrawableDark, fptDrawableLight;
  /**
   * Scratch point shared by computeSelectionBounds for mapping a caret or selection centre.
   */
  private final float[] pointBuffer = new float[2];
  /**
   * Returned by computeSelectionBounds for point selections, so each call overwrites what an
   * earlier call returned.
   */
  private final RectF tempRect = new RectF();

  // Core references
  private final FiiNoteBase activity;
  private final Editor editor;

  /**
   * Loads the handle label paint and the dark and light icon pairs; the theme test in drawOverlay
   * picks between each pair.
   */
  protected SelectionHandle(FiiNoteBase activity, Editor editor) {
    this.activity = activity;
    this.scale = 1;
    this.editor = editor;
    textPaint.setTextSize(25 * AppSettings.scale);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setFakeBoldText(true);
    fontMetrics = textPaint.getFontMetrics();
    selectDrawableDark = activity.getResources().getDrawable(R.drawable.select_b);
    selectDrawableLight = activity.getResources().getDrawable(R.drawable.select_w);
    knifeDrawableDark = activity.getResources().getDrawable(R.drawable.e_knife_b);
    knifeDrawableLight = activity.getResources().getDrawable(R.drawable.e_knife_w);
    fptDrawableDark = activity.getResources().getDrawable(R.drawable.fpt_b);
    fptDrawableLight = activity.getResources().getDrawable(R.drawable.fpt_w);
    fillPaint.setStyle(Paint.Style.FILL);
  }

  /**
   * Draws the handle circle centred on bounds, so bounds must be set first; the filled style has a
   * shadow, the other a translucent outer ring.
   */
  private void drawCircleHandle(Canvas canvas, boolean fill) {
    PaintPool.outlinePaint.setColor(PaintPool.blackColor);
    PaintPool.outlinePaint.setStrokeWidth(3 * AppSettings.scale);
    int cx = bounds.centerX();
    int cy = bounds.centerY();
    if (fill) {
      fillPaint.setShadowLayer(6 * AppSettings.scale, 4 * AppSettings.scale,
          4 * AppSettings.scale, PaintPool.blackColor);
      // Contrasting fill: white when the theme colour is opaque black, otherwise black.
      fillPaint.setColor(0xFF000000 == PaintPool.blackColor ? 0xFFFFFFFF : 0xFF000000);
      canvas.drawCircle(cx, cy, 23 * AppSettings.scale, fillPaint);
      canvas.drawCircle(cx, cy, 23 * AppSettings.scale, PaintPool.outlinePaint);
    } else {
      // Translucent ring of radius 26 scaled units, half the 52-unit handle size, drawn under the
      // solid 19-unit disc.
      PaintPool.fillPaint.setColor(0xFF000000 == PaintPool.blackColor ? 0x40FFFFFF : 0x40000000);
      canvas.drawCircle(cx, cy, (52 * AppSettings.scale) / 2, PaintPool.fillPaint);
      PaintPool.fillPaint.setColor(0xFF000000 == PaintPool.blackColor ? 0xFFFFFFFF : 0xFF000000);
      canvas.drawCircle(cx, cy, 19 * AppSettings.scale, PaintPool.fillPaint);
      canvas.drawCircle(cx, cy, 19 * AppSettings.scale, PaintPool.outlinePaint);
    }
  }

  /**
   * Returns the selection in unzoomed content units, a zero-size rect at a caret or text selection
   * centre, or null when there is nothing to transform for the active target.
   */
  private final RectF computeSelectionBounds() {
    if (activity.activeTarget == 4) {
      if (editor.drawManager.getSelectionCount() > 0) return editor.drawManager.selectionBounds;
    } else if (activity.activeTarget == 5) {
      Element shape = editor.textBoxManager.selected;
      if (shape != null && !shape.bounds.isEmpty()) {
        // A point result is used only while the text box is visible and reports a selection
        // centre; otherwise the whole shape bounds are returned.
        if (editor.textBoxManager.textBox.getVisibility() == View.VISIBLE
            && editor.textBoxManager.textBox.getLayoutSelectionCenter(pointBuffer)) {
          // Divides out the selection zoom so the point can be mapped through the shape's unscaled
          // transform.
          float zoom = AppSettings.currentHint.getScale(activity.selectionEnd);
          pointBuffer[0] /= zoom;
          pointBuffer[1] /= zoom;
          Matrix matrix;
          if (shape instanceof TextBox2) {
            // A mirrored box is first shifted left by its own width so the point maps onto the
            // flipped layout.
            if (((TextBox2) shape).mirrored) {
              matrix = new Matrix();
              matrix.setTranslate(-editor.textBoxManager.textBox.getWidth() / zoom, 0);
              matrix.postConcat(((TextBox2) shape).transform);
            } else {
              matrix = ((TextBox2) shape).transform;
            }
          } else {
            // For a poly shape the text layout origin is its left edge, vertically centred on the
            // shape, before the shape matrix applies.
            matrix = new Matrix();
            matrix.setTranslate(((PolyShape) shape).minX(),
                ((PolyShape) shape).centerY() - ((PolyShape) shape).text.height / 2);
            matrix.postConcat(((PolyShape) shape).matrix);
          }
          matrix.mapPoints(pointBuffer);
          tempRect.left = tempRect.right = pointBuffer[0];
          tempRect.top = tempRect.bottom = pointBuffer[1];
          return tempRect;
        }
        // Whole-shape bounds give a non-zero width, which drawOverlay labels "A" and which
        // onTouchEvent treats as a transform rather than a floating drag.
        return shape.bounds;
      }
    } else if (activity.activeTarget == 1
        || activity.activeTarget == 2) {
      // Targets 1 and 2 only ever yield a point, which makes the handle a "T" and routes drags to
      // the floating editor.
      if (editor.getLayoutSelectionCenter(pointBuffer)) {
        float zoom = AppSettings.currentHint.getScale(activity.selectionEnd);
        tempRect.left = tempRect.right = pointBuffer[0] / zoom;
        tempRect.top = tempRect.bottom = pointBuffer[1] / zoom;
        return tempRect;
      }
    }
    return null;
  }

  /**
   * Applies the gesture to the selection with rotation in degrees, and returns the rotation
   * actually used, after snapping, so the caller records that value.
   */
  public final float applyTransform(float scale, float rotation, float x, float y, float cx,
      float cy) {
    // Negative means no reference angle to snap to.
    float lockedRotation = -1;
    if (activity.activeTarget != 5) {
      Element pos = (Element) AppSettings.currentHint.document.head;
      for (; pos != null; pos = (Element) pos.next) {
        // A reference angle exists only when exactly one selected element has type 9; a second one
        // clears it and stops the scan.
        if (pos.selected && pos.type == 9) {
          if (lockedRotation >= 0) {
            lockedRotation = -1;
            break;
          }
          lockedRotation = AppUtils.matrixRotation(((LinkShape) pos).matrix);
          if (lockedRotation < 0) lockedRotation += 360;
        }
      }
    } else {
      // For target 5 the selected shape itself is the reference; anything that is not a TextBox2
      // is cast to PolyShape.
      if (editor.textBoxManager.selected instanceof TextBox2) {
        lockedRotation = AppUtils.matrixRotation(((TextBox2) editor.textBoxManager.selected).transform);
      } else {
        lockedRotation = AppUtils.matrixRotation(((PolyShape) editor.textBoxManager.selected).matrix);
      }
      if (lockedRotation < 0) lockedRotation += 360;
    }
    // Snap to the current rotation (or a right angle from it) when within 10 degrees
    if (lockedRotation >= 0) {
      // Example: reference 90 and rotation 95 give diff -5, wrapped to 355, which is above 350, so
      // rotation becomes 90.
      float diff = (lockedRotation - rotation) % 360;
      if (diff < 0) diff += 360;
      if (diff < 10 || diff > 350)
        rotation = lockedRotation;
      else if (diff > 170 && diff < 190)
        rotation = lockedRotation - 180;
      else if (diff > 80 && diff < 100)
        rotation = lockedRotation - 90;
      else if (diff > 260 && diff < 280)
        rotation = lockedRotation + 90;
    }
    // Target 5 transforms only the edited shape; other targets walk the whole document list and
    // transform each selected element.
    if (activity.activeTarget == 5) {
      editor.textBoxManager.selected.transform(scale, rotation, x, y, cx, cy, editor.matrix);
    } else {
      Element pos = (Element) AppSettings.currentHint.document.head;
      for (; pos != null; pos = (Element) pos.next) {
        if (pos.selected) pos.transform(scale, rotation, x, y, cx, cy, editor.matrix);
      }
    }
    // Marks the document changed whether or not any element was actually transformed.
    AppSettings.currentHint.document.markDirty();
    return rotation;
  }

  /**
   * Draws the handle on the canvas: its circle with label or icon and, while dragging, a line to
   * the selection centre.
   * 
   * @param canvas the canvas to draw on
   * @param offsetX screen offset x
   * @param offsetY screen offset y
   * @param screenScale scale factor
   */
  public final void drawOverlay(Canvas canvas, float offsetX, float offsetY, float screenScale) {
    // A non-null result selects the selection-handle branch; otherwise the icon-handle branch or
    // an empty bounds decides the touch behaviour.
    RectF selBounds = computeSelectionBounds();

    if (selBounds != null) {
      // Drag offsets are reset only when no gesture is active, keeping the handle under the finger
      // during a drag.
      if (downX == Integer.MIN_VALUE) {
        dragY = 0;
        dragX = 0;
      }
      // Selection centre in screen pixels, shifted by the layout mode offset and clamped to zero
      // like anchorX in onTouchEvent.
      float centerX = (selBounds.centerX() + AppSettings.currentHint.getLayoutMode() * AppSettings.scale)
          * screenScale * editor.zoom;
      float centerY = selBounds.centerY() * screenScale * editor.zoom;
      if (centerX < 0) centerX = 0;
      if (centerY < 0) centerY = 0;
      // Visible width and height; the height excludes the selection controller when it is shown so
      // the handle is not placed under it.
      float scrollRight = editor.computeHorizontalScrollExtent() * editor.zoom;
      float scrollBottom = editor.computeVerticalScrollExtent() * editor.zoom
          - (editor.selectionController.isVisible() ? editor.selectionController.getHeight() : 0);
      float left;
      float top;
      // When the view is not near the position that centres the selection, the handle uses a
      // half-view position or the centre itself, whichever is smaller.
      if (Math.abs(offsetX - (int) (centerX - scrollRight / 2)) > scrollRight / 8
          || Math.abs(offsetY - (int) (centerY - scrollBottom / 2)) > scrollBottom / 8) {
        left = centerX > scrollRight / 2 ? scrollRight / 2 : centerX;
        top = centerY > scrollBottom / 2 ? scrollBottom / 2 : centerY;
      } else {
        left = centerX - offsetX;
        top = centerY - offsetY;
      }
      // Handle sits 20 percent of the view right and below the chosen point plus a 14-unit nudge;
      // offsets are added because the canvas is drawn in offset space.
      int x = (int) (left + scrollRight * 0.2f + 14 * AppSettings.scale + dragX + offsetX);
      int y = (int) (top + 0.2f * scrollBottom + 0 * AppSettings.scale + dragY + offsetY);
      // Handle is a 52-unit square; for example at scale 2 it is 104 pixels wide.
      bounds.set(x, y, (int) (x + 52 * AppSettings.scale),
          (int) (y + 52 * AppSettings.scale));
      handleX = bounds.centerX();
      handleY = bounds.centerY();
      // While dragging, a line is drawn from the handle to the pivot with a ring at the pivot end,
      // using the same 14-unit nudge as onTouchEvent.
      if (downX > Integer.MIN_VALUE) {
        editor.path.rewind();
        editor.path.moveTo(handleX, handleY);
        float lineEndX = 14 * AppSettings.scale + centerX;
        float lineEndY = centerY + 0 * AppSettings.scale;
        editor.path.lineTo(lineEndX, lineEndY);
        PaintPool.strokePaint.setColor(PaintPool.lightColor);
        canvas.drawPath(editor.path, PaintPool.strokePaint);
        int radius = (int) ((25 * AppSettings.scale) / 2);
        PaintPool.outlinePaint.setColor(0xFF808080);
        PaintPool.outlinePaint.setStrokeWidth(5 * AppSettings.scale);
        canvas.drawCircle(lineEndX, lineEndY, radius, PaintPool.outlinePaint);
      }
      textPaint.setColor(PaintPool.blackColor);
      // Zero width means a point selection, so the handle gets a "T" label and ring style.
      if (selBounds.width() == 0) {
        drawCircleHandle(canvas, false);
        // Adding half of minus descent minus ascent centres the glyph; ascent -20 and descent 5
        // move the baseline down by 7.5.
        canvas.drawText("T", handleX,
            (int) (handleY + (-fontMetrics.descent - fontMetrics.ascent) / 2), textPaint);
      } else if (activity.activeTarget == 5) {
        // Filled only when the edited shape is not a TextBox2.
        drawCircleHandle(canvas, editor.textBoxManager.selected != null
            && !(editor.textBoxManager.selected instanceof TextBox2));
        canvas.drawText("A", handleX, handleY + (-fontMetrics.descent - fontMetrics.ascent) / 2,
            textPaint);
      } else {
        drawCircleHandle(canvas, true);
        canvas.drawText("" + editor.drawManager.getSelectionCount(), handleX,
            handleY + (-fontMetrics.descent - fontMetrics.ascent) / 2, textPaint);
      }
      // Shows the active-drag marker over the handle.
      if (downX != Integer.MIN_VALUE) PointShape.drawHandle(canvas, handleX, handleY, 1);
      // Stores bounds and centre in screen coordinates, which onTouchEvent compares with raw event
      // positions.
      bounds.offset((int) -offsetX, (int) -offsetY);
      handleX -= offsetX;
      handleY -= offsetY;
    } else if (activity.activeTarget == 4
        || (activity.activeTarget == 3 && (editor.pageView.getCurrentTool() == Brush.highlighter
            || (activity.toolbarMenu.menuGroup.isEraserSelected() && BrushRegistry.NONE.textStyleBrush.getSize() < 0)))) {
      // Icon mode: no selection, but the current target or tool offers select-all or delete-all
      // through the handle.
      if (downX == Integer.MIN_VALUE) {
        dragY = 0;
        dragX = 0;
      }
      float scrollRight = editor.computeHorizontalScrollExtent() * editor.zoom;
      float scrollBottom = editor.computeVerticalScrollExtent() * editor.zoom;
      // Places the handle at 70 percent of the view when it is unset at 0,0 or has fallen outside
      // the view.
      if (handleX == 0 && handleY == 0 || handleX > scrollRight || handleY > scrollBottom) {
        int x = (int) (scrollRight * 0.7f + 14 * AppSettings.scale);
        int y = (int) (scrollBottom * 0.7f + 0 * AppSettings.scale);
        handleX = (int) (x + (52 * AppSettings.scale) / 2);
        handleY = (int) (y + (52 * AppSettings.scale) / 2);
      }
      // The drag offset moves only bounds; handleX and handleY take it on release.
      bounds.set((int) (handleX - (52 * AppSettings.scale) / 2 + dragX),
          (int) (handleY - (52 * AppSettings.scale) / 2 + dragY),
          (int) (handleX + (52 * AppSettings.scale) / 2 + dragX),
          (int) (handleY + (52 * AppSettings.scale) / 2 + dragY));
      // Translating the canvas instead of the bounds keeps bounds in screen coordinates for hit
      // testing.
      canvas.save();
      canvas.translate(offsetX, offsetY);
      drawCircleHandle(canvas, true);
      Drawable icon;
      // Icon follows the action that release will prompt for, with dark or light variant chosen by
      // theme.
      if (activity.activeTarget == 4) {
        icon = PaintPool.blackColor != 0xFF000000 ? selectDrawableDark : selectDrawableLight;
      } else if (activity.toolbarMenu.menuGroup.isEraserSelected()) {
        icon = PaintPool.blackColor != 0xFF000000 ? knifeDrawableDark : knifeDrawableLight;
      } else {
        icon = PaintPool.blackColor != 0xFF000000 ? fptDrawableDark : fptDrawableLight;
      }
      int centerX = bounds.centerX();
      int centerY = bounds.centerY();
      icon.setBounds((int) (centerX - (16 * AppSettings.scale) / 2),
          (int) (centerY - (16 * AppSettings.scale) / 2),
          (int) (centerX + (16 * AppSettings.scale) / 2),
          (int) (centerY + (16 * AppSettings.scale) / 2));
      icon.draw(canvas);
      if (downX != Integer.MIN_VALUE)
        PointShape.drawHandle(canvas, handleX + dragX, handleY + dragY, 1);
      canvas.restore();
    } else {
      // Empty bounds make onTouchEvent ignore every event.
      bounds.setEmpty();
    }
  }

  /**
   * Draws the selection bitmap with the current scale, rotation and shift applied.
   *
   * @param canvas the canvas to draw on
   * @param bitmap the selection bitmap to draw
   * @param offsetX screen offset x
   * @param offsetY screen offset y
   * @param screenScale scale factor
   */
  public final void drawBitmapOverlay(Canvas canvas, Bitmap bitmap, float offsetX, float offsetY,
      float screenScale) {
    // The preview is skipped when there is no selection, for example in icon mode.
    RectF selBounds = computeSelectionBounds();
    if (selBounds == null) return;
    float bmpX, bmpY;
    // Bitmap origin comes from the draw manager for target 4 and from the text box scroll
    // correction otherwise.
    if (activity.activeTarget == 4) {
      bmpX = editor.drawManager.offsetX;
      bmpY = editor.drawManager.offsetY;
    } else {
      bmpX = editor.textBoxManager.scrollCorrectionX;
      bmpY = editor.textBoxManager.scrollCorrectionY;
    }
    // Overwrites the shared editor matrix each draw: origin first, then scale and rotation about
    // the selection centre, then the shift.
    editor.matrix.setTranslate(bmpX * screenScale + offsetX, bmpY * screenScale + offsetY);
    editor.matrix.postScale(scale, scale,
        (selBounds.centerX() + AppSettings.currentHint.getLayoutMode() * AppSettings.scale) * screenScale,
        selBounds.centerY() * screenScale);
    // rotation is held in radians during a drag, hence the conversion to degrees.
    editor.matrix.postRotate((float) (180 * rotation / Math.PI),
        (selBounds.centerX() + AppSettings.currentHint.getLayoutMode() * AppSettings.scale) * screenScale,
        selBounds.centerY() * screenScale);
    editor.matrix.postTranslate(shiftX * screenScale, shiftY * screenScale);
    canvas.drawBitmap(bitmap, editor.matrix, PaintPool.smoothPaint);
  }

  /**
   * True only during an active press on a selection of non-zero width, and only once the scroller
   * has stopped.
   */
  public final boolean isTransforming() {
    if (selectionRect == null || selectionRect.width() <= 0 || downX <= Integer.MIN_VALUE)
      return false;
    return editor.mScroller.isFinished();
  }

  protected final boolean onTouchEvent(MotionEvent event) {
    boolean consumed = false;

    // bounds comes from the last drawOverlay, so a touch before any draw is ignored.
    if (!bounds.isEmpty()) {
      int action = event.getAction();
      int px = (int) event.getX();
      int py = (int) event.getY();
      if (action == MotionEvent.ACTION_DOWN) {
        // Captured once per gesture; null means icon mode for the rest of the gesture.
        selectionRect = computeSelectionBounds();
        if (selectionRect == null) {
          // Same condition that drawOverlay uses to draw the icon handle, so a hit here lands on a
          // drawn icon.
          if (activity.activeTarget == 4
              || (activity.activeTarget == 3
                  && (editor.pageView.getCurrentTool() == Brush.highlighter
                      || (activity.toolbarMenu.menuGroup.isEraserSelected()
                          && BrushRegistry.NONE.textStyleBrush.getSize() < 0)))) {
            if (bounds.contains(px, py)) {
              activity.showToast(R.string.prompt_click2exit, Toast.LENGTH_LONG);
              editor.getLayoutHeight();
              downX = px;
              downY = py;
              dragY = 0;
              dragX = 0;
              rotation = 0;
              scale = 1;
              rotating = false;
              editor.invalidate();
              return true;
            }
          }
          // A press off the icon is left for other handlers.
          return false;
        }
        // A press outside the handle falls through and, with no gesture active, is not consumed.
        if (bounds.contains(px, py)) {
          editor.getLayoutHeight();
          downX = px;
          downY = py;
          dragY = 0;
          dragX = 0;
          rotation = 0;
          scale = 1;
          rotating = false;
          // The pivot is computed in selection-zoom units; a negative centre is clamped to zero
          // and the difference kept as shift, e.g. centre x -30 at zoom 1 gives shiftX 30 and
          // anchorX 0.
          float z = AppSettings.currentHint.getScale(activity.selectionEnd);
          anchorX = (selectionRect.centerX() + AppSettings.currentHint.getLayoutMode()
              * AppSettings.scale) * z;
          anchorY = selectionRect.centerY() * z;
          if (anchorX < 0) {
            shiftX = -anchorX / z;
            anchorX = 0;
          } else {
            shiftX = 0;
          }
          if (anchorY < 0) {
            shiftY = -anchorY / z;
            anchorY = 0;
          } else {
            shiftY = 0;
          }
          // Same visible area as in drawOverlay, so both agree on when the selection is off
          // centre.
          float viewW = editor.computeHorizontalScrollExtent() * editor.zoom;
          float viewH =
              editor.computeVerticalScrollExtent() * editor.zoom
                  - (editor.selectionController.isVisible() ? editor.selectionController.getHeight() : 0);
          // Scroll positions that would centre the pivot, in zoomed pixels.
          int targetX = (int) (anchorX * editor.zoom - viewW / 2);
          int targetY = (int) (anchorY * editor.zoom - viewH / 2);
          // Scroll so the selection is in view when it is far from the centre
          if (Math.abs(editor.getScrollX() * editor.zoom - targetX) > viewW / 8
              || Math.abs(editor.getScrollY() * editor.zoom - targetY) > viewH / 8) {
            editor.move((int) (targetX / editor.zoom), (int) (targetY / editor.zoom), true);
          }
          editor.invalidate();
          return true;
        }
      }
      // Moves and releases are handled only after a press started a gesture on the handle.
      if (downX > Integer.MIN_VALUE) {
        if (selectionRect == null) {
          if (activity.activeTarget == 4
              || (activity.activeTarget == 3
                  && (editor.pageView.getCurrentTool() == Brush.highlighter
                      || (activity.toolbarMenu.menuGroup.isEraserSelected()
                          && BrushRegistry.NONE.textStyleBrush.getSize() < 0)))) {
            // In icon mode a move only relocates the handle; nothing is transformed.
            if (action == MotionEvent.ACTION_MOVE) {
              dragX = px - downX;
              dragY = py - downY;
              editor.invalidate();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
              // Commits the drag into the stored handle position before clearing the offsets.
              downY = Integer.MIN_VALUE;
              downX = Integer.MIN_VALUE;
              handleX += dragX;
              handleY += dragY;
              dragY = 0;
              dragX = 0;
              rotating = false;
              // Cancel releases the handle without prompting.
              if (action == MotionEvent.ACTION_UP) {
                if (activity.activeTarget == 4) {
                  activity.promptSelectAllObjects();
                } else {
                  activity.promptDeleteAllObjects();
                }
              }
              editor.invalidate();
            }
            consumed = true;
          }
        } else {
          if (action == MotionEvent.ACTION_MOVE) {
            // While the scroller is still moving, the press point is rebased so scroll motion is
            // not counted as a drag.
            if (editor.mScroller.isFinished()) {
              dragX = px - downX;
              dragY = py - downY;
              // Pivot position on screen, with the 14-unit nudge used for the drawn line end.
              float cx = anchorX * editor.zoom + 14 * AppSettings.scale - editor.getScrollX()
                  * editor.zoom;
              float cy = anchorY * editor.zoom + 0 * AppSettings.scale - editor.getScrollY()
                  * editor.zoom;
              float rDiff =
                  (float) Math.sqrt((px - cx) * (px - cx) + (py - cy) * (py - cy));
              float savedDiff =
                  (float) Math.sqrt((downX - cx) * (downX - cx) + (downY - cy) * (downY - cy));
              // Scale follows distance from the pivot: press radius 100 and current 150 give 100 /
              // (200 - 150) = 2, 175 or more caps at 4, and 50 gives 0.5.
              if (rDiff >= 7 * savedDiff / 4) {
                scale = 4;
              } else if (rDiff > savedDiff) {
                scale = savedDiff / (2 * savedDiff - rDiff);
              } else if (rDiff < savedDiff) {
                scale = rDiff / savedDiff;
              } else {
                scale = 1;
              }
              // A point selection hands the radius ratio to the floating editor and never rotates.
              if (selectionRect.width() == 0) {
                editor.floatingEditor.startDrag(rDiff / savedDiff);
                return true;
              }
              // Angle swept around the pivot since the press, in radians.
              float angle = (float) (Math.atan2(py - cy, px - cx) - Math.atan2(downY - cy,
                  downX - cx));
              // Rotation starts once the arc travelled passes a threshold
              if (rotating || angle * rDiff > 52.35988f * AppSettings.scale
                  || angle * rDiff < -52.35988f * AppSettings.scale) {
                // Once latched, rotation follows the angle even if it drops back under the
                // threshold.
                rotating = true;
                rotation = angle;
              }
              editor.invalidate();
            } else {
              // Keeps the gesture alive but restarts its reference point.
              downX = px;
              downY = py;
            }
          } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            downY = Integer.MIN_VALUE;
            downX = Integer.MIN_VALUE;
            dragY = 0;
            dragX = 0;
            rotating = false;
            // Nothing is applied when the activity reports it is saved.
            if (!activity.isSaved && selectionRect != null) {
              // Point selections end the floating drag instead of transforming.
              if (selectionRect.width() == 0) {
                editor.floatingEditor.finishDrag();
                rotation = 0;
                scale = 1;
                shiftY = 0;
                shiftX = 0;
              } else if (rotation == 0 && scale == 1 && shiftX == 0 && shiftY == 0) {
                editor.invalidate();
              } else {
                // The pivot passed on is the unzoomed selection centre, not anchorX and anchorY.
                float cx = selectionRect.centerX();
                float cy = selectionRect.centerY();
                // Converts to degrees within 0 to 360; -0.5 radians gives about -28.65, wrapped to
                // 331.35.
                rotation = (float) (180 * rotation / Math.PI);
                rotation %= 360.0f;
                if (rotation < 0) rotation = 360 + rotation;
                // The snapped angle returned here is what the undo record stores.
                rotation = applyTransform(scale, rotation, shiftX, shiftY, cx, cy);
                // Target 5 records a transform of the one shape; TextBox2 redraws through the
                // layout cache, other shapes through a page bitmap refresh.
                if (activity.activeTarget == 5) {
                  activity.toolHandler.recordNodeTransform(editor.textBoxManager.selected, scale,
                      shiftX, shiftY, rotation, cx, cy);
                  if (editor.textBoxManager.selected instanceof TextBox2) {
                    editor.layoutCache.setMode(0);
                    editor.invalidate();
                  } else {
                    editor.pageView.refreshBitmap();
                  }
                } else {
                  activity.toolHandler.recordTransform(scale, shiftX, shiftY, rotation,
                      cx, cy);
                  editor.pageView.refreshBitmap();
                }
                // Clears the transform so the next preview starts from identity.
                rotation = 0;
                scale = 1;
                shiftY = 0;
                shiftX = 0;
              }
            }
            // Ends the gesture; the next press captures a fresh selection.
            selectionRect = null;
          }
          consumed = true;
        }
      }
    }
    // In selection mode any move or release after a handle press is consumed.
    return consumed;
  }
}
