/*
 * Dialog button handler that reads the spinner's position and makes the matching template current
 * in the settings and for the compact view. It then loads that template and opens the note's image
 * menu for it.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.notes.NoteHeader;

/* Applies the item chosen in the spinner when the dialog button is clicked. */
final class SpinnerChoiceListener implements DialogInterface.OnClickListener {
  final CompactFiiNote note;

  private final Spinner spinner;
  private final NoteHeader[] choices;

  SpinnerChoiceListener(CompactFiiNote note, Spinner spinner, NoteHeader[] choices) {
    this.note = note;
    this.spinner = spinner;
    this.choices = choices;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();

    // The position indexes choices directly, so the spinner's items must be in the same order as
    // the array. With nothing selected the position is -1 and the lookup throws.
    int selected = spinner.getSelectedItemPosition();
    AppSettings.currentHint.templateName = choices[selected].dirName;
    AppSettings.setCompactTemplate(choices[selected].dirName);
    AppSettings.currentHint.loadOrRecover(choices[selected]);

    note.showImageMenu(choices[selected]);
  }
}
