/*
 * Draws group elements of type 60 by handing each child to the brush the registry returns for that
 * child's type. When a group has a label, drawLabel fills its outline and drawLabelEx draws the
 * attachment file named by the label, from the note's attachment directory, in place of the
 * children. A label whose file cannot be loaded is cleared, so that group falls back to its
 * children on every later draw. Hit testing matches as soon as any child matches.
 */
package com.selrara.fiinote.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.GroupElement;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.CachedBitmap;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.PaintPool;

import java.io.File;

public final class ImageTool extends Brush {
	/**
	 * Translucent blue fill painted over the group's outline before the attachment bitmap is
	 * drawn.
	 */
	protected Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Scratch matrix reused on each draw to combine the canvas transform with the group's
	 * transform.
	 */
	private Matrix matrix = new Matrix();

	protected ImageTool() {
		super(60);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0x800000FF);
	}

	@Override
	public Element createElement(int pageCount, float[] pts4S, float initialWidth) {
		return new GroupElement();
	}

	@Override
	public void drawOutline(final Context c, final BrushRegistry r, final Canvas canvas, final Element e, final Path path, final float zoom) {
		final GroupElement comp = (GroupElement) e;
		for (Element t : comp.children)
			r.getBrush(t.type).drawOutline(c, r, canvas, t, path, zoom);
	}

	@Override
	public void drawLabel(final Context c, final BrushRegistry r, final Canvas canvas, final Element e, Path path, final float zoom, final String category, final String note, final boolean lowMemory, final int img) {
		final GroupElement comp = (GroupElement) e;
		if (comp.label != null) {
			canvas.drawPath(comp.outline, fillPaint);
			drawLabelEx(c, r, canvas, e, path, zoom, category, note, lowMemory, img, false);
		} else
			for (Element t : comp.children)
				r.getBrush(t.type).drawLabel(c, r, canvas, t, path, zoom, category, note, lowMemory, img);
	}

	@Override
	public void drawLabelEx(Context c, BrushRegistry r, Canvas canvas, Element e, Path path, float zoom, String category, String note, boolean lowMemory, int img, boolean f) {
		final GroupElement comp = (GroupElement) e;
		if (null != comp.label) {
			CachedBitmap b;
			// Loading the bitmap and clearing the label both happen under the cache's lock.
			synchronized (BitmapCache.instance) {
				final File file = new File(NoteFile.buildAttachDirPath(category, note) + comp.label);
				b = BitmapCache.instance.load(file, 0, 0);
				if (null != b) {
					canvas.save();
					canvas.getMatrix(matrix);
					// preConcat makes the group's transform apply first, then the canvas's current
					// mapping.
					matrix.preConcat(comp.transform);
					canvas.setMatrix(matrix);
					// The cached bitmap is drawn scaled by the factor stored with it.
					canvas.scale(b.scale, b.scale);
					canvas.drawBitmap(b.bitmap, 0, 0, PaintPool.smoothPaint);
					canvas.restore();
					return;
				}
				// The load returned null, so dropping the label sends this draw and every later
				// one to the children.
				comp.label = null;
			}
		}

		for (Element t : comp.children) {
			final Brush h = r.getBrush(t.type);
			h.drawLabelEx(c, r, canvas, t, path, zoom, category, note, lowMemory, img, true);
			// Children drawn by a PointShape brush also get their text drawn with the registry's
			// text brush.
			if (h instanceof PointShape)
				PointShape.drawText(r.textBrushHolder, canvas, (PolyShape) t, zoom, lowMemory, img);
		}
	}

	@Override
	public void drawFill(final Context c, final BrushRegistry r, final Canvas canvas, final Element e, final Path path, final int color, final float zoom) {
		final GroupElement comp = (GroupElement) e;
		for (Element t : comp.children) {
			r.getBrush(t.type).drawFill(c, r, canvas, t, path, color, zoom);

		}
	}

	@Override
	public boolean hitTest(Bitmap cache, Element surElement, float sx, float sy, int iw, int ih) {
		final GroupElement g = (GroupElement) surElement;
		for (Element gElement : g.children)
			if (BrushRegistry.NONE.getBrush(gElement.type).hitTest(cache, gElement, sx, sy, iw, ih))
				return true;
		return false;
	}
}
