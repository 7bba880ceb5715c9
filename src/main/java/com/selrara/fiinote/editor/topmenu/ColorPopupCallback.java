/*
 * Receives the choice from the zoom-label list opened under aaButton or aaTextButton. When the
 * list closes, it unchecks the button that opened it.
 */
package com.selrara.fiinote.editor.topmenu;

import android.widget.ImageView;

import com.selrara.fiinote.android.CheckableImageView;
import com.selrara.fiinote.commonviews.ListMenuCallback;
import com.selrara.fiinote.fileops.AppSettings;

final class ColorPopupCallback implements ListMenuCallback {
    /**
     * The button that opened the list; it is compared by identity to pick the target and is cast
     * to CheckableImageView on dismiss.
     */
    private final ImageView button;
    final MenuClickListener parent;

    ColorPopupCallback(MenuClickListener parent, ImageView button) {
        this.parent = parent;
        this.button = button;
    }

    @Override
    public final void onDismissed() {
        ((CheckableImageView) button).setChecked(false);
    }

    @Override
    public final void onItemSelected(int position) {
        // position indexes AppSettings.zoomValues, so the list must use the matching zoomLabels.
        // For aaButton the value becomes the global alignPercent. For aaTextButton it is applied
        // as a span style. Any other button does nothing.
        if (button == parent.menu.aaButton) {
            AppSettings.alignPercent = AppSettings.zoomValues[position];
        } else if (button == parent.menu.aaTextButton) {
            parent.menu.activity.editor.textInput.applySpanStyle(AppSettings.zoomValues[position]);
        }
    }
}
