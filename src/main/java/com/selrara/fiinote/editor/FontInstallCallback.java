/*
 * Background task that moves a chosen font file into the app's font folder and then applies it.
 * runInBackground stores the new file in fontFile, which onResult reads, so onResult depends on
 * running after it.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.leftmenu.PageSettingsMenu;

import java.io.File;

final class FontInstallCallback
    implements com.selrara.fiinote.dialog.BackgroundTask
{
    private final File sourceFile;
    final ActivityResultHandler owner;
    File fontFile;

    FontInstallCallback(ActivityResultHandler owner, File sourceFile)
    {
        this.owner = owner;
        this.sourceFile = sourceFile;
    }

    @Override
    public final Object runInBackground()
    {
        // AppUtils.renameWithHash targets AppSettings.fontDir with a .ttf suffix; a null file
        // counts as failure.
        fontFile = com.selrara.fiinote.io.AppUtils.renameWithHash(sourceFile, AppSettings.fontDir, ".ttf", false);
        return fontFile != null? Boolean.valueOf(true) : Boolean.valueOf(false);
    }

    @Override
    public final void onResult(Object result)
    {
        Boolean copied = (Boolean)result;
        if(copied != null && copied.booleanValue())
        {
            // Applies the font by its file name, then shows the skin menu layout and a new
            // PageSettingsMenu on the FiiNote host.
            NoteFile.applyTheme(owner.host, fontFile.getName(), false);
            owner.host.scrollLayout.showContent(R.layout.nest_menu_skin_layout, false, true, null);
            new PageSettingsMenu((FiiNote)owner.host, false);
        }
    }
}
