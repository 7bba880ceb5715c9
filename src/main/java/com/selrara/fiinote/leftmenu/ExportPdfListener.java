/*
 * Opens a path chooser for "*.pdf" files once the click handler fires. The scroll content is
 * hidden first, and request code 31 and the exportPath from loaded AppSettings are passed as the
 * last argument.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.editor.ActivityResultHandler;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

final class ExportPdfListener implements View.OnClickListener {

    final TemplateMenu menu;
    private final FiiNote note;

    ExportPdfListener(final TemplateMenu menu, final FiiNote note) {
        this.menu = menu;
        this.note = note;
    }

    @Override
    public final void onClick(final View view) {
        this.note.scrollLayout.hideContent(true);
        // AppSettings.load runs on each click, so a changed exportPath is picked up the next time.
        ActivityResultHandler.runWithPathOptions(
                this.note, 31, "*.pdf", true, null, AppSettings.load((Context) this.note).exportPath);
    }
}
