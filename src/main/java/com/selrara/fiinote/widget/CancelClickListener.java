/*
 * Handles a click by calling finish on the owning WidgetConfigure, with no confirm step and no
 * settings applied.
 */
package com.selrara.fiinote.widget;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private final WidgetConfigure owner;

    CancelClickListener(WidgetConfigure configure) {
        owner = configure;
    }

    @Override
    public void onClick(View v) {
        owner.finish();
    }
}
