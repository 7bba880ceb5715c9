package com.selrara.fiinote.editor.topmenu;

import android.graphics.Color;
import android.view.View;

import com.selrara.fiinote.android.CheckableImageView;
import com.selrara.fiinote.draw.AbstractBrush;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.draw.BrushRegistry;

/**
 * Handles the pen type buttons. Each button's tag must hold its brush index as a Number.
 */
final class PenTypeClickListener implements View.OnClickListener {
    final MenuScrollView menu;

    PenTypeClickListener(MenuScrollView menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        menu.host.topMenu.dismiss();
        menu.host.promptBar.hide();

        // Moving away from the highlighter or the knife eraser in target 3 re-enables the toolbar
        // according to the current hint.
        if (menu.host.activeTarget == 3 && (menu.host.editor.brushSelector.getCurrentBrush() == Brush.highlighter || (menu.isKnifeMode() && BrushRegistry.NONE.toolSettings.getOffset() < 0))) {
            menu.host.toolbarMenu.setEnabledState(AppSettings.currentHint != null && AppSettings.currentHint.isActive());
        }

        // The previous brush is kept so its cursor can be compared with the new brush's cursor
        // after the switch.
        AbstractBrush brush = menu.host.editor.brushSelector.getCurrentBrush();

        CheckableImageView button = (CheckableImageView) view;
        if (menu.selectedButton != null) {
            if (menu.selectedButton == button) {
                // when a selected button is clicked again
                if (menu.host.activeTarget == 5) {
                    menu.host.onModeChanged(3, true);
                } else {
                    menu.setSelectionMode(false);
                }
                // After leaving text mode or selection mode, the scroll layout always returns to
                // mode 3.
                menu.host.scrollLayout.setMode(3, Color.BLACK, true, true, 255);
                return;
            }
            menu.selectedButton.setSelected(false);
        }
        menu.selectedButton = button;
        menu.selectedButton.setSelected(true);
        // A tag that is not a Number throws ClassCastException here.
        menu.host.colorPicker.setBrushIndex(((Number) button.getTag()).intValue());

        AbstractBrush newBrush = menu.host.editor.brushSelector.getCurrentBrush();
        // Brush type 75 resets the toolbar.
        if (newBrush.type == 75) {
            menu.host.toolbarMenu.reset();
        }

        if (menu.host.activeTarget == 5) {
            menu.host.onModeChanged(3, true);
        } else if ((newBrush.getCursor() <= 0) != (brush.getCursor() <= 0)) {
            menu.host.editor.cursorHolder.setMode(0);
        }
        menu.host.editor.invalidate();
    }
}
