/*
 * Opens the www layout in the scroll layout with its close callback and starts a WebPagePopup on
 * it, pointed at AppSettings.serverHost.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

final class WwwLinkClickListener implements View.OnClickListener {

    final InsertMenu2 panel;
    private final FiiNote note;

    WwwLinkClickListener(InsertMenu2 panel, FiiNote note) {
        this.panel = panel;
        this.note = note;
    }

    @Override
    public void onClick(View v) {
        // showContent returns the inflated view, which is handed to the popup as its layout.
        final View layout = note.scrollLayout.showContent(R.layout.www, false, true, note.scrollLayout.closeCallback);
        new WebPagePopup(note, layout, "http://" + AppSettings.serverHost, null, null, false, 0, 0);
    }
}
