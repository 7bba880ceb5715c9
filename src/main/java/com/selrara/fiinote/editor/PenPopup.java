/*
 * Builds and drives a small floating palette for the editor activity: undo and redo, select, text,
 * eraser, three recent-colour swatches, and copy, cut, paste and delete. The constructor inflates
 * the layout once and gives every button its own listener holding this popup and the activity. It
 * then creates the PopupWindow that show and showAt reuse. Both show paths reset penChanged, set
 * selecting and call updateIcons, so highlights, dimming and swatch colours match the activity's
 * current target and undo state. The listeners call back into applyColor, dismiss and the
 * package-visible fields.
 */
package com.selrara.fiinote.editor;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.editor.topmenu.ColorCubeView;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.ViewInflater;

public final class PenPopup {
    /**
     * Created once in the constructor, sized 234 by 80 times AppSettings.scale, and reused by
     * every show call.
     */
    private final PopupWindow popup;
    /**
     * The owning activity; its own editor field is the text view, hence chains such as
     * editor.editor.textBoxManager.
     */
    final FiiNoteBase editor;
    /**
     * Package-visible so the click listeners can dim, highlight or read these buttons after an
     * action.
     */
    ImageView undoButton, redoButton, selectButton, textButton, eraserButton;
    private ImageView copyButton, cutButton, pasteButton, deleteButton;
    private View bar1, bar2;
    ColorCubeView color1;
    private ColorCubeView color2, color3;
    /**
     * Set by the undo and redo listeners after a step and cleared on each show. Once a step was
     * taken, the popup stays open even when no further step remains.
     */
    boolean penChanged;
    /**
     * True when opened through show, and chosen by the caller in showAt. applyColor reads it to
     * decide whether a colour tap moves targets 1 and 5 to mode 2.
     */
    boolean selecting;

