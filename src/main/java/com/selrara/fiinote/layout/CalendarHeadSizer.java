/*
 * Applies the calendar header sizes to an already inflated view tree: a 62-unit header row,
 * 53-unit-wide add and redo buttons, and items padded 18 units on top and 11 below. It is a static
 * helper with no layout id check. The caller must pass a root that contains every id used here,
 * because a missing id yields null and the next call throws NullPointerException.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.UnderlineTextView;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

public final class CalendarHeadSizer {
	
	public static void sizeCalendarHead(View root){

		LinearLayout.LayoutParams lp;
		ImageView iv;
		TextView tv;
		
		LinearLayout ll = (LinearLayout) root.findViewById(R.id.another_land_head);
		ViewGroup.LayoutParams p = ll.getLayoutParams();
		p.width = LayoutParams.MATCH_PARENT;
		p.height = (int) (62 * AppSettings.scale);
		ll.setLayoutParams(p);
		
		iv = root.findViewById(R.id.calendar_iv_add_another);
		AppUtils.refreshImage(iv);
		// With padding of 13, 18, 24 and 11 units, the 53-unit button leaves 16 units of width for
		// the image; at scale 2 the padding is 26, 36, 48 and 22 px.
		iv.setPadding((int) (13 * AppSettings.scale), (int) (18 * AppSettings.scale), (int) (24 * AppSettings.scale), (int) (11 * AppSettings.scale));
		lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp.width = (int) (53 * AppSettings.scale);
		lp.height = LayoutParams.MATCH_PARENT;
		iv.setLayoutParams(lp);
		
		UnderlineTextView ut = (UnderlineTextView) root.findViewById(R.id.calendar_brush);
		ut.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
		// The text size is passed as sp, hence the division by AppSettings.sp after scaling the 16
		// units.
		ut.setTextSize(16 * AppSettings.scale/AppSettings.sp);
		
		// Eraser
		
		tv = (TextView) root.findViewById(R.id.calendar_eraser);
		tv.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
		tv.setTextSize(16 * AppSettings.scale/AppSettings.sp);
		
		// ZOOM
		
		tv = (TextView) root.findViewById(R.id.calendar_zoom);
		tv.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
		tv.setTextSize(16 * AppSettings.scale/AppSettings.sp);
		
		iv = root.findViewById(R.id.menuUndo);
		iv.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
		
		iv = root.findViewById(R.id.menuRedo);
		iv.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
		// Only the redo button gets the fixed 53-unit width; undo keeps its own layout params and
		// only gains the padding.
		lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp.width = (int) (53 * AppSettings.scale);
		lp.height = LayoutParams.MATCH_PARENT;
		iv.setLayoutParams(lp);
		
	}
}
