/*
 * Sizes the category bar's views in pixels scaled by AppSettings.scale when the category layout is
 * initialized: the path and page-title text, the menu icon, the book colour frame and swatch, the
 * book group padding and the bottom shadow. Steps run in a fixed order with no exception handling.
 * A missing view, or params of a type other than the one cast to, throws and leaves every later
 * view unadjusted.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.category.BooksViewGroup;
import com.selrara.fiinote.colorpicker.ColorView;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

public final class CategoryBarLayoutAdjuster implements ViewInitializer {
	@Override
	public final void initLayout(View view, int layoutResId) {
		if (layoutResId == R.layout.category_layout) {
			// cbar_path TextView
			TextView pathTextView = ((TextView) view.findViewById(R.id.cbar_path));
			// The path text gets an 11-unit left inset, a 38-unit height and a minimum width of
			// 100 units, so a short path still takes that much room.
			pathTextView.setPadding((int) (11 * AppSettings.scale), 0, 0, 0);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pathTextView
					.getLayoutParams();
			layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.height = (int) (38 * AppSettings.scale);
			pathTextView.setLayoutParams(layoutParams);
			// setTextSize(float) reads its argument as sp. At scale 2.0 this passes 32 divided by
			// AppSettings.sp.
			pathTextView.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			pathTextView.setMinWidth((int) (100 * AppSettings.scale));
			// cbar_pagetitle TextView
			TextView pageTitleTextView = ((TextView) view.findViewById(R.id.cbar_pagetitle));
			layoutParams = (RelativeLayout.LayoutParams) pageTitleTextView.getLayoutParams();
			layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.height = (int) (38 * AppSettings.scale);
			// The 84-unit right margin keeps the page title that far from the bar's right edge,
			// e.g. 126 pixels at scale 1.5.
			layoutParams.rightMargin = (int) (84 * AppSettings.scale);
			pageTitleTextView.setLayoutParams(layoutParams);
			pageTitleTextView.setTextSize(14 * AppSettings.scale / AppSettings.sp);
			pageTitleTextView.setMinWidth((int) (60 * AppSettings.scale));
			// cbar_menu ImageView
			ImageView menuView = ((ImageView) view.findViewById(R.id.cbar_menu));
			// AppUtils.refreshImage is applied to the menu icon before its 40 × 38-unit box is
			// set.
			AppUtils.refreshImage(menuView);
			layoutParams = (RelativeLayout.LayoutParams) menuView.getLayoutParams();
			layoutParams.width = (int) (40 * AppSettings.scale);
			layoutParams.height = (int) (38 * AppSettings.scale);
			menuView.setLayoutParams(layoutParams);
			// cbar_bookcolorframe FrameLayout
			FrameLayout cbar_bookcolorframe = (FrameLayout) view.findViewById(R.id.cbar_bookcolorframe);
			// layoutParams is reused as a variable but re-read from each view, so no two views end
			// up sharing one params object.
			layoutParams = (RelativeLayout.LayoutParams) cbar_bookcolorframe.getLayoutParams();
			layoutParams.width = (int) (40 * AppSettings.scale);
			layoutParams.height = (int) (38 * AppSettings.scale);
			layoutParams.rightMargin = (int) (4 * AppSettings.scale);
			cbar_bookcolorframe.setLayoutParams(layoutParams);
			// cbar_bookcolor ColorView
			ColorView bookcolor = (ColorView) view.findViewById(R.id.cbar_bookcolor);
			// The swatch sits in a FrameLayout, hence FrameLayout.LayoutParams; it is 21 × 30
			// units inside the 40 × 38-unit frame.
			FrameLayout.LayoutParams frameLayout = (FrameLayout.LayoutParams) bookcolor.getLayoutParams();
			frameLayout.width = (int) (21 * AppSettings.scale);
			frameLayout.height = (int) (30 * AppSettings.scale);
			bookcolor.setLayoutParams(frameLayout);
			// cbar_bookgroup BooksViewGroup
			BooksViewGroup booksViewGroup = (BooksViewGroup) view.findViewById(R.id.cbar_bookgroup);
			booksViewGroup.setPadding((int) (8 * AppSettings.scale), 0, (int) (8 * AppSettings.scale), 0);
			// category_shadow_b View
			View shadow = view.findViewById(R.id.category_shadow_b);
			// The shadow's params are LinearLayout.LayoutParams, unlike the RelativeLayout params
			// of the bar views above, and the cast must match.
			LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) shadow.getLayoutParams();
			layoutParams2.width = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams2.height = (int) (10 * AppSettings.scale);
			shadow.setLayoutParams(layoutParams2);
		}
	}
}
