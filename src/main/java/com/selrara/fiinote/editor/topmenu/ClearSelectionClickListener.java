/*
 * On click, deselects the current tool and the palm button, turns palm rejection off in the
 * settings, clears the editor's editing flag and calls the top menu's hideIfCurrent with 2.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.fileops.AppSettings;

final class ClearSelectionClickListener implements View.OnClickListener {

    final MenuScrollView scrollView;

    ClearSelectionClickListener(MenuScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public final void onClick(View v) {
        // No tool may be chosen yet, so selectedTool is null-checked first.
        if (scrollView.selectedTool != null)
            scrollView.selectedTool.setSelected(false);
        scrollView.activity.editor.selectionController.palmButton.setSelected(false);
        AppSettings.setPalmRejected(false);
        scrollView.activity.editor.editing = false;
        scrollView.activity.topMenu.hideIfCurrent(2);
    }
}
