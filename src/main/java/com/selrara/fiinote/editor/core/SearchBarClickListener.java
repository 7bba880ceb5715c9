/*
 * Default listener for SearchBar.show buttons given no handler; a click hides the bar with
 * animation.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

final class SearchBarClickListener implements View.OnClickListener {
    final SearchBar owner;

    SearchBarClickListener(SearchBar owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.hide(true);
    }
}
