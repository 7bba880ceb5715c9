/*
 * On click, sets the owner's settings.colorText to null and calls applySettings so the form
 * reflects the cleared color.
 */
package com.selrara.fiinote.widget;

import android.view.View;

final class ClearColorClickListener implements View.OnClickListener {
    private final WidgetConfigure owner;

    ClearColorClickListener(WidgetConfigure configure) {
        owner = configure;
    }

    @Override
    public void onClick(View v) {
        owner.settings.colorText = null;
        owner.applySettings();
    }
}
