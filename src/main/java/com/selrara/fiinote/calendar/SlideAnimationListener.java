/*
 * Finishes the landscape opening of the year panel: when the slide ends, the panel loses its
 * animation and moves from the activity container into the right panel.
 */
package com.selrara.fiinote.calendar;

import android.view.animation.Animation;

final class SlideAnimationListener implements Animation.AnimationListener {

    private final YearView panel;

    final CalendarPagePresenter presenter;

    SlideAnimationListener(CalendarPagePresenter presenter,YearView panel) {
        this.presenter = presenter;
        this.panel = panel;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        panel.setAnimation( null );
        // Each step swallows its own exception, so a failed removal does not stop the add, and an
        // add to a panel that already has a parent does not crash.
        try {
            presenter.activity.container.removeView( panel );
        } catch (Exception ignored) {}
        try {
            presenter.views.rightPanel.addView( panel );
        } catch (Exception ignored) {}
    }
}
