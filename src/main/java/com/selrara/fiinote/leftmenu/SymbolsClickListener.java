/*
 * Replaces the compact one-line symbol text with the full symbol grid and fills the grid from
 * SymbolCache.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.SymbolCache;

final class SymbolsClickListener implements View.OnClickListener {

    final InsertMenu2 panel;
    private final FiiNote note;

    SymbolsClickListener(InsertMenu2 panel, FiiNote note) {
        this.panel = panel;
        this.note = note;
    }

    @Override
    public void onClick(View v) {
        ((TextView) note.findViewById(R.id.symbols)).setVisibility(View.GONE);
        // The grid is filled at click time, so it shows the symbols cached at that moment rather
        // than the set used to build the one-line text.
        panel.symbolsView.setVisibility(View.VISIBLE);

        panel.symbolsView.setCharItems(SymbolCache.getInstance().getChars());
    }
}
