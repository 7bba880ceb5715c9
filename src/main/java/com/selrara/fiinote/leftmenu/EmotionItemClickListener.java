/*
 * Handles a tap on an emotion cell. It rechecks the file, hands it to renameWithHash with the
 * note's attach directory, and then places an image span at the current selection.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.text.ImageAttachmentSpan;

import java.io.File;

final class EmotionItemClickListener implements View.OnClickListener {

    final EmotionAdapter adapter;
    private final int position;

    EmotionItemClickListener(EmotionAdapter adapter, int pos) {
        this.adapter = adapter;
        position = pos;
    }

    @Override
    public void onClick(View view) {
        final File file = new File(new StringBuilder(String.valueOf(AppSettings.emotionDir)).append(adapter.getItem(position).trim()).toString());
        // The checks are repeated at tap time because the file may have changed since the cell was
        // drawn; unlike the adapter, this also rejects empty and unreadable files.
        if (file.exists() && file.length() != 0 && file.length() <= 1024 * 60 && file.canRead()) {
            // The span uses the path returned by renameWithHash in the note's attach dir. A null
            // result inserts nothing.
            final File file2 = AppUtils.renameWithHash(file, AppSettings.currentHint.getAttachDir(),
                    AppUtils.getExtension(file.getName()), false);
            if (file2 != null) {
                adapter.panel.note.showKeyboardForMode();
                // Unlike the line-insert buttons, this replaces the current selection instead of
                // adding a line above.
                adapter.panel.note.editor.textInput.replaceSelectionStyled(SpanUtils.createSpannedText("\ufffc", new ImageAttachmentSpan(file2.getAbsolutePath())), false, true);
                adapter.panel.note.scrollLayout.hideContent(true);
            }
        }
    }
}
