/*
 * Dispatches every click from the top menu by comparing the clicked view against the button fields
 * of the shared MenuScrollView. Each click first closes the top menu when closable and hides the
 * prompt bar. Text-format, undo and redo, clipboard and selection-edit buttons then act directly
 * on the editor. Size, line-style, arrow, alignment and eraser buttons open popups whose item
 * clicks go to the sibling listeners and callbacks, each holding this listener or the menu. The
 * tool buttons keep menu.selectedTool as the one selected tool and switch modes through
 * onModeChanged, with activeTarget 3, 4 and 5 choosing the branches.
 */
package com.selrara.fiinote.editor.topmenu;

import android.graphics.Color;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.CheckableImageView;
import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.commonviews.ListMenu;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.AutoListAdapter;
import com.selrara.fiinote.layout.ViewInflater;

final class MenuClickListener implements View.OnClickListener {
    /**
     * Menu whose button fields are compared by identity in onClick; the popup listeners reach the
     * activity back through parent.menu.
     */
    final MenuScrollView menu;

    MenuClickListener(MenuScrollView menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        // Done before any branch, so every button closes an open top menu and prompt bar first.
        menu.activity.topMenu.dismissIfClosable();
        menu.activity.promptBar.hideBar();

        // Every view using this listener must be an ImageView, or the cast throws.
        ImageView button = (ImageView) view;
        // While the selection controller is visible, undo and redo act on its write area's buffer;
        // otherwise they act on the activity's toolHandler. Undo calls advance() and redo calls
        // back().
        if (button == menu.undoButton) {
            (menu.activity.editor.selectionController.isVisible() ? menu.activity.editor.selectionController.writeArea.writeBuffer : menu.activity.toolHandler).advance();
            return;
        } else if (button == menu.redoButton) {
            (menu.activity.editor.selectionController.isVisible() ? menu.activity.editor.selectionController.writeArea.writeBuffer : menu.activity.toolHandler).back();
            return;
        } else if (button == menu.alignRightButton) {
            menu.activity.editor.textInput.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            return;
        } else if (button == menu.alignOtherButton) {
            menu.activity.editor.textInput.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
            return;
        } else if (button == menu.alignMiddleButton) {
            menu.activity.editor.textInput.setAlignment(Layout.Alignment.ALIGN_CENTER);
            return;
        } else if (button == menu.cutButton || button == menu.copyButton) {
            menu.activity.applyEditResult(button == menu.copyButton);
            return;
        } else if (button == menu.pasteButton) {
            menu.activity.undoHandler.paste();
            return;
        } else if (button == menu.noFormatButton) {
            menu.activity.editor.textInput.clearStyles();
            return;
        } else if (button == menu.kxButton) {
            menu.activity.editor.textInput.setMarkerStyle(1);
            return;
        } else if (button == menu.ygButton) {
            menu.activity.editor.textInput.setMarkerStyle(3);
            return;
        } else if (button == menu.tqButton) {
            menu.activity.editor.textInput.setMarkerStyle(2);
            return;
        } else if (button == menu.yyButton) {
            menu.activity.editor.textInput.setMarkerStyle(4);
            return;
        } else if (button == menu.xbButton) {
            menu.activity.editor.textInput.setScriptLevel(2);
            return;
        } else if (button == menu.sbButton) {
            menu.activity.editor.textInput.setScriptLevel(1);
            return;
        } else if (button == menu.highlightButton) {
            // The color menu opens only for activeTarget 1 or 2, or 5 with the text box visible,
            // and only when that text has a selection. Otherwise the click does nothing.
            if (menu.activity.activeTarget == 1 || menu.activity.activeTarget == 2
                    || (menu.activity.activeTarget == 5 && menu.activity.editor.textBoxManager.textBox.getVisibility() == View.VISIBLE)) {
                // In target 5 the floating text box is edited; otherwise the editor itself is.
                FiiEditText et = ((menu.activity.activeTarget == 5) ? menu.activity.editor.textBoxManager.textBox : menu.activity.editor);
                if (et.hasSelection()) {
                    MenuScrollView.showColorMenu(menu, view, true, true);
                }
            }
            return;
        } else if (button == menu.linkButton) {
            // The link button is marked selected before its list opens.
            menu.linkButton.setSelected(true);
            MenuScrollView.showLinkMenu(menu, button);
            return;
        } else if (button == menu.boldTextButton) {
            menu.activity.editor.textInput.toggleBold();
            return;
        } else if (button == menu.italicTextButton) {
            menu.activity.editor.textInput.toggleItalic();
            return;
        } else if (button == menu.underlineTextButton) {
            menu.activity.editor.textInput.toggleUnderline();
            return;
        } else if (button == menu.strikeButton) {
            menu.activity.editor.textInput.toggleStrikethrough();
            return;
        } else if (button == menu.deleteButton) {
            menu.activity.editor.drawManager.deleteSelected();
            return;
        } else if (button == menu.boldButton) {
            menu.toggleBold();
            return;
        } else if (button == menu.pickerButton) {
            menu.selectPicker();
            return;
        } else if (button == menu.italicButton) {
            // Italic and underline here flip the button's selected state and mirror it into
            // AppSettings.alignFlagA or alignFlagB.
            menu.italicButton.setSelected(!menu.italicButton.isSelected());
            AppSettings.alignFlagA = menu.italicButton.isSelected();
            return;
        } else if (button == menu.underlineButton) {
            menu.underlineButton.setSelected(!menu.underlineButton.isSelected());
            AppSettings.alignFlagB = menu.underlineButton.isSelected();
            return;
        }
        // Each branch above returns, so only unmatched buttons reach here. The aa buttons then
        // match none of the later branches and end the method after the popup opens.
        if (button == menu.aaButton || button == menu.aaTextButton) {
            ((CheckableImageView) button).setChecked(true);
            // The popup is at least 130 scaled pixels wide, widened to the button. The x offset (w
            // - menuw) / 2 centres it: scale 2 and a 100-pixel button give menuw 260 and offset
            // -80. A button not yet laid out (width 0) gets offset 0.
            int menuw = (int) (130 * AppSettings.scale);
            int w = button.getWidth();
            if (menuw < w) {
                menuw = w;
            }
            AutoListAdapter adapter = new AutoListAdapter(menu.activity, R.layout.popup_menu_list_item2, R.id.list_item_tv, AppSettings.zoomLabels);
            ListMenu listMenu = new ListMenu(menu.activity, adapter, -1, menuw);
            // The callback needs the button to know whether to set alignPercent or a span style.
            listMenu.setListener(new ColorPopupCallback(this, button));
            listMenu.popup.showAsDropDown(button, (w > 0) ? (-menuw + w) / 2 : 0, 0);
        }

        if (button == menu.selectButton) {
            // A second click while in target 4 leaves it for the activity's inputType mode.
            if (menu.activity.activeTarget == 4) {
                menu.activity.onModeChanged(menu.activity.inputType, false);
            }else if (!menu.activity.onModeChanged(4, true)) {
                // If the switch to mode 4 is refused, the prompt depends on whether the document
                // has a background.
                menu.activity.showToast((AppSettings.currentHint.document.background == null) ? R.string.prompt_no_select : R.string.prompt_no_select_pdf, 1);
            } else {
                // When applySelectedItems returns false, the user is prompted to select all
                // objects.
                if (!menu.activity.editor.drawManager.applySelectedItems()) {
                    menu.activity.promptSelectAllObjects();
                }
                // The help flag is cleared before the tip is shown, so the tip appears once. This
                // applies only when the activity is a FiiNote.
                if (menu.activity instanceof FiiNote && AppSettings.load(menu.activity).helpSelect) {
                    AppSettings.setHelpSelect(false);
                    ((FiiNote) menu.activity).tipHelper.showResource(R.string.help_select, false);
                }
            }
            return;
        } else if (button == menu.keyboardButton) {
            menu.activity.onKeyboardStateChanged(false);
            return;
        } else if (button == menu.upButton) {
            menu.activity.editor.drawManager.bringToFront();
            menu.activity.showToast(R.string.prompt_bring_selected_to_top, 1);
            return;
        } else if (button == menu.downButton) {
            menu.activity.editor.drawManager.sendToBack();
            menu.activity.showToast(R.string.prompt_bring_selected_to_bottom, 1);
            return;
        } else if (button == menu.groupButton) {
            // When toggleGroup fails, a toast is shown if the document has no background;
            // otherwise the prompt appears as a tip on the page view.
            boolean ok = menu.activity.editor.drawManager.toggleGroup();
            if (!ok) {
                if (!(AppSettings.currentHint.document.background != null)) {
                    menu.activity.showToast(R.string.prompt_group, 1);
                } else {
                    menu.activity.editor.pageView.showTip(menu.activity.getString(R.string.prompt_group));
                }
            }
            return;
        } else if (button == menu.huabiButton) {
            // Leaving the highlighter or the knife eraser in mode 3 restores the tool state to
            // true.
            if (menu.activity.activeTarget == 3 && (menu.activity.editor.pageView.getCurrentTool() == Brush.highlighter || (menu.isEraserSelected() && BrushRegistry.NONE.textStyleBrush.getSize() < 0))) {
                menu.activity.toolbarMenu.updateToolState(true, AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
            }
            if (menu.activity.activeTarget == 5) {
                menu.activity.onModeChanged(3, true);
            }
            if (menu.selectedTool != null) {
                // A second click on the already selected huabi button turns selection mode on and
                // opens the mode 3 color picker instead of reselecting.
                if (menu.selectedTool == menu.huabiButton) {
                    menu.setSelectionMode(true);
                    menu.activity.scrollLayout.showColorPicker(3, Color.BLACK, true, true, 255);
                    return;
                } else {
                    // Only one tool stays selected: the previous tool is deselected before huabi
                    // takes its place.
                    menu.selectedTool.setSelected(false);
                }
            }
            menu.selectedTool = menu.huabiButton;
            menu.selectedTool.setSelected(true);
            menu.showSelectMenu();
            return;
        } else if (button == menu.aButton) {
            // aButton toggles text-box mode. Leaving it returns to inputType, and if that lands in
            // mode 3, selection mode is switched back on.
            if (menu.activity.activeTarget == 5) {
                menu.activity.onModeChanged(menu.activity.inputType, false);
                if (menu.activity.activeTarget == 3) {
                    menu.setSelectionMode(true);
                }
            } else {
                menu.activity.onModeChanged(5, true);
                menu.aButton.setSelected(true);
                if (menu.activity instanceof FiiNote && AppSettings.load(menu.activity).helpTextbox) {
                    AppSettings.setHelpTextbox(false);
                    ((FiiNote) menu.activity).tipHelper.showResource(R.string.help_textbox, false);
                }
            }
            return;
        } else if (button == menu.eraserButton) {
            // While the selection controller is visible, the eraser only flips its selected state,
            // and eraserOffButton (when present) takes the opposite state.
            if (menu.activity.editor.selectionController.isVisible()) {
                menu.eraserButton.setSelected(!menu.eraserButton.isSelected());
                if (menu.eraserButton.isSelected()) {
                    if (menu.eraserOffButton != null) {
                        menu.eraserOffButton.setSelected(false);
                    }
                } else if (menu.eraserOffButton != null) {
                    menu.eraserOffButton.setSelected(true);
                }
            } else {
                if (menu.activity.activeTarget == 5) {
                    menu.activity.onModeChanged(3, true);
                }
                if (menu.selectedTool != null) {
                    if (menu.selectedTool == menu.eraserButton) {
                        menu.eraserButton.setChecked(true);

                        // The size is rounded to pick the preselected item. A negative size picks
                        // e_knife first. 19.6 rounds to 20 and picks e_middle. Any other value,
                        // for example 40 or 10, picks e_big.
                        int w = (int) (0.5f + BrushRegistry.NONE.textStyleBrush.getSize());
                        PopupMenu popup = new PopupMenu(menu.activity, menu.eraserButton, (ViewGroup) ViewInflater.inflate3(menu.activity, R.layout.eraser_popup_menu_layout),
                                BrushRegistry.NONE.textStyleBrush.getSize() < 0 ? R.id.e_knife : (w == 5) ? R.id.e_small : (w == 20) ? R.id.e_middle : R.id.e_big, new EraserSizeClickListener(this));
                        popup.showBelow(view);
                        return;
                    } else {
                        menu.selectedTool.setSelected(false);
                    }
                }
                menu.selectedTool = menu.eraserButton;
                menu.selectedTool.setSelected(true);

                // Selecting the eraser while the knife size is set in mode 3 sets tool state
                // false, as choosing the knife item does.
                if (menu.activity.activeTarget == 3 && BrushRegistry.NONE.textStyleBrush.getSize() < 0) {
                    menu.activity.toolbarMenu.updateToolState(false, AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
                }

                menu.activity.editor.noteTouchHandler.reset();
                if (menu.activity instanceof FiiNote && AppSettings.load(menu.activity).helpEraser) {
                    AppSettings.setHelpEraser(false);
                    ((FiiNote) menu.activity).tipHelper.showResource(R.string.help_eraser, false);
                }
                menu.activity.editor.invalidate();
            }
            return;
        } else if (button == menu.handButton) {
            // Toggles palm rejection, stores it through setPalmRejected and mirrors it onto the
            // selection controller's palm button. It then clears selectionActive and redraws
            // before updateSpacing.
            menu.handButton.setSelected(!menu.handButton.isSelected());
            AppSettings.setPalmRejected(menu.handButton.isSelected());
            menu.activity.editor.selectionController.palmButton.setSelected(menu.handButton.isSelected());
            menu.activity.editor.selectionActive = false;
            menu.activity.editor.invalidate();
            menu.updateSpacing();
            return;
        } else if (button == menu.lineSpacingButton) {
            // Line spacing, line style and arrow popups all need a drawing selection first;
            // without one only a toast is shown.
            if (!menu.activity.editor.drawManager.hasSelection()) {
                menu.activity.showToast(R.string.prompt_select_first, 1);
                return;
            }

            menu.lineSpacingButton.setChecked(true);
            // Sized and centred as for the aa popup. Here the labels come from
            // MenuScrollView.ZOOM_LABELS and the choice goes to menu.menuListener.
            int menuw = (int) (130 * AppSettings.scale);
            int w = menu.lineSpacingButton.getWidth();
            if (menuw < w) {
                menuw = w;
            }
            AutoListAdapter adapter = new AutoListAdapter(menu.activity, R.layout.popup_menu_list_item2, R.id.list_item_tv, MenuScrollView.ZOOM_LABELS);
            ListMenu listMenu = new ListMenu(menu.activity, adapter, -1, menuw);
            listMenu.setListener(menu.menuListener);
            listMenu.popup.showAsDropDown(menu.lineSpacingButton, (w > 0) ? (-menuw + w) / 2 : 0, 0);

            return;
        } else if (button == menu.dottedLineButton) {
            if (!menu.activity.editor.drawManager.hasSelection()) {
                menu.activity.showToast(R.string.prompt_select_first, 1);
                return;
            }

            menu.dottedLineButton.setChecked(true);
            // The initial item argument is 0 rather than a view id; a click goes to
            // BrushTypeClickListener.
            PopupMenu popup = new PopupMenu(menu.activity, menu.dottedLineButton, (ViewGroup) ViewInflater.inflate3(menu.activity, R.layout.line_style_popup), 0
                    , new BrushTypeClickListener(this));
            popup.showBelow(view);
            return;
        } else if (button == menu.rightButton) {
            if (!menu.activity.editor.drawManager.hasSelection()) {
                menu.activity.showToast(R.string.prompt_select_first, 1);
                return;
            }

            menu.rightButton.setChecked(true);
            LayoutInflater inflater = LayoutInflater.from(menu.activity);
            // This layout is inflated with LayoutInflater and passed through ViewInflater.adjust,
            // where the other popups use inflate3.
            ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.arrow_popup, null);
            ViewInflater.adjust(vg, R.layout.arrow_popup);
            PopupMenu popup = new PopupMenu(menu.activity, menu.rightButton, vg, 0
                    , new ArrowTypeClickListener(this));
            popup.showBelow(view);
            return;
        } else if (button == menu.alignButton) {
            menu.alignButton.setChecked(true);

            ViewGroup vg = (ViewGroup) ViewInflater.inflate3(menu.activity, R.layout.layleft_popup_menu_layout);
            // For right-to-left text, the normal and opposite items swap icons, so each item
            // points the way its alignment places text.
            if (AppSettings.currentHint.rtl) {
                ((ImageView) vg.findViewById(R.id.laynormal)).setImageResource(R.drawable.layright_w);
                ((ImageView) vg.findViewById(R.id.layop)).setImageResource(R.drawable.layleft_w);
                AppUtils.refreshImage((ImageView) vg.findViewById(R.id.laynormal));
                AppUtils.refreshImage((ImageView) vg.findViewById(R.id.layop));
            }
            // The preselected item follows AppSettings.lastAlignment; any value other than NORMAL or
            // OPPOSITE maps to the middle item.
            PopupMenu popup = new PopupMenu(menu.activity, menu.alignButton, vg,
                    AppSettings.lastAlignment == Layout.Alignment.ALIGN_NORMAL ? R.id.laynormal : (AppSettings.lastAlignment == Layout.Alignment.ALIGN_OPPOSITE ? R.id.layop : R.id.laymiddle)
                    , new AlignmentClickListener(this));
            popup.showBelow(view);
            return;
        }
    }
}
