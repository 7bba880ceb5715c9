/*
 * Reports whether a view can scroll, given a detach flag from the caller.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

public interface ScrollChecker
{
	boolean canScroll(View v, boolean needsDetach);
}
