/*
 * Finishes the note's activity whenever the dialog it listens to is cancelled, including a
 * cancel() call from a button handler.
 */
package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final Editor editor;

    FinishOnCancelListener(Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.editor.noteBase.finish();
    }
}
