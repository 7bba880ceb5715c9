/*
 * Draws the page while a text selection is resized by a drag, and applies the resize when the drag
 * ends. startDrag sets the dragging flag and a magnification factor. drawSelection paints grid,
 * strokes and the cached text layer, then redraws the selected text magnified by that factor
 * inside the selection outline. finishDrag turns the factor into a real size change on the
 * selected text and resets it to 1. Text in a selected text box (activeTarget 5) is drawn
 * directly, and its selection outline is mapped through the box's transform.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.core.shape.TextBox2;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;

public final class SelectionOverlay {
   /**
    * Magnification of the selected text during a drag; 1.0 means no magnified overlay is drawn.
    */
   protected float scale = 1.0F;
   private RectF bounds = new RectF();
   private Path selectionPath = new Path();
   private final FiiNoteBase note;
   private final Editor editor;
   /**
    * True between startDrag and finishDrag; finishDrag does nothing otherwise.
    */
   protected boolean dragging;

   public SelectionOverlay(FiiNoteBase note, Editor editor) {
      this.note = note;
      this.editor = editor;
   }

   protected final void finishDrag() {
      if(this.dragging) {
         FiiEditText focusedEdit = this.note.getActiveEditText();
         if(focusedEdit != null) {
            int rs = focusedEdit.getSelectionStart();
            int re = focusedEdit.getSelectionEnd();
            if(rs != re) {
               int selEnd;
               int selStart;
               // Selection ends can come reversed when dragged backwards; for example, start 12
               // and end 4 resize the range 4 to 12.
               if(rs > re) {
                  int swap = re;
                  re = rs;
                  selStart = swap;
                  selEnd = re;
               } else {
                  selStart = rs;
                  selEnd = re;
               }

               FiiSpannableStringBuilder fssb = (FiiSpannableStringBuilder)focusedEdit.getText();
               SpanUtils.resizeText(this.note.toolHandler, fssb, selStart, selEnd, this.scale);
            }
         }

         // Reset after applying, so the next frame draws no magnified overlay.
         this.scale = 1.0F;
         this.dragging = false;
         if(this.note.activeTarget != 5) {
            this.editor.scrollToBottom();
         }

         this.editor.invalidate();
      }

   }

   protected final void startDrag(float scale) {
      this.dragging = true;
      this.scale = scale;
      if(this.note.activeTarget != 5) {
         this.editor.scrollToBottom();
      }

      this.editor.invalidate();
   }

   protected final void drawSelection(FiiEditText activeEt, Canvas canvas, int dragoffsetx, int dragoffsety, float newdragoffsetx, float newdragoffsety) {
      float pageScale = AppSettings.currentHint.getScale(this.note.selectionEnd);
      this.editor.drawGrid(canvas, dragoffsetx, dragoffsety, newdragoffsetx, newdragoffsety, pageScale * this.editor.zoom, AppSettings.currentHint.getLineColorOr(PaintPool.darkColor));
      canvas.save();
      this.editor.pageView.drawStrokes(canvas, dragoffsetx, dragoffsety, pageScale * this.editor.zoom, true, newdragoffsetx, newdragoffsety);
      canvas.restore();
      int ts;
      int te;
      // The text layer and selection outline are rebuilt only when layoutCache is not in mode 1;
      // while it reports mode 1, the bitmap and path from an earlier frame are reused as they are.
      if(this.editor.layoutCache.getMode() != 1) {
         this.editor.layoutCache.clear();
         Canvas c = this.editor.layoutCache.getCanvas(1);
         if(this.note.activeTarget == 5) {
            c.save();
            // Text-box content is shifted by layout mode times AppSettings.scale times zoom and
            // page scale; for example, values 1, 2, 1 and 1.5 give 3 pixels.
            c.translate(-dragoffsetx + AppSettings.currentHint.getLayoutMode() * AppSettings.scale * this.editor.zoom * pageScale, -dragoffsety);
            c.scale(this.editor.zoom * pageScale, this.editor.zoom * pageScale);
            this.editor.textBoxManager.textBox.draw(c);
            c.restore();
         } else {
            c.save();
            if(dragoffsetx != 0 || dragoffsety != 0) {
               c.translate(-dragoffsetx, -dragoffsety);
            }

            if(this.editor.zoom != 1.0F) {
               c.scale(this.editor.zoom, this.editor.zoom);
            }

            c.translate(-newdragoffsetx, -newdragoffsety);
            this.editor.superOnDraw(c);
            c.restore();
         }

         Layout cl = activeEt.getLayout();
         ts = activeEt.getSelectionStart();
         te = activeEt.getSelectionEnd();
         if(ts != te && cl != null) {
            cl.getSelectionPath(ts, te, this.selectionPath);
            // Layout paths are in the edit text's own coordinates; inside a text box they are
            // mapped through the selected element's transform.
            if(this.note.activeTarget == 5) {
               Element selectedElement = this.note.editor.textBoxManager.selected;
               if(selectedElement != null) {
                  Matrix mirror;
                  if(selectedElement instanceof TextBox2) {
                     if(((TextBox2)selectedElement).mirrored) {
                        mirror = new Matrix();
                        // Mirrored text boxes first shift the path left by the edit text's width
                        // divided by page scale, then apply the box transform.
                        mirror.setTranslate(-((float)activeEt.getWidth()) / pageScale, 0.0F);
                        mirror.postConcat(((TextBox2)selectedElement).transform);
                     } else {
                        mirror = new Matrix(((TextBox2)selectedElement).transform);
                     }
                  } else {
                     mirror = new Matrix();
                     // For a shape, the text block sits at the shape's minimum x and is vertically
                     // centered on it by half the text height.
                     mirror.setTranslate(((PolyShape)selectedElement).minX(), ((PolyShape)selectedElement).centerY() - ((PolyShape)selectedElement).text.height / 2);
                     mirror.postConcat(((PolyShape)selectedElement).matrix);
                  }

                  // Net mapping: points scale by 1/pageScale, then get the element transform, then
                  // scale by zoom times page scale.
                  mirror.postScale(this.editor.zoom * pageScale, this.editor.zoom * pageScale);
                  mirror.preScale(1.0F / pageScale, 1.0F / pageScale);
                  this.selectionPath.transform(mirror);
               }
            }

            this.selectionPath.computeBounds(this.bounds, false);
         } else {
            // An empty path marks no selection, which turns off the magnified overlay below.
            this.selectionPath.reset();
         }
      }

      if(this.note.activeTarget == 5) {
         canvas.save();
         canvas.translate(newdragoffsetx, newdragoffsety);
         this.editor.drawLayoutWithZoom(canvas, newdragoffsetx, newdragoffsety, AppSettings.currentHint.getLayoutMode() * AppSettings.scale * pageScale);
         canvas.restore();
         canvas.save();
         canvas.translate(newdragoffsetx + AppSettings.currentHint.getLayoutMode() * AppSettings.scale * this.editor.zoom * pageScale, newdragoffsety);
         canvas.scale(this.editor.zoom * pageScale, this.editor.zoom * pageScale);
         this.editor.textBoxManager.textBox.draw(canvas);
         this.editor.cursorHandler.draw(canvas, false);
         canvas.restore();
      } else {
         // Outside text boxes, the cached bitmap is drawn offset by both pairs of drag offsets.
         canvas.drawBitmap(this.editor.layoutCache.getBitmap(), (float)dragoffsetx + newdragoffsetx, (float)dragoffsety + newdragoffsety, null);
      }

      // Draw the selected text magnified around the selection's center
      if(this.scale != 1.0F && !this.selectionPath.isEmpty()) {
         canvas.save();
         // Scaling pivots on the selection's center shifted into screen space, so a factor of 1.5
         // grows the selection evenly about its middle.
         canvas.scale(this.scale, this.scale, this.bounds.centerX() + AppSettings.currentHint.getLayoutMode() * AppSettings.scale * (float)this.editor.zoom * pageScale + (float)newdragoffsetx, this.bounds.centerY() + (float)newdragoffsety);
         canvas.translate(AppSettings.currentHint.getLayoutMode() * AppSettings.scale * (float)this.editor.zoom * pageScale + (float)newdragoffsetx, (float)newdragoffsety);
         try {
            canvas.clipPath(this.selectionPath);
         } catch (Exception e) {
         }

         // The cached bitmap is shifted back by the same layout offset that the translate above
         // added.
         canvas.drawBitmap(this.editor.layoutCache.getBitmap(), (float)dragoffsetx - AppSettings.currentHint.getLayoutMode() * AppSettings.scale * (float)this.editor.zoom * pageScale, (float)dragoffsety, null);
         canvas.restore();
      }

      // Drawn last, so the input handler's overlay sits above both the text and the magnified
      // selection.
      this.editor.inputHandler.drawOverlay(canvas, dragoffsetx, dragoffsety, pageScale);
   }
}
