/*
 * Only pads the container of dlg_template, 10 scaled on the left, top and right and 0 at the
 * bottom; at scale 1.5 each of those is 15 pixels.
 */
package com.selrara.fiinote.layout;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class TemplateDialogAdjuster implements ViewInitializer{
	@Override
	public void initLayout(View parent,int layoutId){
		if(layoutId == R.layout.dlg_template){
			android.widget.LinearLayout container = parent.findViewById(R.id.id8100);
			container.setPadding((int)(10 * AppSettings.scale), (int)(10 * AppSettings.scale), (int)(10 * AppSettings.scale), 0);
		}
	}
	
}
