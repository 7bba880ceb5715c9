/*
 * On click, enables the invert button and label and unchecks the auto and color radios. It then
 * shows the owner's background menu in a SelectionPopup; on dismissal, OptionsDismissCallback
 * deselects invert and applies settings. Unlike ShowSelectorClickListener, it leaves imageRadio
 * unchanged.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.leftmenu.SelectionPopup;

final class ShowOptionsClickListener implements View.OnClickListener {
    final WidgetConfigure owner;

    ShowOptionsClickListener(WidgetConfigure configure) {
        owner = configure;
    }

    @Override
    public void onClick(View v) {
        AppUtils.setEnabledAlpha(owner.invertButton, true);
        AppUtils.setEnabledAlpha(owner.invertLabel, true);
        owner.autoRadio.setChecked(false);
        owner.colorRadio.setChecked(false);
        View view = WidgetConfigure.showBackgroundMenu(this.owner, new OptionsDismissCallback(this));
        new SelectionPopup(this.owner, view);
    }
}
