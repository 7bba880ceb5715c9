/*
 * Pads and sizes the recent-pages panel when initLayout receives its layout id. The panel becomes
 * 181 units wide and full height with a top gap, and its title text and ListView get scaled side
 * padding.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class NestMenuRecentLayout implements ViewInitializer {
	
	@Override
	public final void initLayout(View rv, int id) {
		
		if(id == R.layout.nest_menu_recent_layout) {
			
			LinearLayout _rc = (LinearLayout)rv.findViewById(R.id.id8134);
			_rc.setPadding(0, (int)(10 * AppSettings.scale), 0, 0);
			ViewGroup.LayoutParams _rc_LL = _rc.getLayoutParams();
			_rc_LL.width = (int)(181 * AppSettings.scale);
			_rc_LL.height = ViewGroup.LayoutParams.MATCH_PARENT;
			_rc.setLayoutParams(_rc_LL);
			
			TextView tvTist = (TextView)rv.findViewById(R.id.id8135);
			tvTist.setPadding((int)(10 * AppSettings.scale), 0, (int)(5 * AppSettings.scale), 0);
			// setTextSize(float) takes sp units, so the pixel size 13 * scale is divided by
			// AppSettings.sp. With scale 2 and sp 2, the size set is 13.
			tvTist.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			
			ListView _rc_pages_l =  (ListView)rv.findViewById(R.id.recent_pages);
			_rc_pages_l.setPadding((int)(13 * AppSettings.scale), 0, (int)(8 * AppSettings.scale), 0);
			
		}
	}

}
