/*
 * Receives the moves and removals of items in a drag-sort grid.
 */
package com.selrara.fiinote.commonviews;

public interface DragCallback
{
	public void onItemMoved(int startPosition, int newPosition);

	public void onItemRemoved(int position);
}
