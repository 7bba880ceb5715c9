/*
 * On click, stores the string "-1" in settings.colorText, rather than the null that
 * ClearColorClickListener stores, then applies settings.
 */
package com.selrara.fiinote.widget;

import android.view.View;

final class SetNoneColorClickListener implements View.OnClickListener {
    private final WidgetConfigure owner;

    SetNoneColorClickListener(WidgetConfigure configure) {
        owner = configure;
    }

    @Override
    public void onClick(View v) {
        owner.settings.colorText = "-1";
        owner.applySettings();
    }
}
