/*
 * Flips the OR search mode of a SearchPanel on each click by passing the inverse of the button's
 * selected state to selectOr.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class OrToggleListener implements View.OnClickListener {
    final SearchPanel panel;

    OrToggleListener(SearchPanel searchPanel) {
        panel = searchPanel;
    }

    @Override
    public final void onClick(View v) {
        boolean select = !panel.orButton.isSelected();
        panel.selectOr(select);
    }
}
