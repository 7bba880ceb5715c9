package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

final class ViewModeToggleListener implements View.OnClickListener {

    final PageSettingsMenu menu;

    ViewModeToggleListener(PageSettingsMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(final View v) {
        // Flipped first and then read, so checked selects align mode 1 and unchecked selects 2.
        menu.zoomCheck.setChecked(!menu.zoomCheck.isChecked());
        AppSettings.currentHint.setAlignMode(menu.zoomCheck.isChecked() ? 1:2);

        // The zoom bar is dimmed while align mode 1 (isCentered) is set, as in PageSettingsMenu.
        AppUtils.setEnabledAlpha(menu.zoomSeekBar, !AppSettings.currentHint.isCentered());
        menu.updateTemplateState();
    }
}
