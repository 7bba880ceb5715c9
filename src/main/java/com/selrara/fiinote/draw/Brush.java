/*
 * Base type for drawing tools: each instance records the numeric element type it serves, and
 * subclasses supply creation, outline, label, fill and hit-test drawing for elements. Static
 * helpers classify elements by type number or curved flag, fetch the text attached to a text box
 * or shape, and test a hit-test bitmap for marking red at a scaled point. Three tool instances are
 * held statically and returned by the registry for some type ids.
 */
package com.selrara.fiinote.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.core.shape.TextBox2;
import com.selrara.fiinote.fileops.AppSettings;

public abstract class Brush implements Cloneable {

	public static final EyedropperTool pen = new EyedropperTool();
	public static final SelectionTool highlighter = new SelectionTool();
	public static final EmptyTool eraser = new EmptyTool();

	/**
	 * Brush type id the colour picker stores when no brush is chosen yet.
	 */
	public static final class Id {
		public static final int NONE = 0;
	}

	final public int type;

	public Brush(int type) {
		this.type = type;
	}

	// Checks whether the hit-test bitmap is marked red at the given position
	protected static boolean isPixelRed(Bitmap b, float x, float y, float scale,
			float hitScale, int left, int top){
		// The x position adds an offset from the current layout mode times the app scale, and
		// adding 0.5 before the int cast rounds non-negative values to the nearest pixel: 10.4
		// becomes 10, 10.6 becomes 11.
		final int xp = (int) (x * scale * hitScale - left * scale + AppSettings.currentHint.getLayoutMode() * AppSettings.scale * scale * hitScale + 0.5f);
		final int yp = (int) (y * scale * hitScale - top * scale + 0.5f);

		// Positions outside the bitmap give false instead of reaching getPixel, and only fully
		// opaque pure red counts as a hit.
		return (xp < b.getWidth() && yp < b.getHeight() && xp >= 0 && yp >= 0) && (b.getPixel(xp, yp) == 0xffff0000);
	}

	public static final boolean isStrokeType(Element canvasElement) {
		return canvasElement.type == 1 || canvasElement.type == 7 || canvasElement.type == 8 || canvasElement.type == 80;
	}

	public static final boolean isFilledType(final PolyShape c) {
		return c.type == 3 || c.type == 4 || c.curved || c.type == 9;
	}

	public static final FiiSpannableStringBuilder getTextBuilder(Element canvasElement) {
		// A text box returns its own builder, a shape returns the builder of its attached text,
		// and anything without text gives null.
		if(canvasElement instanceof TextBox2) return ((TextBox2)canvasElement).text;

		if((canvasElement instanceof PolyShape)){
			if(((PolyShape)canvasElement).text != null){
				return ((PolyShape)canvasElement).text.text;
			}
		}

		return null;
	}

	public static final boolean isSelectable(Element canvasElement) {
		return canvasElement.type == 3 || canvasElement.type == 4 || canvasElement.type == 40 || (canvasElement instanceof PolyShape && ((PolyShape)canvasElement).curved);
	}

	public abstract Element createElement(int brush, float[] points, float scale);

	public abstract void drawOutline(Context context, BrushRegistry brushes,
			Canvas canvas, Element e, Path path, float zoom);

	public abstract void drawLabel(Context context, BrushRegistry brushes,
			Canvas canvas, Element e, Path path, float zoom, String caption, String style, boolean landscape, int part);

	public abstract void drawLabelEx(Context context, BrushRegistry brushes,
			Canvas canvas, Element e, Path path, float zoom, String caption, String style, boolean landscape, int part, boolean outlineInvalid);

	public abstract void drawFill(Context context, BrushRegistry brushes,
			Canvas canvas, Element e, Path path, int color, float zoom);

	public abstract boolean hitTest(Bitmap b, Element o, float x, float y, int left, int top);

}
