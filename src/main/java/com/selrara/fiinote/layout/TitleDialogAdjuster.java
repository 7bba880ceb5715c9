/*
 * Rescales dlg_title by AppSettings.scale. It pads the outer container on all four sides, gives
 * both row labels a fixed 80-scaled width and 16-scaled text, and scales the title input text to
 * match.
 */
package com.selrara.fiinote.layout;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class TitleDialogAdjuster implements ViewInitializer{
	@Override
	public void initLayout(View parent,int layoutId){
		if(layoutId == R.layout.dlg_title){
			android.widget.LinearLayout container = parent.findViewById(R.id.id8101);
			container.setPadding((int)(10 * AppSettings.scale), (int)(10 * AppSettings.scale), (int)(10 * AppSettings.scale), (int)(10 * AppSettings.scale));
			android.widget.TextView title = parent.findViewById(R.id.id8102);
			android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams)title.getLayoutParams();
			lp.width = (int)(80 * AppSettings.scale);
			lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			title.setLayoutParams(lp);
			title.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			android.widget.EditText et = parent.findViewById(R.id.title);
			et.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			// container and title are reused for the second row, whose container gets top padding
			// only, which spaces it below the first row.
			container = (android.widget.LinearLayout)parent.findViewById(R.id.id8103);
			container.setPadding(0, (int)(10 * AppSettings.scale), 0, 0);
			title = parent.findViewById(R.id.id8104);
			// This is the same width as the first label, so both labels take equal space.
			lp = (android.widget.LinearLayout.LayoutParams)title.getLayoutParams();
			lp.width = (int)(80 * AppSettings.scale);
			lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			title.setLayoutParams(lp);
			title.setTextSize(16 * AppSettings.scale / AppSettings.sp);
		}
	}
}
