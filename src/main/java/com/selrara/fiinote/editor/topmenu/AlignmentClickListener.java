/*
 * Handles a click in the alignment popup. It maps the clicked item to a text alignment and applies
 * it to the editor's text input. The align icon is refreshed only when setAlignment returns true.
 */
package com.selrara.fiinote.editor.topmenu;

import android.text.Layout;
import android.view.View;

import com.selrara.fiinote.R;

final class AlignmentClickListener implements View.OnClickListener {
    final MenuClickListener parent;

    AlignmentClickListener(MenuClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        // Any id other than laynormal or layop, including laymiddle, falls through to
        // ALIGN_CENTER.
        Layout.Alignment alignment = (view.getId() == R.id.laynormal) ?
                Layout.Alignment.ALIGN_NORMAL
                : ((view.getId() == R.id.layop) ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER);
        if (parent.menu.activity.editor.textInput.setAlignment(alignment)) {
            parent.menu.updateAlignIcon();
        }
    }
}
