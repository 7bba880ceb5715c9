/*
 * Runnable that clears the note's savedNoteKey before opening the default page, so openDefaultPage
 * sees it as null.
 */
package com.selrara.fiinote.editor;

/*package*/ final class ResetRunnable
implements Runnable {


    /*package*/ ResetRunnable(FiiNote fiinote) {
        this.note = fiinote;
        
    }

    @Override
    /*package*/ final public void run() {
        this.note.savedNoteKey = null;
        this.note.openDefaultPage();
    }

    /*package*/ final FiiNote note;


}
