/*
 * Maps an input fraction to an output value; the auto-scroller uses it to get its speed.
 */
package com.selrara.fiinote.commonviews;

public interface FloatInterpolator
{
	public float interpolate(float fraction);
}
