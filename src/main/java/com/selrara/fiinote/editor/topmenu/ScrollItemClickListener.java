/*
 * Handles taps on color cubes in the menu scroll view. Based on activeTarget and whether a
 * selection exists, it either opens the color menu or selects a new color. A first tap on a cube
 * selects it, deselects the previous cube and saves its value as a recent color. A tap on the cube
 * that is already selected opens the color menu instead.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.R;

final class ScrollItemClickListener implements View.OnClickListener {

    final MenuScrollView scrollView;

    ScrollItemClickListener(MenuScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public final void onClick(View v) {
        scrollView.activity.topMenu.dismissIfClosable();
        scrollView.activity.promptBar.hideBar();
        // With target 4 the color menu opens only when the draw manager has a selection; otherwise
        // a toast asks the user to select first.
        if (scrollView.activity.activeTarget == 4) {
            if (scrollView.activity.editor.drawManager.hasSelection())
                MenuScrollView.showColorMenu(scrollView, v, false, false);
            else
                scrollView.activity.showToast(R.string.prompt_select_first, 1);
        } else if (!(scrollView.activity.activeTarget == 1 || scrollView.activity.activeTarget == 2 || (scrollView.activity.activeTarget == 5
                && scrollView.activity.editor.textBoxManager.textBox.getVisibility() == View.VISIBLE))
                || !((scrollView.activity.activeTarget == 5 ? scrollView.activity.editor.textBoxManager.textBox : scrollView.activity.editor).hasSelection())) {
            if (scrollView.activity.activeTarget == 3)
                scrollView.setLocked(false);
            ColorCubeView cell = (ColorCubeView) v;
            if (scrollView.selectedColorCube != null) {
                if (scrollView.selectedColorCube == cell && scrollView.selectedColorCube.isSelected()) {
                    // For target 5 with the text box hidden, onModeChanged is re-run with the
                    // current input type before the menu opens.
                    if (scrollView.activity.activeTarget == 5 && scrollView.activity.editor.textBoxManager.textBox.getVisibility() != View.VISIBLE)
                        scrollView.activity.onModeChanged(scrollView.activity.inputType, true);
                    MenuScrollView.showColorMenu(scrollView, v, false, false);
                    return;
                }
                scrollView.selectedColorCube.setSelected(false);
            }
            scrollView.selectedColorCube = cell;
            scrollView.selectedColorCube.setSelected(true);
            scrollView.activity.colorPicker.saveRecentColor(cell.getValue());
            // For targets 5 or 2 with the selection controller visible, picking a color clears the
            // selected state of the color and knife buttons. Each button is null-checked.
            if ((scrollView.activity.activeTarget == 5 || scrollView.activity.activeTarget == 2) && scrollView.activity.editor.selectionController.isVisible() && (scrollView.activity.editor.selectionController.colorButton != null
                    || scrollView.activity.editor.selectionController.knifeButton != null)) {
                if (scrollView.activity.editor.selectionController.colorButton != null)
                    scrollView.activity.editor.selectionController.colorButton.setSelected(false);
                if (scrollView.activity.editor.selectionController.knifeButton != null)
                    scrollView.activity.editor.selectionController.knifeButton.setSelected(false);
            }
        } else {
            // Reached for targets 1 or 2, or 5 with a visible text box, when the editor or text
            // box has a selection. The menu then opens with its third argument true.
            MenuScrollView.showColorMenu(scrollView, v, true, false);
        }
    }
}
