/*
 * Sets the pixel sizes of the browser container after it is inflated: a base page scrolled 5 units
 * sideways, two side shadows, a 62-unit header row holding several toolbar groups, the grid and
 * list page views, and a 52-unit pager bar. Each size is a unit count multiplied by
 * AppSettings.scale and truncated to int. Views are looked up in root by id, and their existing
 * layout params are changed and reassigned. Every id must therefore exist, and each cast must
 * match the view's actual parent type.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.ScrollGridView;
import com.selrara.fiinote.browser.ScrollListView;
import com.selrara.fiinote.commonviews.PagerBar;
import com.selrara.fiinote.commonviews.SimpleScrollFrameLayout;
import com.selrara.fiinote.commonviews.SimpleTextView;
import com.selrara.fiinote.fileops.AppSettings;

public final class BrowserContainerSizer implements ViewInitializer{

	public BrowserContainerSizer() {
	}

	@Override
	public final void initLayout(View root, int layoutId) {
		// Other layout ids leave the views untouched.
		if (layoutId == R.layout.browser_container_layout) {
			
			LinearLayout.LayoutParams lp;
	
			// Base Page
			SimpleScrollFrameLayout basePage = (SimpleScrollFrameLayout) root.findViewById(R.id.basePageRoot);
			// Shifts the base page's content 5 scaled units along x, e.g. 7 px at scale 1.5 (7.5
			// truncated).
			basePage.scrollTo((int)(5*AppSettings.scale),0);
			
			// Shadow Images
			ImageView iv = (ImageView) root.findViewById(R.id.nest_shadow_l);
			LayoutParams p = iv.getLayoutParams();
			// Both side shadows are 15 units wide.
			p.width = (int)(15 * AppSettings.scale);
			p.height = (int)(-10 * AppSettings.scale);
			iv.setLayoutParams(p);
	
			iv = (ImageView) root.findViewById(R.id.nest_shadow_r);
			p = iv.getLayoutParams();
			p.width = (int)(15 * AppSettings.scale);
			p.height = 0;
			iv.setLayoutParams(p);
			
			// The header row is 62 units tall. The toolbar items below fill that height with
			// MATCH_PARENT and use 18 units of top and 11 units of bottom padding, which leaves 33
			// units for their content.
			RelativeLayout rl = (RelativeLayout) root.findViewById(R.id.id8021);
			p = rl.getLayoutParams();
			p.width = LayoutParams.MATCH_PARENT;
			p.height = (int) (62 * AppSettings.scale);
			rl.setLayoutParams(p);
			
			View vv = root.findViewById(R.id.shadow);
			// The shadow, the title and the title shadow sit in a RelativeLayout, so their params
			// are cast to RelativeLayout.LayoutParams.
			RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams)vv.getLayoutParams();
			pp.width = LayoutParams.MATCH_PARENT;
			pp.height = (int) (7 * AppSettings.scale);
			// The shadow is 7 units tall with a 6-unit bottom margin.
			pp.bottomMargin = (int) (6 * AppSettings.scale);
			vv.setLayoutParams(pp);
			
			SimpleTextView stv = (SimpleTextView) root.findViewById(R.id.browser_title);
			pp = (RelativeLayout.LayoutParams)stv.getLayoutParams();
			pp.width = LayoutParams.MATCH_PARENT;
			pp.height = (int) (20 * AppSettings.scale);
			stv.setLayoutParams(pp);
			
			vv = root.findViewById(R.id.title_shadow_b);
			pp = (RelativeLayout.LayoutParams)vv.getLayoutParams();
			pp.width = LayoutParams.MATCH_PARENT;
			pp.height = (int) (10 * AppSettings.scale);
			vv.setLayoutParams(pp);
			
			iv = root.findViewById(R.id.browser_add);
			// The add button has a fixed 53-unit width. After 13 units of left and 24 units of
			// right padding, its image gets 16 units of width, e.g. 32 px at scale 2.
			iv.setPadding(
					(int) (13 * AppSettings.scale), 
					(int) (18 * AppSettings.scale), 
					(int) (24 * AppSettings.scale), 
					(int) (11 * AppSettings.scale));
			lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
			lp.width = (int) (53 * AppSettings.scale);
			lp.height = LayoutParams.MATCH_PARENT;
			iv.setLayoutParams(lp);
			
			TextView tv = (TextView) root.findViewById(R.id.createday);
			tv.setPadding(0,
					(int) (18 * AppSettings.scale), 
					0, 
					(int) (11 * AppSettings.scale));
			// setTextSize(float) reads its argument as sp, so the scaled value is divided by
			// AppSettings.sp; at scale 2 with AppSettings.sp equal to 2 the call passes 16.
			tv.setTextSize(16 * AppSettings.scale/AppSettings.sp);
			
			// The calendar, remind, bookmark, open-book and other-menu icons share the same 18/11
			// vertical padding but get no horizontal padding, and they keep their own widths.
			iv = root.findViewById(R.id.cal);
			iv.setPadding(0,
					(int) (18 * AppSettings.scale), 
					0, 
					(int) (11 * AppSettings.scale));
			
			iv = root.findViewById(R.id.remind_user);
			iv.setPadding(0,
					(int) (18 * AppSettings.scale), 
					0, 
					(int) (11 * AppSettings.scale));
			
			iv = root.findViewById(R.id.bookmark);
			iv.setPadding(0,
					(int) (18 * AppSettings.scale), 
					0, 
					(int) (11 * AppSettings.scale));
			
			iv = root.findViewById(R.id.open_book);
			iv.setPadding(0,
					(int) (18 * AppSettings.scale), 
					0, 
					(int) (11 * AppSettings.scale));
			
			iv = root.findViewById(R.id.menuOther);
			iv.setPadding(0,
					(int) (18 * AppSettings.scale), 
					0, 
					(int) (11 * AppSettings.scale));
			
			// The batch and share buttons add 4 units of right padding and a fixed 53-unit width.
			iv = root.findViewById(R.id.menuBatch);
			iv.setPadding(0,
					(int) (18 * AppSettings.scale), 
					(int) (4 * AppSettings.scale), 
					(int) (11 * AppSettings.scale));
			lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
			lp.width = (int) (53 * AppSettings.scale);
			lp.height = LayoutParams.MATCH_PARENT;
			iv.setLayoutParams(lp);
			
			// The second and third add buttons repeat the first add button's padding and width
			// exactly.
			iv = root.findViewById(R.id.browser_add_another);
			iv.setPadding(
					(int) (13 * AppSettings.scale), 
					(int) (18 * AppSettings.scale), 
					(int) (24 * AppSettings.scale), 
					(int) (11 * AppSettings.scale));
			lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
			lp.width = (int) (53 * AppSettings.scale);
			lp.height = LayoutParams.MATCH_PARENT;
			iv.setLayoutParams(lp);
			
			tv = (TextView) root.findViewById(R.id.selectAll);
			tv.setPadding(
					(int) (5 * AppSettings.scale), 
					(int) (18 * AppSettings.scale), 
					0, 
					(int) (11 * AppSettings.scale));
			tv.setTextSize(16 * AppSettings.scale/AppSettings.sp);
			
			iv = root.findViewById(R.id.menuShare);
			iv.setPadding(
					0, 
					(int) (18 * AppSettings.scale), 
					(int) (4 * AppSettings.scale), 
					(int) (11 * AppSettings.scale));
			lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
			lp.width = (int) (53 * AppSettings.scale);
			lp.height = LayoutParams.MATCH_PARENT;
			iv.setLayoutParams(lp);
			
			iv = root.findViewById(R.id.browser_add3);
			iv.setPadding(
					(int) (13 * AppSettings.scale), 
					(int) (18 * AppSettings.scale), 
					(int) (24 * AppSettings.scale), 
					(int) (11 * AppSettings.scale));
			lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
			lp.width = (int) (53 * AppSettings.scale);
			lp.height = LayoutParams.MATCH_PARENT;
			iv.setLayoutParams(lp);
			
			tv = root.findViewById(R.id.info3);
			tv.setPadding(
					0,
					(int) (18 * AppSettings.scale), 
					0, 
					(int) (11 * AppSettings.scale));
			tv.setTextSize(16 * AppSettings.scale/AppSettings.sp);
			
			// Grid Pages
			ScrollGridView gv = (ScrollGridView) root.findViewById(R.id.gridPages);
			// Grid pages are inset 8 units on each side with 16 units between rows; the list uses
			// the same side inset.
			gv.setPadding((int)(8*AppSettings.scale),0,(int)(8*AppSettings.scale),0);
			gv.setVerticalSpacing((int)(16*AppSettings.scale));
			
			ScrollListView lv = (ScrollListView) root.findViewById(R.id.listPages);
			lv.setPadding((int)(8*AppSettings.scale),0,(int)(8*AppSettings.scale),0);
			
			// Pager
			PagerBar pb = (PagerBar) root.findViewById(R.id.pagerbar);
			// The pager bar sits in a FrameLayout and is 52 units tall. The two dot markers are 14
			// by 15 units and are also cast to FrameLayout.LayoutParams.
			FrameLayout.LayoutParams pager_params = (FrameLayout.LayoutParams)pb.getLayoutParams();
			pager_params.width = LayoutParams.MATCH_PARENT;
			pager_params.height = (int) (52 * AppSettings.scale);
			pb.setLayoutParams(pager_params);
			View v = root.findViewById(R.id.left_dots);
			pager_params = (FrameLayout.LayoutParams)v.getLayoutParams();
			pager_params.width = (int) (14 * AppSettings.scale);
			pager_params.height = (int) (15 * AppSettings.scale);
			v.setLayoutParams(pager_params);
			v = root.findViewById(R.id.right_dots);
			pager_params = (FrameLayout.LayoutParams)v.getLayoutParams();
			pager_params.width = (int) (14 * AppSettings.scale);
			pager_params.height = (int) (15 * AppSettings.scale);
			v.setLayoutParams(pager_params);
		}
	}
}
