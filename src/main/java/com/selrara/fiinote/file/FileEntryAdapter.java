/*
 * Renders FileEntry items as the picker's list rows, reusing recycled rows and filling in each
 * entry's name, size and modification date.
 */
package com.selrara.fiinote.file;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;
import java.util.Date;

final class FileEntryAdapter extends ArrayAdapter
{
   private LayoutInflater inflater;
   final FileDialog dialog;

    public FileEntryAdapter(FileDialog dialog,Context context,FileEntry[] values)
    {
       super(context,R.layout.file_dialog_row,values);
       this.dialog = dialog;
       inflater = (LayoutInflater)dialog.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
       View view = convertView;
       // Inflates a new row only when the list offers no recycled one.
       if(view == null)
    	   view = inflater.inflate(R.layout.file_dialog_row,null);

       FileEntry o = (FileEntry) this.getItem(position);
       
       ((TextView)view.findViewById(R.id.fdrowtext)).setTypeface(o.isDirectory ? Typeface.DEFAULT_BOLD:null);
       ((TextView)view.findViewById(R.id.fdrowtext)).getPaint().setUnderlineText(o.isDirectory);
       ((TextView)view.findViewById(R.id.fdrowtext)).setText(o.name);  
       ((TextView)view.findViewById(R.id.fdrowtext)).setTextColor(o.isDirectory ? Color.BLACK : Color.GRAY);
       
       // Size and date are read from the file each time a row is drawn. For folders the size comes
       // from File.length, whose value for directories is not defined.
       File file = AppUtils.toFile(o.path);           
       ((TextView)view.findViewById(R.id.fdrowsize)).setText(AppUtils.formatSize(file.length()));
       ((TextView)view.findViewById(R.id.fdrowdate)).setText(AppSettings.dateTimeFormat.format(new Date(file.lastModified())));
       return view;
    }
}
