/*
 * Split-prompt button handler: unless the note's isSaved flag is set, it closes top-menu slot 1
 * and saves the note in chunks.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class SplitPagesClickListener implements View.OnClickListener {
    final EditorTextWatcher watcher;

    SplitPagesClickListener(EditorTextWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public final void onClick(View v) {
        if (!this.watcher.note.isSaved) {
            this.watcher.note.topMenu.hideIfCurrent(1);
            SpanUtils.saveChunked((FiiNote) this.watcher.note);
        }
    }
}
