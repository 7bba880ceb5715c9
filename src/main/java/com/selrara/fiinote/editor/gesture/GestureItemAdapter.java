/*
 * Shows loaded gesture entries as list rows. Each row is a TextView labeled by the activity's
 * nameCodec, with the gesture's thumbnail as its left drawable. GestureLoadTask fills the
 * thumbnail map from a background thread while adding entries on the UI thread.
 */
package com.selrara.fiinote.editor.gesture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selrara.fiinote.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class GestureItemAdapter extends ArrayAdapter {

	/**
	 * Thumbnails keyed by gesture id. The map is synchronized because putThumbnail runs from
	 * GestureLoadTask's background work while getView reads it on the UI thread.
	 */
	private final Map mThumbnails = Collections.synchronizedMap(new HashMap());
	private final LayoutInflater mInflater;
	final GestureBuilderActivity activity;

	public GestureItemAdapter(GestureBuilderActivity builderActivity,Context context) {
		super(context, 0);
		activity = builderActivity;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Recycles every stored bitmap, so no row may draw these thumbnails afterwards.
	 */
	final void clearAll(){
		super.clear();
		for ( Object obj : mThumbnails.values() ){
			((BitmapDrawable)obj).getBitmap().recycle();
		}
		mThumbnails.clear();
	}
	
	final void putThumbnail( Long id , Bitmap bm){
		mThumbnails.put( id , new BitmapDrawable(bm) );
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.gestures_item, parent, false);
		} else {
			view = convertView;
		}
		GestureEntry gesture = (GestureEntry) getItem(position);
		TextView label = (TextView) view;
		label.setTag(gesture);
		label.setText(activity.nameCodec.describe(gesture.name));
		// The lookup key is the boxed gesture id; a missing entry yields null, which means no
		// drawable.
		label.setCompoundDrawablesWithIntrinsicBounds(
				(Drawable) mThumbnails.get(gesture.gesture.getID()), null,
				null, null);
		return view;
	}
}
