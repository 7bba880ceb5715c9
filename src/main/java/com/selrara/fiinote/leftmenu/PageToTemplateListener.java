/*
 * Offers a single-choice dialog of ways to save the current page as a template. The picked index
 * goes to SaveTemplateChoiceListener, which opens the naming dialog.
 */
package com.selrara.fiinote.leftmenu;

import android.app.AlertDialog;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

final class PageToTemplateListener implements View.OnClickListener {

    final TemplateMenu menu;
    private final FiiNote note;

    PageToTemplateListener(final TemplateMenu menu, final FiiNote note) {
        this.menu = menu;
        this.note = note;
    }

    @Override
    public final void onClick(final View view) {
        // Without a current page hint there is nothing to save, so the click does nothing.
        if (AppSettings.currentHint != null) {
            String[] localArrayobj = this.note.getResources().getStringArray(R.array.save_as_template);
            if (AppSettings.currentHint.encrypted) {
                // Drop the last choice
                final String[] strings = new String[localArrayobj.length - 1];
                // Example: three entries in save_as_template leave two for an encrypted page; the
                // last choice is never offered.
                System.arraycopy(localArrayobj, 0, strings, 0, strings.length);
                localArrayobj = strings;
            }

            // Passing -1 preselects no entry, so a choice fires only when the user taps one.
            final AlertDialog.Builder transformDialog =
                    new AlertDialog.Builder(note).setTitle(R.string.page2template).
                            setSingleChoiceItems(localArrayobj, -1,
                                    new SaveTemplateChoiceListener(this, note)).setCancelable(true);
            final AlertDialog alertDialog = transformDialog.create();
            // The dialog closes on back or on a touch outside, and no choice is reported.
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
    }
}