    /**
     * Inflates the layout, wires every button, sets the icons, then builds the window. updateIcons
     * can run before the window exists because it touches only the inflated views and the
     * activity's state.
     */
    public PenPopup(final FiiNoteBase activity) {
        this.editor = activity;
        View v = ViewInflater.inflate3(activity, R.layout.pen_popup);
        undoButton = (ImageView)v.findViewById(R.id.penUndo);
        redoButton = (ImageView)v.findViewById(R.id.penRedo);
        selectButton = (ImageView)v.findViewById(R.id.penSelect);
        textButton = (ImageView)v.findViewById(R.id.penA);
        eraserButton = (ImageView)v.findViewById(R.id.penEraser);
        color1 = (ColorCubeView)v.findViewById(R.id.penColor1);
        color2 = (ColorCubeView)v.findViewById(R.id.penColor2);
        color3 = (ColorCubeView)v.findViewById(R.id.penColor3);
        this.copyButton = (ImageView)v.findViewById(R.id.penCopy);
        this.cutButton = (ImageView)v.findViewById(R.id.penCut);
        this.pasteButton = (ImageView)v.findViewById(R.id.penPaste);
        this.deleteButton = (ImageView)v.findViewById(R.id.penDel);
        this.bar1 = v.findViewById(R.id.pen_bar1);
        this.bar2 = v.findViewById(R.id.pen_bar2);

        copyButton.setOnClickListener(new CopyClickListener(this, activity));
        cutButton.setOnClickListener(new CutClickListener(this, activity));
        pasteButton.setOnClickListener(new PasteClickListener(this, activity));
        deleteButton.setOnClickListener(new DeleteClickListener(this, activity));
        undoButton.setOnClickListener(new UndoClickListener(this, activity));
        redoButton.setOnClickListener(new RedoClickListener(this, activity));
        selectButton.setOnClickListener(new SelectClickListener(this, activity));
        textButton.setOnClickListener(new TextClickListener(this, activity));
        eraserButton.setOnClickListener(new EraserClickListener(this, activity));
        color1.setOnClickListener(new PenColor1ClickListener(this, activity));
        color2.setOnClickListener(new PenColor2ClickListener(this, activity));
        color3.setOnClickListener(new PenColor3ClickListener(this, activity));

        updateIcons();

        // The fourth argument makes the window focusable. Setting it outside-touchable together
        // with a background drawable lets a tap outside dismiss it.
        popup = new PopupWindow(v, (int)(234.0F*AppSettings.scale), (int)(80.0F*AppSettings.scale), true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        // The popup never requests the soft keyboard, so opening it leaves the input method alone.
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
    }

    // Applies a color slot: recolors the selected text if there is a selection, otherwise switches to a pen mode
    static void applyColor(PenPopup popup, View view, int slot, int color) {
        // Without a current document nothing happens, not even saving the slot.
        if(AppSettings.currentHint != null) {
            popup.editor.topMenu.dismissIfClosable();
            popup.editor.promptBar.hideBar();
            // The slot is recorded before either branch, so both text recolouring and pen
            // switching update the recent list.
            popup.editor.colorPicker.saveRecentColor(slot);

            if(popup.editor.activeTarget == 1 || popup.editor.activeTarget == 2 || (popup.editor.activeTarget == 5 && popup.editor.editor.textBoxManager.textBox.getVisibility() == View.VISIBLE)) {
                // Target 5 edits the floating text box; targets 1 and 2 edit the main editor view.
                FiiEditText et = popup.editor.activeTarget == 5 ? popup.editor.editor.textBoxManager.textBox : popup.editor.editor;
                int start = et.getSelectionStart(), end = et.getSelectionEnd();
                // A backwards selection has start after end; swapping gives an ordered range, so
                // 12 and 4 become 4 and 12.
                if(start > end) {
                    int temp = start;
                    start = end;
                    end = temp;
                }
                // A negative start or an empty range falls through to the mode switch below, so a
                // colour tap with only a cursor changes the pen instead.
                if(start >= 0 && start != end) {
                    // Tapping the swatch that is already highlighted opens the picker in mode 1
                    // instead of recolouring.
                    if(view.isSelected()) {
                        popup.editor.scrollLayout.showColorPicker(1, PaintPool.blackColor, true, true, 255);
                        return;
                    }
                    popup.editor.editor.textInput.setTextColor((FiiSpannableStringBuilder) et.getText(), start, end, color);
                    return;
                }
            }

            // While selecting, target 1, or target 5 whose inputType isn't 2, goes to mode 2.
            // Target 4 returns to inputType, with 1 mapped to 2. Targets 0 and 6 use currentHint's
            // background index, again mapping 1 to 2, so an index of 3 gives mode 3. Any other
            // case keeps the mode and only scrolls the toolbar menu right.
            if(popup.selecting && (popup.editor.activeTarget == 1 || (popup.editor.activeTarget == 5 && popup.editor.inputType != 2))) popup.editor.onModeChanged(2, true);
            else if(popup.editor.activeTarget == 4) popup.editor.onModeChanged(popup.editor.inputType == 1 ? 2 : popup.editor.inputType, true);
            else if(popup.editor.activeTarget == 0 || popup.editor.activeTarget == 6) {
                int defMode = AppSettings.currentHint.getBackgroundIndex();
                popup.editor.onModeChanged(defMode == 1 ? 2 : defMode, true);
            }
            else {
                popup.editor.toolbarMenu.menuGroup.pageScroll(View.FOCUS_RIGHT);
                popup.editor.toolbarMenu.setMenuScrollPosition(AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
            }
            // activeTarget is read after onModeChanged, so the picker kind follows the new mode.
            // It is 2 for targets 1 and 2 and for target 5 with inputType 1 or 2, 6 for other
            // target 5 input after the keyboard is hidden, and 3 otherwise.
            if(view.isSelected()) {
                if(popup.editor.activeTarget == 2) {
                    popup.editor.scrollLayout.showColorPicker(2, Color.BLACK, true, true, 255);
                }
                else if(popup.editor.activeTarget == 1) {
                    popup.editor.scrollLayout.showColorPicker(2, Color.BLACK, true, true, 255);
                }
                else if(popup.editor.activeTarget == 5) {
                    if(popup.editor.inputType == 2) {
                        popup.editor.scrollLayout.showColorPicker(2, Color.BLACK, true, true, 255);
                    }
                    else if(popup.editor.inputType == 1) {
                        popup.editor.scrollLayout.showColorPicker(2, Color.BLACK, true, true, 255);
                    }
                    else{
                        popup.editor.hideKeyboard(true);
                        popup.editor.scrollLayout.showColorPicker(6, Color.BLACK, true, true, 255);
                    }
                }
                else {
                    popup.editor.scrollLayout.showColorPicker(3, Color.BLACK, true, true, 255);
                }
            }
        }
    }

    private void updateIcons() {
        // A light theme uses the _b icon set and black separator bars; a dark theme, or no current
        // document, uses _w and white.
        boolean light = AppSettings.currentHint != null && !AppSettings.currentHint.isDarkMode();
        this.undoButton.setImageResource(light ? R.drawable.undo_b : R.drawable.undo_w);
        this.redoButton.setImageResource(light ? R.drawable.redo_b : R.drawable.redo_w);
        this.textButton.setImageResource(light ? R.drawable.a_b : R.drawable.a_w);
        this.selectButton.setImageResource(light ? R.drawable.select_b : R.drawable.select_w);
        this.eraserButton.setImageResource(light ? R.drawable.e_knife_b : R.drawable.e_knife_w);
        this.copyButton.setImageResource(light ? R.drawable.copy_b : R.drawable.copy_w);
        this.cutButton.setImageResource(light ? R.drawable.cut_b : R.drawable.cut_w);
        this.pasteButton.setImageResource(light ? R.drawable.paste_b : R.drawable.paste_w);
        this.deleteButton.setImageResource(light ? R.drawable.delete2_b : R.drawable.delete2_w);
        AppUtils.refreshImage(this.undoButton);
        AppUtils.refreshImage(this.redoButton);
        AppUtils.refreshImage(this.textButton);
        AppUtils.refreshImage(this.selectButton);
        AppUtils.refreshImage(this.eraserButton);
        AppUtils.refreshImage(this.copyButton);
        AppUtils.refreshImage(this.cutButton);
        AppUtils.refreshImage(this.pasteButton);
        AppUtils.refreshImage(this.deleteButton);
        this.bar1.setBackgroundColor(light ? Color.BLACK : Color.WHITE);
        this.bar2.setBackgroundColor(light ? Color.BLACK : Color.WHITE);
        // The swatches show the first three recent slots, so the list must hold at least three.
        // Slots up to 8 pass through PaintPool.resolveColor, and higher slots use the picker value
        // as is.
        int[] slotIDs = editor.colorPicker.getRecentColors();
        this.color1.setValueColor(slotIDs[0], slotIDs[0] <= 8 ? PaintPool.resolveColor(editor.colorPicker.getColor(slotIDs[0])) : editor.colorPicker.getColor(slotIDs[0]));
        this.color2.setValueColor(slotIDs[1], slotIDs[1] <= 8 ? PaintPool.resolveColor(editor.colorPicker.getColor(slotIDs[1])) : editor.colorPicker.getColor(slotIDs[1]));
        this.color3.setValueColor(slotIDs[2], slotIDs[2] <= 8 ? PaintPool.resolveColor(editor.colorPicker.getColor(slotIDs[2])) : editor.colorPicker.getColor(slotIDs[2]));

        // While the selection controller is visible, undo and redo follow its write buffer. The
        // eraser is highlighted, with color1 cleared, when either the controller's knife or the
        // toolbar eraser is selected.
        if(editor.editor.selectionController.isVisible()) {
            AppUtils.setEnabledAlpha(eraserButton, true);
            AppUtils.setEnabledAlpha(undoButton, editor.editor.selectionController.writeArea.writeBuffer.hasState());
            AppUtils.setEnabledAlpha(redoButton, editor.editor.selectionController.writeArea.writeBuffer.canGoBack());
            if(editor.editor.selectionController.knifeButton != null && editor.editor.selectionController.knifeButton.isSelected()) {
                eraserButton.setSelected(true);
                color1.setSelected(false);
            }
            else if(editor.toolbarMenu.menuGroup.eraserButton != null && editor.toolbarMenu.menuGroup.eraserButton.isSelected()) {
                eraserButton.setSelected(true);
                color1.setSelected(false);
            }
            else {
                eraserButton.setSelected(false);
                color1.setSelected(true);
            }
        }
        else {
            // Otherwise undo and redo follow the tool handler, and the eraser is enabled only in
            // targets 3, 4 and 5.
            AppUtils.setEnabledAlpha(undoButton, editor.toolHandler.hasState());
            AppUtils.setEnabledAlpha(redoButton, editor.toolHandler.canGoBack());
            if(editor.activeTarget == 3 || editor.activeTarget == 4 || editor.activeTarget == 5) {
                AppUtils.setEnabledAlpha(eraserButton, true);
                if(editor.activeTarget == 3 && editor.toolbarMenu.menuGroup.isEraserSelected()) {
                    // Only a negative brush size highlights the eraser. In this branch color1 is
                    // cleared either way.
                    if(BrushRegistry.NONE.textStyleBrush.getSize() < 0) {
                        eraserButton.setSelected(true);
                    }
                    else {
                        eraserButton.setSelected(false);
                    }
                    color1.setSelected(false);
                }
                else {
                    eraserButton.setSelected(false);
                    // color1 is highlighted in targets 3 and 5 but not in 4.
                    color1.setSelected(editor.activeTarget == 3 || editor.activeTarget == 5);
                }
            }
            else {
                AppUtils.setEnabledAlpha(eraserButton, false);
                eraserButton.setSelected(false);
                // Outside targets 3 to 5 the eraser is dimmed and cleared, and color1 is
                // highlighted unless the target is 0 or 6.
                color1.setSelected(editor.activeTarget != 0 && editor.activeTarget != 6);
            }
        }
        // The select and text buttons mirror targets 4 and 5.
        selectButton.setSelected(editor.activeTarget == 4);
        textButton.setSelected(editor.activeTarget == 5);
        // Select is dimmed when the page has no objects.
        AppUtils.setEnabledAlpha(selectButton, AppSettings.currentHint != null && AppSettings.currentHint.document.size > 0);
    }

    /**
     * The popup opens under src, centred horizontally. For example, src 300 px wide at scale 1
     * gives an x offset of (300 - 234) / 2 = 33. An open panel is closed first.
     */
    public final void show(View src) {
        // A new dismiss listener on each call binds the current src, so the anchor that opened
        // this showing is the one deselected on close.
        this.popup.setOnDismissListener(new PopupDismissListener(this, src));
        updateIcons();
        this.editor.scrollLayout.hideContent(true);
        this.popup.showAsDropDown(src, (int) ((src.getWidth() - 234.0F*AppSettings.scale)/2.0F), 0);
        // show always counts as selecting, unlike showAt, which takes it from the caller.
        this.selecting = true;
        this.penChanged = false;
    }

    public final void showAt(final View parent, int x, int y, boolean selecting) {
        // When x and y are both zero or negative, nothing is shown and no state changes.
        if(x > 0 || y > 0) {
            this.editor.scrollLayout.hideContent(true);
            this.selecting = selecting;
            this.penChanged = false;
            if(selecting) this.editor.hideKeyboard(false);
            updateIcons();
            // x and y mark the popup's centre: at scale 1, the point 500,300 gives a top-left of
            // 383,260. The location is taken relative to parent's own parent.
            popup.showAtLocation((View)parent.getParent(), Gravity.NO_GRAVITY, (int) (x - 234.0F*AppSettings.scale / 2.0F),
                    (int) (y - 80.0F*AppSettings.scale / 2.0F));
        }
    }

    public final boolean isShowing() {
        return popup.isShowing();
    }

    public final void dismiss() {
        popup.dismiss();
    }
}
