/*
 * Flips the done filter of a SearchPanel on each click by passing the inverse of the button's
 * selected state to selectDone.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class DoneToggleListener implements View.OnClickListener {
    final SearchPanel panel;

    DoneToggleListener(SearchPanel searchPanel) {
        panel = searchPanel;
    }

    @Override
    public final void onClick(View v) {
        boolean select = !panel.doneButton.isSelected();
        panel.selectDone(select);
    }
}
