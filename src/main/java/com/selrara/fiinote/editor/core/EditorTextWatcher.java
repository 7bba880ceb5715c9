/*
 * Keeps a note's side state in step with edits in one EditText. Before a change, it records the
 * edit and marks text dirty. During the change, it resets alignment and reapplies paragraph format
 * over the touched range. After the change, it offers to split the note into pages once the text
 * passes 50000 characters. Every callback first waits, in 500 ms sleeps, while the note's isSaved
 * flag is set.
 */
package com.selrara.fiinote.editor.core;

import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.widget.EditText;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;

public final class EditorTextWatcher implements TextWatcher {
    private final EditText editor;
    public final FiiNoteBase note;

    public EditorTextWatcher(FiiNoteBase note, EditText editor) {
        this.note = note;
        this.editor = editor;
    }

    @Override
    public final void afterTextChanged(Editable text) {
        // Wait until the note is no longer busy
        while (this.note.isSaved) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Text of 50000 characters or fewer, or a note that is not a FiiNote, clears any prompt
        // from top-menu slots 1 and 0; 50001 characters in a FiiNote raises the split prompt in
        // slot 1.
        if (text.length() <= 50000 || !(this.note instanceof FiiNote)) {
            this.note.topMenu.hideIfCurrent(1);
            this.note.topMenu.hideIfCurrent(0);
            return;
        }
        AppSettings.currentHint.needsSplit = true;
        this.note.topMenu.show(this.note.getString(R.string.prompt_split_pages), this.note.getString(R.string.split_now), new SplitPagesClickListener(this), null, null, null, true, false, false, 1, true);
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        while (this.note.isSaved) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The edit is recorded here, before the text changes, so the tool handler still sees the
        // old content at start; nothing is recorded or marked dirty while the note is zoomed.
        if (!this.note.isZoomed) {
            this.note.toolHandler.recordInsert(start, count, after, (FiiSpannableStringBuilder) this.editor.getText());
            // Edits in the note's main editor flag the page text; edits in any other editor flag
            // the document.
            if (this.editor == this.note.editor) {
                AppSettings.currentHint.textDirty = true;
            } else {
                AppSettings.currentHint.document.dirty = true;
            }
            this.note.historyHolder.scheduleSave();
        }
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        while (this.note.isSaved) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The editor's Editable must be a FiiSpannableStringBuilder; any other type throws
        // ClassCastException here.
        FiiSpannableStringBuilder fssb = (FiiSpannableStringBuilder) text;
        Layout.Alignment sa = fssb.resetAlignment(start, start + count, false);
        // A count of zero means nothing was inserted; a nonzero before then means a deletion,
        // which collapses the caret to start.
        if (count == 0) {
            if (before != 0) {
                this.note.editor.cursorHandler.moveTo(start, start);
            }
            if (AppSettings.lastAlignment != sa) {
                AppSettings.lastAlignment = sa;
                this.note.toolbarMenu.menuGroup.updateAlignIcon();
            }
            // With the menu open, a change at offset 0 returns here, skipping both the deferred
            // save and the paragraph formatting below.
            if (this.note.isMenuOpen && start == 0) {
                return;
            }
            this.note.editor.textInput.scheduleSave();
        }
        if (!this.note.isZoomed && !this.note.isLocked) {
            this.note.editor.textInput.applyParagraphFormat(fssb, start, count, false);
        }
    }
}
