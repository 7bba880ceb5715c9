/*
 * On click, passes the owner and the request code 37 to ActivityResultHandler.runWithRequestCode;
 * nothing else happens here.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.editor.ActivityResultHandler;

final class ShowEditorClickListener implements View.OnClickListener {
    private final WidgetConfigure owner;

    ShowEditorClickListener(WidgetConfigure configure) {
        owner = configure;
    }

    @Override
    public void onClick(View v) {
        ActivityResultHandler.runWithRequestCode(owner, 37);
    }
}
