package com.selrara.fiinote.core.shape;

import android.graphics.RectF;

/**
 * Numbered box mark of a page (type 75, drawn by Brush.highlighter); also the rectangle of the
 * rubber-band selection. Kept in a {@link BoxList}.
 */
public final class Box {

	public RectF bounds = new RectF();
	/** Linked note id, or null. */
	public String text;
	/** Stored flag of a box without text; a pinned box is drawn with the pin_in icon. */
	public boolean pinned;
	/** Corner under the finger: 0 none, 1 top right, 2 bottom right (see BoxList.findEdgeAt). */
	public int hoverHandle;

	public final Box copy() {
		Box b = new Box();
		b.bounds.set(bounds);
		b.text = text;
		b.pinned = pinned;
		b.hoverHandle = hoverHandle;
		return b;
	}
}
