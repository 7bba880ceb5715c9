package com.selrara.fiinote.editor.filter;

import android.graphics.Canvas;

/**
 * Displays page contents.
 */
public interface PageRenderer {
	
	/**
	 * Draws page content to the specified canvas.
	 * 
	 * @param canvas the canvas to draw to
	 * @param scrollX the x scroll position to draw at
	 * @param scrollY the y scroll position to draw at
	 * @param scale the current zoom level
	 * @param maskOutPage <code>true</code> when only the clipped, newly revealed area is redrawn
	 */
	boolean drawPage(Canvas canvas, int scrollX, int scrollY, float scale, boolean maskOutPage);

}
