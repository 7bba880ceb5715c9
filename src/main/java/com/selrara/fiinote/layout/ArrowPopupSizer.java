/*
 * Resizes the seven image views of the arrow popup after that layout is inflated. Each view is
 * first passed to AppUtils.refreshImage. It then gets full parent width and a height in scaled
 * units: 36 for the four tall images and 8 for the three thin ones between them. Every view after
 * the first gets a top margin of -4 units, so it overlaps the one above.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

public final class ArrowPopupSizer implements ViewInitializer {

	@Override
	public final void initLayout(View root, int layoutId){
		// Only this layout id is handled; for any other id the method returns without touching
		// root.
		if (layoutId == R.layout.arrow_popup){
			ImageView iv;
			LinearLayout.LayoutParams params;
			
			iv = root.findViewById(R.id.normal);
			AppUtils.refreshImage(iv);
			// The cast assumes the view sits directly in a LinearLayout; any other parent type
			// would throw ClassCastException.
			params = (LinearLayout.LayoutParams) iv.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			// Units are multiplied by AppSettings.scale and truncated by the int cast, e.g. 36 at
			// scale 1.5 gives 54 px and at scale 1.33 gives 47 px.
			params.height = (int) (36 * AppSettings.scale);
			iv.setLayoutParams(params);
			
			iv = root.findViewById(R.id.id8018);
			AppUtils.refreshImage(iv);
			params = (LinearLayout.LayoutParams) iv.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = (int) (8 * AppSettings.scale);
			// The negative margin pulls the view up over the previous one; at scale 2 it is -8 px.
			params.topMargin = (int) (-4 * AppSettings.scale);
			iv.setLayoutParams(params);
			
			iv = root.findViewById(R.id.larrow);
			AppUtils.refreshImage(iv);
			params = (LinearLayout.LayoutParams) iv.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = (int) (36 * AppSettings.scale);
			params.topMargin = (int) (-4 * AppSettings.scale);
			iv.setLayoutParams(params);
			
			iv = root.findViewById(R.id.id8019);
			AppUtils.refreshImage(iv);
			params = (LinearLayout.LayoutParams) iv.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = (int) (8 * AppSettings.scale);
			params.topMargin = (int) (-4 * AppSettings.scale);
			iv.setLayoutParams(params);
			
			iv = root.findViewById(R.id.rarrow);
			AppUtils.refreshImage(iv);
			params = (LinearLayout.LayoutParams) iv.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = (int) (36 * AppSettings.scale);
			params.topMargin = (int) (-4 * AppSettings.scale);
			iv.setLayoutParams(params);
			
			iv = root.findViewById(R.id.id8020);
			AppUtils.refreshImage(iv);
			params = (LinearLayout.LayoutParams) iv.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = (int) (8 * AppSettings.scale);
			params.topMargin = (int) (-4 * AppSettings.scale);
			iv.setLayoutParams(params);
			
			iv = root.findViewById(R.id.darrow);
			AppUtils.refreshImage(iv);
			params = (LinearLayout.LayoutParams) iv.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = (int) (36 * AppSettings.scale);
			params.topMargin = (int) (-4 * AppSettings.scale);
			iv.setLayoutParams(params);
		}
	}

}
