/*
 * Handles a choice from a size or color list whose last entry opens a full color picker. The other
 * entries are values resolved to a color or index. That result is applied to selected drawing
 * items in mode 4, to the selected text as a text or highlight color when usePen is set, or
 * otherwise saved as the recent color.
 */
package com.selrara.fiinote.editor.topmenu;

import android.graphics.Color;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.commonviews.ListMenuCallback;
import com.selrara.fiinote.editor.core.SelectionHandler;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.fileops.AppSettings;

final class SizeColorPopupCallback implements ListMenuCallback {
    /**
     * Only its length is used, to find the last, picker-opening entry.
     */
    private final CharSequence[] items;
    private final boolean usePen;
    private final boolean useAlpha;
    /**
     * Parallel to items: values[position] is the index passed to the color picker for each
     * non-final entry.
     */
    private final int[] values;
    final MenuScrollView menu;

    SizeColorPopupCallback(MenuScrollView menu, CharSequence[] items, boolean usePen, boolean useAlpha, int[] values) {
        this.menu = menu;
        this.items = items;
        this.usePen = usePen;
        this.useAlpha = useAlpha;
        this.values = values;
    }

    /**
     * No button is unchecked when this list closes.
     */
    @Override
    public final void onDismissed() {
    }

    @Override
    public final void onItemSelected(int position) {
        // The last position, or any beyond it, opens a picker. With six items, positions 5 and up
        // take this branch, and 0 to 4 index values.
        if (position >= items.length - 1) {
            if (menu.activity.activeTarget == 4) {
                // In mode 4, the value from SelectionHandler.getSelectedColor goes to
                // applyPenSize; 0 shows the unsupported-brush toast instead.
                int width = SelectionHandler.getSelectedColor();
                if (width == 0) {
                    menu.activity.showToast(R.string.prompt_not_support_brush, 1);
                } else {
                    menu.activity.editor.drawManager.applyPenSize(width, true);
                }
            } else {
                if (usePen) {
                    // For pen lists the picker mode is 5 when alpha is used and 1 without, both
                    // starting from PaintPool.blackColor.
                    if (useAlpha) {
                        menu.activity.scrollLayout.showColorPicker(5, PaintPool.blackColor, true, true, 255);
                    } else {
                        menu.activity.scrollLayout.showColorPicker(1, PaintPool.blackColor, true, true, 255);
                    }
                } else {
                    // Targets 1 and 2, and target 5 with inputType 1 or 2, open picker mode 2.
                    // Target 5 with any other inputType hides the keyboard and uses mode 6. Every
                    // other target uses mode 3.
                    if (menu.activity.activeTarget == 2) {
                        menu.activity.scrollLayout.showColorPicker(2, Color.BLACK, true, true, 255);
                    } else if (menu.activity.activeTarget == 1) {
                        menu.activity.scrollLayout.showColorPicker(2, Color.BLACK, true, true, 255);
                    } else if (menu.activity.activeTarget == 5) {
                        if (menu.activity.inputType == 2) {
                            menu.activity.scrollLayout.showColorPicker(2, Color.BLACK, true, true, 255);
                        } else if (menu.activity.inputType == 1){
                            menu.activity.scrollLayout.showColorPicker(2, Color.BLACK, true, true, 255);
                        } else {
                            menu.activity.hideKeyboard(true);
                            menu.activity.scrollLayout.showColorPicker(6, Color.BLACK, true, true, 255);
                        }
                    } else {
                        menu.activity.scrollLayout.showColorPicker(3, Color.BLACK, true, true, 255);
                    }
                }
            }
        } else {
            if (menu.activity.activeTarget == 4) {
                menu.activity.cancelToast();
                // Values up to 8 are picker colors passed through PaintPool.resolveColor. Larger
                // values use the picker color directly.
                int color = values[position] <= 8 ? PaintPool.resolveColor(menu.activity.colorPicker.getColor(values[position])) : menu.activity.colorPicker.getColor(values[position]);
                menu.activity.editor.drawManager.setSelectedWidth(color);
            } else {
                if (usePen) {
                    // The keyboard for the current mode is shown before the color is applied.
                    menu.activity.showKeyboardForMode();
                    int color = values[position] <= 8 ? PaintPool.resolveColor(menu.activity.colorPicker.getColor(values[position])) : menu.activity.colorPicker.getColor(values[position]);
                    FiiEditText et = (menu.activity.activeTarget == 5) ? menu.activity.editor.textBoxManager.textBox : menu.activity.editor;
                    int l = et.getSelectionStart();
                    int r = et.getSelectionEnd();
                    // The selection can run backwards, so the ends are swapped to keep l <= r. For
                    // example, start 9 and end 4 become l 4, r 9.
                    if (l > r) {
                        int t = r;
                        r = l;
                        l = t;
                    }
                    // Nothing is applied when there is no selection (negative start) or it is
                    // collapsed.
                    if (l >= 0 && l != r) {
                        if (useAlpha) {
                            // The highlight color is also stored globally before the background
                            // span is set.
                            AppSettings.setHighlight(color);
                            menu.activity.editor.textInput.setBackgroundColor((FiiSpannableStringBuilder) et.getText(), l, r, color, false);
                        } else {
                            menu.activity.editor.textInput.setTextColor((FiiSpannableStringBuilder) et.getText(), l, r, color);
                        }
                    }
                } else {
                    // Outside targets 1, 2 and 5, choosing a color switches to mode 3 first.
                    if (menu.activity.activeTarget != 2 && menu.activity.activeTarget != 1 && menu.activity.activeTarget != 5) {
                        menu.activity.onModeChanged(3, true);
                    }
                    // The entry's index, not a resolved color, is saved as the recent color,
                    // followed by a tool state update.
                    menu.activity.colorPicker.saveRecentColor(values[position]);
                    menu.activity.toolbarMenu.updateToolState(true, AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
                }
            }
        }
    }
}
