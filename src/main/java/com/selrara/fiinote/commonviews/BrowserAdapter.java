/*
 * Adapts a fixed array of BrowserItem entries to an adapter view, inflating one browser_grid_item
 * layout per cell or reusing the recycled one. getView hides the cell's check box and hands the
 * item and its position to the cell's page view, which must implement ItemBinder, to fill the cell
 * in.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selrara.fiinote.R;
import com.selrara.fiinote.layout.ViewInflater;

public final class BrowserAdapter extends BaseAdapter
{
	private BrowserItem items[];
	private LayoutInflater inflater;
  private final Activity activity;
	
	public BrowserAdapter(Context context, BrowserItem list[])
	{
		items = list;
		activity = (Activity)context; 
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public final BrowserItem getItemAt(int position)
	{
	  // Positions past the end give null instead of throwing; negative positions are not checked.
	  if(position>=items.length) return null;
		return items[position];
	}
	
	public final int getCount() 
	{
		return items.length;
	}

	public final Object getItem(int position)
	{
		return getItemAt(position);
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
	  // With an empty array the recycled view, which may be null, is returned untouched.
	  if(items.length==0)
	    return convertView;
	  
	  if (convertView == null)
	  {
	      convertView = ViewInflater.inflate2(inflater, R.layout.browser_grid_item);
	  }	
	  View page = convertView.findViewById(R.id.page);
    page.setBackgroundDrawable(null);
    BrowserItem item = getItemAt(position);
    final View checkBox = convertView.findViewById(R.id.pg_check);
    checkBox.setVisibility(View.INVISIBLE);
    // The cast fails unless the layout's page view implements ItemBinder.
    ItemBinder binder = (ItemBinder)page;
    binder.bind(convertView,item, position, -1, false, null); 
					
        return convertView;
	}
}
