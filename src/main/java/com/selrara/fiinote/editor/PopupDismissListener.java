/*
 * Clears the selected state of the view the popup was shown under when it closes; PenPopup.show
 * installs a fresh one each time.
 */
package com.selrara.fiinote.editor;

import android.view.View;
import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
    final PenPopup popup;
    private final View src;

    PopupDismissListener(PenPopup popup, View src) {
        this.popup = popup;
        this.src = src;
    }

    @Override
    public final void onDismiss() {
        this.src.setSelected(false);
    }
}
