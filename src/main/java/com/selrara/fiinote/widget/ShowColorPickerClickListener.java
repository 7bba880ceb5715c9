/*
 * On click, makes color the only checked background radio. It then opens the owner's color picker
 * at the current colorValue with a ColorPickedCallback, which reaches the owner through this
 * listener.
 */
package com.selrara.fiinote.widget;

import android.view.View;

final class ShowColorPickerClickListener implements View.OnClickListener {
    final WidgetConfigure owner;

    ShowColorPickerClickListener(WidgetConfigure configure) {
        owner = configure;
    }

    @Override
    public void onClick(View v) {
        owner.autoRadio.setChecked(false);
        owner.imageRadio.setChecked(false);
        this.owner.colorRadio.setChecked(true);
        owner.showColorPicker(owner.colorValue, new ColorPickedCallback(this));
    }
}
