/*
 * Scales the views of one inflated layout to the display by multiplying fixed sizes by
 * AppSettings.scale. Each view is looked up by id under the given root, and its layout params,
 * padding, margins or text size are rewritten. Only the matching layout id triggers any work.
 * Because the views are found by id and their layout params are cast to LinearLayout.LayoutParams,
 * the layout XML must contain every id with the expected view class inside a LinearLayout parent.
 * Otherwise findViewById returns null or the cast throws.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

public final class SkinMenuLayoutSetup implements ViewInitializer
{
	@Override
	public final void initLayout(View v, int type)
	{
		 // Any other layout id falls through, and the method returns without touching the view.
		 if(type == R.layout.nest_menu_skin_layout)
		 {
			 LinearLayout ll=(LinearLayout)v.findViewById(R.id.id8136);
			 ViewGroup.LayoutParams lp=ll.getLayoutParams();
			 // The int cast truncates toward zero, so with scale 1.5 the width becomes 279 pixels
			 // (186 × 1.5). With scale 1.33 it becomes 247, not 247.38.
			 lp.width=(int)(AppSettings.scale*186);
			 lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
			 ll.setLayoutParams(lp);
			 ll=(LinearLayout)v.findViewById(R.id.id8137);
			 // The right padding is half the left and top padding and the bottom is zero, so the
			 // content sits closer to the right edge.
			 ll.setPadding((int)(AppSettings.scale*10), (int)(AppSettings.scale*10), (int)(AppSettings.scale*5), 0);
			
			 TextView tv=(TextView)v.findViewById(R.id.template_l);
			 // setTextSize(float) reads its argument as sp, and Android multiplies it by the
			 // system's sp factor. Dividing by AppSettings.sp cancels that factor when the two
			 // match. For example, with scale 2 and sp 2 the call passes 13, which renders as 26
			 // pixels, that is 13 × scale.
			 tv.setTextSize(13*AppSettings.scale/AppSettings.sp);
			 
			 Button btn=(Button)v.findViewById(R.id.more);
			 // The cast to LinearLayout.LayoutParams only holds when the button's parent is a
			 // LinearLayout. A different parent throws ClassCastException here.
			 LayoutParams childLp=(LayoutParams) btn.getLayoutParams();
			 childLp.width=LayoutParams.WRAP_CONTENT;
			 childLp.height=(int)(AppSettings.scale*38);
			 // Mutating the params object alone does not trigger a new layout pass;
			 // setLayoutParams does, so the new 38 × scale height takes effect.
			 btn.setLayoutParams(childLp);
			 btn.setTextSize(13*AppSettings.scale/AppSettings.sp);
			 
			 btn=(Button)v.findViewById(R.id.reset);
			 childLp=(LayoutParams) btn.getLayoutParams();
			 childLp.width=LayoutParams.WRAP_CONTENT;
			 childLp.height=(int)(AppSettings.scale*38);
			 btn.setLayoutParams(childLp);
			 btn.setTextSize(13*AppSettings.scale/AppSettings.sp);
			 
			 ll=(LinearLayout)v.findViewById(R.id.id8138);
			 ll.setPadding((int)(AppSettings.scale*10),0,(int)(AppSettings.scale*5),0);
			 
			 ImageView img=(ImageView)v.findViewById(R.id.save_as_template);
			 // AppUtils.refreshImage runs before the padding and size are set, so the sizing below
			 // applies to the image as it stands after that call.
			 AppUtils.refreshImage(img);
			 // The right padding of 5 × scale leaves a gap between the icon and the text view next
			 // to it. With scale 1.5 the gap truncates to 7 pixels.
			 img.setPadding(0,0,(int)(5*AppSettings.scale),0);
			 
			 childLp=(LayoutParams)img.getLayoutParams();
			 childLp.width=LayoutParams.WRAP_CONTENT;
			 childLp.height=(int)(AppSettings.scale*38);
			 img.setLayoutParams(childLp);
			 tv=(TextView)v.findViewById(R.id.save_as_template_txt);
			 childLp=(LayoutParams)tv.getLayoutParams();
			 // A width of 0 leaves the width to any layout_weight given in the XML. In a
			 // horizontal LinearLayout a zero-width child with no weight gets no space.
			 childLp.width=0;
			 childLp.height=(int)(AppSettings.scale*38);
			 tv.setLayoutParams(childLp);
			 tv.setTextSize(13*AppSettings.scale/AppSettings.sp);
			 
			 img=(ImageView)v.findViewById(R.id.save_as_default);
			 AppUtils.refreshImage(img);
			 img.setPadding(0,0,(int)(5*AppSettings.scale),0);
			 childLp=(LayoutParams)img.getLayoutParams();
			 childLp.width=LayoutParams.WRAP_CONTENT;
			 childLp.height=(int)(AppSettings.scale*38);
			 img.setLayoutParams(childLp);
			
			 tv=(TextView)v.findViewById(R.id.save_as_default_txt);
			 tv.setTextSize(13*AppSettings.scale/AppSettings.sp);
			 // Using a minimum height instead of a fixed 38 × scale height lets this label grow
			 // taller when its text wraps, while short text still lines up with the 38 × scale
			 // icon beside it.
			 tv.setMinHeight((int)(38*AppSettings.scale));
			
			 
			 
			 
			 View vi=v.findViewById(R.id.id8139);

			 childLp=(LayoutParams) vi.getLayoutParams();
			 childLp.width=LayoutParams.MATCH_PARENT;
			 // This view gets a fixed height of only 8 × scale across the full width, so its
			 // height does not depend on any content.
			 childLp.height=(int)(AppSettings.scale*8);
			 vi.setLayoutParams(childLp);
			
			 
			 CheckedTextView  cv=(CheckedTextView)v.findViewById(R.id.set_page_zoom);
			 childLp=(LayoutParams) cv.getLayoutParams();
			 childLp.width=LayoutParams.MATCH_PARENT;
			 childLp.height=(int)(AppSettings.scale*30);
			 cv.setLayoutParams(childLp);
			 cv.setTextSize(13*AppSettings.scale/AppSettings.sp);
			
			 SeekBar sb=(SeekBar)v.findViewById(R.id.zoomSeekbar);
			 childLp=(LayoutParams) sb.getLayoutParams();
			 childLp.width=LayoutParams.MATCH_PARENT;
			 childLp.height=LayoutParams.WRAP_CONTENT;
			 // The equal side margins of 10 × scale inset the seek bar from both edges. With scale
			 // 2 that is 20 pixels each side.
			 childLp.leftMargin=(int)(10*AppSettings.scale);
			 childLp.rightMargin=(int)(10*AppSettings.scale);
			 sb.setLayoutParams(childLp);

			 img=(ImageView)v.findViewById(R.id.unlimit_canvas);
			 AppUtils.refreshImage(img);
			 img.setPadding(0,0,(int)(5*AppSettings.scale),0);
			 childLp=(LayoutParams)img.getLayoutParams();
			 childLp.width=LayoutParams.WRAP_CONTENT;
			 childLp.height=(int)(AppSettings.scale*38);
			 img.setLayoutParams(childLp);
			
			 tv=(TextView)v.findViewById(R.id.unlimit_canvas_txt);
			 tv.setTextSize(13*AppSettings.scale/AppSettings.sp);
			 tv.setMinHeight((int)(38*AppSettings.scale));
			
			 tv=(TextView)v.findViewById(R.id.set_margin_left);
			 childLp=(LayoutParams) tv.getLayoutParams();
			 childLp.width=LayoutParams.MATCH_PARENT;
			 childLp.height=LayoutParams.WRAP_CONTENT;
			 // The top margin of 20 × scale separates this label from the control above it. The
			 // label's height still follows its text.
			 childLp.topMargin=(int)(20*AppSettings.scale);
			 tv.setLayoutParams(childLp);
			 tv.setTextSize(13*AppSettings.scale/AppSettings.sp);
			
			 sb=(SeekBar)v.findViewById(R.id.leftMarginSeekbar);
			 childLp=(LayoutParams) sb.getLayoutParams();
			 childLp.width=LayoutParams.MATCH_PARENT;
			 childLp.height=LayoutParams.WRAP_CONTENT;
			 childLp.leftMargin=(int)(10*AppSettings.scale);
			 childLp.rightMargin=(int)(10*AppSettings.scale);
			 sb.setLayoutParams(childLp);
			
			 tv=(TextView)v.findViewById(R.id.set_line_spacing);
			 childLp=(LayoutParams) tv.getLayoutParams();
			 childLp.width=LayoutParams.MATCH_PARENT;
			 childLp.height=LayoutParams.WRAP_CONTENT;
			 childLp.topMargin=(int)(20*AppSettings.scale);
			 tv.setLayoutParams(childLp);
			 tv.setTextSize(13*AppSettings.scale/AppSettings.sp);
			 
			 sb=(SeekBar)v.findViewById(R.id.lineSpacingSeekbar);
			 childLp=(LayoutParams) sb.getLayoutParams();
			 childLp.width=LayoutParams.MATCH_PARENT;
			 childLp.height=LayoutParams.WRAP_CONTENT;
			 childLp.leftMargin=(int)(10*AppSettings.scale);
			 childLp.rightMargin=(int)(10*AppSettings.scale);
			 sb.setLayoutParams(childLp);
			 
			 tv=(TextView)v.findViewById(R.id.id8140);
			 childLp=(LayoutParams) tv.getLayoutParams();
			 childLp.width=LayoutParams.MATCH_PARENT;
			 childLp.height=LayoutParams.WRAP_CONTENT;
			 childLp.topMargin=(int)(20*AppSettings.scale);
			 tv.setLayoutParams(childLp);
			 tv.setTextSize(13*AppSettings.scale/AppSettings.sp);

			 btn=(Button)v.findViewById(R.id.grid_color);
			 childLp=(LayoutParams) btn.getLayoutParams();
			 // This button also gets width 0, so it relies on a weight in the XML to share the
			 // row's width, as do the two buttons at 176 and 183.
			 childLp.width=0;
			 childLp.height=(int)(AppSettings.scale*38);
			 btn.setLayoutParams(childLp);
			 btn.setTextSize(13*AppSettings.scale/AppSettings.sp);

			 tv=(TextView)v.findViewById(R.id.id8141);
			 childLp=(LayoutParams) tv.getLayoutParams();
			 childLp.width=LayoutParams.MATCH_PARENT;
			 childLp.height=LayoutParams.WRAP_CONTENT;
			 childLp.topMargin=(int)(20*AppSettings.scale);
			 tv.setLayoutParams(childLp);
			 tv.setTextSize(13*AppSettings.scale/AppSettings.sp);
			

			 btn=(Button)v.findViewById(R.id.bg_img);
			 childLp=(LayoutParams) btn.getLayoutParams();
			 childLp.width=0;
			 childLp.height=(int)(AppSettings.scale*38);
			 btn.setLayoutParams(childLp);
			 btn.setTextSize(13*AppSettings.scale/AppSettings.sp);
			
			 btn=(Button)v.findViewById(R.id.bg_color);
			 childLp=(LayoutParams) btn.getLayoutParams();
			 childLp.width=0;
			 childLp.height=(int)(AppSettings.scale*38);
			 btn.setLayoutParams(childLp);
			 btn.setTextSize(13*AppSettings.scale/AppSettings.sp);
			 
			 img=(ImageView)v.findViewById(R.id.set_invert);
			 AppUtils.refreshImage(img);
			 img.setPadding(0,0,(int)(5*AppSettings.scale),0);
			 childLp=(LayoutParams)img.getLayoutParams();
			 childLp.width=LayoutParams.WRAP_CONTENT;
			 childLp.height=(int)(AppSettings.scale*38);
			 img.setLayoutParams(childLp);
			
			 tv=(TextView)v.findViewById(R.id.set_invert_txt);
			 childLp=(LayoutParams)tv.getLayoutParams();
			 childLp.width=0;
			 childLp.height=(int)(AppSettings.scale*38);
			 tv.setLayoutParams(childLp);
			 tv.setTextSize(13*AppSettings.scale/AppSettings.sp);
			
			 // This view takes the same 8 × scale height as the one at 83, plus 10 × scale above
			 // and below. With scale 1 it occupies 28 pixels of vertical space in total.
			 vi=v.findViewById(R.id.id8142);

			 childLp=(LayoutParams) vi.getLayoutParams();
			 childLp.width=LayoutParams.MATCH_PARENT;
			 childLp.height=(int)(AppSettings.scale*8);
			 childLp.topMargin=(int)(AppSettings.scale*10);
			 childLp.bottomMargin=(int)(AppSettings.scale*10);
			 vi.setLayoutParams(childLp);
			 
			 tv=(TextView)v.findViewById(R.id.id8143);
			 // Only the text size changes here; this view's layout params are left as inflated.
			 tv.setTextSize(13*AppSettings.scale/AppSettings.sp);

			 vi=v.findViewById(R.id.id8144);

			 childLp=(LayoutParams) vi.getLayoutParams();
			 childLp.width=LayoutParams.MATCH_PARENT;
			 childLp.height=(int)(AppSettings.scale*8);
			 childLp.topMargin=(int)(AppSettings.scale*10);
			 childLp.bottomMargin=(int)(AppSettings.scale*10);
			 vi.setLayoutParams(childLp);
			
			 // The icon-and-label pairs below follow the same pattern as the earlier ones: the
			 // icon is wrap-content wide and 38 × scale tall with 5 × scale right padding, and the
			 // label next to it is zero-width and 38 × scale tall.
			 img=(ImageView)v.findViewById(R.id.set_font);
			 AppUtils.refreshImage(img);
			 img.setPadding(0,0,(int)(5*AppSettings.scale),0);
			 childLp=(LayoutParams)img.getLayoutParams();
			 childLp.width=LayoutParams.WRAP_CONTENT;
			 childLp.height=(int)(AppSettings.scale*38);
			 img.setLayoutParams(childLp);
			
			 tv=(TextView)v.findViewById(R.id.set_font_txt);
			 childLp=(LayoutParams)tv.getLayoutParams();
			 childLp.width=0;
			 childLp.height=(int)(AppSettings.scale*38);
			 tv.setLayoutParams(childLp);
			 tv.setTextSize(13*AppSettings.scale/AppSettings.sp);
			 

			 img=(ImageView)v.findViewById(R.id.rtl);
			 AppUtils.refreshImage(img);
			 img.setPadding(0,0,(int)(5*AppSettings.scale),0);
			 childLp=(LayoutParams)img.getLayoutParams();
			 childLp.width=LayoutParams.WRAP_CONTENT;
			 childLp.height=(int)(AppSettings.scale*38);
			 img.setLayoutParams(childLp);
			
			 // This is the last label resized. The method makes no further changes after it.
			 tv=(TextView)v.findViewById(R.id.rtl_txt);
			 childLp=(LayoutParams)tv.getLayoutParams();
			 childLp.width=0;
			 childLp.height=(int)(AppSettings.scale*38);
			 tv.setLayoutParams(childLp);
			 tv.setTextSize(13*AppSettings.scale/AppSettings.sp);
			 
		 }
	}
	

}
