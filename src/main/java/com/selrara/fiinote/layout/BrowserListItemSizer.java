/*
 * Sizes one row of the browser list: the page view spans the full width at 34 scaled units tall,
 * and the check image is a 16-unit square with an 8-unit left and 6-unit bottom margin. Both views
 * need a RelativeLayout parent for the casts, and other layout ids are ignored.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.PageListItemView;
import com.selrara.fiinote.fileops.AppSettings;

public final class BrowserListItemSizer implements ViewInitializer{

	public BrowserListItemSizer() {
	}

	@Override
	public final void initLayout(View root, int layoutId) {
		if (layoutId == R.layout.browser_list_item) {
			
			PageListItemView lv = (PageListItemView) root.findViewById(R.id.page);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lv.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			// At scale 1.5 the row is 51 px tall.
			params.height = (int) (34 *AppSettings.scale);
			lv.setLayoutParams(params);
			
			ImageView ck = (ImageView) root.findViewById(R.id.pg_check);
			params = (RelativeLayout.LayoutParams)ck.getLayoutParams();
			params.width = (int) (16 * AppSettings.scale);
			params.height = (int) (16 * AppSettings.scale);
			params.leftMargin = (int) (8 * AppSettings.scale);
			params.bottomMargin = (int) (6 * AppSettings.scale);
			ck.setLayoutParams(params);
		}
	}

}
