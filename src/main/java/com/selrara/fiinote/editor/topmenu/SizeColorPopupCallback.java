package com.selrara.fiinote.editor.topmenu;

import android.graphics.Color;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.commonviews.ListMenuCallback;
import com.selrara.fiinote.editor.core.SelectionHandler;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.fileops.AppSettings;

/**
 * Callback for the size and color list. values parallels items, and the last item is an action
 * rather than a value.
 */
final class SizeColorPopupCallback implements ListMenuCallback {
    private final CharSequence[] items;
    private final boolean usePen;
    private final boolean useAlpha;
    private final int[] values;
    final MenuScrollView menu;

    SizeColorPopupCallback(MenuScrollView menu, CharSequence[] items, boolean usePen, boolean useAlpha, int[] values) {
        this.menu = menu;
        this.items = items;
        this.usePen = usePen;
        this.useAlpha = useAlpha;
        this.values = values;
    }

    @Override
    public final void onDismissed() {
    }

    @Override
    public final void onItemSelected(int position) {
        // The last item, or any position past it, switches mode instead of reading
        // values[position].
        if (position >= items.length - 1) {
            if (menu.host.activeTarget == 4) {
                // In selection mode the last item applies the selection's width, and a width of 0
                // is reported as unsupported.
                int width = SelectionHandler.getSelectedWidth();
                if (width == 0) {
                    menu.host.showToast(R.string.prompt_not_support_brush, 1);
                } else {
                    menu.host.editor.selection.applyPenSize(width, true);
                }
            } else {
                if (usePen) {
                    // In pen mode, alpha selects scroll mode 5 and no alpha selects mode 1.
                    // Without the pen, the mode depends on the target.
                    if (useAlpha) {
                        menu.host.scrollLayout.setMode(5, PaintPool.blackColor, true, true, 255);
                    } else {
                        menu.host.scrollLayout.setMode(1, PaintPool.blackColor, true, true, 255);
                    }
                } else {
                    if (menu.host.activeTarget == 2) {
                        menu.host.scrollLayout.setMode(2, Color.BLACK, true, true, 255);
                    } else if (menu.host.activeTarget == 1) {
                        menu.host.scrollLayout.setMode(2, Color.BLACK, true, true, 255);
                    } else if (menu.host.activeTarget == 5) {
                        // With target 5 and an input type other than 1 or 2, the keyboard is
                        // hidden before entering mode 6.
                        if (menu.host.inputType == 2) {
                            menu.host.scrollLayout.setMode(2, Color.BLACK, true, true, 255);
                        } else if (menu.host.inputType == 1){
                            menu.host.scrollLayout.setMode(2, Color.BLACK, true, true, 255);
                        } else {
                            menu.host.hideKeyboard(true);
                            menu.host.scrollLayout.setMode(6, Color.BLACK, true, true, 255);
                        }
                    } else {
                        menu.host.scrollLayout.setMode(3, Color.BLACK, true, true, 255);
                    }
                }
            }
        } else {
            if (menu.host.activeTarget == 4) {
                menu.host.cancelToast();
                // Values of 8 or less are resolved through PaintPool, and larger values are used
                // exactly as the picker returns them.
                int color = values[position] <= 8 ? PaintPool.resolveColor(menu.host.colorPicker.getValueForIndex(values[position])) : menu.host.colorPicker.getValueForIndex(values[position]);
                menu.host.editor.selection.setSelectedWidth(color);
            } else {
                if (usePen) {
                    menu.host.showKeyboardForMode();
                    int color = values[position] <= 8 ? PaintPool.resolveColor(menu.host.colorPicker.getValueForIndex(values[position])) : menu.host.colorPicker.getValueForIndex(values[position]);
                    FiiEditText et = (menu.host.activeTarget == 5) ? menu.host.editor.overlay.drawing : menu.host.editor;
                    // A backwards selection is swapped so that l <= r; for example, start 9 and
                    // end 3 become 3..9. With no selection (l < 0) or an empty range, nothing is
                    // formatted.
                    int l = et.getSelectionStart();
                    int r = et.getSelectionEnd();
                    if (l > r) {
                        int t = r;
                        r = l;
                        l = t;
                    }
                    if (l >= 0 && l != r) {
                        if (useAlpha) {
                            // The alpha color is also stored as the highlight setting before it is
                            // applied.
                            AppSettings.setHighlightColor(color);
                            menu.host.editor.textStyler.applyFormat((FiiSpannableStringBuilder) et.getText(), l, r, color, false);
                        } else {
                            menu.host.editor.textStyler.applyFormat((FiiSpannableStringBuilder) et.getText(), l, r, color);
                        }
                    }
                } else {
                    // Targets other than 1, 2 and 5 switch to mode 3 before the color is set.
                    if (menu.host.activeTarget != 2 && menu.host.activeTarget != 1 && menu.host.activeTarget != 5) {
                        menu.host.onModeChanged(3, true);
                    }
                    menu.host.colorPicker.setColor(values[position]);
                    menu.host.toolbarMenu.refresh(AppSettings.currentHint != null && AppSettings.currentHint.isActive());
                }
            }
        }
    }
}
