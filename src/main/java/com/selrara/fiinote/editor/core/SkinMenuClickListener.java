/*
 * Click handler that clears top-menu slot 0 and, when a current page exists, opens the page skin
 * settings panel in the scroll layout. The note must be a FiiNote, as the cast requires.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.leftmenu.PageSettingsMenu;

final class SkinMenuClickListener implements View.OnClickListener {
    final Editor editor;

    SkinMenuClickListener(Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View v) {
        this.editor.noteBase.topMenu.hideIfCurrent(0);
        if (AppSettings.currentHint != null) {
            this.editor.noteBase.scrollLayout.showContent(R.layout.nest_menu_skin_layout, true, true, null);
            new PageSettingsMenu((FiiNote) this.editor.noteBase, true);
        }
    }
}
