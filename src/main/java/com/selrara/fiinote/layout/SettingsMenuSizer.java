/*
 * Resizes the views of one settings menu layout, turning fixed design sizes into pixels by
 * multiplying each by AppSettings.scale. The one method, initLayout from ViewInitializer, acts
 * only when given R.layout.nest_menu_set_layout and does nothing for any other id. For each child
 * it finds by id, it edits the layout params or padding in place and hands them back through
 * setLayoutParams so the new size applies on the next layout pass. Every text size starts from the
 * same base of 13, and every pixel value is cut to an int by truncation.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

/**
 * Holds no fields, so one instance can size any number of inflated copies of the menu.
 */
public final class SettingsMenuSizer implements ViewInitializer{

	// Scales sizes, margins and text sizes of the settings menu to the screen density.
	@Override
	public void initLayout(View layout, int layoutId) {
			// Any other layout id skips the whole body. Every id looked up below must exist in
			// this layout, or findViewById returns null and the next call throws a
			// NullPointerException.
			if (layoutId == R.layout.nest_menu_set_layout) {
               // The ScrollView's params are handled as plain ViewGroup.LayoutParams with no cast,
               // so this step works whatever container type holds it; only width and height are
               // set.
               ScrollView sv = (ScrollView)layout.findViewById(R.id.id8064);		       
		       android.view.ViewGroup.LayoutParams lp = sv.getLayoutParams();
		       // Worked example: with scale 1.5 the menu is 186 * 1.5 = 279 px wide, and with
		       // scale 2.0 it is 372 px.
		       lp.width = (int) (186 * AppSettings.scale);  
		       lp.height = LayoutParams.MATCH_PARENT;
		       sv.setLayoutParams(lp); 
   
		       LinearLayout lyt = (LinearLayout)layout.findViewById(R.id.id8065);
		       // Padding is 10 on the left, top and bottom but only 5 on the right, each
		       // multiplied by scale and truncated separately.
		       lyt.setPadding((int) (10 * AppSettings.scale),(int) (10 * AppSettings.scale), (int) (5 * AppSettings.scale), (int) (10 * AppSettings.scale));
	
		       TextView txt = (TextView)layout.findViewById(R.id.id8066);  
			   // setTextSize(float) reads its argument in sp units, so this passes 13 * scale
			   // divided by AppSettings.sp rather than a pixel count. The same expression repeats
			   // for every text view and button below, and changing it in one place leaves the
			   // others out of step.
			   txt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			   
			   Button btn = (Button)layout.findViewById(R.id.keyboard_);  
			   ViewGroup.LayoutParams blp = btn.getLayoutParams();
			       
			   // The cast to LinearLayout.LayoutParams holds only while this button's parent in
			   // the XML is a LinearLayout, and a ClassCastException follows otherwise. Every
			   // later cast in this method depends on the same rule.
			   LinearLayout.LayoutParams llp = (LayoutParams) blp;
			   // A fixed 83 by 38 size, for example 124 by 57 px at scale 1.5, because 83 * 1.5 =
			   // 124.5 truncates to 124.
			   llp.width =  (int) (83 * AppSettings.scale);
	     	   llp.height = (int) (38 * AppSettings.scale);
	     	   // The 5-unit right margin sits on the fixed-width buttons and on the unlink button,
	     	   // leaving a gap before whatever follows them in their row.
	     	   llp.rightMargin = (int) (5 * AppSettings.scale);
			   btn.setLayoutParams(llp);   
		       btn.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			   
			   Button btn1 = (Button)layout.findViewById(R.id.paint_);
			   ViewGroup.LayoutParams blp1 = btn1.getLayoutParams();
			   
	     	   LinearLayout.LayoutParams llp1 = (LayoutParams) blp1;
		       // Here the button wraps its text instead of taking a fixed width. The setMaxWidth
		       // call below caps that at the same 83 units the fixed-width buttons use, so a long
		       // label cannot grow past them.
		       llp1.width = LayoutParams.WRAP_CONTENT;
		       llp1.height = (int) (38 * AppSettings.scale);
		       btn1.setLayoutParams(llp1);  
		       btn1.setMaxWidth((int) (83 * AppSettings.scale) );
		       btn1.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			       
			   Button btn2 = (Button)layout.findViewById(R.id.handwrite_);  
			   ViewGroup.LayoutParams blp2 = btn2.getLayoutParams();
			       
			   LinearLayout.LayoutParams llp2 = (LayoutParams) blp2;
			   llp2.width =  (int) (83 * AppSettings.scale);
			   llp2.height = (int) (38 * AppSettings.scale);
			   llp2.rightMargin = (int) (5 * AppSettings.scale);
			   btn2.setLayoutParams(llp2);   
		       btn2.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			   
			   Button btn3 = (Button)layout.findViewById(R.id.guide);
			   ViewGroup.LayoutParams blp3 = btn3.getLayoutParams();
			      
			   LinearLayout.LayoutParams llp3 = (LayoutParams) blp3;
		       llp3.width = LayoutParams.WRAP_CONTENT;
			   llp3.height = (int) (38 * AppSettings.scale);
			   btn3.setLayoutParams(llp3); 
			   btn3.setMaxWidth((int) (83 * AppSettings.scale) );
			   btn3.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			   			   
			   Button btn4 = (Button)layout.findViewById(R.id.set_text_size);  
			   ViewGroup.LayoutParams blp4 = btn4.getLayoutParams();
			       
			   LinearLayout.LayoutParams llp4 = (LayoutParams) blp4;
			   llp4.width =  (int) (83 * AppSettings.scale);
		       llp4.height = (int) (38 * AppSettings.scale);
		       llp4.rightMargin = (int) (5 * AppSettings.scale);
		       btn4.setLayoutParams(llp4);   
		       btn4.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			   
			   Button btn5 = (Button)layout.findViewById(R.id.set_more);
			   ViewGroup.LayoutParams blp5 = btn5.getLayoutParams();
			   
			   LinearLayout.LayoutParams llp5 = (LayoutParams) blp5;
			   llp5.width = LayoutParams.WRAP_CONTENT;
		       llp5.height =(int) (38 * AppSettings.scale);
		       btn5.setLayoutParams(llp5); 
		       btn5.setMaxWidth((int) (83 * AppSettings.scale) );
		       btn5.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			   
			   View vw = layout.findViewById(R.id.id8067);  
			   ViewGroup.LayoutParams vlp = vw.getLayoutParams();
			       
			   // Divider between sections: it spans the parent's width and is 8 units tall, with
			   // 10 units of space above and below. The same block repeats for each later divider,
			   // some with an 8-unit top margin instead.
			   LinearLayout.LayoutParams llp6 = (LayoutParams) vlp;
		       llp6.width = LayoutParams.MATCH_PARENT;
		       llp6.height = (int) (8 * AppSettings.scale);
		       llp6.topMargin = (int) (10 * AppSettings.scale);
		       llp6.bottomMargin = (int) (10 * AppSettings.scale);
		       vw.setLayoutParams(llp6);   
	
	  	       // The txt variable is reused for each plain label, and only its text size changes
	  	       // while its layout params stay as the XML set them.
	  	       txt = (TextView)layout.findViewById(R.id.id8068); 
			   txt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			   
			   Button btn6 = (Button)layout.findViewById(R.id.set_link);
			   ViewGroup.LayoutParams blp6 = btn6.getLayoutParams();
			   
			   LinearLayout.LayoutParams llp7 = (LayoutParams) blp6;
			   llp7.width = LayoutParams.WRAP_CONTENT;
		       llp7.height = (int) (38 * AppSettings.scale);
		       btn6.setLayoutParams(llp7); 
		       btn6.setTextSize(13 * AppSettings.scale / AppSettings.sp);
	
	  	       txt = (TextView)layout.findViewById(R.id.set_user); 
			   txt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			   
			   txt = (TextView)layout.findViewById(R.id.id8069);   
			   txt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			   
			   ImageView i_v = (ImageView)layout.findViewById(R.id.set_auto_sync);   		
			   // The image is refreshed before it is sized, so the padding and params below are
			   // applied to the view after that call returns.
			   AppUtils.refreshImage(i_v);
			   // The 5-unit right padding keeps the icon off the label beside it. Only the right
			   // side is set, and the other three sides are reset to 0.
			   i_v.setPadding(0,0,(int)(5* AppSettings.scale),0);
			   LinearLayout.LayoutParams llp8 = (LayoutParams) i_v.getLayoutParams();
		       llp8.width = LayoutParams.WRAP_CONTENT;
		       llp8.height = (int) (38 * AppSettings.scale);
		       i_v.setLayoutParams(llp8); 
			   
			   txt = (TextView)layout.findViewById(R.id.set_auto_sync_txt);  
			   txt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			   
			   Button btn7 = (Button)layout.findViewById(R.id.set_unlink);
			   ViewGroup.LayoutParams blp7 = btn7.getLayoutParams();
			   
			   LinearLayout.LayoutParams llp9 = (LayoutParams) blp7;
			   llp9.width = LayoutParams.WRAP_CONTENT;
		       llp9.height = (int) (38 * AppSettings.scale);
		       llp9.rightMargin = (int) (5 * AppSettings.scale);
		       btn7.setLayoutParams(llp9);  
		       btn7.setMaxWidth((int) (83 * AppSettings.scale) );		 
			   btn7.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			   
			   vw = layout.findViewById(R.id.id8070);  
			   vlp = vw.getLayoutParams();
			       
			   LinearLayout.LayoutParams dividerLp = (LayoutParams) vlp;
			   dividerLp.width = LayoutParams.MATCH_PARENT;
			   dividerLp.height = (int) (8 * AppSettings.scale);
			   dividerLp.topMargin = (int) (10 * AppSettings.scale);
			   dividerLp.bottomMargin = (int) (10 * AppSettings.scale);
			   vw.setLayoutParams(dividerLp);   
			
			   txt = (TextView)layout.findViewById(R.id.id8071);   
			   txt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			   
			   txt = (TextView)layout.findViewById(R.id.id8072);   
			   txt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			   
			   txt = (TextView)layout.findViewById(R.id.id8073);   
			   txt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			   
			   txt = (TextView)layout.findViewById(R.id.id8074);   
			   txt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
	
			   i_v = (ImageView)layout.findViewById(R.id.set_left_handed);		
			   AppUtils.refreshImage(i_v);
			   i_v.setPadding(0,0,(int)(5* AppSettings.scale),0);
			   llp8 = (LayoutParams) i_v.getLayoutParams();
		       llp8.width = LayoutParams.WRAP_CONTENT;
		       llp8.height = (int) (38 * AppSettings.scale);
		       i_v.setLayoutParams(llp8); 
			   
			   txt = (TextView)layout.findViewById(R.id.set_left_handed_txt);  
			   llp8 = (LayoutParams) txt.getLayoutParams();
		       // A width of 0 shows the label only if the XML gives it a layout_weight inside a
		       // horizontal LinearLayout. Without a weight the label would get no width at all.
		       llp8.width = 0;
		       llp8.height = (int) (38 * AppSettings.scale);
		       txt.setLayoutParams(llp8); 
		       txt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			    
			   i_v = (ImageView)layout.findViewById(R.id.set_full_screen);		
			   AppUtils.refreshImage(i_v);
			   i_v.setPadding(0,0,(int)(5* AppSettings.scale),0);
			   llp8 = (LayoutParams) i_v.getLayoutParams();
		       llp8.width = LayoutParams.WRAP_CONTENT;
		       llp8.height = (int) (38 * AppSettings.scale);
		       i_v.setLayoutParams(llp8); 
			   
			   txt = (TextView)layout.findViewById(R.id.set_full_screen_txt);  
			   llp8 = (LayoutParams) txt.getLayoutParams();
		       llp8.width = 0;
		       llp8.height = (int) (38 * AppSettings.scale);
		       txt.setLayoutParams(llp8); 
		       txt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			   
			   vw = layout.findViewById(R.id.id8075);  
			   vlp = vw.getLayoutParams();
			       
			   dividerLp = (LayoutParams) vlp;
			   dividerLp.width = LayoutParams.MATCH_PARENT;
			   dividerLp.height = (int) (8 * AppSettings.scale);
			   dividerLp.topMargin = (int) (10 * AppSettings.scale);
			   dividerLp.bottomMargin = (int) (10 * AppSettings.scale);
			   vw.setLayoutParams(dividerLp);  
			   
			   // The del_temp button, and the cloud button below, get only a new text size, so
			   // their width and height come from the XML unscaled.
			   btn7 = (Button)layout.findViewById(R.id.del_temp);
			   btn7.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			   
			   vw = layout.findViewById(R.id.id8076);  
			   vlp = vw.getLayoutParams();
			       
			   dividerLp = (LayoutParams) vlp;
			   dividerLp.width = LayoutParams.MATCH_PARENT;
			   dividerLp.height = (int) (8 * AppSettings.scale);
			   // This divider uses an 8-unit top margin instead of 10, so the gap above it is
			   // slightly smaller than the one below it.
			   dividerLp.topMargin = (int) (8 * AppSettings.scale);
			   dividerLp.bottomMargin = (int) (10 * AppSettings.scale);
			   vw.setLayoutParams(dividerLp);   
	 
			   btn7 = (Button)layout.findViewById(R.id.cloud);  
			   btn7.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			   
			   Button btn8 = (Button)layout.findViewById(R.id.backup);
			   ViewGroup.LayoutParams blp8 = btn8.getLayoutParams();
			   
			   LinearLayout.LayoutParams llp10 = (LayoutParams) blp8;
			   // The backup and restore buttons both take width 0 and a 38-unit height. Their
			   // share of the row then comes from weights in the XML, and they stay equal when
			   // those weights match.
			   llp10.width = 0;
		       llp10.height = (int) (38 * AppSettings.scale);
		       btn8.setLayoutParams(llp10); 
		       btn8.setTextSize(13 * AppSettings.scale / AppSettings.sp);
		       
			   Button btn9 = (Button)layout.findViewById(R.id.restore);   
			   ViewGroup.LayoutParams blp9 = btn9.getLayoutParams();
			   
			   LinearLayout.LayoutParams llp11 = (LayoutParams) blp9;
			   llp11.width = 0;
		       llp11.height = (int) (38 * AppSettings.scale);
		       btn9.setLayoutParams(llp11); 
		       btn9.setTextSize(13 * AppSettings.scale / AppSettings.sp);
		       
	 
			   txt = (TextView)layout.findViewById(R.id.recover_desc);   
	 		   LinearLayout.LayoutParams llp12 = (LayoutParams) txt.getLayoutParams();
			   llp12.width = LayoutParams.MATCH_PARENT;
			   llp12.height = LayoutParams.WRAP_CONTENT;
			   // This description fills the parent's width and grows downward with its text. The
			   // 8-unit top margin separates it from the backup and restore row above it.
			   llp12.topMargin = (int) (8 * AppSettings.scale);
		       txt.setLayoutParams(llp12); 
			   txt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			   
			   txt = (TextView)layout.findViewById(R.id.download_themes);   
	 		   llp12 = (LayoutParams) txt.getLayoutParams();
			   llp12.width = LayoutParams.MATCH_PARENT;
			   llp12.height = LayoutParams.WRAP_CONTENT;
			   // The download_themes label gets a larger 12-unit top margin than the recovery
			   // description above it.
			   llp12.topMargin = (int) (12 * AppSettings.scale);
		       txt.setLayoutParams(llp12); 
			   txt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			   
			   
			   vw = layout.findViewById(R.id.id8077);  
			   vlp = vw.getLayoutParams();
			       
			   dividerLp = (LayoutParams) vlp;
			   dividerLp.width = LayoutParams.MATCH_PARENT;
			   dividerLp.height = (int) (8 * AppSettings.scale);
			   dividerLp.topMargin = (int) (10 * AppSettings.scale);
			   dividerLp.bottomMargin = (int) (10 * AppSettings.scale);
			   vw.setLayoutParams(dividerLp);   
			   
			   txt = (TextView)layout.findViewById(R.id.app_info);  
			   txt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			   
			   vw = layout.findViewById(R.id.id8078);  
			   vlp = vw.getLayoutParams();
			       
			   dividerLp = (LayoutParams) vlp;
			   dividerLp.width = LayoutParams.MATCH_PARENT;
			   dividerLp.height = (int) (8 * AppSettings.scale);
			   dividerLp.topMargin = (int) (8 * AppSettings.scale);
			   dividerLp.bottomMargin = (int) (10 * AppSettings.scale);
			   vw.setLayoutParams(dividerLp);  
	 
			   Button btn10 = (Button)layout.findViewById(R.id.advanced);
			   ViewGroup.LayoutParams blp10 = btn10.getLayoutParams();
			   
			   LinearLayout.LayoutParams llp14 = (LayoutParams) blp10;
			   // The advanced button is the last view sized. It wraps its text with no setMaxWidth
			   // cap, unlike the other wrap-content buttons, so a longer label can make it wider
			   // than 83 units.
			   llp14.width = LayoutParams.WRAP_CONTENT;
			   llp14.height = (int) (38 * AppSettings.scale);
		       btn10.setLayoutParams(llp14); 
		       btn10.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			} 
	}
 
}
