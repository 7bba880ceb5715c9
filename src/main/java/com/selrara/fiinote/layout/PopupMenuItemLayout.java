/*
 * Sizes one icon-and-text popup menu row from popup_menu_list_item at run time, and acts only when
 * layoutId matches that layout. The row gets scaled side padding and a 45-unit height, the icon is
 * passed to AppUtils.refreshImage, and the text gets a scaled left margin and text size. The
 * inflated view must hold these ids with these view types, or a cast or call throws.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

public final class PopupMenuItemLayout implements ViewInitializer {
	@Override
	public final void initLayout(View rootView, int layoutId) {
		if (layoutId==R.layout.popup_menu_list_item){
			LinearLayout layout=(LinearLayout)rootView.findViewById(R.id.id8172);
			layout.setPadding((int)(7*AppSettings.scale),0,(int)(7*AppSettings.scale),0);
			ViewGroup.LayoutParams lp2 = layout.getLayoutParams();
			lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp2.height = (int) (45 * AppSettings.scale);
			layout.setLayoutParams(lp2);
			
			
			ImageView imgView=(ImageView)rootView.findViewById(R.id.list_item_imgview);
			AppUtils.refreshImage(imgView);
			
			TextView textView=(TextView)rootView.findViewById(R.id.list_item_tv);
			LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) textView.getLayoutParams();
			// With width 0 the text is only as wide as any layout weight on it allows, unlike the
			// second popup row, whose text fills the row.
			lp4.width = 0;
			lp4.height = lp2.MATCH_PARENT;
			lp4.leftMargin=(int)(10*AppSettings.scale);
			textView.setLayoutParams(lp4);
			textView.setTextSize(14*AppSettings.scale/AppSettings.sp); 
		}
		
	}

}
