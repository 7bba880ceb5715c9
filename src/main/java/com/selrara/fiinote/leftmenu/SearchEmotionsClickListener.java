/*
 * Click handler for the emotion info text that opens a market prompt dialog with the
 * search-emotions message.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.editor.FiiNote;

final class SearchEmotionsClickListener implements View.OnClickListener {

    final InsertMenu2 panel;
    private final FiiNote note;

    SearchEmotionsClickListener(InsertMenu2 panel, FiiNote note) {
        this.panel = panel;
        this.note = note;
    }

    @Override
    public void onClick(View v) {
        Dialogs.showMarketPrompt((Context) note, R.string.prompt_search_emotions);
    }
}
