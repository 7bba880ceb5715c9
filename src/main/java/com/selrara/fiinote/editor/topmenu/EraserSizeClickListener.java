package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.io.AppUtils;

/**
 * Handles the eraser size popup. Widths 5, 20 and 40 are the values MenuClickListener rounds the
 * offset back to when it preselects an item, and -1 selects the knife.
 */
final class EraserSizeClickListener implements View.OnClickListener {
    final MenuClickListener parent;

    EraserSizeClickListener(MenuClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        // The icon variant follows the current hint: the _b icon when it is active and the _w icon
        // otherwise.
        boolean white = AppSettings.currentHint.isActive();
        if (view.getId() == R.id.e_small) {
            // The width is set on the color picker before apply, so the NONE brush settings pick
            // up the new width.
            parent.menu.host.colorPicker.setWidth(5);
            BrushRegistry.NONE.toolSettings.apply(parent.menu.host, parent.menu.host.colorPicker);
            parent.menu.eraserButton.setImageResource(white ? R.drawable.eraser_b : R.drawable.eraser_w);
            AppUtils.refreshImage(parent.menu.eraserButton);
        } else if (view.getId() == R.id.e_middle) {
            parent.menu.host.colorPicker.setWidth(20);
            BrushRegistry.NONE.toolSettings.apply(parent.menu.host, parent.menu.host.colorPicker);
            parent.menu.eraserButton.setImageResource(white ? R.drawable.eraser_b : R.drawable.eraser_w);
            AppUtils.refreshImage(parent.menu.eraserButton);
        } else if (view.getId() == R.id.e_big) {
            parent.menu.host.colorPicker.setWidth(40);
            BrushRegistry.NONE.toolSettings.apply(parent.menu.host, parent.menu.host.colorPicker);
            parent.menu.eraserButton.setImageResource(white ? R.drawable.eraser_b : R.drawable.eraser_w);
            AppUtils.refreshImage(parent.menu.eraserButton);
        } else if (view.getId() == R.id.e_knife) {
            parent.menu.host.colorPicker.setWidth((float) -1);
            BrushRegistry.NONE.toolSettings.apply(parent.menu.host, parent.menu.host.colorPicker);
            parent.menu.eraserButton.setImageResource(white ? R.drawable.e_knife_b : R.drawable.e_knife_w);
            AppUtils.refreshImage(parent.menu.eraserButton);
        } else {
            // Any id outside the four sizes only resets the brush selector.
            parent.menu.host.editor.brushSelector.reset();
        }
        // The knife resets the toolbar, and every other choice re-enables it according to the
        // current hint.
        if (view.getId() == R.id.e_knife) {
            parent.menu.host.toolbarMenu.reset();
        } else {
            parent.menu.host.toolbarMenu.setEnabledState(AppSettings.currentHint != null && AppSettings.currentHint.isActive());
        }
    }

}
