/*
 * Shows the circular progress bar and starts a ThumbnailTask with it, but only while the browser's
 * page grid is visible; otherwise the message is ignored.
 */
package com.selrara.fiinote.browser;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.selrara.fiinote.R;

final class CircleProgressHandler extends Handler
{
	final BrowserActivity browser;
	
	CircleProgressHandler(BrowserActivity activity) {
		browser = activity;
	}
	
	@Override
	public final void handleMessage(Message message)
	{
		if ((browser.pageGrid.getVisibility() == View.VISIBLE))
		{
			View progressBar = browser.findViewById(R.id.circleProgressBar);
			progressBar.setVisibility(View.VISIBLE);
			
			new ThumbnailTask
				(this, progressBar).execute();
		}
	}
}
