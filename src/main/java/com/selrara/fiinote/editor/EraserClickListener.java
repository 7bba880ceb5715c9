/*
 * Handles the pen popup's eraser button in two ways. While the selection controller is visible, it
 * only flips knife state: the toolbar's eraser button against the controller's colour button, or
 * the controller's own knife when the toolbar has no eraser button. Otherwise it moves the
 * activity to target 3. Then, when the toolbar has an eraser button, it either goes back to the
 * first recent colour, if the popup's eraser was already highlighted, or makes the toolbar eraser
 * the selected tool. Every path ends by closing the popup.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.AppUtils;

final class EraserClickListener implements View.OnClickListener {
    private final FiiNoteBase note;
    final PenPopup popup;

    EraserClickListener(PenPopup popup, FiiNoteBase activity) {
        this.popup = popup;
        this.note = activity;
    }

    @Override
    public final void onClick(View v) {
        this.note.topMenu.dismissIfClosable();
        this.note.promptBar.hideBar();

        if(this.note.editor.selectionController.isVisible()) {
            // Knife and the panel's colour button are kept opposite: selecting the knife deselects
            // the colour, and deselecting it selects the colour.
            if(this.note.toolbarMenu.menuGroup.eraserButton != null) {
                this.note.toolbarMenu.menuGroup.eraserButton.setSelected(!this.note.toolbarMenu.menuGroup.eraserButton.isSelected());
                if(this.note.toolbarMenu.menuGroup.eraserButton.isSelected()) {
                    if(this.note.editor.selectionController.colorButton != null) this.note.editor.selectionController.colorButton.setSelected(false);
                }
                else if(this.note.editor.selectionController.colorButton != null) this.note.editor.selectionController.colorButton.setSelected(true);
            }
            else {
                // Without a knife button, inline editing uses the panel's own knife.
                this.note.editor.selectionController.knifeButton.setSelected(!this.note.editor.selectionController.knifeButton.isSelected());
            }
        }
        else {
            // light picks the _b icon, and a missing current document counts as dark.
            boolean light = AppSettings.currentHint != null && !AppSettings.currentHint.isDarkMode();
            // onModeChanged is skipped when target 3 is already active.
            if(this.note.activeTarget != 3) this.note.onModeChanged(3, false);
            if(this.note.toolbarMenu.menuGroup.eraserButton != null) {
                // This highlight was set by updateIcons when the popup was shown. When it is set,
                // the tap goes back to the first recent slot through applyColor with the color1
                // swatch, whose own highlight decides whether a picker opens. Slots up to 8 pass
                // through PaintPool.resolveColor, and higher slots use the picker value as is.
                if(this.popup.eraserButton.isSelected()) {
                    int slot = this.note.colorPicker.getRecentColors()[0];
                    PenPopup.applyColor(this.popup, this.popup.color1, slot, slot <= 8 ? PaintPool.resolveColor(this.note.colorPicker.getColor(slot)) : this.note.colorPicker.getColor(slot));
                    note.editor.invalidate();
                }
                else {
                    // Only one toolbar tool stays selected: the previous one is cleared before the
                    // eraser takes its place.
                    if(this.note.toolbarMenu.menuGroup.selectedTool != null) this.note.toolbarMenu.menuGroup.selectedTool.setSelected(false);
                    this.note.toolbarMenu.menuGroup.selectedTool = this.note.toolbarMenu.menuGroup.eraserButton;
                    this.note.toolbarMenu.menuGroup.selectedTool.setSelected(true);
                    // The slot mode is set to -1 before the eraser brush reads colorPicker.
                    // updateIcons treats a negative tool width as the eraser being active.
                    this.note.colorPicker.setPaintSize(-1.0F);
                    BrushRegistry.NONE.textStyleBrush.applySettings(this.note, this.note.colorPicker);
                    this.note.toolbarMenu.menuGroup.eraserButton.setImageResource(light ? R.drawable.e_knife_b : R.drawable.e_knife_w);
                    AppUtils.refreshImage(this.note.toolbarMenu.menuGroup.eraserButton);
                    this.note.toolbarMenu.updateToolState(true, !light);
                    // promptDeleteAllObjects runs on every switch into the eraser, after the
                    // toolbar state is updated.
                    this.note.promptDeleteAllObjects();
                    note.editor.invalidate();
                    // The eraser help tip appears at most once and only on FiiNote, because the
                    // setting is cleared before the tip is shown.
                    if(note instanceof FiiNote && AppSettings.load(note).helpEraser) {
                        AppSettings.setHelpEraser(false);
                        ((FiiNote)note).tipHelper.showResource(R.string.help_eraser, false);
                    }
                }
            }
        }
        this.popup.dismiss();
    }
}
