/*
 * Runs when the color picker that ShowColorPickerClickListener opened reports back. If the owner
 * still holds a picker, the callback commits the picker's state and copies its color into the
 * owner's colorValue. It then shows that color as hex text on the color button, selects the invert
 * button for a dark color, clears the picker and applies settings.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.commonviews.ScrollChecker;
import com.selrara.fiinote.io.AppUtils;

final class ColorPickedCallback implements ScrollChecker {
    private final ShowColorPickerClickListener parent;

    ColorPickedCallback(ShowColorPickerClickListener clickListener) {
        parent = clickListener;
    }

    @Override
    public boolean canScroll(View view, boolean value) {
        if (parent.owner.colorPicker != null) {
            parent.owner.colorPicker.commitSettings(false);
            parent.owner.colorValue = parent.owner.colorPicker.getColor();
            parent.owner.colorButton.setText(Integer.toHexString(parent.owner.colorValue));
            AppUtils.setColorLabel(parent.owner.colorButton, parent.owner.colorValue);
            parent.owner.invertButton.setSelected(AppUtils.isDark(parent.owner.colorValue));
            // The picker is cleared only after its color has been read above and copied into the
            // owner.
            WidgetConfigure.clearColorPicker(parent.owner);
            parent.owner.applySettings();
        }
        // Returns true whether or not a picker was present, so a missing picker is not reported as
        // a failure.
        return true;
    }
}
