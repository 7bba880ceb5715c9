/*
 * Fires when YearTouchListener's 520 ms hold on a head button matures, with the held view in the
 * message's obj.
 */
package com.selrara.fiinote.calendar;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.leftmenu.RecentPagesView;

final class PressHandler extends Handler {
    final YearTouchListener touchListener;

    PressHandler(YearTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public final void handleMessage(Message msg) {
        View view = (View) msg.obj;
        this.touchListener.parent.updateHeadStyle();
        // Setting dragged makes YearTouchListener swallow the rest of this touch, so the release
        // does not also click the button.
        this.touchListener.dragged = true;
        view.setPressed(false);
        if (view == this.touchListener.parent.views.addButton || view == this.touchListener.parent.views.addAnotherButton) {
            // Both add buttons toggle the recent-pages panel. It is shown and filled if another
            // layout is up, and hidden otherwise.
            if (this.touchListener.parent.activity.pageView.getState() != R.layout.nest_menu_recent_layout) {
                this.touchListener.parent.activity.pageView.showContent(R.layout.nest_menu_recent_layout, true, true, null);
                new RecentPagesView(this.touchListener.parent.activity, false);
            } else {
                this.touchListener.parent.activity.pageView.hideContent(false);
                this.touchListener.parent.activity.pageView.invalidate();
            }
        } else {
            // Any other posted view, which from YearTouchListener can only be the menu button, is
            // marked selected and gets the overflow menu.
            view.setSelected(true);
            this.touchListener.parent.showOverflowMenu(view);
        }
    }
}
