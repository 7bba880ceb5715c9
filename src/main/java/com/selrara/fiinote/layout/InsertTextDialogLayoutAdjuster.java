/*
 * When given the insert-text dialog layout, pads its container by 10 units on every side and
 * stretches the demo text to full width with a 10-unit top margin and 13-unit text. Other layout
 * ids are left untouched.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class InsertTextDialogLayoutAdjuster implements ViewInitializer {
	@Override
	public final void initLayout(View view, int layoutResId) {
		if (layoutResId == R.layout.dlg_insert_txt) {
			// id8056 LinearLayout
			{
				LinearLayout v = (LinearLayout) view.findViewById(R.id.id8056);
				v.setPadding((int) (10 * AppSettings.scale), (int) (10 * AppSettings.scale),
						(int) (10 * AppSettings.scale), (int) (10 * AppSettings.scale));
			}
			// demo TextView
			{
				// Nothing here is caught, so a missing demo view throws from initLayout.
				TextView v = (TextView) view.findViewById(R.id.demo);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
				layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				layoutParams.topMargin = (int) (10 * AppSettings.scale);
				v.setLayoutParams(layoutParams);
				v.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			}
		}
	}
}
