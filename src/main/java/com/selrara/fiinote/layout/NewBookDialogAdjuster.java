/*
 * Rescales the dlg_newbook dialog by AppSettings.scale. It pads the two row containers, gives both
 * labels the same fixed width, scales the label and name input text, and spaces the horizontal
 * scroll view with margins. It acts only when layoutId is dlg_newbook, and one params variable is
 * reused across the views.
 */
package com.selrara.fiinote.layout;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class NewBookDialogAdjuster implements ViewInitializer{
	@Override
	public void initLayout(View parent,int layoutId){
		if(layoutId == R.layout.dlg_newbook){
			android.widget.LinearLayout nameInputContainer = parent.findViewById(R.id.id8089);
			// The int casts truncate: at scale 1.33 the 10 becomes 13 pixels.
			nameInputContainer.setPadding((int)(10 * AppSettings.scale), (int)(10 * AppSettings.scale), (int)(10 * AppSettings.scale), 0);
			android.widget.LinearLayout encryptContainer = parent.findViewById(R.id.id8090);
			encryptContainer.setPadding(0, (int)(10 * AppSettings.scale), 0, 0);
			android.widget.TextView nameLabel =parent.findViewById(R.id.id8091);
			android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams)nameLabel.getLayoutParams();
			lp.width = (int)(80 * AppSettings.scale);
			lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			nameLabel.setLayoutParams(lp);
			nameLabel.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			android.widget.EditText bookGroupNameInput = parent.findViewById(R.id.name);
			bookGroupNameInput.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			// nameLabel is reused for the second label, which gets the same 80-scaled width so
			// both labels end up equally wide.
			nameLabel =parent.findViewById(R.id.id8092);
			lp = (android.widget.LinearLayout.LayoutParams)nameLabel.getLayoutParams();
			lp.width = (int)(80 * AppSettings.scale);
			lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			nameLabel.setLayoutParams(lp);
			nameLabel.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			android.widget.HorizontalScrollView bookGroupHsv = parent.findViewById(R.id.bookgrouphs);
			bookGroupHsv.setPadding(0, 0, 0, (int)(5 * AppSettings.scale));
			// The cast needs the scroll view's parent to be a LinearLayout; the margins only take
			// effect once setLayoutParams is called.
			lp = (android.widget.LinearLayout.LayoutParams)bookGroupHsv.getLayoutParams();
			lp.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.topMargin=(int)(10 * AppSettings.scale);
			lp.bottomMargin=(int)(5 * AppSettings.scale);
			bookGroupHsv.setLayoutParams(lp);
		}
	}
	
}
