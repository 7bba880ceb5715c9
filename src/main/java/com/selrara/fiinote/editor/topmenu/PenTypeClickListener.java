/*
 * Handles a click on one of the pen-type buttons. The button's numeric tag is saved as the recent
 * brush and becomes the selected tool; a second click on the selected button opens the color
 * picker instead. The brush in use before and after the click is compared to decide whether to
 * reset the layout cache mode, and then the editor is redrawn.
 */
package com.selrara.fiinote.editor.topmenu;

import android.graphics.Color;
import android.view.View;

import com.selrara.fiinote.android.CheckableImageView;
import com.selrara.fiinote.draw.AbstractBrush;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.draw.BrushRegistry;

final class PenTypeClickListener implements View.OnClickListener {
    final MenuScrollView menu;

    PenTypeClickListener(MenuScrollView menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        menu.activity.topMenu.dismissIfClosable();
        menu.activity.promptBar.hideBar();

        // Leaving the highlighter or the knife eraser in mode 3 restores the tool state to true
        // before the new pen is chosen.
        if (menu.activity.activeTarget == 3 && (menu.activity.editor.pageView.getCurrentTool() == Brush.highlighter || (menu.isEraserSelected() && BrushRegistry.NONE.textStyleBrush.getSize() < 0))) {
            menu.activity.toolbarMenu.updateToolState(true, AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
        }

        // The brush before the switch, compared with the new one below.
        AbstractBrush brush = menu.activity.editor.pageView.getCurrentTool();

        CheckableImageView button = (CheckableImageView) view;
        if (menu.selectedTool != null) {
            if (menu.selectedTool == button) {
                // when a selected button is clicked again
                if (menu.activity.activeTarget == 5) {
                    menu.activity.onModeChanged(3, true);
                } else {
                    // In other modes a re-click turns selection mode off, where the huabi button
                    // in MenuClickListener turns it on.
                    menu.setSelectionMode(false);
                }
                menu.activity.scrollLayout.showColorPicker(3, Color.BLACK, true, true, 255);
                return;
            }
            menu.selectedTool.setSelected(false);
        }
        menu.selectedTool = button;
        menu.selectedTool.setSelected(true);
        // Each pen button's tag must be a Number. getCurrentTool is read again right after this to
        // get the brush now in use.
        menu.activity.colorPicker.saveRecentBrush(((Number) button.getTag()).intValue());

        AbstractBrush newBrush = menu.activity.editor.pageView.getCurrentTool();
        // A new brush of type 75 sets the tool state to false.
        if (newBrush.type == 75) {
            menu.activity.toolbarMenu.updateToolState(false, AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
        }

        if (menu.activity.activeTarget == 5) {
            menu.activity.onModeChanged(3, true);
        } else if ((newBrush.getCursor() <= 0) != (brush.getCursor() <= 0)) {
            menu.activity.editor.layoutCache.setMode(0);
        }
        menu.activity.editor.invalidate();
    }
}
