/*
 * Adjusts the hwclock popup when its layout id is passed in. It resizes the hw_write_speed_txt
 * text and gives the id8114 frame full width, zero height and side margins scaled from 10 units.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class HwClockLayoutAdjuster implements ViewInitializer {
	@Override
	public final void initLayout(View view, int layoutId) {
		if (layoutId == R.layout.hwclock_popup) {
			TextView tv;
			tv = (TextView) view.findViewById(R.id.hw_write_speed_txt);
			// setTextSize takes sp, so the scaled size is divided by AppSettings.sp. With scale 3
			// and sp 2, 13 becomes 19.5.
			tv.setTextSize(((13.0F * AppSettings.scale) / AppSettings.sp));
			FrameLayout lf;
			lf = (FrameLayout) view.findViewById(R.id.id8114);
			LinearLayout.LayoutParams hwclockBoxLayout = (LinearLayout.LayoutParams) lf
					.getLayoutParams();
			hwclockBoxLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			// Height 0 is set outright and is not scaled. The frame's parent must be a
			// LinearLayout for the cast to hold.
			hwclockBoxLayout.height = 0;
			// At scale 2 each side margin is 20 pixels; the int cast drops any fraction.
			hwclockBoxLayout.leftMargin = (int) (10.0F * AppSettings.scale);
			hwclockBoxLayout.rightMargin = (int) (10.0F * AppSettings.scale);
			lf.setLayoutParams(hwclockBoxLayout);

		}
	}
}
