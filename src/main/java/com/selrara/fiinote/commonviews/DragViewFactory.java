package com.selrara.fiinote.commonviews;

import android.graphics.Point;
import android.view.View;

/**
 * Supplies the floating view that follows the finger while a list or grid item is dragged.
 */
public interface DragViewFactory
{
	/**
	 * Returns the view drawn under the finger, or null when the item can't be dragged.
	 */
	View createFloatView(int position);

	/**
	 * Called on each move with the float view's top-left.
	 */
	void onDragStart(Point position);

	void destroyFloatView(View floatView);
}
