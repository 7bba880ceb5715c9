/*
 * Reacts to spinner selection. Picking the last, "create template", entry swaps the scroll content
 * to the settings layout and opens PageSettingsMenu, and any real template only refreshes the menu
 * buttons.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;

final class TemplateSpinnerListener implements AdapterView.OnItemSelectedListener {

    final TemplateMenu menu;
    private final FiiNote note;

    TemplateSpinnerListener(final TemplateMenu menu, final FiiNote note) {
        this.menu = menu;
        this.note = note;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> adapterView, final View view,
            final int position, final long n) {
        if (position == this.menu.templates.length) {
            // Shown before PageSettingsMenu is constructed, so its views exist in the layout it
            // looks up.
            this.note.scrollLayout.showContent(R.layout.nest_menu_skin_layout, false, true, null);
            new PageSettingsMenu(this.note, false);
        } else {
            // Needed because button states depend on which template is selected.
            this.menu.updateButtonStates();
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> adapterView) {
    }
}
