/*
 * While currentMode is 0, stores the decor view's measured width in AppSettings.keyboardHeight and
 * its height in navBarHeight. It then sets isPenMode to whether width exceeds height and rebuilds
 * the toolbar menu and page bitmap.
 */
package com.selrara.fiinote.editor;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.selrara.fiinote.fileops.AppSettings;

final class LayoutChangeListener2 implements ViewTreeObserver.OnGlobalLayoutListener
{
	final CompactFiiNote activity;

	LayoutChangeListener2(CompactFiiNote activty)
	{
		this.activity = activty;
	}

	@Override
	public void onGlobalLayout()
	{

		if (activity.currentMode != 0)
			return;

		Window window=activity.getWindow();
		View d=window.getDecorView();
		int kh=d.getMeasuredWidth();
		final int navh=d.getMeasuredHeight();

		// Zero sizes before measurement are ignored, and unchanged sizes skip the relayout.
		if(kh!=0 && navh!=0 &&(kh!= AppSettings.keyboardHeight || navh!= AppSettings.navBarHeight)){
			Log.d("FreeNote", "onConfigurationChanged relayout");


			AppSettings.keyboardHeight = kh;
			AppSettings.navBarHeight = navh;

			activity.isPenMode = AppSettings.keyboardHeight> AppSettings.navBarHeight;

			activity.toolbarMenu.switchMenuMode(false, AppSettings.currentHint!=null && AppSettings.currentHint.isDarkMode());
			activity.editor.pageView.refreshBitmap();
		}
	}
}
