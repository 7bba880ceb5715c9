/*
 * Resizes the write settings menu after inflation. Fixed sizes are converted to pixels with
 * AppSettings.scale, and text sizes are set to 13 scaled units. initLayout acts only for the
 * nest_menu_write_layout id and works through the menu from top to bottom. It handles the scroll
 * container and its padding, then labels, radio buttons and seek bars separated by 8-unit spacer
 * views, then three image toggles with labels, and finally two buttons. Each view's existing
 * LayoutParams are edited and set back, so every cast to LinearLayout.LayoutParams requires that
 * view's parent to be a LinearLayout.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

/**
 * Scales sizes, margins and text sizes of the write menu layout to the screen.
 */
public final class WriteMenuLayout implements ViewInitializer {

	/**
	 * For any other layoutID the method returns without change. Every id looked up must exist in
	 * the inflated view, because each result is used without a null check.
	 */
	@Override
	public final void initLayout(View layout, int layoutID) {
		if(layoutID == R.layout.nest_menu_write_layout)
		{
			ScrollView sv=((ScrollView)layout.findViewById(R.id.id8156));
			ViewGroup.LayoutParams params=sv.getLayoutParams();
			// The scroll container uses plain ViewGroup.LayoutParams, so no parent-specific cast
			// is needed. At scale 1.5 its width is 279 pixels, while its height fills the parent.
			params.width=(int)(186f*AppSettings.scale);
			params.height=ViewGroup.LayoutParams.MATCH_PARENT;
			sv.setLayoutParams(params);
			
			LinearLayout ll=((LinearLayout)layout.findViewById(R.id.id8157));
			// The padding is 10 left, 10 top, 5 right and 0 bottom in scaled units. At scale 2,
			// content therefore starts 20 pixels in from the left and top edges.
			ll.setPadding((int)(10*AppSettings.scale),(int)(10*AppSettings.scale),(int)(5*AppSettings.scale),0);
			
			((TextView)layout.findViewById(R.id.id8158)).setTextSize(13f*AppSettings.scale/AppSettings.sp);
			
			
			View v=layout.findViewById(R.id.id8159);
			LinearLayout.LayoutParams llp=(LinearLayout.LayoutParams) v.getLayoutParams();
			// Fields not assigned keep their XML values
			// because the params object is reused.
			llp.width=LinearLayout.LayoutParams.MATCH_PARENT;
			// Each spacer takes 8 units of height plus 10 above and 10 below, 28 scaled units in
			// all. At scale 1.5 that is a 12-pixel view with 15-pixel margins.
			llp.height=(int)(8f*AppSettings.scale);
			llp.topMargin=(int)(10*AppSettings.scale);
			llp.bottomMargin=(int)(10*AppSettings.scale);
			v.setLayoutParams(llp);
			
			
			((TextView)layout.findViewById(R.id.id8160)).setTextSize(13f*AppSettings.scale/AppSettings.sp);
			((RadioButton)layout.findViewById(R.id.language_ideographic)).setTextSize(13f*AppSettings.scale/AppSettings.sp);
			((RadioButton)layout.findViewById(R.id.language_english)).setTextSize(13f*AppSettings.scale/AppSettings.sp);
			
			v=layout.findViewById(R.id.id8161);
			llp=(LinearLayout.LayoutParams) v.getLayoutParams();
			llp.width=LinearLayout.LayoutParams.MATCH_PARENT;
			llp.height=(int)(8f*AppSettings.scale);
			llp.topMargin=(int)(10*AppSettings.scale);
			llp.bottomMargin=(int)(10*AppSettings.scale);
			v.setLayoutParams(llp);
			
			((TextView)layout.findViewById(R.id.id8162)).setTextSize(13f*AppSettings.scale/AppSettings.sp);
			
			((RadioButton)layout.findViewById(R.id.write_std)).setTextSize(13f*AppSettings.scale/AppSettings.sp);
			((RadioButton)layout.findViewById(R.id.write_h_2cells)).setTextSize(13f*AppSettings.scale/AppSettings.sp);
			((RadioButton)layout.findViewById(R.id.write_v_2cells)).setTextSize(13f*AppSettings.scale/AppSettings.sp);
			
			// setTextSize(float) reads its argument as SP units, and the value passed is 13 times
			// scale divided by AppSettings.sp. With scale 2 and sp 1.5 that is about 17.3. Because
			// v is declared as View, it is cast to TextView again for the text call. The 20-unit
			// top margin spaces this label from the radio buttons above.
			v=(TextView)layout.findViewById(R.id.set_write_speed);
			llp=(LinearLayout.LayoutParams) v.getLayoutParams();
			llp.width=LinearLayout.LayoutParams.MATCH_PARENT;
			llp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
			llp.topMargin=(int)(20*AppSettings.scale);
			v.setLayoutParams(llp);
			((TextView)v).setTextSize(13f*AppSettings.scale/AppSettings.sp);
			
			
			// This seek bar and the two after it get 10 scaled units of margin on each side and 15
			// below. The height stays WRAP_CONTENT, so each bar keeps its natural height.
			v=(SeekBar)layout.findViewById(R.id.writeSpeed);
			llp=(LinearLayout.LayoutParams) v.getLayoutParams();
			llp.width=LinearLayout.LayoutParams.MATCH_PARENT;
			llp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
			llp.leftMargin=(int)(10f*AppSettings.scale);
			llp.rightMargin=(int)(10f*AppSettings.scale);
			llp.bottomMargin=(int)(15f*AppSettings.scale);
			v.setLayoutParams(llp);
						
			((TextView)layout.findViewById(R.id.id8163)).setTextSize(13f*AppSettings.scale/AppSettings.sp);
			
			v=(SeekBar)layout.findViewById(R.id.penWidth);
			llp=(LinearLayout.LayoutParams) v.getLayoutParams();
			llp.width=LinearLayout.LayoutParams.MATCH_PARENT;
			llp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
			llp.leftMargin=(int)(10f*AppSettings.scale);
			llp.rightMargin=(int)(10f*AppSettings.scale);
			llp.bottomMargin=(int)(15f*AppSettings.scale);
			v.setLayoutParams(llp);
			
			// The preview gets full width and a fixed 30-unit height; its text size is not changed
			// here.
			v=(TextView)layout.findViewById(R.id.thickness_preview);
			llp=(LinearLayout.LayoutParams) v.getLayoutParams();
			llp.width=LinearLayout.LayoutParams.MATCH_PARENT;
			llp.height=(int)(30f*AppSettings.scale);
			v.setLayoutParams(llp);
			
			
			v=(SeekBar)layout.findViewById(R.id.thickness);
			llp=(LinearLayout.LayoutParams) v.getLayoutParams();
			llp.width=LinearLayout.LayoutParams.MATCH_PARENT;
			llp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
			llp.leftMargin=(int)(10f*AppSettings.scale);
			llp.rightMargin=(int)(10f*AppSettings.scale);
			llp.bottomMargin=(int)(15f*AppSettings.scale);
			v.setLayoutParams(llp);
			
			((TextView)layout.findViewById(R.id.id8164)).setTextSize(13f*AppSettings.scale/AppSettings.sp);
			
			// Unlike the three seek bars above, wordSpacing sets no bottom margin, so that margin
			// stays as read from its params.
			v=(SeekBar)layout.findViewById(R.id.wordSpacing);
			llp=(LinearLayout.LayoutParams) v.getLayoutParams();
			llp.width=LinearLayout.LayoutParams.MATCH_PARENT;
			llp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
			llp.leftMargin=(int)(10f*AppSettings.scale);
			llp.rightMargin=(int)(10f*AppSettings.scale);
			v.setLayoutParams(llp);
			
			
			v=layout.findViewById(R.id.id8165);
			llp=(LinearLayout.LayoutParams) v.getLayoutParams();
			llp.width=LinearLayout.LayoutParams.MATCH_PARENT;
			llp.height=(int)(8f*AppSettings.scale);
			llp.topMargin=(int)(10*AppSettings.scale);
			llp.bottomMargin=(int)(10*AppSettings.scale);
			v.setLayoutParams(llp);
			
			// Each toggle image is first passed to AppUtils.refreshImage. It is then given 5
			// scaled units of right padding and a 38-unit height, with its width left to its
			// content.
			AppUtils.refreshImage((ImageView)layout.findViewById(R.id.set_guideline));
			((ImageView)layout.findViewById(R.id.set_guideline)).setPadding(0, 0, (int)(5f*AppSettings.scale), 0);
			v=layout.findViewById(R.id.set_guideline);
			llp=(LinearLayout.LayoutParams) v.getLayoutParams();
			llp.width=LinearLayout.LayoutParams.WRAP_CONTENT;
			llp.height=(int)(38f*AppSettings.scale);
			v.setLayoutParams(llp);	
			v=(TextView)layout.findViewById(R.id.set_guideline_txt);
			llp=(LinearLayout.LayoutParams) v.getLayoutParams();
			// A width of 0 gives the label no width of its own. It gets space only through a
			// layout_weight, which comes from the XML because the params object is reused.
			llp.width=0;
			llp.height=(int)(38f*AppSettings.scale);
			v.setLayoutParams(llp);	
			((TextView)v).setTextSize(13f*AppSettings.scale/AppSettings.sp);
			
			
			// Uses the same pattern as the guideline toggle, with the same 38-unit height for both
			// the image and its label.
			AppUtils.refreshImage((ImageView)layout.findViewById(R.id.set_real_pen));
			((ImageView)layout.findViewById(R.id.set_real_pen)).setPadding(0, 0, (int)(5f*AppSettings.scale), 0);
			v=layout.findViewById(R.id.set_real_pen);
			llp=(LinearLayout.LayoutParams) v.getLayoutParams();
			llp.width=LinearLayout.LayoutParams.WRAP_CONTENT;
			llp.height=(int)(38f*AppSettings.scale);
			v.setLayoutParams(llp);	
			v=(TextView)layout.findViewById(R.id.set_real_pen_txt);
			llp=(LinearLayout.LayoutParams) v.getLayoutParams();
			llp.width=0;
			llp.height=(int)(38f*AppSettings.scale);
			v.setLayoutParams(llp);	
			((TextView)v).setTextSize(13f*AppSettings.scale/AppSettings.sp);
			
			AppUtils.refreshImage((ImageView)layout.findViewById(R.id.set_anti_shake));
			((ImageView)layout.findViewById(R.id.set_anti_shake)).setPadding(0, 0, (int)(5f*AppSettings.scale), 0);
			v=layout.findViewById(R.id.set_anti_shake);
			llp=(LinearLayout.LayoutParams) v.getLayoutParams();
			llp.width=LinearLayout.LayoutParams.WRAP_CONTENT;
			llp.height=(int)(38f*AppSettings.scale);
			v.setLayoutParams(llp);	
			v=(TextView)layout.findViewById(R.id.set_anti_shake_txt);
			llp=(LinearLayout.LayoutParams) v.getLayoutParams();
			llp.width=0;
			llp.height=(int)(38f*AppSettings.scale);
			v.setLayoutParams(llp);	
			((TextView)v).setTextSize(13f*AppSettings.scale/AppSettings.sp);
			
			
			
			v=layout.findViewById(R.id.id8166);
			llp=(LinearLayout.LayoutParams) v.getLayoutParams();
			llp.width=LinearLayout.LayoutParams.MATCH_PARENT;
			llp.height=(int)(8f*AppSettings.scale);
			llp.topMargin=(int)(10*AppSettings.scale);
			llp.bottomMargin=(int)(10*AppSettings.scale);
			v.setLayoutParams(llp);
			
			((TextView)layout.findViewById(R.id.id8167)).setTextSize(13f*AppSettings.scale/AppSettings.sp);
			
			// The text_direction label gets the same full width and 20-unit top margin as the
			// write speed label.
			v=(TextView)layout.findViewById(R.id.text_direction);
			llp=(LinearLayout.LayoutParams) v.getLayoutParams();
			llp.width=LinearLayout.LayoutParams.MATCH_PARENT;
			llp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
			llp.topMargin=(int)(20*AppSettings.scale);
			v.setLayoutParams(llp);
			((TextView)v).setTextSize(13f*AppSettings.scale/AppSettings.sp);
			
			
			// The button keeps its content width and gets a fixed 38-unit height, the same as the
			// toggle rows. At scale 1.5 that is 57 pixels.
			v=(Button)layout.findViewById(R.id.edit);
			llp=(LinearLayout.LayoutParams) v.getLayoutParams();
			llp.width=LinearLayout.LayoutParams.WRAP_CONTENT;
			llp.height=(int)(38f*AppSettings.scale);
			v.setLayoutParams(llp);
			((Button)v).setTextSize(13f*AppSettings.scale/AppSettings.sp);
			
			
			// This spacer uses the same 8-unit height and 10-unit margins as the others, 28 scaled
			// units in all.
			v=layout.findViewById(R.id.id8168);
			llp=(LinearLayout.LayoutParams) v.getLayoutParams();
			llp.width=LinearLayout.LayoutParams.MATCH_PARENT;
			llp.height=(int)(8f*AppSettings.scale);
			llp.topMargin=(int)(10*AppSettings.scale);
			llp.bottomMargin=(int)(10*AppSettings.scale);
			v.setLayoutParams(llp);
			
			
			// Sized like the edit button, with content width, a 38-unit height and 13-unit text.
			v=(Button)layout.findViewById(R.id.gesture_builder);
			llp=(LinearLayout.LayoutParams) v.getLayoutParams();
			llp.width=LinearLayout.LayoutParams.WRAP_CONTENT;
			llp.height=(int)(38f*AppSettings.scale);
			v.setLayoutParams(llp);
			((Button)v).setTextSize(13f*AppSettings.scale/AppSettings.sp);
	
			

	        ((TextView)layout.findViewById(R.id.select_language)).setTextSize(13f*AppSettings.scale/AppSettings.sp);
		}
	}

}
