/*
 * Acts only when the line_style_popup id is passed in. Seven images are processed top to bottom:
 * normal, id8119, dot1, id8120, dot2, id8121 and dot3. Each one is refreshed through
 * AppUtils.refreshImage and then given new LinearLayout params.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

/**
 * Rescales the line-style popup. Four option images (normal, dot1 to dot3) are 36 units high,
 * separated by three 8-unit images, all at width MATCH_PARENT. Parents must be LinearLayouts.
 */
public final class LineStyleLayoutAdjuster implements ViewInitializer {
	@Override
	public final void initLayout(View parentView, int layoutId) {
		if (layoutId == R.layout.line_style_popup) {
			ImageView iv;
			iv = (ImageView) parentView.findViewById(R.id.normal);
			AppUtils.refreshImage(iv);
			LinearLayout.LayoutParams boxLayout = (LinearLayout.LayoutParams) iv
					.getLayoutParams();
			boxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			// normal is the only image whose top margin stays as the layout file set it.
			boxLayout.height = (int) (36.0F * AppSettings.scale);
			iv.setLayoutParams(boxLayout);
			iv = (ImageView) parentView.findViewById(R.id.id8119);
			AppUtils.refreshImage(iv);
			boxLayout = (LinearLayout.LayoutParams) iv.getLayoutParams();
			boxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			boxLayout.height = (int) (8.0F * AppSettings.scale);
			// From here on each image gets a top margin of -4 units, which pulls it up over the
			// image before it. With scale 2 that margin is -8 pixels, a separator is 16 and a
			// style row 72.
			boxLayout.topMargin = (int) (-4.0F * AppSettings.scale);
			iv.setLayoutParams(boxLayout);
			iv = (ImageView) parentView.findViewById(R.id.dot1);
			AppUtils.refreshImage(iv);
			boxLayout = (LinearLayout.LayoutParams) iv.getLayoutParams();
			boxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			boxLayout.height = (int) (36.0F * AppSettings.scale);
			boxLayout.topMargin = (int) (-4.0F * AppSettings.scale);
			iv.setLayoutParams(boxLayout);
			iv = (ImageView) parentView.findViewById(R.id.id8120);
			AppUtils.refreshImage(iv);
			boxLayout = (LinearLayout.LayoutParams) iv
					.getLayoutParams();
			boxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			// Heights and margins are truncated by the int cast: scale 1.33 gives 47 for a row, 10
			// for a separator and -5 for the margin.
			boxLayout.height = (int) (8.0F * AppSettings.scale);
			boxLayout.topMargin = (int) (-4.0F * AppSettings.scale);
			iv.setLayoutParams(boxLayout);
			iv = (ImageView) parentView.findViewById(R.id.dot2);
			AppUtils.refreshImage(iv);

			boxLayout = (LinearLayout.LayoutParams) iv.getLayoutParams();
			boxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			boxLayout.height = (int) (36.0F * AppSettings.scale);
			boxLayout.topMargin = (int) (-4.0F * AppSettings.scale);
			iv.setLayoutParams(boxLayout);
			iv = (ImageView) parentView.findViewById(R.id.id8121);
			AppUtils.refreshImage(iv);
			boxLayout = (LinearLayout.LayoutParams) iv.getLayoutParams();
			boxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			boxLayout.height = (int) (8.0F * AppSettings.scale);
			boxLayout.topMargin = (int) (-4.0F * AppSettings.scale);
			iv.setLayoutParams(boxLayout);
			iv = (ImageView) parentView.findViewById(R.id.dot3);
			AppUtils.refreshImage(iv);

			boxLayout = (LinearLayout.LayoutParams) iv.getLayoutParams();
			boxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			boxLayout.height = (int) (36.0F * AppSettings.scale);
			boxLayout.topMargin = (int) (-4.0F * AppSettings.scale);
			// Nothing is set below dot3. Before truncation the stacked images take 4×36 + 3×8 −
			// 6×4 = 144 units.
			iv.setLayoutParams(boxLayout);
		}
	}
}
