/*
 * Brush for type 61 that produces nothing visible: each drawing hook has an empty body, hit
 * testing reports no match, and createElement hands back a fresh TextElement whatever page count,
 * points or width it is given.
 */
package com.selrara.fiinote.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.TextElement;

public final class EmptyTool extends Brush {
	protected EmptyTool() {
		super(61);
	}

	@Override
	public void drawOutline(Context c, BrushRegistry r, Canvas canvas, Element surElement, Path path, float zoom) {

	}

	@Override
	public Element createElement(int pageCount, float[] pts4S, float initialWidth) {
		return new TextElement();
	}

	@Override
	public void drawLabel(Context c, BrushRegistry r, Canvas canvas, Element surElement, Path path, float zoom, String category, String note, boolean lowMemory, int img) {

	}

	@Override
	public void drawLabelEx(Context c, BrushRegistry r, Canvas canvas, Element surElement, Path path, float zoom, String category, String note, boolean lowMemory, int img, boolean f) {

	}


	@Override
	public void drawFill(Context c, BrushRegistry r, Canvas canvas, Element surElement, Path path, int color, float zoom) {

	}

	@Override
	public boolean hitTest(Bitmap cache, Element surElement, float sx, float sy, int iw, int ih) {
		// Always false, so an element of this type is never picked by a tap at any coordinates.
		return false;
	}
}
