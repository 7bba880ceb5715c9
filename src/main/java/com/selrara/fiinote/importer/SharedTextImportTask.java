/*
 * Saves shared text and an optional attachment as a new note in the main notes folder's
 * "##unfiled" category. After a one-second pause it copies the HTML into an editable builder,
 * appends a link to the attachment, and saves under the note-manager lock. folderName and
 * newNoteId, set before the save, go to ShareImporter's result dialog in onResult.
 */
package com.selrara.fiinote.importer;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.text.LinkSpan;

import java.io.File;
import java.io.IOException;

final class SharedTextImportTask implements BackgroundTask {
	private final CharSequence html;

	private final ShareIn activity;

	private final File attach;

	private final CharSequence text;

	private final String color;

	private final String defaultColor;

  /**
   * Set before the attachment and save steps, so they hold values even when the import fails; the
   * result dialog uses them only on success.
   */
  String folderName, newNoteId;

  SharedTextImportTask(CharSequence html, ShareIn activity, File attach, CharSequence text, String color, String defaultColor) {
    this.html = html;
    this.activity = activity;
    this.attach = attach;
    this.text = text;
    this.color = color;
    this.defaultColor = defaultColor;
  }

  private Boolean importShared() {
    try {
      Thread.sleep(1000);
    }
    catch (Exception ex) {
    }

    try {
      FiiSpannableStringBuilder spanStr = SpanUtils.toEditableCopy(html);
      synchronized (NoteManager.lock) {
        folderName = NoteManager.getNotes().getPrefix() + "##unfiled";
        newNoteId = NoteEntry.newId();
        if (attach != null) {
          long length = attach.length();
          // files up to 10 MB are copied into the note, larger ones are only linked
          if (length <= 10485760L) {
            File renamed = AppUtils.renameWithHash(attach, NoteFile.buildAttachDirPath(folderName, newNoteId), AppUtils.getExtension(attach.getName()), false);
            // A null result from renameWithHash fails the whole import, so no note is saved with a
            // link to a missing copy.
            if (renamed == null)
              throw new IOException();
            spanStr.append(LinkSpan.appendLink(new FiiSpannableStringBuilder(attach.getName()), renamed.getName(), 4,
                SpanUtils.mediaTypeCode(color)));
          }
          else
            spanStr.append(LinkSpan.appendLink(new FiiSpannableStringBuilder(attach.getName()), "file://" + attach.getAbsolutePath(),
                3, 7));
        }
        NoteFile nt = new NoteFile(folderName, newNoteId, null, null);
        nt.text = spanStr;
        nt.createdTime = System.currentTimeMillis();
        nt.textDirty = true;
        // The shared text becomes only the title; the body is the HTML plus any attachment link.
        nt.title = (text == null ? null : text.toString());

        // A failed save is turned into an exception so the catch returns false.
        if (!nt.save(activity, true, false, true))
          throw new IOException();
      }
    }
    catch (Exception ex) {
      return false;
    }

    return true;
  }

  @Override
  public final Object runInBackground() {
    return importShared();
  }

  @Override
  public final void onResult(Object value) {
    ShareImporter.showImportResult(activity, (Boolean) value, folderName, newNoteId);
  }
}
