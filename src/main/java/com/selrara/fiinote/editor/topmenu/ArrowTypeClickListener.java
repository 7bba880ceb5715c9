/*
 * Handles a click in the arrow popup by applying a style code for the clicked item to the draw
 * manager's selected items. If the draw manager reports the style unsupported, it shows the
 * unsupported-brush toast instead.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.R;

final class ArrowTypeClickListener implements View.OnClickListener {
    final MenuClickListener parent;

    ArrowTypeClickListener(MenuClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        // Clears any earlier toast so a repeated failure shows a fresh prompt.
        parent.menu.activity.cancelToast();

        boolean retVal;

        // Style codes are 0, 8, 16 and 32. Any id other than normal, larrow or rarrow gets 32.
        if (view.getId() == R.id.normal) {
            retVal = !parent.menu.activity.editor.drawManager.applyStyleToSelected(0);
        } else if (view.getId() == R.id.larrow) {
            retVal = !parent.menu.activity.editor.drawManager.applyStyleToSelected(8);
        } else if (view.getId() == R.id.rarrow) {
            retVal = !parent.menu.activity.editor.drawManager.applyStyleToSelected(16);
        } else {
            retVal = !parent.menu.activity.editor.drawManager.applyStyleToSelected(32);
        }

        if (retVal) {
            parent.menu.activity.showToast(R.string.prompt_not_support_brush, 1);
        }
    }

}
