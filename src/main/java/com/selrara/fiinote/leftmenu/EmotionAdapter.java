/*
 * Grid adapter over the file names found in AppSettings.emotionDir. Each cell loads its image
 * straight from disk and gets an EmotionItemClickListener, which inserts that image into the note
 * when tapped.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.ViewInflater;

import java.io.File;

final class EmotionAdapter extends ArrayAdapter<String> {

    final InsertMenu2 panel;

    public EmotionAdapter(InsertMenu2 panel, Context context, String[] objects) {
        super(context, R.layout.emotion_item, objects);
        this.panel = panel;
        // The inflater comes from the note's system service; it is used for every new cell.
        inflater = (LayoutInflater) panel.note.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private LayoutInflater inflater;

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Recycled cells are reused as they are; only a missing convertView is inflated.
        final View view = convertView == null ? ViewInflater.inflate2(inflater, R.layout.emotion_item) : convertView;

        final ImageView image = (ImageView) view.findViewById(R.id.emotion);
        // The trimmed name is appended directly to emotionDir, so emotionDir must end with a path
        // separator for the path to point inside the folder.
        final String filePath = new StringBuilder(String.valueOf(AppSettings.emotionDir)).append(getItem(position).trim()).toString();
        File file = new File(filePath);
        // Files larger than 60 KB (61440 bytes), and missing files, are not decoded.
        if (file.exists() && file.length() <= 1024 * 60) {
            // Throwable is caught, so even an OutOfMemoryError while decoding leaves the cell as
            // it is instead of crashing the grid.
            try {
                image.setImageURI(Uri.parse(filePath));
                AppUtils.refreshImage(image);
            } catch (Throwable e) {
            }
        } else {
            // Uri.EMPTY clears any image left in a recycled cell.
            image.setImageURI(Uri.EMPTY);
        }

        // A fresh listener is attached on every bind, so a recycled cell always inserts the item
        // at its current position.
        image.setOnClickListener(new EmotionItemClickListener(this, position));

        return view;
    }
}
