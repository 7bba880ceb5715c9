/*
 * Handles a click in the eraser-size popup. The eraser size is set on the color picker, pushed
 * into the eraser brush, and the eraser button icon is swapped to match. The toolbar tool state is
 * then updated, with knife mode passing false and every other item passing true.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.io.AppUtils;

final class EraserSizeClickListener implements View.OnClickListener {
    final MenuClickListener parent;

    EraserSizeClickListener(MenuClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        // In dark mode the "_b" drawables are used, otherwise the "_w" ones.
        boolean white = AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode();
        // Sizes are 5, 20 and 40. MenuClickListener rounds the brush size back to these values to
        // preselect the matching item when the popup reopens.
        if (view.getId() == R.id.e_small) {
            parent.menu.activity.colorPicker.setPaintSize(5);
            // Runs after setPaintSize so the brush takes its settings from the picker's updated
            // size.
            BrushRegistry.NONE.textStyleBrush.applySettings(parent.menu.activity, parent.menu.activity.colorPicker);
            parent.menu.eraserButton.setImageResource(white ? R.drawable.eraser_b : R.drawable.eraser_w);
            // refreshImage follows each setImageResource so the new icon is shown.
            AppUtils.refreshImage(parent.menu.eraserButton);
        } else if (view.getId() == R.id.e_middle) {
            parent.menu.activity.colorPicker.setPaintSize(20);
            BrushRegistry.NONE.textStyleBrush.applySettings(parent.menu.activity, parent.menu.activity.colorPicker);
            parent.menu.eraserButton.setImageResource(white ? R.drawable.eraser_b : R.drawable.eraser_w);
            AppUtils.refreshImage(parent.menu.eraserButton);
        } else if (view.getId() == R.id.e_big) {
            parent.menu.activity.colorPicker.setPaintSize(40);
            BrushRegistry.NONE.textStyleBrush.applySettings(parent.menu.activity, parent.menu.activity.colorPicker);
            parent.menu.eraserButton.setImageResource(white ? R.drawable.eraser_b : R.drawable.eraser_w);
            AppUtils.refreshImage(parent.menu.eraserButton);
        } else if (view.getId() == R.id.e_knife) {
            // A negative size marks knife mode; the other listeners detect it by testing getSize()
            // < 0.
            parent.menu.activity.colorPicker.setPaintSize((float) -1);
            BrushRegistry.NONE.textStyleBrush.applySettings(parent.menu.activity, parent.menu.activity.colorPicker);
            parent.menu.eraserButton.setImageResource(white ? R.drawable.e_knife_b : R.drawable.e_knife_w);
            AppUtils.refreshImage(parent.menu.eraserButton);
        } else {
            // Any other item leaves the size unchanged and only resets the note touch handler.
            parent.menu.activity.editor.noteTouchHandler.reset();
        }
        // The dark-mode flag is recomputed here with a null check on currentHint, as in the lines
        // above.
        if (view.getId() == R.id.e_knife) {
            parent.menu.activity.toolbarMenu.updateToolState(false, AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
        } else {
            parent.menu.activity.toolbarMenu.updateToolState(true, AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
        }
    }

}
