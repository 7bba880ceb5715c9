/*
 * Handles a click in the line-style popup by applying a position code for the clicked item to the
 * selected items. If the draw manager refuses, it shows the unsupported-brush toast.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.R;

final class BrushTypeClickListener implements View.OnClickListener {
    final MenuClickListener parent;

    BrushTypeClickListener(MenuClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        parent.menu.activity.cancelToast();

        boolean retVal;

        // Position codes are 0, 1, 2 and 4. Any id other than normal, dot1 or dot2 falls through
        // to 4.
        if (view.getId() == R.id.normal) {
            retVal = !parent.menu.activity.editor.drawManager.applyPositionToSelected(0);
        } else if (view.getId() == R.id.dot1) {
            retVal = !parent.menu.activity.editor.drawManager.applyPositionToSelected(1);
        } else if (view.getId() == R.id.dot2) {
            retVal = !parent.menu.activity.editor.drawManager.applyPositionToSelected(2);
        } else {
            retVal = !parent.menu.activity.editor.drawManager.applyPositionToSelected(4);
        }

        // retVal holds the negated result, so the toast appears only when applyPositionToSelected
        // returned false.
        if (retVal) {
            parent.menu.activity.showToast(R.string.prompt_not_support_brush, 1);
        }
    }
}
