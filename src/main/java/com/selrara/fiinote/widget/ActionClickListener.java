/*
 * Forwards a click on its view to the owning WidgetConfigure's confirm method and does nothing
 * else.
 */
package com.selrara.fiinote.widget;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    private final WidgetConfigure owner;

    ActionClickListener(WidgetConfigure configure) {
        owner = configure;
    }

    @Override
    public void onClick(View v) {
        owner.confirm();
    }
}
