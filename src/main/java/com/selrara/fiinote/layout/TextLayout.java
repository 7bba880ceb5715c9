/*
 * Adjusts the text layout at run time when passed its id: the container gets 10 scaled units of
 * padding on every side, the content text 16 scaled units and the edit field 14. Each text size is
 * divided by AppSettings.sp before setTextSize reads it as sp, and layout params are left as they
 * are.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class TextLayout implements ViewInitializer {
	@Override
	public final void initLayout(View rootView, int layoutId) {
		if (layoutId==R.layout.text){
			LinearLayout lay=(LinearLayout)rootView.findViewById(R.id.id8187);
			lay.setPadding((int)(10*AppSettings.scale),(int)(10*AppSettings.scale),(int)(10*AppSettings.scale),(int)(10*AppSettings.scale));
			
			TextView txt=(TextView)rootView.findViewById(R.id.content);
			txt.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			
			EditText edit=(EditText)rootView.findViewById(R.id.editValue);
			edit.setTextSize(14 * AppSettings.scale / AppSettings.sp);
		}
		
	}
}
