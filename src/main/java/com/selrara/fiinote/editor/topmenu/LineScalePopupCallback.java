/*
 * Scales the selected drawing items by the factor chosen from the line-spacing list. It shows the
 * unsupported-brush toast when the draw manager refuses, and unchecks lineSpacingButton when the
 * list closes.
 */
package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.ListMenuCallback;

final class LineScalePopupCallback implements ListMenuCallback {
    final MenuScrollView menu;

    LineScalePopupCallback(MenuScrollView menu) {
        this.menu = menu;
    }

    @Override
    public final void onDismissed() {
        menu.lineSpacingButton.setChecked(false);
    }

    @Override
    public final void onItemSelected(int position) {
        menu.activity.cancelToast();

        boolean retVal;
        // Positions 0 to 3 map to factors 0.5, 2/3, 1.5 and 2. Any other position, including a
        // negative one, also gets 2.
        if (position == 0) {
            retVal = !menu.activity.editor.drawManager.scaleSelected(0.5f);
        } else if (position == 1) {
            retVal = !menu.activity.editor.drawManager.scaleSelected(2f / 3);
        } else if (position == 2) {
            retVal = !menu.activity.editor.drawManager.scaleSelected(1.5f);
        } else {
            retVal = !menu.activity.editor.drawManager.scaleSelected(2f);
        }

        // retVal is the negated scaleSelected result, so the toast shows only on failure.
        if (retVal) {
            menu.activity.showToast(R.string.prompt_not_support_brush, 1);
        }
    }

}
