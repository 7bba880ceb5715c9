/*
 * Resizes the pen popup's two toolbars after inflation. Each fixed size is multiplied by the
 * static AppSettings.scale and truncated to whole pixels, so the result depends on that value at
 * the time of the call. initLayout acts only for the pen_popup layout id. Each bar is handled the
 * same way: first the outer FrameLayout, then the inner LinearLayout row, then each of its icons
 * or colour cubes. For every view the method reads its existing LayoutParams, edits some fields
 * and sets them back, so untouched fields keep their XML values.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.topmenu.ColorCubeView;
import com.selrara.fiinote.fileops.AppSettings;

/**
 * Scales sizes and margins of the pen popup layout to the screen.
 */
public final class PenPopupLayout implements ViewInitializer{

	/**
	 * For any layoutID other than pen_popup the method does nothing. Each findViewById result is
	 * cast to a fixed class, and its LayoutParams to the parent's params type. A missing id
	 * therefore throws NullPointerException, and a view placed under a different parent type
	 * throws ClassCastException.
	 */
	@Override
	public final void initLayout(View layout, int layoutID) {
		if(layoutID == R.layout.pen_popup)
		{
			FrameLayout fl=(FrameLayout)layout.findViewById(R.id.pen_bar1);
			LinearLayout.LayoutParams llp=(LinearLayout.LayoutParams) fl.getLayoutParams();
			llp.width=LinearLayout.LayoutParams.MATCH_PARENT;
			// The int cast truncates each scaled size: with scale 1.5, the height 35 gives 52.5
			// stored as 52, and the margins 2 and 4 become 3 and 6.
			llp.height=(int)(35*AppSettings.scale);
			llp.leftMargin=(int)(2*AppSettings.scale);
			llp.topMargin=(int)(2*AppSettings.scale);
			llp.rightMargin=(int)(4*AppSettings.scale);
			llp.bottomMargin=(int)(4*AppSettings.scale);
			fl.setLayoutParams(llp);
			
			LinearLayout ll=((LinearLayout)layout.findViewById(R.id.id8170));
			FrameLayout.LayoutParams flp=(FrameLayout.LayoutParams) ll.getLayoutParams();
			// The width 228 equals six icons of width 38, which is the number resized in each bar
			// below. The negative top margin moves the row upward. At scale 1.5 it is -24, and
			// because the cast truncates toward zero, scale 1.3 gives -20.8 stored as -20.
			flp.width=(int)(228*AppSettings.scale);
			flp.height=(int)(51*AppSettings.scale);
			flp.topMargin=(int)(-16*AppSettings.scale);
	      
			ll.setLayoutParams(flp);
	      
			ImageView iv=(ImageView)layout.findViewById(R.id.penUndo);
			// A top padding of 21 inside the 51-high icon leaves 30 scaled units for the image. At
			// scale 2 that is 42 pixels of padding out of 102.
			iv.setPadding(0, (int)(21*AppSettings.scale), 0, 0);
			llp=(LinearLayout.LayoutParams) iv.getLayoutParams();
			llp.width=(int)(38*AppSettings.scale);
			llp.height=(int)(51*AppSettings.scale);
			iv.setLayoutParams(llp);
	      
			iv=(ImageView)layout.findViewById(R.id.penRedo);
			iv.setPadding(0, (int)(21*AppSettings.scale), 0, 0);
			llp=(LinearLayout.LayoutParams) iv.getLayoutParams();
			llp.width=(int)(38*AppSettings.scale);
			llp.height=(int)(51*AppSettings.scale);
			iv.setLayoutParams(llp);
	      
			iv=(ImageView)layout.findViewById(R.id.penSelect);
			iv.setPadding(0, (int)(21*AppSettings.scale), 0, 0);
			llp=(LinearLayout.LayoutParams) iv.getLayoutParams();
			llp.width=(int)(38*AppSettings.scale);
			llp.height=(int)(51*AppSettings.scale);
			iv.setLayoutParams(llp);
	      
			// No padding call is made for penA, so it keeps the padding from its XML while taking
			// the same 38 by 51 size as the others.
			iv=(ImageView)layout.findViewById(R.id.penA);
			llp=(LinearLayout.LayoutParams) iv.getLayoutParams();
			llp.width=(int)(38*AppSettings.scale);
			llp.height=(int)(51*AppSettings.scale);
			iv.setLayoutParams(llp);
	      
			iv=(ImageView)layout.findViewById(R.id.penCopy);
			iv.setPadding(0, (int)(21*AppSettings.scale), 0, 0);
			llp=(LinearLayout.LayoutParams) iv.getLayoutParams();
			llp.width=(int)(38*AppSettings.scale);
			llp.height=(int)(51*AppSettings.scale);
			iv.setLayoutParams(llp);
	      
			iv=(ImageView)layout.findViewById(R.id.penCut);
			iv.setPadding(0, (int)(21*AppSettings.scale), 0, 0);
			llp=(LinearLayout.LayoutParams) iv.getLayoutParams();
			llp.width=(int)(38*AppSettings.scale);
			llp.height=(int)(51*AppSettings.scale);
			iv.setLayoutParams(llp);
			
			// Unlike pen_bar1, this bar sets no topMargin, so its top margin stays at whatever its
			// params already held.
			fl=(FrameLayout)layout.findViewById(R.id.pen_bar2);
			llp=(LinearLayout.LayoutParams) fl.getLayoutParams();
			llp.width=LinearLayout.LayoutParams.MATCH_PARENT;
			llp.height=(int)(35*AppSettings.scale);
			llp.leftMargin=(int)(2*AppSettings.scale);
			llp.rightMargin=(int)(4*AppSettings.scale);
			llp.bottomMargin=(int)(4*AppSettings.scale);
			fl.setLayoutParams(llp);
			
			ll=(LinearLayout)layout.findViewById(R.id.id8171);
			flp=(FrameLayout.LayoutParams) ll.getLayoutParams();
			flp.width=(int)(228*AppSettings.scale);
			flp.height=(int)(51*AppSettings.scale);
			flp.topMargin=(int)(-16*AppSettings.scale);
	      
			ll.setLayoutParams(flp);
	      
			iv=(ImageView)layout.findViewById(R.id.penPaste);
			iv.setPadding(0, (int)(21*AppSettings.scale), 0, 0);
			llp=(LinearLayout.LayoutParams) iv.getLayoutParams();
			llp.width=(int)(38*AppSettings.scale);
			llp.height=(int)(51*AppSettings.scale);
			iv.setLayoutParams(llp);
	      
			iv=(ImageView)layout.findViewById(R.id.penDel);
			iv.setPadding(0, (int)(21*AppSettings.scale), 0, 0);
			llp=(LinearLayout.LayoutParams) iv.getLayoutParams();
			llp.width=(int)(38*AppSettings.scale);
			llp.height=(int)(51*AppSettings.scale);
			iv.setLayoutParams(llp);
	      
			iv=(ImageView)layout.findViewById(R.id.penEraser);
			iv.setPadding(0, (int)(21*AppSettings.scale), 0, 0);
			llp=(LinearLayout.LayoutParams) iv.getLayoutParams();
			llp.width=(int)(38*AppSettings.scale);
			llp.height=(int)(51*AppSettings.scale);
			iv.setLayoutParams(llp);
			
			// The three colour cubes get the same 38 by 51 size as the icons but keep their own
			// padding.
			ColorCubeView ccv=(ColorCubeView)layout.findViewById(R.id.penColor1);
			llp=(LinearLayout.LayoutParams) ccv.getLayoutParams();
			llp.width=(int)(38*AppSettings.scale);
			llp.height=(int)(51*AppSettings.scale);
			ccv.setLayoutParams(llp);
			
			ccv=(ColorCubeView)layout.findViewById(R.id.penColor2);
			llp=(LinearLayout.LayoutParams) ccv.getLayoutParams();
			llp.width=(int)(38*AppSettings.scale);
			llp.height=(int)(51*AppSettings.scale);
			ccv.setLayoutParams(llp);
			
			
			ccv=(ColorCubeView)layout.findViewById(R.id.penColor3);
			llp=(LinearLayout.LayoutParams) ccv.getLayoutParams();
			llp.width=(int)(38*AppSettings.scale);
			llp.height=(int)(51*AppSettings.scale);
			ccv.setLayoutParams(llp);
		}
	}
	      
}
