/*
 * Sizes a spinner list row from spinner_list_item at run time, and only when that layout id is
 * passed. The row and its two square icons are all 38 scaled units tall, so with scale 2 each is
 * 76 pixels, which keeps the icons and text at one line height. The text gets width 0 and a scaled
 * 15-unit text size.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class SpinnerItemLayout implements ViewInitializer {
	@Override
	public final void initLayout(View rootView, int layoutId) {
		if (layoutId==R.layout.spinner_list_item){
			LinearLayout layout=(LinearLayout)rootView.findViewById(R.id.id8180);
			ViewGroup.LayoutParams lp2 = layout.getLayoutParams();
			lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp2.height = (int) (38 * AppSettings.scale);
			layout.setLayoutParams(lp2);
			
			ImageView img=(ImageView)rootView.findViewById(R.id.icon1);
			LinearLayout.LayoutParams lp3 =  (LinearLayout.LayoutParams)img.getLayoutParams();
			lp3.width = (int) (38 * AppSettings.scale);
			lp3.height = (int) (38 * AppSettings.scale);
			img.setLayoutParams(lp3);
			
			ImageView img2=(ImageView)rootView.findViewById(R.id.icon2);
			LinearLayout.LayoutParams lp4 =  (LinearLayout.LayoutParams)img2.getLayoutParams();
			lp4.width = (int) (38 * AppSettings.scale);
			lp4.height = (int) (38 * AppSettings.scale);
			img2.setLayoutParams(lp4);
			
			
			TextView txt=(TextView)rootView.findViewById(android.R.id.text1);
			LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) txt.getLayoutParams();
			// Width 0 gives the text only what any layout weight assigns it, after the two fixed
			// 38-unit icons.
			lp5.width = 0;
			lp5.height = (int) (38 * AppSettings.scale);
			txt.setLayoutParams(lp5); 
			txt.setTextSize(15 * AppSettings.scale / AppSettings.sp);
		}

	}

}
