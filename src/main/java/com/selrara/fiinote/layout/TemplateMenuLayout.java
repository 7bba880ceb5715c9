/*
 * Scales the template menu's views after inflation in the same way as the other menu initializers.
 * initLayout acts only when given the template menu layout id. It finds each scroll view, button,
 * divider and text view by id and rewrites its layout params and text size as base values times
 * AppSettings.scale. Buttons get 38-unit heights and dividers get 8-unit heights with 10-unit
 * margins above and below. Each view whose params are changed, apart from the scroll view, must
 * sit in a LinearLayout, since its params are cast to LinearLayout.LayoutParams.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class TemplateMenuLayout implements ViewInitializer {

	@Override
	public final void initLayout(View v, int resid) {
		switch( resid ){
		
		case R.layout.nest_menu_template_layout:
			ScrollView sv2 = (ScrollView) v.findViewById(R.id.id8151);
			ViewGroup.LayoutParams vl2 = sv2.getLayoutParams();
			// The width is truncated to whole pixels, e.g. 186 * 1.5 gives 279 px. Heights below
			// round down the same way, so 38 * 1.5 gives 57.
			vl2.width = (int) (186 * AppSettings.scale);
			vl2.height = ViewGroup.LayoutParams.MATCH_PARENT;
			sv2.setLayoutParams(vl2);
			
			LinearLayout ll = (LinearLayout) v.findViewById(R.id.id8152);
			// Insets the content by 10 units on the left and top, 5 on the right and none at the
			// bottom.
			ll.setPadding((int)(10*AppSettings.scale), (int)(10*AppSettings.scale), (int)(5*AppSettings.scale), 0);
			TextView notextv=(TextView) v.findViewById(R.id.id8153);
			notextv.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			// set_as_default only gets a scaled text size, so its width and height stay as the XML
			// defines them.
			Button bt=(Button) v.findViewById(R.id.set_as_default);
			bt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			bt=(Button) v.findViewById(R.id.rename);
			LinearLayout.LayoutParams vrl=(LinearLayout.LayoutParams) bt.getLayoutParams();;
			vrl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			vrl.height = (int) (38 * AppSettings.scale);
			bt.setLayoutParams(vrl);
			bt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			bt=(Button) v.findViewById(R.id.remove);
			vrl=(LinearLayout.LayoutParams) bt.getLayoutParams();;
			vrl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			vrl.height = (int) (38 * AppSettings.scale);
			bt.setLayoutParams(vrl);
			bt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			
			// Divider params add 10-unit margins above and below. Each divider therefore takes 8 +
			// 20 = 28 units of vertical space, e.g. 56 px at scale 2.
			View divider=v.findViewById(R.id.id8154);
			vrl=(LinearLayout.LayoutParams) divider.getLayoutParams();
			vrl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			vrl.height = (int) (8 * AppSettings.scale);
			vrl.topMargin=(int) (10 * AppSettings.scale);
			vrl.bottomMargin=(int) (10 * AppSettings.scale);
			divider.setLayoutParams(vrl);

			bt=(Button) v.findViewById(R.id.new_page);
			vrl=(LinearLayout.LayoutParams) bt.getLayoutParams();;
			vrl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			vrl.height = (int) (38 * AppSettings.scale);
			bt.setLayoutParams(vrl);
			bt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			bt=(Button) v.findViewById(R.id.template2page);
			vrl=(LinearLayout.LayoutParams) bt.getLayoutParams();;
			// template2page fills the parent's width, unlike new_page above, which wraps its
			// label.
			vrl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			vrl.height = (int) (38 * AppSettings.scale);
			bt.setLayoutParams(vrl);
			bt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			
			
			divider=v.findViewById(R.id.id8155);
			vrl=(LinearLayout.LayoutParams) divider.getLayoutParams();
			vrl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			vrl.height = (int) (8 * AppSettings.scale);
			vrl.topMargin=(int) (10 * AppSettings.scale);
			vrl.bottomMargin=(int) (10 * AppSettings.scale);
			divider.setLayoutParams(vrl);

			bt=(Button) v.findViewById(R.id.remove_all_templates);
			vrl=(LinearLayout.LayoutParams) bt.getLayoutParams();;
			vrl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			vrl.height = (int) (38 * AppSettings.scale);
			bt.setLayoutParams(vrl);
			bt.setTextSize(13 * AppSettings.scale / AppSettings.sp);

			divider=v.findViewById(R.id.id8154);
			vrl=(LinearLayout.LayoutParams) divider.getLayoutParams();
			vrl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			vrl.height = (int) (8 * AppSettings.scale);
			vrl.topMargin=(int) (10 * AppSettings.scale);
			vrl.bottomMargin=(int) (10 * AppSettings.scale);
			divider.setLayoutParams(vrl);

			bt=(Button) v.findViewById(R.id.tpl_addjpg);
			vrl=(LinearLayout.LayoutParams) bt.getLayoutParams();;
			// Zero widths hand the horizontal space of the two import buttons to layout weight in
			// their LinearLayout parent, so they divide the row between them.
			vrl.width = 0;
			vrl.height = (int) (38 * AppSettings.scale);
			bt.setLayoutParams(vrl);
			bt.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			
			bt=(Button) v.findViewById(R.id.tpl_addpdf);
			vrl=(LinearLayout.LayoutParams) bt.getLayoutParams();;
			vrl.width = 0;
			vrl.height = (int) (38 * AppSettings.scale);
			bt.setLayoutParams(vrl);
			bt.setTextSize(13 * AppSettings.scale / AppSettings.sp);

			bt=(Button) v.findViewById(R.id.page2template);
			vrl=(LinearLayout.LayoutParams) bt.getLayoutParams();;
			vrl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			vrl.height = (int) (38 * AppSettings.scale);
			bt.setLayoutParams(vrl);
			bt.setTextSize(13 * AppSettings.scale / AppSettings.sp);


			// The help text gets 3 units of side padding so its lines do not touch the column
			// edges.
			notextv=(TextView) v.findViewById(R.id.help_template);
			notextv.setPadding((int) (3 * AppSettings.scale), 0,
					(int) (3 * AppSettings.scale), 0);
			vrl=(LinearLayout.LayoutParams) notextv.getLayoutParams();;
			vrl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// The height wraps so the help text takes as many lines as its content needs, with a
			// 12-unit gap above it.
			vrl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			vrl.topMargin = (int) (12 * AppSettings.scale);
			notextv.setLayoutParams(vrl);
			notextv.setTextSize(13 * AppSettings.scale / AppSettings.sp);

			break;
			
			
		}
	}

}
