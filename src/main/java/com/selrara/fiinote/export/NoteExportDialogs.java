/*
 * Builds .notz or .fpt archives of notes. showExportModeDialog asks for an export mode and hands
 * off to ExportModeClickListener. exportToFile resolves the chosen notes, groups their file names
 * by folder and, in full-export mode, gathers the background and font files they reference. It
 * then saves a NoteBook manifest as notz.mf in the temp note directory. Finally it passes the note
 * folders and the extra file sets, keyed by folder name, to TemplateArchive.startExport.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.TemplateArchive;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.notes.NoteBook;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.notes.Section;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.ViewInflater;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public final class NoteExportDialogs {

	public static void showExportModeDialog(Activity activity, String name, boolean isTemplate) {
		View inflatedView = ViewInflater.inflate3(activity, R.layout.dlg_radio);
		RadioGroup rg = (RadioGroup) inflatedView.findViewById(R.id.radio_group);
		// The %s in the title becomes the target name. Example: "Work" as a template gives
		// "Work.fpt".
		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.export_to_).replace("%s", name + (isTemplate ? ".fpt" : ".notz"))).setView(inflatedView).setCancelable(true)
		.setPositiveButton(R.string.save_, new ExportModeClickListener(rg, activity, isTemplate)).setOnCancelListener(new ExportCancelListener()).setNegativeButton(android.R.string.cancel, new CancelClickListener2()).show();
	}

	/**
	 * Returns without exporting when no id resolves to an existing note file. A non-null
	 * templateName selects .fpt and adds that template's .main file.
	 */
	public static void exportToFile(Context context, String targetDir, NoteIndex noteStore, String[] noteNames, String archiveBaseName, String templateName) {
		boolean exportAllSettings = AppSettings.load(context).fullExport;
		File exportFile = AppUtils.uniqueFile(targetDir, AppUtils.sanitizeFileName(archiveBaseName), templateName != null ? ".fpt" : ".notz");
		// One slot per note plus one spare. Unused slots are trimmed before the export.
		File[] exportedFiles = new File[noteNames.length + 1];
		int position = 0;
		HashSet allImages = new HashSet();
		HashSet allFonts = new HashSet();
		HashSet miscFiles = new HashSet();
		HashMap folders = new HashMap();
		for (String noteId : noteNames) {
			NoteEntry noteEntry = noteStore.findNoteById(noteId);
			if (noteEntry == null) {
				continue;
			}
			// In full-export mode, a note that fails to open is skipped entirely, even if its file
			// exists.
			if (exportAllSettings) {
				NoteFile note = NoteFile.openNote(noteEntry, -1, false, true);
				if (note == null) {
					continue;
				}
				// fontName goes into the background set, prefixed with backgroundDir, only when
				// fontSize is nonzero and the name does not start with '/'.
				if (note.fontSize != 0 && note.fontName != null && note.fontName.charAt(0) != '/') {
					allImages.add(AppSettings.backgroundDir + note.fontName);
				}
				// A themeId of "0" counts as none and adds no font.
				if (note.themeId != null && !note.themeId.equals("0")) {
					allFonts.add(AppSettings.fontDir + note.themeId);
				}
			}
			// Notes whose file is missing are left out of both the folder map and the export list.
			File file = new File(NoteFile.buildFilePath(noteEntry.folder, noteEntry.fileName));
			if (file.exists()) {
				// folders maps each folder to its file names in selection order. Each entry later
				// becomes one Section.
				LinkedList list = (LinkedList) folders.get(noteEntry.folder);
				if (list == null) {
					list = new LinkedList();
					folders.put(noteEntry.folder, list);
				}
				list.add(noteEntry.fileName);
				// The note's folder is packed, its attachments with it, as the import reads it.
				exportedFiles[position++] = file.getParentFile();
			}
		}

		if (position == 0) {
			return;
		}
		LinkedList sections = new LinkedList();
		for (String folder : (Set<String>) folders.keySet()) {
			NoteHeader ht = noteStore.getNoteInfo(NoteManager.stripFolder(folder));
			// Folders whose header is the default template get no Section, though their files are
			// still exported.
			if (ht != TemplateManager.DEFAULT_TEMPLATE) {
				if (exportAllSettings) {
					// These follow the same relative-name and "0" rules as the per-note check
					// above.
					if (ht.subtitle != null && ht.subtitle.charAt(0) != '/') {
						allImages.add(AppSettings.backgroundDir + ht.subtitle);
					}
					if (ht.nameText != null && !ht.nameText.equals("0")) {
						allFonts.add(AppSettings.fontDir + ht.nameText);
					}
				}
				sections.add(new Section(ht, (String[]) ((LinkedList) folders.get(folder)).toArray(new String[0])));
			}
		}

		// Example: three ids with one missing give position 2 in an array of 4, so the array is
		// cut to 2.
		if (position != exportedFiles.length) {
			exportedFiles = Arrays.copyOf(exportedFiles, position);
		}
		// An empty section list is passed as null, not as an empty array.
		Section[] sectionArray = sections.size() > 0 ? (Section[]) sections.toArray(new Section[0]) : null;
		boolean singleFolder = folders.size() == 1;
		// The folder's note count is stored only when every note comes from one folder; otherwise
		// it is 0.
		int noteCount = folders.size() == 1 ? noteStore.getNoteCount(NoteManager.stripFolder((String) folders.keySet().iterator().next())) : 0;
		NoteBook book = new NoteBook(sectionArray, singleFolder, noteCount);
		// If saving notz.mf throws, the archive is still built, just without that file.
		try {
			File file = new File(AppSettings.load(null).tempNoteDir + "notz.mf");
			file.getParentFile().mkdirs();
			book.save(file);
			miscFiles.add(AppSettings.load(null).tempNoteDir + "notz.mf");
		} catch (Exception exception) {
		}
		// The three settings sets are always included, possibly empty. The template file is added
		// under the "" key only for .fpt exports.
		HashMap extraFiles = new HashMap();
		extraFiles.put(".settings", miscFiles);
		extraFiles.put(".settings/background", allImages);
		extraFiles.put(".settings/fonts", allFonts);
		if (templateName != null) {
			HashSet templateFiles = new HashSet();
			templateFiles.add(AppSettings.tempDir + templateName + ".main");
			extraFiles.put("", templateFiles);
		}
		TemplateArchive.startExport(context, exportedFiles, exportFile.getAbsolutePath(), R.string.exported_to_, extraFiles);
	}
}
