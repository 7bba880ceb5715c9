/*
 * Rescales the title and right button of dlg_move_to_title by AppSettings.scale. It edits each
 * view's existing LinearLayout params in place, so fields it does not set, such as weight and
 * gravity, keep their inflated values.
 */
package com.selrara.fiinote.layout;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class MoveToTitleDialogAdjuster implements ViewInitializer{
	@Override
	public void initLayout(View parent ,int layoutId){
		if(layoutId == R.layout.dlg_move_to_title){
			android.widget.TextView title = parent.findViewById(R.id.title);
			title.setPadding((int)(5 * AppSettings.scale), (int)(5 * AppSettings.scale), (int)(5 * AppSettings.scale), (int)(5 * AppSettings.scale));
			android.widget.LinearLayout.LayoutParams lpTitle =(android.widget.LinearLayout.LayoutParams)title.getLayoutParams();
			// Width 0 gives the title no width of its own, so in the LinearLayout it only gets
			// room through a weight.
			lpTitle.width=0;
			lpTitle.height=(int)(38 * AppSettings.scale);
			title.setLayoutParams(lpTitle);
			// setTextSize(float) takes sp; with scale 2 and sp 2 the size stays 16.
			title.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			android.widget.Button button = parent.findViewById(R.id.right_btn);
			android.widget.LinearLayout.LayoutParams lpBtn =(android.widget.LinearLayout.LayoutParams)button.getLayoutParams();
			lpBtn.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lpBtn.height = (int)(38 * AppSettings.scale);
			button.setLayoutParams(lpBtn);
			button.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			button.setMinWidth((int)(60 * AppSettings.scale));
		}
	}
	
}
