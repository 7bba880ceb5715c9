/*
 * Adds shared text and an optional attachment to an existing note, or saves them as a new note
 * when that note is missing or unreadable. After a one-second pause the HTML is copied into an
 * editable builder. Under the note-manager lock, either a new note is written in the folder's
 * "##unfiled" category, or the target note is loaded, extended and saved. folderName and noteId2
 * record where the content went, and onResult passes them to ShareImporter.
 */
package com.selrara.fiinote.importer;

import android.text.Spanned;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.text.BoldStyleSpan;
import com.selrara.fiinote.text.LinkSpan;

import java.io.File;
import java.io.IOException;

final class SharedFileImportTask implements BackgroundTask {
	private final CharSequence html;

	private final NoteIndex folder;

	private final String noteId;

	private final ShareIn activity;

	private final File attach;

	private final CharSequence text;

	private final String color;

	private final String defaultColor;

  /**
   * Category and note id that received the content; they are set before saving, so after a failure
   * they can name a note that was never written.
   */
  String folderName, noteId2;

  SharedFileImportTask(CharSequence html, NoteIndex folder, String noteId, ShareIn activity, File attach, CharSequence text, String color, String defaultColor) {
    this.html = html;
    this.folder = folder;
    this.noteId = noteId;
    this.activity = activity;
    this.attach = attach;
    this.text = text;
    this.color = color;
    this.defaultColor = defaultColor;
  }

  private Boolean importIntoNote() {
    try {
      // An interrupt during the pause is ignored and the import still runs.
      Thread.sleep(1000);
    }
    catch (Exception ex) {
    }

    try {
      FiiSpannableStringBuilder spanStr = SpanUtils.toEditableCopy(html);
      synchronized (NoteManager.lock) {
        NoteEntry note = folder.findNoteById(noteId);
        // Both checks build the same path from the entry's folder and file name; if either fails,
        // the shared content goes to a new note instead.
        if (note == null || !(new File(NoteFile.buildFilePath(note.folder, note.fileName))).exists() || !(new File(NoteFile.buildFilePath(note.folder, note.fileName)))
            .canRead()) {
          folderName = folder.getPrefix() + "##unfiled";
          noteId2 = NoteEntry.newId();
          if (attach != null) {
            long length = attach.length();
            // files up to 10 MB are copied into the note, larger ones are only linked
            if (length <= 10485760L) {
              File renamed = AppUtils.renameWithHash(attach, NoteFile.buildAttachDirPath(folderName, noteId2), AppUtils.getExtension(attach.getName()), false);
              if (renamed == null)
                throw new IOException();
              spanStr.append(LinkSpan
                  .appendLink(new FiiSpannableStringBuilder(attach.getName()), renamed.getName(), 4, SpanUtils.mediaTypeCode(color)));
            }
            else
              spanStr.append(LinkSpan.appendLink(new FiiSpannableStringBuilder(attach.getName()), "file://" + attach.getAbsolutePath(), 3, 7));
          }
          NoteFile nt = new NoteFile(folderName, noteId2, null, null);
          nt.text = spanStr;
          nt.createdTime = System.currentTimeMillis();
          nt.textDirty = true;
          // In a new note the shared text becomes the title; in an existing note it is put at the
          // top of the body instead.
          nt.title = (text == null ? null : text.toString());

          if (!nt.save(activity, true, false, true))
            throw new IOException();
        }
        else {
          noteId2 = noteId;
          folderName = note.folder;

          NoteFile nt = NoteFile.loadFromFile(note.folder, note.fileName, new File(NoteFile.buildFilePath(note.folder, note.fileName)), -1, false, false);
          // An encrypted note is not modified, and the import fails.
          if (nt == null || nt.encrypted)
            throw new IOException();

          if (attach != null) {
            long length = attach.length();
            if (length <= 10485760L) {
              File renamed = AppUtils.renameWithHash(attach, NoteFile.buildAttachDirPath(note.folder, note.fileName), AppUtils.getExtension(attach.getName()), false);
              if (renamed == null)
                throw new IOException();
              spanStr.append(LinkSpan.appendLink(new FiiSpannableStringBuilder(attach.getName()), renamed.getName(), 4,
                  SpanUtils.mediaTypeCode(color)));
            }
            else
              spanStr.append(LinkSpan.appendLink(new FiiSpannableStringBuilder(attach.getName()), "file://" + attach.getAbsolutePath(), 3, 7));
          }

          if (text != null && text.length() > 0) {
            // Example: text "Hi" gives "Hi\n" before the content, with bold over positions 0 to 2,
            // which covers just the text and not the line break.
            spanStr.insert(0, text + "\n");
            spanStr.setSpan(new BoldStyleSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
          }
          if (nt.text == null) {
            nt.text = spanStr;
          }
          else {
            SpanUtils.trimTrailingWhitespace(null, nt.text);
            if (nt.text.length() == 0) {
              nt.text = spanStr;
            }
            else {
              // The existing text, already trimmed of trailing whitespace, gets one placeholder
              // space with its styles cleared. That space is then replaced by "\n\n" plus the new
              // content, leaving a blank line between the old and new text.
              nt.text.append(' ');
              SpanUtils.clearStylesRecorded(null, nt.text, nt.text.length() - 1, nt.text.length());
              spanStr.insert(0, "\n\n");
              nt.text.replace(nt.text.length() - 1, nt.text.length(), spanStr);
            }
          }
          nt.textDirty = true;

          if (!nt.save(activity, true, false, true))
            throw new IOException();
        }
      }
    }
    catch (Exception ex) {
      return false;
    }

    return true;
  }

  @Override
  public final Object runInBackground() {
    return importIntoNote();
  }

  @Override
  public final void onResult(Object value) {
    ShareImporter.showImportResult(activity, (Boolean) value, folderName, noteId2);
  }
}
