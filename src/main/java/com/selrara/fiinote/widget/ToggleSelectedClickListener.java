/*
 * On each click, flips the invert button's selected state and applies settings, so a second click
 * restores the earlier state.
 */
package com.selrara.fiinote.widget;

import android.view.View;

final class ToggleSelectedClickListener implements View.OnClickListener {
    private final WidgetConfigure owner;

    ToggleSelectedClickListener(WidgetConfigure widgetConfigure) {
        owner = widgetConfigure;
    }

    @Override
    public void onClick(View v) {
        owner.invertButton.setSelected(!owner.invertButton.isSelected());
        owner.applySettings();
    }
}
