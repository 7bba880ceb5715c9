/*
 * Rescales dlg_urls by AppSettings.scale. The container gets 15 side padding and 10 top padding,
 * and the title label a fixed 80-scaled width. The label, title input and url view get 16-scaled
 * text, and the space-used line gets full width, 10-scaled margins above and below, and 14-scaled
 * text.
 */
package com.selrara.fiinote.layout;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class UrlsDialogAdjuster implements ViewInitializer{
	@Override
	public void initLayout(View parent,int layoutId){
		if(layoutId == R.layout.dlg_urls){
			android.widget.LinearLayout container = parent.findViewById(R.id.id8062);
			// Bottom padding is 0; the space below comes from the space-used line's bottom margin.
			container.setPadding((int)(15 * AppSettings.scale), (int)(10 * AppSettings.scale), (int)(15 * AppSettings.scale), 0);
			android.widget.TextView titleLabel = parent.findViewById(R.id.id8063);
			android.widget.LinearLayout.LayoutParams lp =(android.widget.LinearLayout.LayoutParams)titleLabel.getLayoutParams();
			lp.width=(int)(80 * AppSettings.scale);
			lp.height=android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			titleLabel.setLayoutParams(lp);
			titleLabel.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			android.widget.EditText title = parent.findViewById(R.id.title);
			title.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			// url is typed as a plain TextView here, and only its text size changes; its params
			// stay as inflated.
			android.widget.TextView url =parent.findViewById(R.id.url); 
			url.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			android.widget.TextView spaceUsed = parent.findViewById(R.id.space_used);
			lp =(android.widget.LinearLayout.LayoutParams)spaceUsed.getLayoutParams();
			lp.width=android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height=android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.topMargin=(int)(10 * AppSettings.scale);
			lp.bottomMargin=(int)(10 * AppSettings.scale);
			spaceUsed.setLayoutParams(lp);
			spaceUsed.setTextSize(14 * AppSettings.scale / AppSettings.sp);
		}
	}
	
}
