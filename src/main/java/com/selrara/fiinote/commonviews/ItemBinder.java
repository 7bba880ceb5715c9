/*
 * Implemented by views that draw one BrowserItem into a cell.
 */
package com.selrara.fiinote.commonviews;

import android.graphics.Typeface;
import android.view.View;

public interface ItemBinder
{
	void bind(View parent, BrowserItem item, int index, int padding, boolean grid, Typeface face);
}
