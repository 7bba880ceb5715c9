/*
 * Imports a text file, or every file of a folder, as notes. importFile picks the file to sample:
 * the given file, or for a folder the first entry with non-zero length. It reads a leading sample
 * of that file and opens a CharsetPickerDialog, handing it an ImportStarter for the original path.
 * importChunks is later called with the chosen charset. It decodes the file through a caller-owned
 * byte buffer and saves the text as notes of at most 50000 characters each. It returns the storage
 * of the first note it saved.
 */
package com.selrara.fiinote.importer;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.dialog.CharsetPickerDialog;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileImporter {
	/**
	 * Returns null without saving anything when the file can't be read. cBuffer may be reused
	 * between calls. The offset variable carries bytes that were left undecoded from one read into
	 * the next one.
	 */
	static String importChunks(final Context context, final File fSource, final String charset, final NoteIndex index, final String noteCategory, final byte[] cBuffer) throws IOException {
		final int CHUNK_L = 50000; // characters per note
		
		FileInputStream stream = null;

		try {
			
			String nonEmptyPath = null;
			
			if (fSource.canRead()) {
				stream = new FileInputStream(fSource);
				
				// Each saved chunk takes the next value, so notes from one file get distinct
				// creation times that rise in reading order.
				long timestampCounter = System.currentTimeMillis();
				for (int bytes, read, offset = 0;;) {
					// The read is capped by what the stream reports as available and by the room
					// left after the carried-over bytes.
					bytes = Math.min(stream.available(), cBuffer.length - offset);
					
					// A short read aborts the import with an IOException instead of reading again.
					if (bytes != stream.read(cBuffer, offset, bytes))
						throw new IOException();
					
					final boolean eof = (stream.available() == 0);
				
					// Decodes the carried-over bytes together with the new ones. An empty file
					// decodes to "" and still yields one empty note.
					String buffer = new String(cBuffer, 0, offset + bytes, charset);
					if (!eof) {
						// keep whole chunks only; at least one char is cut so a partly decoded tail is read again
						read = buffer.length() % CHUNK_L;
						// Example: 120000 decoded characters leave a remainder of 20000, so 100000
						// are kept as two full chunks. A length of exactly 100000, or any length
						// under 50000, would give 0 or the whole length, so one character is cut
						// instead.
						if (read == 0 || read == buffer.length())
							read = 1;
						
						buffer = buffer.substring(0, buffer.length() - read);
						
						// drop those unfinished bytes. we'll read them again to start a new buffer.
						read = buffer.getBytes(charset).length;
						// The kept prefix is re-encoded to count its bytes. The bytes behind it,
						// from this read and earlier ones, become the new carry-over.
						offset += bytes - read;
						
						// Shifts the undecoded bytes to the front of cBuffer so the next read
						// appends after them.
						System.arraycopy(cBuffer, read, cBuffer, 0, offset);
					}
					
					for (String rest = buffer;;) {
						final String text = rest.length() > CHUNK_L ? rest.substring(0, CHUNK_L) : rest;

						final NoteFile fileinfo = new NoteFile(index.getPrefix() + noteCategory, NoteEntry.newId(), null, null);
						// CRLF is replaced before lone CR, so a CRLF pair becomes one newline, not
						// two.
						fileinfo.text = new FiiSpannableStringBuilder(text.replace("\r\n", "\n").replace("\r", "\n")); // normalize line breaks
						fileinfo.textDirty= true;
						fileinfo.createdTime = timestampCounter++;
	
						if (!fileinfo.save(context, true, false, true))
							throw new IOException();
						
						// mark 1st valid note
						if (nonEmptyPath == null)
							nonEmptyPath = fileinfo.storage;
						
						if (rest.length() > CHUNK_L)
							rest = rest.substring(CHUNK_L);
						else
							break;
					}
					
					if (eof)
						break;
				}

			}
			
			return nonEmptyPath;
			
		} finally {
			// Close failures are ignored so they neither hide the result nor replace an exception
			// already thrown.
			if (stream != null)
				try { stream.close(); } catch (final Exception e) { }
		}
	}
	
	public static void importFile(final Context context, final String fileName, final NoteIndex index, final String noteCategory) {
		final File fSource = new File(fileName);

		final File fAnalyze;
		// For a folder, only the sample comes from its first non-empty file; ImportStarter still
		// gets the folder itself.
		if (fSource.isDirectory()) {
			if ((fAnalyze = findFirstNonEmptyFile(fSource)) == null) {
				Toast.makeText(context, R.string.file_not_found, Toast.LENGTH_SHORT).show();
				if (context instanceof ShareIn)
					((ShareIn) context).finish();
				return;
			}
		} else {
			fAnalyze = fSource;
		}

		try {
			if (!fAnalyze.canRead()) {
				Toast.makeText(context, R.string.prompt_nofilepermission, Toast.LENGTH_LONG).show();
				if (context instanceof ShareIn)
					((ShareIn) context).finish();
			} else {
				// Only a limited leading part of the file is read, enough for the dialog to
				// preview encodings.
				final byte[] buffer = AppUtils.readAllLimited(new FileInputStream(fAnalyze), null, 400);
				if (buffer == null) {
					if (context instanceof ShareIn)
						((ShareIn) context).finish();
				} else {
					new CharsetPickerDialog(context, buffer, noteCategory, new ImportStarter(context, fSource, index, fileName)).show();
				}
			}
		} catch (final Throwable e) {
			if (context instanceof ShareIn)
				((ShareIn) context).finish();
		}
	}
	
	/**
	 * Returns the first listed entry with non-zero length, in listFiles order. Returns null when
	 * the folder can't be listed, is empty, or has only zero-length entries.
	 */
	private static File findFirstNonEmptyFile(final File folder) {
		final File[] list;
		if ((list = folder.listFiles()) == null || list.length == 0)
			return null;
		
		for (final File file : list)
			if (file.length() > 0)
				return file;
			
		return null;
	}
}
