/*
 * Builds the floating image for a dragged list item by copying the visible child's drawing cache
 * into a bitmap. The bitmap is shown in one reused ImageView that has the child's size.
 * destroyFloatView clears that view and recycles the bitmap, so it must follow a successful
 * createFloatView.
 */
package com.selrara.fiinote.commonviews;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.selrara.fiinote.io.AppUtils;

public class ListItemDragImage implements DragViewFactory
{
	private AbsListView mListView;
	private ImageView mDragImageView;
	/**
	 * The snapshot has opaque black behind it until clearBackgroundColor makes later images
	 * transparent.
	 */
	private int mItemBackgroundColor = 0xFF000000;
	private Bitmap bmp;

	public ListItemDragImage(AbsListView listView)
	{
		mListView = listView;
	}

	@Override
	public final View createFloatView(int position)
	{
		// Positions are adapter indexes, so an item scrolled off screen has no child and gets
		// null.
		View view = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
		if (view == null)
			return null;
		// Unpressing the child first keeps its pressed highlight out of the snapshot.
		view.setPressed(false);
		view.setDrawingCacheEnabled(true);
		this.bmp = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		if (mDragImageView == null)
			mDragImageView = new ImageView(mListView.getContext());
		mDragImageView.setBackgroundColor(mItemBackgroundColor);
		mDragImageView.setPadding(0, 0, 0, 0);
		mDragImageView.setImageBitmap(bmp);
		AppUtils.refreshImage(mDragImageView);
		LayoutParams lp = new LayoutParams(view.getWidth(), view.getHeight());
		mDragImageView.setLayoutParams(lp);
		return mDragImageView;
	}

	@Override
	public void onDragStart(Point down)
	{
	}

	@Override
	public final void destroyFloatView(View floatView)
	{
		((ImageView) floatView).setImageDrawable(null);
		bmp.recycle();
		bmp = null;
	}

	public final void clearBackgroundColor()
	{
		mItemBackgroundColor = 0;
	}
}
