package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.leftmenu.SelectionPopup;

/**
 * Makes image the only checked mode and shows the showBackgroundMenu view in a SelectionPopup.
 */
final class ShowSelectorClickListener implements View.OnClickListener {
    final WidgetConfigure owner;

    ShowSelectorClickListener(WidgetConfigure configure) {
        owner = configure;
    }

    @Override
    public void onClick(View v) {
        owner.autoRadio.setChecked(false);
        owner.colorRadio.setChecked(false);
        owner.imageRadio.setChecked(true);
        View view = WidgetConfigure.showBackgroundMenu(this.owner, new SelectorDismissCallback(this));
        new SelectionPopup(this.owner, view);
    }
}
