/*
 * On each global layout pass in mode 0, compares the decor view's measured size with the size last
 * stored in AppSettings. Here keyboardHeight holds the width and navBarHeight the height. On a
 * change it stores the new size, sets isPenMode from the orientation and refreshes the toolbar,
 * page bitmap and category bar.
 */
package com.selrara.fiinote.editor;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.selrara.fiinote.fileops.AppSettings;

// Re-lays out the editor when the window size changes
final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {


	final FiiNote note;
	LayoutChangeListener(FiiNote note)
	{
		this.note = note;
	}

	public final void onGlobalLayout()
	{
		if (note.currentMode == 0)
		{
			View view = note.getWindow().getDecorView();
			int width = view.getMeasuredWidth();
			int height = view.getMeasuredHeight();
			// A zero width or height means the view is not measured yet, so nothing is stored;
			// 1080x1920 after 1920x1080 differs and triggers the relayout.
			if (width != 0 && height != 0 && (width != AppSettings.keyboardHeight || height != AppSettings.navBarHeight))
			{
				Log.d("FreeNote", "onConfigurationChanged relayout");
				AppSettings.keyboardHeight = width;
				AppSettings.navBarHeight = height;
				boolean landscape;
				// isPenMode is true only when width exceeds height, so a square size gives false.
				if (AppSettings.keyboardHeight > AppSettings.navBarHeight)
					landscape = true;
				else
					landscape = false;
				note.isPenMode = landscape;
				boolean k;
				boolean darkMode;
				if (note.activeTarget != 0)
					k = true;
				else
					k = false;
				if (AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode())
					darkMode = true;
				else
					darkMode = false;
				// darkMode is false when there is no current hint.
				note.toolbarMenu.switchMenuMode(false, darkMode);
				note.editor.pageView.refreshBitmap();
				note.categoryHelper.hideBar(false);
			}
		}
	}
}
