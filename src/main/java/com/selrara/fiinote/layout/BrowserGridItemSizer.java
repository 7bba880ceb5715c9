/*
 * Sizes a single browser grid cell. The page thumbnail is fixed at 160 by 192 scaled units and the
 * highlight view at 70 by 70. The check image keeps its natural size after AppUtils.refreshImage
 * and is offset 7 units from the right and 9 from the bottom. All three views are cast to
 * RelativeLayout.LayoutParams, so they must be direct children of a RelativeLayout.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.HighlightView;
import com.selrara.fiinote.browser.PageGridItemView;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

public final class BrowserGridItemSizer implements ViewInitializer{
	public BrowserGridItemSizer() {
	}
	@Override
	public final void initLayout(View root, int layoutId) {
		if (layoutId == R.layout.browser_grid_item){
			PageGridItemView img = (PageGridItemView) root.findViewById(R.id.page);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)img.getLayoutParams();
			params.width = (int) (160 * AppSettings.scale);
			// At scale 1.5 the thumbnail is 240 by 288 px.
			params.height = (int) (192 * AppSettings.scale);
			img.setLayoutParams(params);
			
			HighlightView hl = (HighlightView) root.findViewById(R.id.pg_highl);
			
			params = (RelativeLayout.LayoutParams) hl.getLayoutParams();
			params.width = (int) (70 * AppSettings.scale);
			params.height = (int) (70 * AppSettings.scale);
			hl.setLayoutParams(params);
			
			ImageView ck = (ImageView) root.findViewById(R.id.pg_check);
			AppUtils.refreshImage(ck);
			params = (RelativeLayout.LayoutParams)ck.getLayoutParams();
			params.width = LayoutParams.WRAP_CONTENT;
			params.height = LayoutParams.WRAP_CONTENT;
			params.rightMargin = (int) (7 * AppSettings.scale);
			params.bottomMargin = (int) (9 * AppSettings.scale);
			ck.setLayoutParams(params);
			
		}
	}

}
