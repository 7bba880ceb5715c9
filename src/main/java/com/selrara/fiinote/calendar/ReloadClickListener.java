/*
 * Reapplies the page theme on any click from the template picker, re-reading the current template
 * from preferences rather than using the clicked view.
 */
package com.selrara.fiinote.calendar;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
    final CalendarPagePresenter presenter;

    ReloadClickListener(CalendarPagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick( View v ) {
        presenter.applyTheme();
    }
}
