/*
 * Array adapter that builds each list or drop-down row through the base adapter, then passes the
 * row to ViewInflater.adjust with the layout resource id recorded for that kind of row.
 */
package com.selrara.fiinote.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selrara.fiinote.R;

public class AutoListAdapter extends ArrayAdapter {
    /**
     * Kept apart from itemResourceId because setDropDownViewResource can change the drop-down
     * layout while list rows keep the constructor's resource.
     */
    private int dropDownResourceId;
    private int itemResourceId;

    public AutoListAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.dropDownResourceId = resource;
        this.itemResourceId = resource;
    }

    public AutoListAdapter(Context context, Object[] objects) {
        // Both row kinds use the app's auto_list_item layout.
        super(context, R.layout.auto_list_item, objects);
        this.dropDownResourceId = R.layout.auto_list_item;
        this.itemResourceId = R.layout.auto_list_item;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = super.getDropDownView(position, convertView, parent);
        ViewInflater.adjust(v, this.dropDownResourceId);
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        ViewInflater.adjust(v, this.itemResourceId);
        return v;
    }

    @Override // android.widget.ArrayAdapter
    public void setDropDownViewResource(int id) {
        super.setDropDownViewResource(id);
        // Recording the new id makes later getDropDownView calls pass it to ViewInflater.adjust.
        this.dropDownResourceId = id;
    }
}
