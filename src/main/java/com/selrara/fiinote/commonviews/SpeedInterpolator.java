/*
 * Scales the input by the grid's split ratio, so a ratio of 2 turns 0.3 into 0.6.
 */
package com.selrara.fiinote.commonviews;

final class SpeedInterpolator implements FloatInterpolator
{
	final DragSortGridView grid;

	SpeedInterpolator(DragSortGridView grid)
	{
		this.grid = grid;
	}

	public final float interpolate(float input)
	{
		return grid.splitRatio * input;
	}
}
