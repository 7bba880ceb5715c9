/*
 * Click handler for a page cell. It does nothing unless the cell's activity is a BrowserActivity
 * and menuIndex is not -1. In that case it stores the page's file name and position on the
 * activity, then opens the context menu on pageContainer.
 */
package com.selrara.fiinote.browser;

import android.view.View;

import com.selrara.fiinote.commonviews.BrowserItem;

final class PageItemClickListener implements View.OnClickListener {
	final PageGridItemView gridItem;

	private final int menuIndex;
	private final int position;
	private final BrowserItem pageInfo;

	PageItemClickListener(PageGridItemView gridItem, int menuIndex,
			BrowserItem pageInfo, int position) {
		this.gridItem = gridItem;
		this.menuIndex = menuIndex;
		this.pageInfo = pageInfo;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		if (gridItem.activity instanceof BrowserActivity) {
			if (menuIndex == -1)
				return;

			((BrowserActivity) gridItem.activity).currentPageName = pageInfo.source.fileName;
			((BrowserActivity) gridItem.activity).currentPosition = position;
			gridItem.activity
					.openContextMenu(((BrowserActivity) gridItem.activity).pageContainer);
		}
	}
}
