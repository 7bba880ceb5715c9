package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.commonviews.ListMenuCallback;

/**
 * Callback for the link list. Positions 0 to 4 link the selection through a search, a web
 * address, a page, a bookmark of a page or a contact, in that order.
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
            menu.activity.editor.textInput.createLinkFromSelection();
        } else if (position == 1) {
            menu.activity.editor.textInput.showLinkDialog();
        } else if (position == 2) {
            menu.activity.editor.textInput.stageLinkEdit();
        } else if (position == 3) {
            menu.activity.editor.textInput.stageLinkDrag();
        } else if (position == 4) {
            menu.activity.editor.textInput.stageLinkInsert();
        }
    }
}
