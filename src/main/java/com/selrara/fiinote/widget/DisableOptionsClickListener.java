/*
 * On click, dims the invert button and its label, unchecks the image and color radios, and applies
 * settings. The auto radio keeps its current state.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.io.AppUtils;

final class DisableOptionsClickListener implements View.OnClickListener {
    private final WidgetConfigure owner;

    DisableOptionsClickListener(WidgetConfigure configure) {
        owner = configure;
    }

    @Override
    public void onClick(View v) {
        AppUtils.setEnabledAlpha(owner.invertButton, false);
        AppUtils.setEnabledAlpha(owner.invertLabel, false);
        owner.imageRadio.setChecked(false);
        this.owner.colorRadio.setChecked(false);
        owner.applySettings();
    }
}
