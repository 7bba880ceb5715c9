package com.selrara.fiinote.commonviews;

import android.widget.AbsListView;

/**
 * Told when a dragged item is released. from == to with moved false is a press without a move.
 */
public interface DropListener
{
	void onDrop(AbsListView list, int from, int to, boolean moved);
}
