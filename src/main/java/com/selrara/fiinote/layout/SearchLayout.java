/*
 * Sizes the search panel's views at run time when given the search layout id. The panel is a
 * scroll view fixed at 200 scaled units wide that holds a title, an autocomplete field, four
 * icon-and-label pairs, two 8-unit spacer views, a label and a row of buttons. Every size is a
 * base number times AppSettings.scale, cast to int, so with scale 1.5 the 38-unit heights become
 * 57 pixels. Each view is fetched by id, and its existing LayoutParams are edited in place and
 * then set back so the view lays out again with them; a missing id or a different view type makes
 * the cast or call throw.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

public final class SearchLayout implements ViewInitializer {
	@Override
	public final void initLayout(View rootView, int layoutId) {
		// Any other layout id returns without touching the view, so none of the lookups below run.
		if (layoutId==R.layout.search){
			ScrollView scv=(ScrollView)rootView.findViewById(R.id.id8174);
			ViewGroup.LayoutParams lp30 = scv.getLayoutParams();
			// Fixed width of 200 units at full height.
			lp30.width=(int)(200*AppSettings.scale);
			lp30.height=ViewGroup.LayoutParams.MATCH_PARENT;
			scv.setLayoutParams(lp30);
			
			
			LinearLayout layout=(LinearLayout)rootView.findViewById(R.id.id8175);
			// Padding order is left, top, right, bottom: 10 units on the left and top, 5 on the
			// right and none at the bottom.
			layout.setPadding((int)(10*AppSettings.scale),(int)(10*AppSettings.scale),(int)(5*AppSettings.scale),0);
			
			TextView title=(TextView)rootView.findViewById(R.id.title);
			title.setPadding(0,0,0,(int)(2*AppSettings.scale));
			// setTextSize reads its argument as sp, so the scaled size is divided by
			// AppSettings.sp; with scale 2 and sp 2 the title stays at 12 sp.
			title.setTextSize(12*AppSettings.scale/AppSettings.sp); 
			
			AutoCompleteTextView text=(AutoCompleteTextView)rootView.findViewById(R.id.text);
			// The cast assumes the field's parent is a LinearLayout; params of any other type
			// would throw ClassCastException.
			LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) text.getLayoutParams();
			lp4.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lp4.height =(int)(38*AppSettings.scale);
			text.setLayoutParams(lp4);
			text.setTextSize(13*AppSettings.scale/AppSettings.sp); 
			
			ImageView todo=(ImageView)rootView.findViewById(R.id.todo);
			AppUtils.refreshImage(todo);
			// A right padding of 5 units keeps each icon apart from its label.
			todo.setPadding(0,0,(int)(5*AppSettings.scale),0);
			// The icon keeps its own width while matching the 38-unit row
			// height.
			LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) todo.getLayoutParams();
			lp5.width=LinearLayout.LayoutParams.WRAP_CONTENT;
			lp5.height =(int)(38*AppSettings.scale);
			todo.setLayoutParams(lp5);
			
			TextView todo_txt=(TextView)rootView.findViewById(R.id.todo_txt);
			LinearLayout.LayoutParams lp6 = (LinearLayout.LayoutParams) todo_txt.getLayoutParams();
			// Width 0 lets the label's width come only from any layout weight it carries, beside
			// its wrap-content icon.
			lp6.width = 0;
			lp6.height =(int)(38*AppSettings.scale);
			todo_txt.setLayoutParams(lp6);
			todo_txt.setTextSize(13*AppSettings.scale/AppSettings.sp); 
			
			ImageView bookmark=(ImageView)rootView.findViewById(R.id.bookmark);
			AppUtils.refreshImage(bookmark);
			bookmark.setPadding(0,0,(int)(5*AppSettings.scale),0);
			LinearLayout.LayoutParams lp7 = (LinearLayout.LayoutParams) bookmark.getLayoutParams();
			lp7.width=LinearLayout.LayoutParams.WRAP_CONTENT;
			lp7.height =(int)(38*AppSettings.scale);
			bookmark.setLayoutParams(lp7);
			
			TextView bookmark_txt=(TextView)rootView.findViewById(R.id.bookmark_txt);
			LinearLayout.LayoutParams lp8 = (LinearLayout.LayoutParams) bookmark_txt.getLayoutParams();
			lp8.width = 0;
			lp8.height =(int)(38*AppSettings.scale);
			bookmark_txt.setLayoutParams(lp8);
			bookmark_txt.setTextSize(13*AppSettings.scale/AppSettings.sp); 
			
			ImageView done=(ImageView)rootView.findViewById(R.id.done);
			AppUtils.refreshImage(done);
			done.setPadding(0,0,(int)(5*AppSettings.scale),0);
			LinearLayout.LayoutParams lp9 = (LinearLayout.LayoutParams) done.getLayoutParams();
			lp9.width=LinearLayout.LayoutParams.WRAP_CONTENT;
			lp9.height =(int)(38*AppSettings.scale);
			done.setLayoutParams(lp9);
			
			TextView done_txt=(TextView)rootView.findViewById(R.id.done_txt);
			LinearLayout.LayoutParams lp10 = (LinearLayout.LayoutParams) done_txt.getLayoutParams();
			lp10.width = 0;
			lp10.height =(int)(38*AppSettings.scale);
			done_txt.setLayoutParams(lp10);
			done_txt.setTextSize(13*AppSettings.scale/AppSettings.sp); 
			
			ImageView or=(ImageView)rootView.findViewById(R.id.or);
			AppUtils.refreshImage(or);
			or.setPadding(0,0,(int)(5*AppSettings.scale),0);
			LinearLayout.LayoutParams lp11 = (LinearLayout.LayoutParams) or.getLayoutParams();
			lp11.width=LinearLayout.LayoutParams.WRAP_CONTENT;
			lp11.height =(int)(38*AppSettings.scale);
			or.setLayoutParams(lp11);
			
			TextView or_txt=(TextView)rootView.findViewById(R.id.or_txt);
			LinearLayout.LayoutParams lp12 = (LinearLayout.LayoutParams) or_txt.getLayoutParams();
			lp12.width = 0;
			lp12.height =(int)(38*AppSettings.scale);
			or_txt.setLayoutParams(lp12);
			or_txt.setTextSize(13*AppSettings.scale/AppSettings.sp); 
										
			// Each spacer takes 8 units plus 5-unit margins above and below, 18 units of vertical
			// space in all.
			View div1=rootView.findViewById(R.id.id8176);
			LinearLayout.LayoutParams ldiv1 = (LinearLayout.LayoutParams) div1.getLayoutParams();
			ldiv1.width = LinearLayout.LayoutParams.MATCH_PARENT;
			ldiv1.height =(int)(8*AppSettings.scale);
			ldiv1.topMargin =(int)(5*AppSettings.scale);
			ldiv1.bottomMargin =(int)(5*AppSettings.scale);
			div1.setLayoutParams(ldiv1);
			
			View div2=rootView.findViewById(R.id.id8177);
			LinearLayout.LayoutParams ldiv2 = (LinearLayout.LayoutParams) div2.getLayoutParams();
			
			ldiv2.width = LinearLayout.LayoutParams.MATCH_PARENT;
			ldiv2.height =(int)(8*AppSettings.scale);
			ldiv2.topMargin =(int)(5*AppSettings.scale);
			ldiv2.bottomMargin =(int)(5*AppSettings.scale);
			div2.setLayoutParams(ldiv2);
			
			
			
			// Only the text size changes here; this label keeps its existing layout params.
			TextView replacewith=(TextView)rootView.findViewById(R.id.id8178);
			
			replacewith.setTextSize(13*AppSettings.scale/AppSettings.sp);
			
			LinearLayout buttons=(LinearLayout)rootView.findViewById(R.id.id8179);
			LinearLayout.LayoutParams lp8172 = (LinearLayout.LayoutParams) buttons.getLayoutParams();
			
			lp8172.width= LinearLayout.LayoutParams.MATCH_PARENT;
			lp8172.height= LinearLayout.LayoutParams.WRAP_CONTENT;
			// A 20-unit top margin separates the button row from the content above it.
			lp8172.topMargin=(int)(20*AppSettings.scale);
			buttons.setLayoutParams(lp8172);
			
			Button ok =(Button)rootView.findViewById(R.id.ok);
			LinearLayout.LayoutParams lpok = (LinearLayout.LayoutParams) ok.getLayoutParams();
			// ok and cancel both get width 0, so they share the button row by any weights they
			// carry, while remove below fills its parent's whole width.
			lpok.width =  0;
			lpok.height =(int)(38*AppSettings.scale);
			ok.setLayoutParams(lpok);
			ok.setTextSize(13*AppSettings.scale/AppSettings.sp); 
						
			Button cancel =(Button)rootView.findViewById(R.id.cancel);
			LinearLayout.LayoutParams lpcancel = (LinearLayout.LayoutParams) cancel.getLayoutParams();
			lpcancel.width = 0;
			lpcancel.height =(int)(38*AppSettings.scale);
			cancel.setLayoutParams(lpcancel);
			cancel.setTextSize(13*AppSettings.scale/AppSettings.sp); 
			
			Button remove =(Button)rootView.findViewById(R.id.remove);
			LinearLayout.LayoutParams lpremove = (LinearLayout.LayoutParams) remove.getLayoutParams();
			lpremove.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lpremove.height =(int)(38*AppSettings.scale);
			remove.setLayoutParams(lpremove);
			remove.setTextSize(13*AppSettings.scale/AppSettings.sp); 


		}
		
	}

}
