/*
 * Sizes the settings panel when initLayout receives its layout id. A 186-unit-wide, full-height
 * ScrollView holds a padded LinearLayout. Its title, crash-log button, separator, two labels and
 * page-breaks row are sized from AppSettings.scale, with text at 13 * scale / AppSettings.sp, the
 * same text rule the recent-pages panel uses.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

public final class NestMenuSet2Layout implements ViewInitializer {
	
	@Override
	public final void initLayout(View rv, int id) {
		
		if(id == R.layout.nest_menu_set2_layout) {
			
			ScrollView _set_l_LL = (ScrollView)rv.findViewById(R.id.id8079);
			ViewGroup.LayoutParams _set_l_LLL = _set_l_LL.getLayoutParams();
			_set_l_LLL.width = (int) (186 * AppSettings.scale);
			_set_l_LLL.height = ViewGroup.LayoutParams.MATCH_PARENT;
			_set_l_LL.setLayoutParams(_set_l_LLL);
			
			LinearLayout _set_l = (LinearLayout)rv.findViewById(R.id.id8080);
			_set_l.setPadding((int)(10 * AppSettings.scale), (int)(10 * AppSettings.scale), (int)(5 * AppSettings.scale), (int)(10 * AppSettings.scale));
			TextView brief_page = ((TextView)rv.findViewById(R.id.id8081));
			brief_page.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			{
				Button btn = (Button)rv.findViewById(R.id.crash_log);
				ViewGroup.LayoutParams btn_LL = btn.getLayoutParams();
				btn_LL.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				btn_LL.height = (int)(38 * AppSettings.scale);
				((LinearLayout.LayoutParams)btn_LL).topMargin = (int) (5 * AppSettings.scale);
				btn.setLayoutParams(btn_LL);
				btn.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			}
			
			{
				View sep2 = rv.findViewById(R.id.id8083);
				ViewGroup.LayoutParams sep_LL = sep2.getLayoutParams();
				sep_LL.width = ViewGroup.LayoutParams.MATCH_PARENT;
				// An 8-unit bar with 10 units above and below takes 28 units of height in all,
				// which is 56 pixels at scale 2.
				sep_LL.height = (int)(8 * AppSettings.scale);
				((LinearLayout.LayoutParams)sep_LL).topMargin = (int) (10 * AppSettings.scale);
				((LinearLayout.LayoutParams)sep_LL).bottomMargin = (int) (10 * AppSettings.scale);
				sep2.setLayoutParams(sep_LL);
			}


			((TextView)rv.findViewById(R.id.id8084)).setTextSize(13 * AppSettings.scale / AppSettings.sp);
			((TextView)rv.findViewById(R.id.id8085)).setTextSize(13 * AppSettings.scale / AppSettings.sp);

			{
				ImageView img = (ImageView)rv.findViewById(R.id.set_page_breaks);
				AppUtils.refreshImage(img);
				img.setPadding(0, 0, (int)(5 * AppSettings.scale), 0);
				LinearLayout.LayoutParams img_LL = (LinearLayout.LayoutParams)img.getLayoutParams();
				img_LL.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				// The image and the text share this 38-unit height, the same as the crash-log
				// button, so the row lines up. The image's 5-unit right padding spaces it from the
				// text.
				img_LL.height = (int) (38 * AppSettings.scale);
				img.setLayoutParams(img_LL);

				TextView txt = (TextView)rv.findViewById(R.id.set_page_breaks_txt);
				LinearLayout.LayoutParams txt_LL = (LinearLayout.LayoutParams)txt.getLayoutParams();
				// In a horizontal LinearLayout, a zero width gives the text view space only
				// through its layout weight.
				txt_LL.width = 0;
				txt_LL.height = (int) (38 * AppSettings.scale);
				txt.setLayoutParams(txt_LL);

				txt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			}
			
		}
	}
	
}
