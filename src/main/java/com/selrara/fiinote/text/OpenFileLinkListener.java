/*
 * Click handler that closes the top menu and opens the attachment named by the link text in the
 * current attach directory. It shows a file-not-found toast when the file is missing or its
 * canonical path falls outside that directory.
 */
package com.selrara.fiinote.text;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

import java.io.File;
import java.io.IOException;

final class OpenFileLinkListener implements View.OnClickListener {
    private final FiiNote note;
    final LinkSpan link;

    OpenFileLinkListener(final LinkSpan link, final FiiNote note) {
        this.link = link;
        this.note = note;
    }

    @Override
    public void onClick(final View v) {
        note.topMenu.dismissIfClosable();
        final String dir = AppSettings.currentHint.getAttachDir();
        final File file = new File(dir + link.text);
        if (isWithin(new File(dir), file) && file.exists()) {
            note.menuHandler.openFile(file.getPath());
        } else {
            note.showToast(R.string.file_not_found, 1);
        }
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved first. The
     * separator appended to the base stops a sibling such as attach2 from matching attach. Any
     * IOException counts as outside.
     */
    private static boolean isWithin(final File base, final File file) {
        try {
            final String basePath = base.getCanonicalPath();
            final String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator)
                    ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
