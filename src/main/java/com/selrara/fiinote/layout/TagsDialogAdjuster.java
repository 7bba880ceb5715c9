/*
 * Rescales the dlg_mtags dialog by AppSettings.scale. It pads the outer and article type rows,
 * fixes the label width, scales the label and tag input text, and gives the ArticleTypeViewGroup
 * full width with top and bottom margins.
 */
package com.selrara.fiinote.layout;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class TagsDialogAdjuster implements ViewInitializer{
	@Override
	public void initLayout(View parent,int layoutId){
		if(layoutId == R.layout.dlg_mtags){
			android.widget.LinearLayout nameInputContainer = parent.findViewById(R.id.id8086);
			nameInputContainer.setPadding((int)(10 * AppSettings.scale), (int)(10 * AppSettings.scale), (int)(10 * AppSettings.scale), 0);
			android.widget.LinearLayout articleTypeInputContainer = parent.findViewById(R.id.id8087);
			articleTypeInputContainer.setPadding(0, (int)(10 * AppSettings.scale), 0, 0);
			android.widget.TextView nameLabel =parent.findViewById(R.id.id8088);
			// The label width is a fixed 80 scaled, which is 120 pixels at scale 1.5.
			android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams)nameLabel.getLayoutParams();
			lp.width = (int)(80 * AppSettings.scale);
			lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			nameLabel.setLayoutParams(lp);
			nameLabel.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			android.widget.EditText tagInput = parent.findViewById(R.id.name);
			tagInput.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			// Like the other views here, the article type view must sit directly in a
			// LinearLayout, or the cast on its params throws ClassCastException.
			com.selrara.fiinote.leftmenu.ArticleTypeViewGroup articleTypeView =parent.findViewById(R.id.article_type_view);
			lp = (android.widget.LinearLayout.LayoutParams)articleTypeView.getLayoutParams();
			lp.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.topMargin=(int)(10 * AppSettings.scale);
			lp.bottomMargin=(int)(5 * AppSettings.scale);
			articleTypeView.setLayoutParams(lp);
		}
	}
}
