/*
 * Imports a zipped note archive into a folder. The archive is unpacked into a cleared temp
 * directory, and every extracted ".settings" directory is copied into the template directory, with
 * any notz.mf in it read as a NoteBook first. Then, holding the sync-state lock and the
 * note-manager lock in that order, each ".notz" directory is moved into place as a note, given
 * defaults from the book's page header when the book is unlocked, and registered in the folder.
 * Finally the category, folder index and sync state are saved. onResult restarts the observer that
 * ImportConfirmListener stopped and shows the outcome.
 */
package com.selrara.fiinote.importer;

import android.content.Context;

import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.TemplateArchive;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.notes.NoteBook;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.storage.SyncState;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.LinkedList;

final class NoteImportTask implements BackgroundTask {
  final ImportConfirmListener owner;

  private final Context context;

  private final String sourcePath;

  private final ProgressTaskDialog progress;

  private final NoteIndex folder;

  /**
   * Storage id of the first note imported, or null if none was; onResult passes it to the result
   * dialog.
   */
  String resultPath;

  NoteImportTask(ImportConfirmListener owner, Context context, String sourcePath, ProgressTaskDialog progress, NoteIndex folder) {
    this.owner = owner;
    this.context = context;
    this.sourcePath = sourcePath;
    this.progress = progress;
    this.folder = folder;
    resultPath = null;
  }

