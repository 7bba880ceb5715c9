/*
 * Rescales the dlg_preview_title header by AppSettings.scale. The title gets padding, a 38-scaled
 * height, zero width and 16-scaled text. Each of the three image buttons is reloaded through
 * AppUtils.refreshImage and then given a 50-scaled width and the full row height.
 */
package com.selrara.fiinote.layout;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class PreviewTitleDialogAdjuster implements ViewInitializer{
	@Override
	public void initLayout(View parent,int layoutId){
		if(layoutId == R.layout.dlg_preview_title){
			android.widget.TextView title = parent.findViewById(R.id.id8094);
			title.setPadding((int)(5 * AppSettings.scale), (int)(5 * AppSettings.scale), (int)(5 * AppSettings.scale), (int)(5 * AppSettings.scale));
			android.widget.LinearLayout.LayoutParams lpTitle =(android.widget.LinearLayout.LayoutParams)title.getLayoutParams();
			// Width 0 leaves the title no width of its own. Its room in the LinearLayout then
			// depends on its weight, which editing the existing params leaves unchanged.
			lpTitle.width=0;
			lpTitle.height=(int)(38 * AppSettings.scale);
			title.setLayoutParams(lpTitle);
			title.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			android.widget.ImageView button = parent.findViewById(R.id.undo_p);
			// Each button is refreshed before its params change. The same button variable and
			// lpBtn are then reused for the next two buttons.
			com.selrara.fiinote.io.AppUtils.refreshImage(button);
			android.widget.LinearLayout.LayoutParams lpBtn =(android.widget.LinearLayout.LayoutParams)button.getLayoutParams();
			lpBtn.width = (int)(50 * AppSettings.scale);
			lpBtn.height = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			button.setLayoutParams(lpBtn);
			button = parent.findViewById(R.id.down_p);
			com.selrara.fiinote.io.AppUtils.refreshImage(button);
			lpBtn =(android.widget.LinearLayout.LayoutParams)button.getLayoutParams();
			lpBtn.width = (int)(50 * AppSettings.scale);
			lpBtn.height = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			button.setLayoutParams(lpBtn);
			button = parent.findViewById(R.id.right_p);
			com.selrara.fiinote.io.AppUtils.refreshImage(button);
			lpBtn =(android.widget.LinearLayout.LayoutParams)button.getLayoutParams();
			lpBtn.width = (int)(50 * AppSettings.scale);
			lpBtn.height = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			button.setLayoutParams(lpBtn);
		}
	}
}
