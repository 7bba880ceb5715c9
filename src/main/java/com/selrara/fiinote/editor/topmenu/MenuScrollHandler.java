/*
 * Maps two message codes to toolbar calls: 1 runs setMenuScrollPosition and 2 runs
 * updateToolState. Both pass a dark-mode flag that is false when no current hint is set. Other
 * codes are ignored.
 */
package com.selrara.fiinote.editor.topmenu;

import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.fileops.AppSettings;

final class MenuScrollHandler extends Handler {

    final MenuScrollView scrollView;

    MenuScrollHandler(MenuScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1)
            scrollView.activity.toolbarMenu.setMenuScrollPosition(AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
        else if (msg.what == 2)
            scrollView.activity.toolbarMenu.updateToolState(true, AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
    }
}
