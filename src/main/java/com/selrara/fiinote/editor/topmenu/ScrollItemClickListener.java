package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.R;

/**
 * Handles clicks on menu scroll items. Which path runs depends on note.activeTarget and on whether
 * the active editor has a selection.
 */
final class ScrollItemClickListener implements View.OnClickListener {

    final MenuScrollView scrollView;

    ScrollItemClickListener(MenuScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public final void onClick(View v) {
        // Menus and the prompt bar are closed before any branch, so every click starts with no
        // overlay open.
        scrollView.note.topMenu.closeMenus();
        scrollView.note.promptBar.hide();
        // Target 4 applies the view only when the editor selector is set. Otherwise it shows a
        // toast and nothing is selected.
        if (scrollView.note.activeTarget == 4) {
            if (scrollView.note.editor.selector.isSet())
                MenuScrollView.selectView(scrollView, v, false, false);
            else
                scrollView.note.showToast(R.string.prompt_select_first, 1);
        } else if (!(scrollView.note.activeTarget == 1 || scrollView.note.activeTarget == 2 || (scrollView.note.activeTarget == 5
                && scrollView.note.editor.subPanel.subEditor.getVisibility() == View.VISIBLE))
                || !((scrollView.note.activeTarget == 5 ? scrollView.note.editor.subPanel.subEditor : scrollView.note.editor).hasSelection())) {
            if (scrollView.note.activeTarget == 3)
                scrollView.setLocked(false);
            // This branch assumes v is a ColorCubeView. The cast throws for any other view.
            ColorCubeView cell = (ColorCubeView) v;
            if (scrollView.selectedColorCube != null) {
                // Clicking the already selected cube again goes to selectView instead of
                // reselecting it. For target 5 with a hidden sub editor, the input type is
                // reapplied first.
                if (scrollView.selectedColorCube == cell && scrollView.selectedColorCube.isSelected()) {
                    if (scrollView.note.activeTarget == 5 && scrollView.note.editor.subPanel.subEditor.getVisibility() != View.VISIBLE)
                        scrollView.note.setInputType(scrollView.note.inputType, true);
                    MenuScrollView.selectView(scrollView, v, false, false);
                    return;
                }
                // Only one cube stays selected: the previous one is cleared before the new one is
                // marked.
                scrollView.selectedColorCube.setSelected(false);
            }
            scrollView.selectedColorCube = cell;
            scrollView.selectedColorCube.setSelected(true);
            scrollView.note.colorPicker.setColor(cell.getValue());
            // For targets 5 and 2 with the tool holder enabled, picking a cube deselects the color
            // and width tools.
            if ((scrollView.note.activeTarget == 5 || scrollView.note.activeTarget == 2) && scrollView.note.editor.toolHolder.isEnabled() && (scrollView.colorTool != null
                    || scrollView.widthTool != null)) {
                if (scrollView.colorTool != null)
                    scrollView.colorTool.setSelected(false);
                if (scrollView.widthTool != null)
                    scrollView.widthTool.setSelected(false);
            }
        } else {
            // This branch runs when the active editor has a selection. The third argument passed
            // here is true.
            MenuScrollView.selectView(scrollView, v, true, false);
        }
    }
}
