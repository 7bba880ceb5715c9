/*
 * A ScrollChecker that always allows scrolling and calls the layout's onHidden on every check.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

  final class ScrollDispatchListener implements ScrollChecker
	{
		ScrollDispatchListener(ScrollFrameLayout frameLayout)
		{
      layout = frameLayout;
    }
    final ScrollFrameLayout layout;
	
		public final boolean canScroll(View view, boolean requestByUser)
		{
      layout.onHidden();
			return true;
		}
	}
