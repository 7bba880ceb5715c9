package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.commonviews.ListMenuCallback;

/**
 * Callback for the select-option list. Positions 0 to 4 select a word, line, paragraph, sentence
 * or the whole document, in that order.
 */
final class SelectOptionPopupCallback implements ListMenuCallback {
    final MenuScrollView menu;

    SelectOptionPopupCallback(MenuScrollView menu) {
        this.menu = menu;
    }

    @Override
    public final void onDismissed() {
        menu.linkButton.setSelected(false);
    }

    @Override
    public final void onItemSelected(int position) {
        // A position outside 0..4 throws instead of being ignored, so the list must hold no more
        // than these five items, in this order.
        if (position < 0 || position > 4) {
            throw new IllegalArgumentException("position < 0 || position > TAG_SELECT");
        }
        if (position == 0) {
            menu.activity.editor.textInput.selectWord();
        } else if (position == 1) {
            menu.activity.editor.textInput.selectLine();
        } else if (position == 2) {
            menu.activity.editor.textInput.selectParagraph();
        } else if (position == 3) {
            menu.activity.editor.textInput.selectSentence();
        } else if (position == 4) {
            menu.activity.editor.selectAllText();
        }
    }
}
