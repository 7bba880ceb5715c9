/*
 * Detaches the page link from the alarm being edited: hides the page image, empties the link text
 * and sets the alarm's file to null.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {
    final AlarmPanel menu;

    ClearClickListener(AlarmPanel menu) {
        this.menu = menu;
    }

    public final void onClick(View v) {
        menu.pageImage.setVisibility(View.GONE);
        menu.pageLinkText.setText(null);
        menu.alarm.file = null;
    }
}
