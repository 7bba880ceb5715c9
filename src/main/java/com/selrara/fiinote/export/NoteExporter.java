/*
 * Turns notes into text or HTML files and keeps track of what was written. writeNote joins a
 * note's main text with the text of each element in its document list, converts line endings or
 * builds HTML, and encodes the result with the given charset. Once the file exists, it appends the
 * file's uri and title to the shared uris and names lists, which the share step reads.
 * exportSelected starts a preview build behind a progress dialog, exportNotes runs an ExportTask
 * over a list of ids, and buildPreview clears the lists before writing a temp preview.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.ActivityResultHandler;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.HtmlConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

public final class NoteExporter implements ExportHandler {

    /**
     * Maps the crlf setting to a separator: 1 gives LF, 0 gives CRLF, and any other value gives a
     * lone CR.
     */
    private static String lineSeparator(int crlf) {
        if (crlf == 1) return "\n";
        if (crlf == 0) return "\r\n";
        return "\r";
    }

    /**
     * HTML output ignores crlf, while plain text keeps LF or rewrites each LF, so "a\nb" with crlf
     * 0 becomes "a\r\nb".
     */
    private static String formatText(SpannableStringBuilder text, int crlf, boolean exportHtml) {
        String result = exportHtml ? HtmlConverter.toHtml(text)
                : crlf == 1 ? text.toString()
                : crlf == 0 ? text.toString().replace("\n", "\r\n")
                : text.toString().replace('\n', '\r');
        // 对象占位符换成 *
        return result.replace('\uFFFC', '*');
    }

    /**
     * Uris of the files writeNote has recorded since buildPreview last cleared the list;
     * ExportTask and ShareListener read it.
     */
    ArrayList uris = new ArrayList();
    /**
     * Titles of the recorded notes joined by semicolons, later used as the share subject.
     */
    StringBuilder names = new StringBuilder();

    final void writeNote(NoteFile note, File outFile, String charset, boolean exportHtml) {
        // The line-ending mode comes from the saved settings, not from the caller.
        int crlf = AppSettings.load(null).crlf;
        note.isDarkMode();
        try {
            StringBuilder content = new StringBuilder();

            if (note.text != null) {
                content.append(formatText(note.text, crlf, exportHtml));
            }

            // Document elements form a linked list from head through next, and each one that
            // yields text adds a block.
            Element element = (Element) note.document.head;
            while (element != null) {
                FiiSpannableStringBuilder piece = Brush.getTextBuilder(element);
                if (piece != null) {
                    // A blank-line separator, either two line breaks or two br tags, goes in only
                    // after some content exists, so a note without main text starts with its first
                    // block.
                    if (content.length() != 0) {
                        if (exportHtml) {
                            content.append("<br><br>");
                        } else {
                            content.append(lineSeparator(crlf));
                            content.append(lineSeparator(crlf));
                        }
                    }
                    content.append(formatText(piece, crlf, exportHtml));
                }
                element = (Element) element.next;
            }

            // When both the main text and the elements are empty, no file is written and nothing
            // is recorded.
            if (content.length() == 0) {
                return;
            }

            String output = exportHtml ? HtmlConverter.wrapHtml(content.toString(), charset) : content.toString();
            FileOutputStream fos = new FileOutputStream(outFile);
            // An unsupported charset name throws here, and the catch below then skips recording
            // this note.
            byte[] encoded = output.getBytes(charset);
            AppUtils.writeAndSync(fos, encoded);

            // Only a file that exists after the write is added to names and uris.
            if (outFile.exists()) {
                // Clearing owner-only read access, which needs API 9, lets other apps read the
                // file through its shared uri.
                if (Build.VERSION.SDK_INT >= 9) {
                    outFile.setReadable(true, false);
                }
                if (names.length() != 0) {
                    names.append(";");
                }
                names.append(note.getTitle(true));
                uris.add(Uri.fromFile(outFile));
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Set by exportSelected and read later by buildPreview and onApply, so exportSelected has to
     * run first.
     */
    private Activity activity;
    private NoteIndex noteStore;
    private String[] paths;

    public final void exportSelected(Activity activity, NoteIndex noteStore, String[] paths) {
        this.activity = activity;
        this.noteStore = noteStore;
        this.paths = paths;
        new ProgressTaskDialog(activity, R.string.prompt_processing, -1, new ExportPreviewTask(this, activity)).show();
    }

    public final void exportNotes(Context context, String targetDir, NoteIndex noteStore, String[] noteIds, String title, boolean exportHtml, boolean sortBySelection) {
        String safe = AppUtils.sanitizeFileName(title);
        // The output is the sanitized title with a .html or .txt suffix, made unique in targetDir;
        // with several ids ExportTask uses this path as a folder.
        File target = AppUtils.uniqueFile(targetDir, safe, exportHtml ? ".html" : ".txt");

        // Uses the saved charset, or the platform default when none is saved.
        String charset = AppSettings.load(null).charset == null ? Charset.defaultCharset().name() : AppSettings.load(null).charset;

        // A bar with one step per id is used only for several ids, while a single export passes
        // -1.
        ProgressTaskDialog dialog = new ProgressTaskDialog(context, R.string.prompt_processing, noteIds.length > 1 ? noteIds.length : -1, null);
        // The task is attached after construction because it needs the dialog itself for progress
        // updates.
        dialog.setListener(new ExportTask(this, noteIds, target, noteStore, dialog, sortBySelection, exportHtml, charset, context));
        dialog.show();
    }

    @Override
    public final void onApply() {
        ActivityResultHandler.runWithPathOptions(activity, 24, null, false, NoteManager.storagePaths(), AppSettings.load(activity).exportPath);
    }

    @Override
    public final void onCancel() {
    }

  /**
   * 把 {@link #paths} 中第一条可读的笔记写成临时预览文件, 返回其路径; 没写出内容时返回 null.
   */
  @Override
  public final PreviewResult buildPreview(boolean photoOnly, boolean showPaperLine, boolean paperBackground, boolean renderPng, int paperIndex, int paperResolution, String charset, boolean exportHtml, boolean singlePage, boolean ignoreBreaks, int outWidth, int outHeight) {
        // Clearing first makes the result reflect only this call.
        uris.clear();
        names.setLength(0);

        // Previews go to an import folder under the temp note directory, and each build overwrites
        // preview.txt or preview.html.
        File temp = new File(AppSettings.load(null).tempNoteDir + "import/");
        temp.mkdirs();
        for (String path : paths) {
            NoteEntry entry = noteStore.findNoteById(path);
            if (entry == null) continue;
            NoteFile note = NoteFile.openNote(entry, -1, false, false);
            if (note == null || note.encrypted) continue;
            if (note.text != null) {
                SpanUtils.trimTrailingWhitespace(null, note.text);
                if (note.text.length() == 0) {
                    note.text = null;
                }
            }
            String fileName = exportHtml ? "preview.html" : "preview.txt";
            writeNote(note, new File(temp, fileName), charset, exportHtml);
            // The loop stops at the first note that opens, even if writeNote wrote nothing for it.
            break;
        }

        // Width and height are always 0 here, and the path comes from the first recorded uri.
        return uris.size() == 0 ? null : new PreviewResult(((Uri) uris.get(0)).getPath(), 0, 0);
    }
}
