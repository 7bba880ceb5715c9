/*
 * Resizes the eraser popup when its layout id is passed in and ignores all other ids. Nine images
 * are handled top to bottom, with five 36-unit rows alternating with four 8-unit images. Each
 * image is refreshed through AppUtils.refreshImage and set to the popup width. Every image after
 * the first also gets a top margin of -4 units, so it overlaps the image above it. Units are
 * multiplied by AppSettings.scale and cast to int.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

public final class EraserLayoutAdjuster implements ViewInitializer {
	@Override
	public final void initLayout(View parentView, int layoutId) {
		if (layoutId == R.layout.eraser_popup_menu_layout) {
			// Each image's parent must be a LinearLayout, because its LayoutParams are cast to
			// LinearLayout.LayoutParams.
			ImageView iv = (ImageView) parentView.findViewById(R.id.e_small);
			AppUtils.refreshImage(iv);
			LinearLayout.LayoutParams boxLayout = (LinearLayout.LayoutParams) iv
					.getLayoutParams();
			// The image spans the popup width.
			boxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			// The first image keeps the top margin from its layout file. The int cast truncates
			// toward zero: with scale 1.33, 36 becomes 47 and -4 becomes -5.
			boxLayout.height = (int) (36.0F * AppSettings.scale);
			iv.setLayoutParams(boxLayout);
			iv = (ImageView) parentView.findViewById(R.id.id8106);
			AppUtils.refreshImage(iv);
			boxLayout = (LinearLayout.LayoutParams) iv.getLayoutParams();
			boxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			boxLayout.height = (int) (8.0F * AppSettings.scale);
			// A negative top margin pulls this image up onto the row above it; at scale 2 the
			// overlap is 8 pixels.
			boxLayout.topMargin = (int) (-4.0F * AppSettings.scale);
			iv.setLayoutParams(boxLayout);
			iv = (ImageView) parentView.findViewById(R.id.e_middle);
			AppUtils.refreshImage(iv);
			boxLayout = (LinearLayout.LayoutParams) iv.getLayoutParams();
			boxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			boxLayout.height = (int) (36.0F * AppSettings.scale);
			boxLayout.topMargin = (int) (-4.0F * AppSettings.scale);
			iv.setLayoutParams(boxLayout);
			iv = (ImageView) parentView.findViewById(R.id.id8107);
			AppUtils.refreshImage(iv);
			boxLayout = (LinearLayout.LayoutParams) iv.getLayoutParams();
			boxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			boxLayout.height = (int) (8.0F * AppSettings.scale);
			boxLayout.topMargin = (int) (-4.0F * AppSettings.scale);
			iv.setLayoutParams(boxLayout);
			iv = (ImageView) parentView.findViewById(R.id.e_big);
			AppUtils.refreshImage(iv);
			boxLayout = (LinearLayout.LayoutParams) iv.getLayoutParams();
			boxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			boxLayout.height = (int) (36.0F * AppSettings.scale);
			boxLayout.topMargin = (int) (-4.0F * AppSettings.scale);
			iv.setLayoutParams(boxLayout);
			iv = (ImageView) parentView.findViewById(R.id.id8108);
			AppUtils.refreshImage(iv);
			boxLayout = (LinearLayout.LayoutParams) iv.getLayoutParams();
			boxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			boxLayout.height = (int) (8.0F * AppSettings.scale);
			boxLayout.topMargin = (int) (-4.0F * AppSettings.scale);
			iv.setLayoutParams(boxLayout);
			iv = (ImageView) parentView.findViewById(R.id.e_knife);
			AppUtils.refreshImage(iv);
			boxLayout = (LinearLayout.LayoutParams) iv.getLayoutParams();
			boxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			boxLayout.height = (int) (36.0F * AppSettings.scale);
			boxLayout.topMargin = (int) (-4.0F * AppSettings.scale);
			iv.setLayoutParams(boxLayout);
			iv = (ImageView) parentView.findViewById(R.id.id8109);
			AppUtils.refreshImage(iv);
			boxLayout = (LinearLayout.LayoutParams) iv.getLayoutParams();
			boxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			boxLayout.height = (int) (8.0F * AppSettings.scale);
			boxLayout.topMargin = (int) (-4.0F * AppSettings.scale);
			iv.setLayoutParams(boxLayout);
			// id8110 closes the stack as the fifth 36-unit row.
			iv = (ImageView) parentView.findViewById(R.id.id8110);
			AppUtils.refreshImage(iv);
			boxLayout = (LinearLayout.LayoutParams) iv.getLayoutParams();
			boxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			boxLayout.height = (int) (36.0F * AppSettings.scale);
			boxLayout.topMargin = (int) (-4.0F * AppSettings.scale);
			iv.setLayoutParams(boxLayout);
		}
	}
}
