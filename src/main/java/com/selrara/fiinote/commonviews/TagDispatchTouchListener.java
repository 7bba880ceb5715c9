package com.selrara.fiinote.commonviews;

import android.view.View;

import com.selrara.fiinote.io.AppUtils;

/**
 * A missing tag, or one that is not a ScrollChecker, lets the request go through.
 */
final class TagDispatchTouchListener implements ScrollChecker
	{ 		     
		TagDispatchTouchListener(ScrollFrameLayout frameLayout)
		{
      layout = frameLayout;
    }
    final ScrollFrameLayout layout;
	
		// hides the keyboard, then defers to a checker stored in the view's tag
		public final boolean canScroll(View view, boolean requestByUser)
		{
      AppUtils.hideKeyboard(view);
			Object tag = view.getTag();
			return tag==null || !(tag instanceof ScrollChecker) || ((ScrollChecker)tag).canScroll(view, requestByUser);	
		}
	}
