/*
 * For the mydialog_info layout only, refreshes the play image through AppUtils.refreshImage and
 * makes it a square of 58 units times AppSettings.scale, so 116 pixels at scale 2. Its parent must
 * be a FrameLayout.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

public final class MyDialogLayoutAdjuster implements ViewInitializer {
	@Override
	public final void initLayout(View view, int layoutId) {
		if (layoutId == R.layout.mydialog_info) {
			ImageView iv;
			iv = (ImageView) view.findViewById(R.id.play);
			AppUtils.refreshImage(iv);
			FrameLayout.LayoutParams playButtonLayout = (FrameLayout.LayoutParams) iv
					.getLayoutParams();
			playButtonLayout.width = (int) (58.0F * AppSettings.scale);
			playButtonLayout.height = (int) (58.0F * AppSettings.scale);
			iv.setLayoutParams(playButtonLayout);
		}
	}
}
