/*
 * Switches the alarm panel from its simple view to the full view after applying the picker time,
 * and enables OK only when the alarm reports isSet.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ShowPanelClickListener implements View.OnClickListener {
    final AlarmPanel menu;

    ShowPanelClickListener(AlarmPanel menu) {
        this.menu = menu;
    }

    public final void onClick(View v) {
        menu.applyPickerTime();
        menu.fullMode = true;
        menu.simpleView.setVisibility(View.GONE);
        menu.fullView.setVisibility(View.VISIBLE);
        menu.okButton.setEnabled(menu.alarm.isSet());
    }
}
