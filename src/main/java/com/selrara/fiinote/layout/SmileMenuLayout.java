/*
 * Resizes the smile menu's views after inflation so that every dimension follows the device scale
 * held in AppSettings. A caller passes the inflated root and its layout resource id to initLayout.
 * Only the smile menu layout id is handled, and any other id leaves the views untouched. Each
 * child is found by id and its current layout params are fetched. Width, height, margins or
 * padding are then rewritten as a base value times AppSettings.scale, and the params are set back
 * so the change takes effect.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.UnderlineTextView;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

public final class SmileMenuLayout implements ViewInitializer {

	/**
	 * Every lookup below must find its view, because findViewById returns null for an absent id
	 * and the next call on it would throw NullPointerException. The params casts also fix which
	 * parent type each child must have in the XML.
	 */
	@Override
	public final void initLayout(View v, int resid) {
		switch( resid ){
		
		case R.layout.nest_menu_smile_layout:
			ScrollView sv = (ScrollView) v.findViewById(R.id.id8145);
			ViewGroup.LayoutParams vl = sv.getLayoutParams();
			// The int cast truncates sizes to whole pixels. At scale 1.5 this width is 270, and
			// the 81-unit link width further down becomes 121 rather than 121.5.
			vl.width = (int) (180 * AppSettings.scale);
			vl.height = ViewGroup.LayoutParams.MATCH_PARENT;
			sv.setLayoutParams(vl);
			
			// The view is cast to RelativeLayout, so the XML must declare it as one even though
			// only View methods are used afterwards. Its width stays three units under the scroll
			// view's 180, e.g. 354 px against 360 at scale 2.
			View ll = (RelativeLayout) v.findViewById(R.id.id8146);
			ll.setPadding((int)(10*AppSettings.scale), (int)(10*AppSettings.scale), (int)(5*AppSettings.scale), 0);
			vl = ll.getLayoutParams();
			vl.width = (int) (177 * AppSettings.scale);
			vl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			ll.setLayoutParams(vl);

			TextView smtv = (TextView) v.findViewById(R.id.todo);
			smtv.setPadding((int) (1 * AppSettings.scale), 0,
					(int) (2 * AppSettings.scale), 0);
			// Children of that RelativeLayout carry RelativeLayout.LayoutParams. A different
			// parent in the XML would make this cast throw ClassCastException.
			RelativeLayout.LayoutParams svl=(RelativeLayout.LayoutParams) smtv.getLayoutParams();
			svl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			svl.height = (int) (38 * AppSettings.scale);
			smtv.setLayoutParams(svl);
			// setTextSize(float) reads its argument in scaled-pixel units, so the scaled base of
			// 13 is divided by AppSettings.sp before being passed. Every text view in this menu
			// uses this same formula.
			smtv.setTextSize(13 * AppSettings.scale / AppSettings.sp);

			smtv = (TextView) v.findViewById(R.id.bookmark);
			smtv.setPadding(0, 0, (int) (2 * AppSettings.scale), 0);
			svl=(RelativeLayout.LayoutParams) smtv.getLayoutParams();
			svl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			svl.height = (int) (38 * AppSettings.scale);
			smtv.setLayoutParams(svl);
			smtv.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			
			smtv = (TextView) v.findViewById(R.id.bulletleft);
			smtv.setPadding((int) (2 * AppSettings.scale), 0,
					(int) (2 * AppSettings.scale), 0);
			svl=(RelativeLayout.LayoutParams) smtv.getLayoutParams();
			svl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			svl.height = (int) (38 * AppSettings.scale);
			smtv.setLayoutParams(svl);
			smtv.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			
			smtv = (TextView) v.findViewById(R.id.bulletright);
			smtv.setPadding((int) (2 * AppSettings.scale), 0,
					(int) (2 * AppSettings.scale), 0);
			svl=(RelativeLayout.LayoutParams) smtv.getLayoutParams();
			svl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			svl.height = (int) (38 * AppSettings.scale);
			smtv.setLayoutParams(svl);
			smtv.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			
			// Dividers only get a scaled 8-unit height and full width; all other attributes come
			// from the XML.
			View divider = v.findViewById(R.id.first_fenge2);
			svl=(RelativeLayout.LayoutParams) divider.getLayoutParams();
			svl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			svl.height = (int) (8 * AppSettings.scale);
			divider.setLayoutParams(svl);

			LinearLayout lv=(LinearLayout) v.findViewById(R.id.line_break_container);  
			svl=(RelativeLayout.LayoutParams) lv.getLayoutParams();
			svl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			svl.height = (int) (38 * AppSettings.scale);
			lv.setLayoutParams(svl);

			// The images inside line_break_container are children of a LinearLayout, so their
			// params are cast to LinearLayout.LayoutParams rather than RelativeLayout ones.
			ImageView smiliv = (ImageView) v.findViewById(R.id.id8147);
			AppUtils.refreshImage(smiliv);
			LinearLayout.LayoutParams vrl=(LinearLayout.LayoutParams) smiliv.getLayoutParams();;
			// A zero width leaves each image's horizontal size to layout weight within its
			// LinearLayout parent, so the four images share the row instead of taking fixed
			// widths.
			vrl.width = 0;
			vrl.height = (int) (38 * AppSettings.scale);
			smiliv.setLayoutParams(vrl);

			smiliv = (ImageView) v.findViewById(R.id.id8148);
			AppUtils.refreshImage(smiliv);
			vrl=(LinearLayout.LayoutParams) smiliv.getLayoutParams();;
			vrl.width = 0;
			vrl.height = (int) (38 * AppSettings.scale);
			smiliv.setLayoutParams(vrl);
			
			smiliv = (ImageView) v.findViewById(R.id.id8149);
			AppUtils.refreshImage(smiliv);
			vrl=(LinearLayout.LayoutParams) smiliv.getLayoutParams();;
			vrl.width = 0;
			vrl.height = (int) (38 * AppSettings.scale);
			smiliv.setLayoutParams(vrl);
			
			smiliv = (ImageView) v.findViewById(R.id.id8150);
			AppUtils.refreshImage(smiliv);
			vrl=(LinearLayout.LayoutParams) smiliv.getLayoutParams();;
			vrl.width = 0;
			vrl.height = (int) (38 * AppSettings.scale);
			smiliv.setLayoutParams(vrl);
			
			divider = v.findViewById(R.id.first_fenge3);
			svl=(RelativeLayout.LayoutParams) divider.getLayoutParams();
			svl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			svl.height = (int) (8 * AppSettings.scale);
			divider.setLayoutParams(svl);

			divider = v.findViewById(R.id.second_fenge);
			svl=(RelativeLayout.LayoutParams) divider.getLayoutParams();
			svl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			svl.height = (int) (8 * AppSettings.scale);
			divider.setLayoutParams(svl);

			UnderlineTextView smtuv = (UnderlineTextView) v.findViewById(R.id.bklink);
			smtuv.setPadding((int) (2 * AppSettings.scale), 0, 0, 0);
			svl=(RelativeLayout.LayoutParams) smtuv.getLayoutParams();
			// Link labels get a fixed 81-unit width and a 38-unit height. Only morelink further
			// down wraps its content instead.
			svl.width = (int) (81 * AppSettings.scale); 
			svl.height = (int) (38 * AppSettings.scale);
			svl.topMargin = (int) (8 * AppSettings.scale);
			smtuv.setLayoutParams(svl);
			smtuv.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			
			smtuv = (UnderlineTextView) v.findViewById(R.id.wwwlink);
			smtuv.setPadding((int) (2 * AppSettings.scale), 0,
					(int) (2 * AppSettings.scale), 0);
			svl=(RelativeLayout.LayoutParams) smtuv.getLayoutParams();
			svl.width = (int) (81 * AppSettings.scale);
			svl.height = (int) (38 * AppSettings.scale);
			svl.topMargin = (int) (8 * AppSettings.scale);
			smtuv.setLayoutParams(svl);
			smtuv.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			
			smtuv = (UnderlineTextView) v.findViewById(R.id.pagelink);
			smtuv.setPadding((int) (2 * AppSettings.scale), 0,
					(int) (2 * AppSettings.scale), 0);
			svl=(RelativeLayout.LayoutParams) smtuv.getLayoutParams();
			svl.width = (int) (81 * AppSettings.scale);
			svl.height = (int) (38 * AppSettings.scale);
			// The top margin drops from 8 to 4 units for pagelink, pllink and morelink.
			svl.topMargin = (int) (4 * AppSettings.scale);
			smtuv.setLayoutParams(svl);
			smtuv.setTextSize(13 * AppSettings.scale / AppSettings.sp);
					
			smtuv = (UnderlineTextView) v.findViewById(R.id.pllink);
			smtuv.setPadding((int) (2 * AppSettings.scale), 0,
					(int) (2 * AppSettings.scale), 0);
			svl=(RelativeLayout.LayoutParams) smtuv.getLayoutParams();
			svl.width = (int) (81 * AppSettings.scale);
			svl.height = (int) (38 * AppSettings.scale);
			svl.topMargin = (int) (4 * AppSettings.scale);
			smtuv.setLayoutParams(svl);
			smtuv.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			
			smtuv = (UnderlineTextView) v.findViewById(R.id.morelink);
			smtuv.setPadding((int) (2 * AppSettings.scale), 0,
					(int) (2 * AppSettings.scale), 0);
			svl=(RelativeLayout.LayoutParams) smtuv.getLayoutParams();
			svl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			svl.height = (int) (38 * AppSettings.scale);
			svl.topMargin = (int) (4 * AppSettings.scale);
			smtuv.setLayoutParams(svl);
			smtuv.setTextSize(13 * AppSettings.scale / AppSettings.sp);

			divider = v.findViewById(R.id.first_fenge);
			svl=(RelativeLayout.LayoutParams) divider.getLayoutParams();
			svl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			svl.height = (int) (8 * AppSettings.scale);
			divider.setLayoutParams(svl);

			smtv = (TextView) v.findViewById(R.id.symbols);
			smtv.setPadding((int) (2 * AppSettings.scale), 0,
					(int) (2 * AppSettings.scale), 0);
			// The symbols label sits in a FrameLayout, so its params are FrameLayout.LayoutParams.
			// A RelativeLayout cast here would fail.
			FrameLayout.LayoutParams fll=(FrameLayout.LayoutParams) smtv.getLayoutParams();
			fll.width = ViewGroup.LayoutParams.MATCH_PARENT;
			fll.height = (int) (38 * AppSettings.scale);
			smtv.setLayoutParams(fll);
			smtv.setTextSize(13 * AppSettings.scale / AppSettings.sp);

			divider = v.findViewById(R.id.third_fenge);
			svl=(RelativeLayout.LayoutParams) divider.getLayoutParams();
			svl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			svl.height = (int) (8 * AppSettings.scale);
			divider.setLayoutParams(svl);

			// em_info keeps the size and padding given in its XML; only its text size is scaled.
			smtv = (TextView) v.findViewById(R.id.em_info);
			smtv.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			break;
			
			
		}
	}

}
