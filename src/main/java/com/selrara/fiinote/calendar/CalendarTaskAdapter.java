/*
 * Adapts the day's task items to browser list rows. Each row is bound through ItemBinder with the
 * current typeface and gets click handlers that open a note or the alarm panel.
 */
package com.selrara.fiinote.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.BrowserItem;
import com.selrara.fiinote.commonviews.ItemBinder;
import com.selrara.fiinote.layout.ViewInflater;

public final class CalendarTaskAdapter extends ArrayAdapter<BrowserItem> {

	final CalendarActivity activity;
	private LayoutInflater inflater;
	private Typeface typeface;
	public CalendarTaskAdapter(Context context, BrowserItem[] pages,
			Typeface typeface) {
		super(context, 0, pages);
		activity = (CalendarActivity)context;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.typeface = typeface;
	}
	
	/**
	 * Passing the same instance returns false and keeps the field; any other typeface is stored
	 * and returns true.
	 */
	public final boolean updateTypeface(Typeface ftypeface) {
		if(this.typeface == ftypeface) return false;
		this.typeface = ftypeface;
		return true;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView=ViewInflater.inflate2(inflater, R.layout.browser_list_item);
		}
		final View view=convertView.findViewById(R.id.page);
		final BrowserItem item=this.getItem(position);
		view.setLongClickable(true);
		// Listeners are rebuilt on every call because a recycled row may now show a different
		// item.
		view.setOnLongClickListener(new TaskLongClickListener(this));
		view.setOnClickListener(new TaskClickListener(this, item));
		((ItemBinder)view).bind(convertView, item, position, 0, false, this.typeface);
		return convertView;
	}
}
