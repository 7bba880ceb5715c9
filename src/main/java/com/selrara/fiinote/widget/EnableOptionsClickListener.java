/*
 * On click, makes auto the only checked background radio, dims the invert button and its label,
 * and applies settings. It differs from DisableOptionsClickListener only in checking autoRadio.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.io.AppUtils;

final class EnableOptionsClickListener implements View.OnClickListener {
    private final WidgetConfigure owner;

    EnableOptionsClickListener(WidgetConfigure configure) {
        owner = configure;
    }

    @Override
    public void onClick(View v) {
        owner.autoRadio.setChecked(true);
        AppUtils.setEnabledAlpha(owner.invertButton, false);
        AppUtils.setEnabledAlpha(owner.invertLabel, false);
        owner.imageRadio.setChecked(false);
        owner.colorRadio.setChecked(false);
        owner.applySettings();
    }
}
