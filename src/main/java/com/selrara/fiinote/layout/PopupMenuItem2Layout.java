/*
 * Sizes one row of a popup menu built from popup_menu_list_item2 at run time, and only when
 * initLayout is given that layout id; any other id leaves the view untouched. The row gets scaled
 * side padding and a 45-unit height, and its text fills the row, with every size multiplied by
 * AppSettings.scale.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class PopupMenuItem2Layout implements ViewInitializer {
	@Override
	public final void initLayout(View rootView, int layoutId) {
		if (layoutId==R.layout.popup_menu_list_item2){
			LinearLayout layout=(LinearLayout)rootView.findViewById(R.id.id8173);
			layout.setPadding((int)(7*AppSettings.scale),0,(int)(7*AppSettings.scale),0);
			ViewGroup.LayoutParams lp2 = layout.getLayoutParams();
			lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp2.height = (int) (45 * AppSettings.scale);
			layout.setLayoutParams(lp2);
			
			TextView textView=(TextView)rootView.findViewById(R.id.list_item_tv);
			LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) textView.getLayoutParams();
			// Here the text fills the row width rather than taking a weighted
			// share.
			lp4.width = LinearLayout.LayoutParams.MATCH_PARENT;
			// lp2.MATCH_PARENT reads the static constant through an instance, so the text's height
			// is plain MATCH_PARENT and fills the 45-unit row.
			lp4.height = lp2.MATCH_PARENT;
			lp4.leftMargin=(int)(10*AppSettings.scale);
			textView.setLayoutParams(lp4);
			textView.setTextSize(14*AppSettings.scale/AppSettings.sp); 
		}
		
	}

}
