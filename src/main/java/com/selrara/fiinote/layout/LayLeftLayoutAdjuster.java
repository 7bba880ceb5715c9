/*
 * Acts only when the layleft popup id is passed in. Five images are processed in order: laynormal,
 * id8116, laymiddle, id8117 and layop. Each one is refreshed through AppUtils.refreshImage before
 * its LinearLayout params are replaced.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

/**
 * Rescales the layleft popup. Three option images are 36 units high, with two 8-unit images
 * between them, all at width MATCH_PARENT. Parents must be LinearLayouts.
 */
public final class LayLeftLayoutAdjuster implements ViewInitializer {
	@Override
	public final void initLayout(View view, int layoutId) {
		if (layoutId == R.layout.layleft_popup_menu_layout) {
			ImageView iv;
			iv = (ImageView) view.findViewById(R.id.laynormal);
			AppUtils.refreshImage(iv);

			LinearLayout.LayoutParams popupMenuItemBoxLayout = (LinearLayout.LayoutParams) iv
					.getLayoutParams();
			popupMenuItemBoxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			// laynormal keeps the top margin from its layout file. At scale 2 the rows are 72
			// pixels high and the separators 16.
			popupMenuItemBoxLayout.height = (int) (36.0F * AppSettings.scale);
			iv.setLayoutParams(popupMenuItemBoxLayout);
			iv = (ImageView) view.findViewById(R.id.id8116);
			AppUtils.refreshImage(iv);
			popupMenuItemBoxLayout = (LinearLayout.LayoutParams) iv
					.getLayoutParams();
			popupMenuItemBoxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			popupMenuItemBoxLayout.height = (int) (8.0F * AppSettings.scale);
			// Every image from here on gets a top margin of -4 units, which pulls it over the one
			// above. The margin scales with the heights, so the overlap stays proportional.
			popupMenuItemBoxLayout.topMargin = (int) (-4.0F * AppSettings.scale);
			iv.setLayoutParams(popupMenuItemBoxLayout);
			iv = (ImageView) view.findViewById(R.id.laymiddle);
			AppUtils.refreshImage(iv);
			popupMenuItemBoxLayout = (LinearLayout.LayoutParams) iv
					.getLayoutParams();
			popupMenuItemBoxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			popupMenuItemBoxLayout.height = (int) (36.0F * AppSettings.scale);
			popupMenuItemBoxLayout.topMargin = (int) (-4.0F * AppSettings.scale);
			iv.setLayoutParams(popupMenuItemBoxLayout);
			iv = (ImageView) view.findViewById(R.id.id8117);
			AppUtils.refreshImage(iv);
			popupMenuItemBoxLayout = (LinearLayout.LayoutParams) iv
					.getLayoutParams();
			popupMenuItemBoxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			popupMenuItemBoxLayout.height = (int) (8.0F * AppSettings.scale);
			popupMenuItemBoxLayout.topMargin = (int) (-4.0F * AppSettings.scale);
			iv.setLayoutParams(popupMenuItemBoxLayout);
			iv = (ImageView) view.findViewById(R.id.layop);
			// The int cast truncates toward zero, so with scale 1.33 a 36-unit row is 47 pixels
			// and the margin is -5.
			AppUtils.refreshImage(iv);

			popupMenuItemBoxLayout = (LinearLayout.LayoutParams) iv.getLayoutParams();
			popupMenuItemBoxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			popupMenuItemBoxLayout.height = (int) (36.0F * AppSettings.scale);
			popupMenuItemBoxLayout.topMargin = (int) (-4.0F * AppSettings.scale);
			iv.setLayoutParams(popupMenuItemBoxLayout);
		}
	}
}