  private Boolean importNotes() {
    try {
      AppSettings settings = AppSettings.load(context);

      // unpack and import
      File tempFolder = new File(settings.tempNoteDir + "import/");
      // Clearing first means no leftover file from an earlier import sits in the directory the
      // notes are moved from.
      AppUtils.deleteRecursive(tempFolder);
      tempFolder.mkdirs();

      LinkedList<String> files = TemplateArchive.extractZip(
          new FileInputStream(sourcePath), tempFolder.getAbsolutePath(), null, null, progress);

      if (files == null)
        return false;

      NoteBook book = null;
      // If several .settings directories hold a notz.mf, the last one that parses wins; one that
      // fails to parse leaves book as it was.
      for (String file : files) {
        if (!file.endsWith(".settings"))
          continue;

        File setDir = new File(tempFolder, file);
        if (!setDir.isDirectory())
          continue;

        File book_mf = new File(setDir, "notz.mf");
        if (book_mf.exists()) {
          try {
            book = new NoteBook(book_mf);
          }
          catch (Exception ex) {
          }

          // The manifest is deleted before the copy so it doesn't land in the template directory.
          book_mf.delete();
        }

        AppUtils.copyFile(setDir, new File(AppSettings.templateDir), false);
      }

      SyncState storageSyncState = SyncState.getInstance();
      if (storageSyncState == null) {
        return false;
      }
      synchronized (storageSyncState.lock) {

        String fileId;

        synchronized (NoteManager.lock) {
          owner.sourceName = NoteManager.folderPath(context, folder, sourcePath);

          for (String file : files) {
            if (!file.endsWith(".notz"))
              continue;

            // Strips the five-character ".notz" suffix, e.g. "a1b2.notz" gives note id "a1b2";
            // that directory is expected to hold a1b2.note.
            String noteId = file.substring(0, file.length() - 5);
            File notz_nt = new File(tempFolder, file);

            // Page defaults come only from an unlocked book; a locked book instead supplies a
            // template and colour for the category below.
            NoteHeader template = (book != null && !book.locked) ? book.getPage(noteId) : null;

            File notz = notz_nt;
            File ntFile = new File(notz_nt, noteId + ".note");
            fileId = null;
            String categoryId = folder.getPrefix() + owner.sourceName;

            if (!ntFile.exists() || !ntFile.canRead())
              continue;

            NoteFile nt = NoteFile.loadFromFile(categoryId, noteId, ntFile, -1, false, false);
            if (nt == null) 
              continue;

            // If a note with this id already exists, the file is renamed to a fresh id so both
            // notes survive, and the loaded note takes that id, so a save below writes the
            // imported note and not the existing one. A failed rename skips the note.
            if (NoteManager.findNote(noteId, null) != null) {
              // exists, generate a new key
              fileId = NoteEntry.newId();
              if (!ntFile.renameTo(new File(ntFile.getParentFile(), fileId + ".note")))
                continue;
              nt.storage = fileId;
            }
            else {
              fileId = noteId;
            }

            // Any directory already at the target is removed and its parents are created, so the
            // whole .notz directory can be moved there; a failed move skips the note.
            File targetDir = new File(NoteFile.buildDirPath(categoryId, fileId));
            AppUtils.deleteRecursive(targetDir);
            targetDir.getParentFile().mkdirs();
            if (!notz.renameTo(targetDir))
              continue;

            // Each block copies header values only into note fields still at their unset value (0,
            // null or -1), and only when the header differs from the value the check treats as
            // default. For example, zoomPercent 0 with pageWidth 150 becomes 150, while pageWidth
            // 100 leaves it at 0. The note is saved again only if something changed.
            if (template != null) {
              boolean modified = false;
              if (nt.fontSize == 0 && (template.subtitle != null || template.cursorPos != -1)) {
                modified = true;
                nt.fontName = template.subtitle;
                nt.textColor = template.cursorPos;
                nt.fontStyle = template.position;
                nt.fontSize = template.indent;
              }
              if (nt.themeId == null && template.nameText != null) {
                modified = true;
                nt.themeId = template.nameText;
              }
              if (nt.zoomPercent == 0 && template.pageWidth != 100) {
                modified = true;
                nt.zoomPercent = template.pageWidth;
              }
              if (nt.darkMode == 0 && template.style != 2) {
                modified = true;
                nt.darkMode = template.style;
              }
              if (nt.alignMode == 0 && template.priority != 2) {
                modified = true;
                nt.alignMode = template.priority;
              }
              if (nt.lineStyle == 0 && (template.lineSpacing != 2 || template.fileSize != 0)) {
                modified = true;
                nt.lineStyle = template.lineSpacing;
                nt.lineColor = template.fileSize;
              }
              if (nt.backgroundIndex == -1 && (template.fontSize != 1 || !template.locked)) {
                modified = true;
                nt.backgroundIndex = template.fontSize;
                nt.isBold = template.locked;
              }
              if (nt.layoutMode == -1 && template.scrollX != 0) {
                modified = true;
                nt.layoutMode = template.scrollX;
              }
              if (nt.lineSpacingIndex == -1 && template.tabIndex != 0) {
                modified = true;
                nt.lineSpacingIndex = template.tabIndex;
              }
              if (nt.pageWidth == -1 && template.alignment != 0) {
                modified = true;
                nt.pageWidth = template.alignment;
              }
              if (modified) {
                nt.dirty = true;
                nt.save(context, false, false, false);
              }
            }

            // The entry is keyed by fileId, which is the renamed id after a collision; its sort
            // and modified times both take the note's creation time.
            NoteEntry entry = new NoteEntry(nt, true);
            entry.fileName = fileId;
            entry.sortTime = entry.lastModified = nt.createdTime;

            folder.notesById.put(fileId, entry);
            // Unless folder is the trash, a successful add marks the sync state dirty. The main
            // notes folder sets tagsStamp, any other folder notesStamp.
            if (folder.noteList.insertUnique((HashMap) null, entry) && storageSyncState != null) {
              if (folder != NoteManager.getTrash()) {
                if (folder == NoteManager.getNotes())
                  storageSyncState.tagsStamp = System.currentTimeMillis();
                else
                  storageSyncState.notesStamp = System.currentTimeMillis();
                storageSyncState.changed = true;
              }
            }

            // Only the first imported id is kept.
            if (resultPath == null && fileId != null) {
              resultPath = fileId;
            }
          }

          // Folder bookkeeping runs only when at least one note was imported.
          if (resultPath != null) {
            folder.normalizeNoteOrder(null);
            folder.resetSearchCursor();

            int color = 0;
            String theLast = null;
            // For a locked book the category takes the book's revision as its colour, and the
            // first page is added as a template; its directory name is passed on only when
            // addTemplate accepts it.
            if (book != null && book.locked) {
              color = book.revision;
              NoteHeader templateHeader = book.getFirstPage();
              if (templateHeader != null && TemplateManager.getInstance().addTemplate(templateHeader))
                theLast = templateHeader.dirName;
            }

            // When putCategory returns true, the sync state is marked dirty, again except for
            // the trash.
            if (folder.putCategory(owner.sourceName, color, theLast)) {
              if (folder != NoteManager.getTrash()) {
                storageSyncState.syncItemsStamp = System.currentTimeMillis();
                storageSyncState.changed = true;
              }
            }

            folder.saveIndex(context);
          }
          // The sync state is saved even when nothing was imported.
          storageSyncState.save(false);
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
    return importNotes();
  }

  @Override
  public final void onResult(Object value) {
    // Restarts the observer stopped in ImportConfirmListener.onClick, whatever the outcome.
    AppSettings.load(context).layout.observer.startWatching();
    ImportResultDialog.showImportResult(context, (Boolean) value, resultPath, folder.getPrefix() + owner.sourceName);
  }
}
