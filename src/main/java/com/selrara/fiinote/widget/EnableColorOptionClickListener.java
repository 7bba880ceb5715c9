/*
 * On click, switches the form to color mode. The invert controls are shown enabled, and the invert
 * button is selected when the current colorValue is dark. The image and auto radios are unchecked,
 * then settings are applied.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.io.AppUtils;

final class EnableColorOptionClickListener implements View.OnClickListener {
    private final WidgetConfigure owner;

    EnableColorOptionClickListener(WidgetConfigure configure) {
        owner = configure;
    }

    @Override
    public void onClick(View v) {
        AppUtils.setEnabledAlpha(owner.invertButton, true);
        AppUtils.setEnabledAlpha(owner.invertLabel, true);
        owner.invertButton.setSelected(AppUtils.isDark(owner.colorValue));
        owner.imageRadio.setChecked(false);
        owner.autoRadio.setChecked(false);
        owner.applySettings();
    }
}
