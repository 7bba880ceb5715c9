/*
 * Wires the insert menu's buttons in the host activity to one shared InsertMenuClickListener,
 * which tells the clicks apart by view id. The attach button is wired only when the host is a
 * FiiNote; in any other activity it is hidden. This matches the listener, which acts on attach
 * only for FiiNote.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;

public final class InsertMenu {
    final Activity activity;
    private View.OnClickListener clickListener;

    public InsertMenu(Activity a) {
        // The listener keeps a reference to this menu and reads activity only when clicked, so
        // creating it before activity is assigned is harmless.
        clickListener = new InsertMenuClickListener(this);
        activity = a;

        activity.findViewById(R.id.goback).setOnClickListener(clickListener);
        activity.findViewById(R.id.iv_jpg).setOnClickListener(clickListener);
        activity.findViewById(R.id.iv_txt).setOnClickListener(clickListener);
        activity.findViewById(R.id.iv_cloud).setOnClickListener(clickListener);
        activity.findViewById(R.id.iv_pdf).setOnClickListener(clickListener);
        activity.findViewById(R.id.iv_notz).setOnClickListener(clickListener);
        activity.findViewById(R.id.insert_url).setOnClickListener(clickListener);
        activity.findViewById(R.id.iv_gallery).setOnClickListener(clickListener);
        activity.findViewById(R.id.video).setOnClickListener(clickListener);
        if (a instanceof FiiNote)
        	activity.findViewById(R.id.iv_attach).setOnClickListener(clickListener);
        else
        	activity.findViewById(R.id.iv_attach).setVisibility(View.GONE);

    }

}
