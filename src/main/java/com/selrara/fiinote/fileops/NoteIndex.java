package com.selrara.fiinote.fileops;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.category.CategoryGroup;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.cache.LoadRequest;
import com.selrara.fiinote.fileops.cache.PageCache;
import com.selrara.fiinote.notes.NoteChain;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.notes.NoteItem;
import com.selrara.fiinote.storage.CategoryRules;
import com.selrara.fiinote.storage.RecordList;
import com.selrara.fiinote.storage.SyncFileInfo;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.text.LinkSpan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Per-page index manager. Keeps the note list and the categories of one
 * page folder and persists them in its {@code index.nti} file.
 */
public final class NoteIndex {
	/** Page default value; 0 when it equals the folder default. */
	public int sortMode;

	/** Notes by ID. */
	public HashMap notesById = new HashMap();
	/** Note list of this page. */
	public NoteChain noteList = new NoteChain();
	/** Key prefix for this page type, e.g. {@code "##notes/"}. */
	private final String prefix;
	/** Page folder relative to the app directory, ending with a separator. */
	public final String folder;
	/** Categories of this page by name. */
	public HashMap categories = new HashMap();

	/** Is there an unindexed readable note in the page folder? */
	public boolean hasUnindexedFiles;
	/**
	 * Persisted set of note file paths; paths of notes that left the list
	 * are dropped by {@link #refreshCategoryNames()}.
	 */
	protected final PendingFileSet store;
	/** Cached note count of the current book; -1 when it must be recounted. */
	protected int cachedBookCount = -1;
	/**
	 * Modification time of the index file at the last read or write,
	 * truncated to seconds; 0 if unknown.
	 */
	private long lastIndexTime;
	/**
	 * Length of the index file at the last read or write; checked together with lastIndexTime.
	 */
	private long lastIndexSize;
	/** Skips the scan for unindexed note files until the index has been loaded once. */
	private boolean skipOrphanScan = true;

	/**
	 * Every page starts with "##unfiled" registered before any index is read.
	 */
	public NoteIndex(String prefix, String folder) {
		this.prefix = prefix;
		this.folder = folder;
		this.store = new PendingFileSet(folder,"file");
		categories.put("##unfiled", new NoteItem("##unfiled",0));
	}

	/**
	 * True when the note's sortTime equals that of either list neighbour, so the time alone does
	 * not fix its place.
	 */
	protected static boolean sharesTimeWithNeighbor(NoteEntry ne) {
		return (ne.prev!=null && ne.sortTime == (((NoteEntry)ne.prev).sortTime)) ||
			   (ne.next!=null && ne.sortTime == (((NoteEntry)ne.next).sortTime));
	}

	/**
	 * Loads the index from the internal backup copy; if there is none or it
	 * is corrupt, writes or re-reads the index file.
	 *
	 * @param context Android context
	 * @param indexFile Index file
	 * @param selectedEntry Currently selected note entry
	 * @return true on success
	 */
	private boolean loadIndex(Context context, File indexFile, NoteEntry selectedEntry) {
		try {
			byte[] b = readIndexBytes(context);
			
			if(b==null) {
				// No backup copy: write the in-memory index to the shared file. False means the
				// file changed on disk or the write failed, so the disk copy is read instead.
				if(!saveIndexFile(context, indexFile, false))
					return readIndexFile(context,indexFile,selectedEntry);
				checkOrphanFiles();
			} else {
				try {
					// From this load on, parseIndex scans the folder for unindexed notes.
					skipOrphanScan=false;
					parseIndex(context,indexFile,b,true,selectedEntry);
				} catch(Exception e) {
					if(!saveIndexFile(context, indexFile, false))
						return readIndexFile(context,indexFile,selectedEntry);
					checkOrphanFiles();
				}
			}
		} catch(Exception e) {
			// 0 marks the on-disk state as unknown. File.lastModified() returns 0 for a missing
			// file, so the next saveIndexFile only proceeds if the file is absent.
			lastIndexTime = 0;
			return false;
		}
		
		// Whole seconds, e.g. 12345678 ms becomes 12345000, so this compares equal with the same
		// truncation in saveIndexFile and isIndexUpToDate.
		lastIndexTime = 1000 * (indexFile.lastModified() / 1000);
		lastIndexSize = indexFile.length();
		cachedBookCount = -1;
		
		return true;
	}

	private byte[] readIndexBytes(Context context) {
		byte[] b = null;
		try {
			// Backup name is the folder without its trailing separator plus "_index.nti", e.g.
			// "notes/" gives "notes_index.nti".
			InputStream fis = context.openFileInput(folder.substring(0, folder.length()-1)+"_index.nti");
			b = AppUtils.readAll(fis,(FileLock) null);
		} catch(Throwable e) {
		}
		return b;
	}
	/**
	 * Serializes the index and writes it to disk atomically. Returns false
	 * on a time/size conflict or write error; the caller should then re-read
	 * the on-disk index.
	 */
	private boolean saveIndexFile(Context context, File indexFile, boolean save) throws IOException {
		synchronized(NoteManager.lock) {
			// Optimistic check: refuse to write when the file's mtime in whole seconds differs
			// from the last one seen, or, once the time is known, its length differs. The caller
			// then re-reads instead of overwriting another writer's file.
			if(lastIndexTime != 1000 * (indexFile.lastModified() / 1000)
					|| (lastIndexTime != 0  && lastIndexSize != indexFile.length()))
				return false;
			byte[] b = serializeIndex();
			String d = AppSettings.load(null).appDir+folder;
			// The expected time and size are passed along as well; a false result is handled like
			// a conflict.
			if(!AppUtils.writeAtomically(d, indexFile.getAbsolutePath(), "index", b,lastIndexTime, lastIndexSize))
				return false;

			// Record the new state so the next save by this instance is not taken for a conflict.
			lastIndexTime = 1000 * (indexFile.lastModified() / 1000);
			lastIndexSize = indexFile.length();

			// Internal backup copy of the index.
			if(!save)
				try {
					// Skipped when save is true, as from rebuildIndex, which has no Context. A
					// failed backup write is ignored because the shared file is already written.
					AppUtils.writeAndSync(context.openFileOutput(
							folder.substring(0, folder.length()-1)+"_index.nti", Context.MODE_PRIVATE), b);
				} catch (Exception e) {
				}
			
			AppSettings.pageChanged = true;
			
			return true;
		}
	}
	/**
	 * Parses version byte 0, an int sort mode, an unsigned short note count, the entries, an
	 * unsigned short category count, then the categories. Fields are replaced only after
	 * everything has been read, so a corrupt buffer leaves the old lists in place.
	 */
	private boolean parseIndex(Context context, File indexFile, byte[] b, boolean save, NoteEntry selected) throws Exception {
		try {
			resetSearchCursor();
			NoteChain newNotes=new NoteChain();
			HashMap newNodes=new HashMap();
			HashMap newCategories=new HashMap();
			
			newNotes.clear();
			newNodes.clear();
			ByteArrayInputStream bis = new ByteArrayInputStream(b);
			byte[] tb = new byte[8];
			
			// Only version 0 is understood; any other first byte is treated as corruption.
			if(bis.read()!=0)
				throw new Exception();
			
			int newSortMode = AppUtils.readInt(bis, tb);
			
			int len = AppUtils.readUnsignedShort(bis, tb);
			
			long ct_hour = System.currentTimeMillis();
			
			for(int i = 0;i < len;i++) {
				NoteEntry note = NoteEntry.read(bis,tb);
				// Modification times in the future are clamped to now.
				if(note.lastModified>ct_hour)
					note.lastModified=ct_hour;

				newNotes.addLast(note);
				// A repeated ID keeps both entries in the list but only the later one in the map.
				newNodes.put(note.fileName, note);
			}
			
			len = AppUtils.readUnsignedShort(bis, tb);
			for(int i=0;i<len;i++) {
				NoteItem item = NoteItem.readFrom(bis,tb);
				newCategories.put(item.fileName, item);
			}

			sortMode = newSortMode;
			this.noteList = newNotes;
			this.notesById = newNodes;
			this.categories = newCategories;
		} catch(Exception e) {
			// On any parse error the on-disk state is marked unknown before rethrowing.
			lastIndexTime = 0;
			throw e;
		}
		
		refreshCategoryNames();
		
		hasUnindexedFiles=false;
		
		// True only until initialize has read the index once.
		if(skipOrphanScan)
			return true;
		
		File noteDir = new File(AppSettings.load(null).appDir+folder);
		String[] fileList = noteDir.list();
		if(fileList==null)
			return true;
		boolean addedSelected=false;

		for(String fileName:fileList) {
			if(fileName.endsWith(".notz")) {
				String id=fileName.substring(0, fileName.length()-5);
				
				// The selected note is not counted as unindexed, because it is put back into the
				// list below.
				if((selected==null || !id.equals(selected.fileName)) && findNoteById(id)==null) {
					// Layout is <folder>/<id>.notz/<id>.note: the .notz entry is a directory that
					// holds the note file.
					File entryFile = new File(noteDir.getAbsolutePath()+"/"+fileName, id+".note");
					if(entryFile.exists() && entryFile.canRead())
						hasUnindexedFiles=true;
				}
			}
		}
		// Keeps the selected note of this page in the index even when the file just read lacks it,
		// and writes the index back.
		if(selected!=null && NoteManager.findStore(selected.folder)==this) {
			NoteEntry e = findNoteById(selected.fileName);
			if(e==null) {
				noteList.insertUnique(null,selected);
				notesById.put(selected.fileName,selected);
				addedSelected=true;
			}
		}

		if(addedSelected || lastIndexTime==0) {
			try {
				// When the selected note was added, the backup copy is refreshed too. Otherwise
				// the caller's flag decides, so parsing the backup itself (save=true) does not
				// rewrite it.
				if(!saveIndexFile(context, indexFile, (addedSelected?false:save))) {
					lastIndexTime = 0;
					return readIndexFile(context,indexFile,selected);
				}
				lastIndexTime = 1000 * (indexFile.lastModified() / 1000);
				lastIndexSize = indexFile.length();
			} catch (Exception e) {
				lastIndexTime = 0;
				return false;
			}
		}
		return true;
	}
	/** Reads the index file under a shared file lock and parses it; rebuilds the index if it is unreadable. */
	private boolean readIndexFile(Context context, File indexFile, NoteEntry selectedEntry) {
		synchronized(NoteManager.lock) {
			if(selectedEntry==null)
				selectedEntry=(AppSettings.currentHint!=null ? (NoteEntry)notesById.get(AppSettings.currentHint.storage) : null);
			
			// (lastIndexTime=0) != 0 is always false. It only resets the known state, and the
			// result is that of the right-hand side; here the index is rebuilt through loadIndex.
			if(!indexFile.exists())
				return (lastIndexTime=0) != 0 || loadIndex(context,indexFile,selectedEntry);
			
			if(!indexFile.canRead() || !indexFile.isFile())
				return (lastIndexTime=0) != 0 || false;
			try {
				FileInputStream fis = new FileInputStream(indexFile);
				FileChannel channel = fis.getChannel();
				FileLock lock = null;
				boolean overlapped = false;
				// Up to six tries for a shared lock over the whole file, sleeping one second after
				// each failure. The caller can be held up to about six seconds while holding
				// NoteManager.lock.
				for(int i=0;i < 6;i++) {
					try {
						lock = channel.tryLock(0, Long.MAX_VALUE, true);
					} catch(OverlappingFileLockException e) {
						// Already locked within this process: read without a lock.
						overlapped = true;
						break;
					} catch(Exception e) {
						lock = null;
					}
					if(lock!=null)
						break;
					Thread.sleep(1000);
				}
				
				// No lock after the retries and no in-process overlap, so give up without reading.
				if(lock==null && !overlapped) {
					try {
						fis.close();
					} catch (Exception e1) {
					}
					return (lastIndexTime=0) != 0 || false;
				}
				
				byte[] b = AppUtils.readAll(fis,lock);
				if( b==null)
					throw new Exception();
				// Time and size are recorded before parsing, so a save started inside parseIndex
				// does not see its own read as a conflict.
				lastIndexTime = 1000 * (indexFile.lastModified() / 1000);
				lastIndexSize = indexFile.length();
				return parseIndex(context,indexFile,b,false,selectedEntry);
			} catch (Exception e) {
				// Unreadable or corrupt file: delete it and let loadIndex rebuild it from the
				// backup copy or from memory. If it cannot be deleted, fail.
				if(indexFile.exists() && !indexFile.delete()) {
					lastIndexTime = 0;
					return (lastIndexTime=0) != 0 || false;
				}
				return (lastIndexTime=0) != 0 || loadIndex(context,indexFile,selectedEntry);
			}
		}
	}
	

	/**
	 * Assigns {@code scrollPosition} sequentially, starting after
	 * {@code lastSlot}, to the untitled notes of the given day that have
	 * none yet.
	 *
	 * @param dayStart   Epoch millis of the day's midnight
	 * @param lastSlot   Current maximum scroll slot for the day; -1 to skip
	 */
	private void assignDaySlots(long dayStart, int lastSlot) {
		if (lastSlot == -1) return;
		for (NoteEntry p = (NoteEntry) noteList.head; p != null; p = (NoteEntry) p.next) {
			// The list is ordered by sortTime: earlier notes are skipped and the first note past
			// the day ends the scan. E.g. lastSlot 2 and two unnumbered untitled notes give slots
			// 3 and 4.
			if (p.sortTime < dayStart) continue;
			if (p.title != null) continue;
			if (p.sortTime >= dayStart + 86400000L) break;
			// Notes already numbered keep their slot.
			if (p.scrollPosition != 0) continue;
			if (p.isDeletedRemotely()) continue;
			++lastSlot;
			p.scrollPosition = lastSlot;
		}
	}
	
	/**
	 * Writes the index file, using the currently shown note as hint entry.
	 */
	public boolean saveIndex(Context context) {
		synchronized(NoteManager.lock) {
			return saveIndexFor(context,AppSettings.currentHint!=null ? (NoteEntry)notesById.get(AppSettings.currentHint.storage) : null);
		}
	}
	/**
	 * Writes the index file; if it was changed on disk, re-reads it and keeps
	 * {@code selectedEntry} in the index.
	 */
	public boolean saveIndexFor(Context context, NoteEntry selectedEntry) {
		boolean b;
		File indexFile = new File(AppSettings.load(null).appDir+folder+"index.nti");
		synchronized(NoteManager.lock) {
			try {
				// On conflict the disk copy replaces the in-memory lists. Only selectedEntry is
				// put back by parseIndex.
				b = saveIndexFile(context, indexFile, false);
				if(!b)
					b = readIndexFile(context,indexFile,selectedEntry);
			} catch (Exception e) {
				return false;
			}
		}
		return b;
	}

	/** Sets {@link #hasUnindexedFiles} if the page folder holds a readable note missing from the index. */
	private void checkOrphanFiles() {
		hasUnindexedFiles=false;
		File noteDir = new File(AppSettings.load(null).appDir+folder);
		String[] fileList = noteDir.list();
		
		if (fileList == null)
			return;
		for(String fileName:fileList){
			if (!fileName.endsWith(".notz"))
				continue;

			String id=fileName.substring(0, fileName.length()-5);
			if(findNoteById(id)!=null)
				continue;
			File entryFile = new File(noteDir.getAbsolutePath()+"/"+fileName, id+".note");
			if(entryFile.exists() && entryFile.canRead()) {
				hasUnindexedFiles=true;
				break;
			}
		}
	}
	/**
	 * Keeps only those paths in {@link #store} that belong to notes still in
	 * the note list.
	 */
	private void refreshCategoryNames() {
		HashSet newCatNames = new HashSet();

		for (NoteEntry cur = (NoteEntry) noteList.head; cur != null; cur = (NoteEntry) cur.next) {
			String fn = NoteFile.buildFilePath(cur.folder, cur.fileName);
			if (store.contains(fn))
				newCatNames.add(fn);
		}

		store.replaceAll(newCatNames);
	}
	
	/**
	 * Creates a new blank note at the given time and persists the index.
	 * Unknown categories and {@code "##all"} fall back to unfiled.
	 *
	 * @param contents  Application context
	 * @param category  Category
	 * @param sortTime  Sort time
	 * @return the new note entry
	 */
	public NoteEntry createNote(Context contents, String category, long sortTime) {
		if("##all".equals(category) || !hasCategory(category))
			category = "##unfiled";

		resetSearchCursor();
		SyncState sstate = SyncState.getInstance();
		final NoteEntry entry;

		// Lock order is the sync-state lock, then NoteManager.lock, as in every other method here
		// that takes both.
		synchronized (sstate.lock) {
		synchronized (NoteManager.lock) {
			entry = new NoteEntry(prefix+category, NoteEntry.newId(), sortTime);
			notesById.put(entry.fileName, entry);
			
			// Only a note that was actually inserted stamps the page as changed for sync; the
			// trash page is never stamped.
			if(noteList.insertUnique(null, entry)) {
				NoteIndex nMan=this;
				if(nMan!=NoteManager.getTrash()) {
					if(nMan==NoteManager.getNotes())
						sstate.tagsStamp = System.currentTimeMillis();
					else
						sstate.notesStamp = System.currentTimeMillis();
					sstate.save(true);
				}
			}
			normalizeNoteOrder(entry);

			if(saveIndexFor(contents,entry))
				return entry;
		}
		}
		
		// Reached only when saving failed; the entry stays in memory and is still returned.
		Toast.makeText(contents, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
		return entry;
	}
	/**
	 * Removes a note entry from the index and saves the index.
	 *
	 * @param contents Application context; if null the index is written without a context
	 * @param fileName Note ID
	 * @param triggerIndexUpdate Show an error toast if saving fails
	 * @return The removed entry, or null
	 */
	public NoteEntry removeNote(Context contents, String fileName, boolean triggerIndexUpdate) {
		resetSearchCursor();
		synchronized(NoteManager.lock) {
			NoteEntry c = (NoteEntry) noteList.head;
			while(c!=null) {
				final NoteEntry next = (NoteEntry) c.next;
				if(c.fileName.equals(fileName)) {
					noteList.remove(c);
					notesById.remove(fileName);
					resetSearchCursor();
					// Without a context only the shared file is written: no backup copy and no
					// conflict re-read.
					if(contents!=null)
					{
						if(!saveIndexFor(contents,null) && triggerIndexUpdate)
							Toast.makeText(contents, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
					} else
						rebuildIndex();
					return c;
				}
				c = next;
			}
		}
		return null;
	}
	/**
	 * Moves the specified note to the end of the specified date.
	 *
	 * @param fileName Note ID
	 * @param year Calendar year
	 * @param month Calendar month
	 * @param mday Day of month
	 * @return The moved entry, or null if the note was not found or already on that date
	 */
	protected NoteEntry placeNoteOnDate(String fileName, int year, int month, int mday) {
		final java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.set(year, month, mday, 0, 0, 0);
		// cal.set leaves MILLISECOND as taken from the current time, so it is cut off here. The
		// same truncation is used for every day start in this class.
		final long dayStart = (cal.getTimeInMillis() / 1000) * 1000;
		
		NoteEntry entry = findNoteById(fileName);
		
		if (entry==null)
			return null;
		
		// Scan up to the end of the target date to find the last note before it.
		NoteEntry c=(NoteEntry) noteList.head;
		NoteEntry x=null;
		int lastSlot = -1;
		
		while(c!=null) {
			if (c.sortTime >= dayStart + 86400000L) // 1000 * 60 * 60 * 24
				break;
			if (c.sortTime >= dayStart && c.title == null) {
				// Already an untitled note of that day: nothing to move.
				if (c == entry)
					return null;
				// Highest slot among the day's untitled notes, so the moved note can be numbered
				// after it.
				if (c.scrollPosition > lastSlot && !c.isDeletedRemotely())
					lastSlot = c.scrollPosition;
			}
			x = c;
			c = (NoteEntry) c.next;
		}
		
		if (x == entry) {
			// Already at the insertion point - just update the timestamp.
			entry.sortTime = dayStart;
			entry.scrollPosition = 0;
			if (entry.title == null)
				assignDaySlots(dayStart, lastSlot);
			return entry;
		}
		
		resetSearchCursor();
		noteList.remove(entry);
		if (x == null) {
			// No note before the end of the target date - insert at the very beginning.
			entry.sortTime = dayStart;
			noteList.addFirst(entry);
			entry.scrollPosition = 0;
		} else {
			// Keep the list sorted: never go below the preceding note's time.
			entry.sortTime = dayStart > x.sortTime ? dayStart : x.sortTime;
			noteList.insertAfter(x, entry);
			entry.scrollPosition = 0;
			if (entry.title == null)
				assignDaySlots(dayStart, lastSlot);
		}
		
		return entry;
	}

	/**
	 * Returns the note following the specified one in the book.
	 *
	 * @param filter Book identifier
	 * @param fileName Note ID
	 * @return The next note entry, or null
	 */
	public NoteEntry findNextInSeries(String filter, String fileName) {
		NoteEntry entry, mCurrent;
		String[] selectedNotes = null;
		if(filter.startsWith("$$"))
			selectedNotes=AppUtils.split(filter.substring(2),';');
		
		synchronized(NoteManager.lock) {
			entry = (NoteEntry)notesById.get(fileName);
			if(entry==null)
				return null;
			mCurrent = entry;
			entry = (NoteEntry) entry.next;
find_next:  { // Find NEXT entry..
			while(true) {
				if(entry==null)
					break find_next;
				if(selectedNotes==null ? NoteManager.isInFolder(entry,filter) : NoteManager.isInFolders(entry,selectedNotes)) {
					if(!entry.isDeletedRemotely())
						break;
					// Remotely deleted notes in the book are recorded in store. A newly added path
					// changes the numbering, so the cached count is dropped.
					if(store.add(NoteFile.buildFilePath(entry.folder, entry.fileName)))
						cachedBookCount=-1;
				}
				entry=(NoteEntry) entry.next;
			}
			// The cached count stays valid only if numbering is contiguous, e.g. current index 4
			// with next index 5.
			if(cachedBookCount!=-1 && mCurrent.sortIndex != entry.sortIndex - 1)
				cachedBookCount = -1;
			return entry;
		}
		// No next note: the current one must be the last, so its index has to equal the count.
		if(cachedBookCount!=-1 && mCurrent.sortIndex!=cachedBookCount)
			cachedBookCount = -1;
		return null;
		}
	}

	/** Renames a category and updates all note entries that reference it. */
	public String renameCategory(Context contents, String oldCatName, String newName) {
		// The part after the two-character prefix must not name a built-in folder.
		if(NoteManager.isBuiltinFolder(contents, AppUtils.getFileName(newName.substring(2)))) {
			Toast.makeText(contents, R.string.prompt_reserved_name, Toast.LENGTH_LONG).show();
			return null;
		}
		SyncState sstate=SyncState.getInstance();
		if(sstate==null)
			return null;
		synchronized (sstate.lock) {
		synchronized(NoteManager.lock) {
			if(categories.containsKey(newName)) {
				Toast.makeText(contents, R.string.prompt_exists_name, Toast.LENGTH_LONG).show();
				return null;
			}
			NoteItem catItem = (NoteItem)categories.remove(oldCatName);
			if(catItem==null)
				return null;
			long ct = System.currentTimeMillis();
			NoteEntry c = (NoteEntry) noteList.head;
			while(c!=null) {
				NoteEntry next = (NoteEntry) c.next;
				
				// Notes of the renamed category keep their root folder and get the new name.
				if(NoteManager.stripFolder(c.folder).equals(catItem.fileName)) {
					c.folder=NoteManager.rootFolder(c.folder)+newName;
					// The new syncTime makes these notes differ from their sync record.
					c.syncTime=ct;
				}
				c=next;
			}
			catItem.fileName=newName;
			categories.put(catItem.fileName, catItem);

			// A failed save still returns the new name; the rename stays in memory.
			if(!saveIndex(contents)) {
				Toast.makeText(contents, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
				return newName;
			}

			NoteIndex nMan=this;
			if(nMan != NoteManager.getTrash()) {
				sstate.syncItemsStamp = ct;
				
				sstate.save(true);
			}
			return newName;
		}
		}
	}

	/**
	 * Removes categories that no note uses and registers categories that are
	 * only referenced from note tags.
	 */
	public void pruneEmptyCategories() {
		boolean saveIndex = false;
		
		// Mark registered categories as unused (0).
		Collection cats = categories.values();
		for(Iterator i=cats.iterator(); i.hasNext(); ) {
			NoteItem ci = (NoteItem) i.next();
			// cacheIndex is reused here as a use count.
			ci.cacheIndex = 0;
		}
		
		// Increment use count for each category found in notes.
		for(NoteEntry c = (NoteEntry) noteList.head; c != null; c = (NoteEntry) c.next) {
			String catName = NoteManager.stripFolder(c.folder);
			NoteItem ci = (NoteItem) categories.get(catName);
			// A remotely deleted note is counted only if its folder is a registered category and
			// it has no tags.
			if((ci==null || c.tags.count!=0) && c.isDeletedRemotely())
				continue;
			if(ci != null)
				++ci.cacheIndex;
			
			for(int i=0;i<c.tags.count;++i) {
				ci = (NoteItem) categories.get(c.tags.items[i]);
				if(ci != null) {
					++ci.cacheIndex;
				} else {
					// A tag with no registered category is registered with count 1.
					ci = new NoteItem(c.tags.items[i],1);
					categories.put(c.tags.items[i], ci);
				}
			}
		}
		// Remove categories with a use count of 0 from the list.
		for(Iterator i=cats.iterator(); i.hasNext(); ) {
			NoteItem ci = (NoteItem) i.next();
			// "##unfiled" and "$$" categories are never pruned.
			if("##unfiled".equals(ci.fileName) || ci.fileName.startsWith("$$"))
				continue;
			
			if(ci.cacheIndex == 0) {
				// Removing through the values iterator removes the entry from the map.
				i.remove();
				saveIndex=true;
			}
		}

		// Writes the shared file only, without the backup copy.
		if(saveIndex)
			rebuildIndex();
	}
	/**
	 * Marks days with notes in the arrays {@code dayMapText} and
	 * {@code dayMapDrawn}.
	 *
	 * @param year Calendar year
	 * @param month Calendar month (0-11)
	 * @param dayMapText Array that receives a true flag for each day with a note
	 * @param dayMapDrawn Array that receives a true flag for each day with a formatted note
	 */
	public void markDaysWithNotes(int year, int month, boolean[] dayMapText, boolean[] dayMapDrawn) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1, 0, 0, 0);
		long monthStart = (cal.getTimeInMillis() / 1000) * 1000;
		cal.setTimeInMillis(monthStart);
		// Adding one month gives the right end for months of any length.
		cal.add(Calendar.MONTH, 1);
		long monthEnd = cal.getTimeInMillis();
		Arrays.fill(dayMapText, false);
		if(dayMapDrawn!=null)
			Arrays.fill(dayMapDrawn, false);
		synchronized(NoteManager.lock) {
			NoteEntry p = (NoteEntry) noteList.head;
			while(p != null) {
				long sortTime = p.sortTime;
				if(sortTime >= monthStart  && sortTime < monthEnd && !p.isDeletedRemotely()) {
					cal.setTimeInMillis(sortTime);
					int day = cal.get(Calendar.DAY_OF_MONTH);
					// Both arrays need a slot for every day of the month, i.e. at least 31.
					dayMapText[day-1] = true;
					if(p.hasOpenTodos && dayMapDrawn!=null) {
						dayMapDrawn[day-1] = true;
					}
				}
				p = (NoteEntry) p.next;
			}
		}
	}
	

	/**
	 * Sets the page default value and saves the index. The folder default is
	 * stored as 0.
	 *
	 * @param contents Application context
	 * @param colorId  New value
	 */
	public void setSortMode(Context contents, int colorId) {
		// The folder default is stored as 0; getDefaultSort maps 0 back to the current folder
		// value.
		if(colorId==NoteManager.folderColor(this.prefix)) // Default
			colorId=0;
		SyncState sstate = SyncState.getInstance();
		if(sstate==null)
			return;
		synchronized (sstate.lock) {
		synchronized (NoteManager.lock) {
			this.sortMode = colorId;
			if(!saveIndex(contents)) {
				Toast.makeText(contents, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
				return;
			}
			
			sstate.settingsStamp = System.currentTimeMillis();
			sstate.save(true);
		}
		}
	}
	/** Assigns a color to the category; {@code "##all"} sets the page default. */
	public void setCategoryColor(Context contents, String category, int colorId) {
		if("##all".equals(category)) {
			setSortMode(contents,colorId);
			return;
		}
		SyncState sstate = SyncState.getInstance();
		if(sstate==null)
			return;
		
		synchronized (sstate.lock) {
		synchronized (NoteManager.lock) {
			// A color equal to the page default is stored as 0.
			if(colorId==getDefaultSort())
				colorId = 0;
			
			NoteItem item = (NoteItem)categories.get(category);
			if(item==null)
				return;
			// Unchanged color: no save and no sync stamp.
			if(item.color==colorId)
				return;
			item.color=colorId;
			
			if(!saveIndex(contents)) {
				Toast.makeText(contents, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
				return;
			}
			
			NoteIndex nMan=this;
			if(nMan != NoteManager.getTrash()) {
				if(category.startsWith("$$")) {
					if(prefix=="##notes/")
						sstate.primaryStamp=System.currentTimeMillis();
					else if(prefix=="##archive/")
						sstate.secondaryStamp=System.currentTimeMillis();
				} else
					sstate.syncItemsStamp = System.currentTimeMillis(); // for category info sync
				
				sstate.save(true);
			}
		}
		}
	}
	/**
	 * Resets the scroll position of an untitled note and renumbers the
	 * notes of its day; with null, does so for all unnumbered notes.
	 */
	public void normalizeNoteOrder(NoteEntry x) {
		if(x==null) {
			NoteEntry c=(NoteEntry) noteList.head;
			while(c!=null) {
				// Only untitled notes without a positive slot are renumbered.
				if(c.title == null && c.scrollPosition <= 0 && !c.isDeletedRemotely())
					normalizeNoteOrder(c);
				c=(NoteEntry) c.next;
			}
			return;
		}
		if(x.title != null)
			return;
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTimeInMillis(x.sortTime);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		long t=(cal.getTimeInMillis() / 1000) * 1000;
		NoteEntry c=(NoteEntry) noteList.head;
		int mxIndex=-1;
		while(c!=null) {
			if(c.sortTime>=t && c.title == null) {
				if(c.sortTime >= t + 86400000L)
					break; // +24 hours
				// x itself is excluded, so it is numbered after the others.
				if(c != x && c.scrollPosition > mxIndex && !c.isDeletedRemotely())
					mxIndex = c.scrollPosition;
			}
			c=(NoteEntry) c.next;
		}
		// E.g. the other notes of the day hold slots 1 and 3: x gets 4, after any earlier
		// unnumbered notes in list order.
		x.scrollPosition = 0;
		assignDaySlots(t,mxIndex);
	}

	/**
	 * Moves a note next to the target note, taking over its sort time.
	 *
	 * @param cookie      Note to move
	 * @param overTarget  Target note
	 * @param forceInsert True to insert after the target, false to insert before it
	 */
	public void moveNote(NoteEntry cookie, NoteEntry overTarget, boolean forceInsert) {
		resetSearchCursor();
		// Taking the target's time keeps the list ordered by sortTime. syncTime changes only when
		// the time actually changes.
		if(cookie.sortTime != overTarget.sortTime) {
			cookie.sortTime = overTarget.sortTime;
			cookie.syncTime = System.currentTimeMillis();
		}

		if(forceInsert)
			noteList.insertAfter(overTarget, cookie);
		else
			noteList.insertBefore(overTarget, cookie);
		normalizeNoteOrder(cookie);
	}

	/** Adds the notes that need syncing to {@code l}. */
	public void collectNotes(SyncState sstate, LinkedHashMap l,boolean isRemote) {
		synchronized(NoteManager.lock) {
			NoteEntry c=(NoteEntry) noteList.head;
			while(c!=null) {
				// Unflagged notes are always added. Flagged ones are added only when there is no
				// sync record or their syncTime differs from the first record.
				if(!c.isFlagged) {
					if(c.isDeletedRemotely()) {
						c = (NoteEntry) c.next;
						continue;
					}
					// The first SyncFileInfo for an ID is kept.
					if(!l.containsKey(c.fileName))
						l.put(c.fileName, new SyncFileInfo(c, isRemote));
				} else {
					RecordList actualRec=(RecordList)sstate.entriesByName.get(c.fileName);
					CategoryRules actualData=RecordList.firstRecord(actualRec);
					
					if(actualData == null || c.syncTime!=actualData.syncTime) {
						if(c.isDeletedRemotely()) {
							c = (NoteEntry) c.next;
							continue;
						}
						if(!l.containsKey(c.fileName))
							l.put(c.fileName, new SyncFileInfo(c,isRemote));
					}
				}
				c=(NoteEntry) c.next;
			}
		}
	}

	/** Writes the colors of the categories that have a file and a color set. */
	public void writeCategories(ByteArrayOutputStream bos, byte[] buffer) {
		try {
		synchronized(NoteManager.lock) {
			// Both passes use the same filter, so the count written equals the number of records
			// that follow.
			int nCount=0;
			Collection cats =categories.values();
			for(Iterator i=cats.iterator(); i.hasNext(); ) {
				NoteItem item = (NoteItem)i.next();
				if(!item.fileExists() || item.fileName.startsWith("$$"))
					continue;
				if(item.color==0)
					continue;
				++nCount;
			}
			AppUtils.writeShort(bos, (short)nCount, buffer);
			for(Iterator i=cats.iterator(); i.hasNext(); ) {
				NoteItem item = (NoteItem)i.next();
				if(!item.fileExists() || item.fileName.startsWith("$$"))
					continue;
				if(item.color==0)
					continue;
				AppUtils.writeString(bos, item.fileName, buffer);
				AppUtils.writeInt(bos, item.color, buffer);
			}
		}
		} catch(Exception e) {
		}
	}
	

	public void collectAllNotes(LinkedHashMap output) {
		synchronized(NoteManager.lock) {
			NoteEntry c=(NoteEntry) noteList.head;
			while(c!=null) {
				if(c.isDeletedRemotely()) {
					c = (NoteEntry) c.next;
					continue;
				}
				if(!output.containsKey(c.fileName))
					output.put(c.fileName, new SyncFileInfo(c,false));
				c=(NoteEntry) c.next;
			}
		}
	}

	public void collectStarred(List<NoteEntry> output) {
		synchronized(NoteManager.lock) {
			NoteEntry c=(NoteEntry) noteList.head;
			while(c!=null) {
				if(c.isPinned && !c.isMissingFile())
					output.add(c);
				c=(NoteEntry) c.next;
			}
		}
	}

	public void collectModifiedAfter(List<NoteEntry> output, long syncHour) {
		synchronized(NoteManager.lock) {
			NoteEntry c=(NoteEntry) noteList.head;
			while(c!=null) {
				if(c.lastModified > syncHour)
					output.add(c);
				c=(NoteEntry) c.next;
			}
		}
	}

	protected boolean addCategoryEntry(NoteItem item) {
		synchronized (NoteManager.lock) {
			if(categories.containsKey(item.fileName))
				return false;
			categories.put(item.fileName,item);
			return true;
		}
	}
	/**
	 * Removes the given categories that no note uses.
	 *
	 * @return true if a category was removed and the index was saved
	 */
	public boolean removeCategories(Context contents, String[] names) {
		boolean b=false;

		// Only categories without notes are removed.
		synchronized (NoteManager.lock) {
			for(String fileName:names) {
				if(NoteManager.isNoteKey(fileName) || "##all".equals(fileName) || "##unfiled".equals(fileName))
					continue;
				NoteEntry c=(NoteEntry) noteList.head;
				boolean found=false;
				while(c!=null) {
					if(NoteManager.stripFolder(c.folder).equals(fileName))
						if(!c.isDeletedRemotely()) {
							found = true;
							break;
						}
					c = (NoteEntry) c.next;
				}
				if(!found) {
					if(categories.remove(fileName)!=null)
						b=true;
				}
			}
			if(b) {
				if(saveIndex(contents))
					return true;
				Toast.makeText(contents, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
			}
			return false;
		}
	}
	
	/** Returns true if a note that is not deleted differs from its sync record. */
	public boolean hasUnsyncedNotes(SyncState sstate) {
		synchronized(NoteManager.lock) {
			NoteEntry c=(NoteEntry) noteList.head;
			while(c!=null) {
				CategoryRules actualData=RecordList.firstRecord((RecordList)sstate.entriesByName.get(c.fileName));
				if((actualData == null || c.syncTime!=actualData.syncTime) && !c.isDeletedRemotely())
					return true;
				c=(NoteEntry) c.next;
			}
			return false;
		}
	}

	/**
	 * "##all" and "##unfiled" always count as existing.
	 */
	public boolean hasCategory(String category) {
		if("##all".equals(category) || "##unfiled".equals(category))
			return true;
		synchronized(NoteManager.lock) {
			return categories.containsKey(category);
		}
	}

	/** Adds a category without saving the index; false if it already exists. */
	public boolean putCategory(String categoryName, int colorId, String categoryTag) {
		NoteItem item = new NoteItem(categoryName,0);
		item.color = colorId;
		item.tag = categoryTag;
		return addCategoryEntry(item);
	}

	/** Puts the note into the index, replacing an entry with the same ID. */
	public boolean putNote(HashMap sameDatePlanner, NoteEntry newNote) {
		resetSearchCursor();
		synchronized (NoteManager.lock) {
			// Any entry with the same ID is replaced before inserting.
			NoteEntry old=(NoteEntry)notesById.put(newNote.fileName, newNote);
			if(old!=null)
				noteList.remove(old);
			return noteList.insertUnique(sameDatePlanner,newNote);
		}
	}

	public boolean hasStarredIn(String[] ids) {
		boolean exists=false;
		synchronized (NoteManager.lock) {
			for(String fName:ids) {
				NoteEntry cur= findNoteById(fName);
				if(cur!=null && cur.isPinned) {
					exists=true;
					break;
				}
			}
		}
		return exists;
	}

	/**
	 * Returns the notes of the given day and renumbers all notes.
	 *
	 * @return Note array
	 */
	public NoteEntry[] notesOnDate(int year, int month, int mday) {
		NoteEntry[] retVal;
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.set(year, month, mday, 0, 0, 0);
		long dayFirst = (cal.getTimeInMillis() / 1000) * 1000;
		long dayNext = dayFirst + 86400000L;
		int items=0;
		synchronized(NoteManager.lock) {
			// Sized for the whole list, then trimmed to the notes found.
			retVal = new NoteEntry[noteList.size];
			NoteEntry c = (NoteEntry) noteList.head;
			
			int z=0;
			while(c!=null) {
				// Numbering covers the whole list, skipping notes in store, not only the notes of
				// the requested day.
				if(!store.contains(NoteFile.buildFilePath(c.folder, c.fileName)))
					c.sortIndex=++z;
				if(c.sortTime >= dayFirst && c.sortTime < dayNext) {
					if(!c.isDeletedRemotely())
						retVal[items++] = c;
					else if(store.add(NoteFile.buildFilePath(c.folder, c.fileName)))
						cachedBookCount=-1;
				}
				c = (NoteEntry) c.next;
			}
		}

		NoteEntry trimmed[];
		if(retVal.length>items) {
			trimmed=new NoteEntry[items];
			System.arraycopy(retVal,0,trimmed,0,items);
		} else
			trimmed=retVal;
		return trimmed;
	}
	/** Returns the note preceding the specified one in the book. */
	public NoteEntry findPrevInSeries(String filter, String fileName) {
		NoteEntry entry, mCurrent;
		String[] selectedNotes=null;
		if(filter.startsWith("$$"))
			selectedNotes = AppUtils.split(filter.substring(2),';');
		
		synchronized(NoteManager.lock) {
			entry = (NoteEntry)notesById.get(fileName);
			if(entry==null)
				return null;
			mCurrent = entry;
			entry = (NoteEntry) entry.prev;
find_next:	{ // Find previous entry..
					while(true) {
						if(entry == null) 
							break find_next;
						if(selectedNotes==null ? NoteManager.isInFolder(entry,filter) : NoteManager.isInFolders(entry,selectedNotes)) {
							if(!entry.isDeletedRemotely())
								break;
							if(store.add(NoteFile.buildFilePath(entry.folder, entry.fileName)))
								cachedBookCount=-1;
						}
						entry = (NoteEntry) entry.prev;
					}
					// The cached count stays valid only if the previous index is exactly one
					// lower.
					if(cachedBookCount!=-1  && mCurrent.sortIndex != entry.sortIndex + 1)
						cachedBookCount = -1;
					return entry;
				}

				// No previous note: the current one must be number 1.
				if(cachedBookCount!=-1  && mCurrent.sortIndex != 1)
					cachedBookCount = -1;
				return null;
		}
	}

	/** Returns the last note of the book. */
	public NoteEntry findFirstInSeries(String filter) {
		NoteEntry entry;
		String[] selectedNotes = null;
		if(filter.startsWith("$$"))
			selectedNotes = AppUtils.split(filter.substring(2),';');
		
		synchronized(NoteManager.lock) {
			entry = (NoteEntry) noteList.tail;
// Starts at the tail, so the book's last note in list order is returned; remotely deleted ones are
// recorded in store on the way.
find_prev:	{// Search from the tail..
					while(true) {
						if(entry == null) 
							return null;
						if(selectedNotes==null ? NoteManager.isInFolder(entry,filter) : NoteManager.isInFolders(entry,selectedNotes)) {
							if(!entry.isDeletedRemotely()) {
								break;
							}
							if(store.add(NoteFile.buildFilePath(entry.folder, entry.fileName)))
								cachedBookCount=-1;
						}
						entry = (NoteEntry) entry.prev;
					}
				}
				return entry;
		}
	}

	public NoteEntry findNextSibling(String fileName) {
		synchronized(NoteManager.lock) {
			NoteEntry e = findNoteById(fileName);
			if(e==null)
				return null;
			e = (NoteEntry) e.next;
			while(e!=null) {
				// Only notes with media are stepped to; remotely deleted ones are passed over.
				if(e.hasMedia && !e.isDeletedRemotely())
					break;
				e = (NoteEntry) e.next;
			}
			return e;
		}
	}
	public NoteEntry findPrevSibling(String fileName) {
		synchronized(NoteManager.lock) {
			NoteEntry e=findNoteById(fileName);
			if(e==null)
				return null;
			e = (NoteEntry) e.prev;
			while(e!=null) {
				if(e.hasMedia && !e.isDeletedRemotely())
					break;
				e = (NoteEntry) e.prev;
			}
			return e;
		}
	}

	public boolean containsNoteWithTag(String tagId) {
		synchronized(NoteManager.lock) {
			NoteEntry p = (NoteEntry) noteList.head;
			while(p!=null) {
				for(int i=0;i<p.tags.count;++i) {
					if(!p.tags.items[i].equals(tagId))
						continue;
					if(!p.isDeletedRemotely())
						return true;
					// A match on a remotely deleted note does not count, and its remaining tags
					// are skipped.
					break;
				}
				p=(NoteEntry) p.next;
			}
		}
		return false;
	}

	public int countForPath(String path) {
		synchronized(NoteManager.lock) {
			// 0 is treated like -1, so an empty book is recounted on every call.
			if(cachedBookCount <= 0)
				return recountBooks(NoteManager.stripFolder(path), null);

			return cachedBookCount;
		}
	}

	public NoteEntry findNoteById(String fileName) {
		if(fileName==null)
			return null;
		synchronized(NoteManager.lock) {
			return (NoteEntry)notesById.get(fileName);
		}
	}

	public String newUntitledName(Context contents, String prefixFolder) {
		String newName=AppUtils.sanitizeName(contents.getString(R.string.untitled));
		if(prefixFolder!=null) {
			synchronized(NoteManager.lock) {
				// With prefixFolder the name is always suffixed: <name>_1, then <name>_2 and so
				// on, under "##" + prefixFolder + "/".
				int mm=1;
				String r;
				while(true) {
					r = newName+"_"+mm;
					if(categories.containsKey("##"+prefixFolder+"/"+r)) {
						mm++;
						continue;
					}
					break;
				}
				return r;
			}
		}
		return uniqueCategoryName(contents, newName);
	}

	public String uniqueCategoryName(Context contents, String name) {
		synchronized(NoteManager.lock) {
			// A built-in folder name also forces a suffix, even when no such category exists.
			if(!NoteManager.isBuiltinFolder(contents,AppUtils.getFileName(name)) && !categories.containsKey("##"+name))
				return name;
			
			int mm=1;
			String r;
			while(true) {
				r = name+"_"+mm;
				if(categories.containsKey("##"+r)) {
					mm++;
					continue;
				}
				break;
			}
			return r;
		}
	}

	public String[] noteIdsInCategory(String categoryName) {
		String[] retVal;
		int count=0;
		synchronized(NoteManager.lock) {
			retVal = new String[noteList.size];
			NoteEntry c = (NoteEntry) noteList.head;
			while(c!=null) {
				if(NoteManager.isUnderFolder(c,categoryName) && !c.isDeletedRemotely())
					retVal[count++] = c.fileName;
				c = (NoteEntry) c.next;
			}
		}

		String[] trimmed;
		if(retVal.length>count) {
			trimmed=new String[count];
			System.arraycopy(retVal,0,trimmed,0,count);
		} else
			trimmed=retVal;
		return trimmed;
	}
	/**
	 * Lists the notes of a category and numbers them.
	 *
	 * @param sortMode 0: list order, 1: by modification time, 2: by title and date
	 */
	public NoteEntry[] listNotesInCategory(String categoryName, int sortMode) {
		String[] selectedNotes=null;
		if(categoryName.startsWith("$$"))
			selectedNotes = AppUtils.split(categoryName.substring(2),';');
		synchronized(NoteManager.lock) {
			NoteEntry[] retVal = new NoteEntry[noteList.size];
			NoteEntry c = (NoteEntry) noteList.head;
			int fileSeq=0;
			int count=0;
			while(c!=null) {
				if(selectedNotes==null? NoteManager.isInFolder(c,categoryName) : NoteManager.isInFolders(c,selectedNotes)) {
					if(!c.isDeletedRemotely()) {
						c.sortIndex = ++fileSeq;
						retVal[count++] = c;
					} else if(store.add(NoteFile.buildFilePath(c.folder, c.fileName)))
						cachedBookCount=-1;
				}
				c = (NoteEntry) c.next;
			}
			if(sortMode == 0)
				return retVal;
			boolean byTitle = (sortMode == 2);
			// Exchange sort over the first count entries. In mode 2, untitled notes come first,
			// ordered by sortTime and then scrollPosition, followed by titled notes by
			// case-insensitive title.
			for(int i = 0;i < count;i++) {
				for(int j = i + 1;j < count;j++) {
					if(byTitle) {
						if((retVal[i].title != null && (retVal[j].title == null
								|| retVal[i].title.compareToIgnoreCase(retVal[j].title) > 0)) ||
								(retVal[i].title == null && retVal[j].title == null
								&& (retVal[i].sortTime > retVal[j].sortTime
								|| (retVal[i].sortTime == retVal[j].sortTime && retVal[i].scrollPosition > retVal[j].scrollPosition)))) {
							NoteEntry t = retVal[i];
							retVal[i] = retVal[j];
							retVal[j] = t;
						}
					} else {
						// Mode 1: ascending modification time.
						if(retVal[i].lastModified> retVal[j].lastModified) {
							NoteEntry t = retVal[i];
							retVal[i] = retVal[j];
							retVal[j] = t;
						}
					}
				}
			}


			NoteEntry trimmed[];
			if(sortMode==2 && retVal.length>count) {
				trimmed=new NoteEntry[count];
				System.arraycopy(retVal,0,trimmed,0,count);
			} else
				trimmed=retVal;

			return trimmed;
		}
	}

	public String[] noteIdsMatching(String categoryName) {
		String[] retVal;
		String[] selectedNotes=null;
		int count=0;
		if(categoryName.startsWith("$$"))
			selectedNotes = AppUtils.split(categoryName.substring(2),';');
		synchronized(NoteManager.lock) {
			retVal = new String[noteList.size];
			NoteEntry c = (NoteEntry) noteList.head;
			while(c!=null) {
				if(selectedNotes==null? NoteManager.isInFolder(c,categoryName) : NoteManager.isInFolders(c,selectedNotes)) {
					if(!c.isDeletedRemotely())
						retVal[count++] = c.fileName;
				}
				c = (NoteEntry) c.next;
			}
		}

		String trimmed[];
		if(retVal.length>count) {
			trimmed=new String[count];
			System.arraycopy(retVal,0,trimmed,0,count);
		} else
			trimmed=retVal;
		return trimmed;
	}
	/** Renumbers the notes of the book and caches their count. */
	public int recountBooks(String filter, String selected) {
		Log.d("FreeNote", "recalcBookCount");
		String selectedNotes[] = null;
		if(filter.startsWith("$$"))
			selectedNotes = AppUtils.split(filter.substring(2),';');

		synchronized(NoteManager.lock) {
			cachedBookCount = 0;

			// The currently shown note is always numbered, even when its path is in store.
			if(AppSettings.currentHint!=null)
				selected = AppSettings.currentHint.storage;
			NoteEntry c = (NoteEntry) noteList.head;

			while(c!=null) {
				if((selectedNotes==null ? NoteManager.isInFolder(c,filter) : NoteManager.isInFolders(c,selectedNotes))
						&& ((selected!=null && selected.equals(c.fileName))
							|| (!store.contains(NoteFile.buildFilePath(c.folder,c.fileName)))))
 					c.sortIndex = ++cachedBookCount;
				c = (NoteEntry) c.next;
			}
		}
		return cachedBookCount;
	}

	/**
	 * Kaydedilecek index dosyasini bayt dizisi olarak gerialir.
	 * @return Index dosyasinin byte dizisi
	 * @throws IOException Yazma sirasinda sorun olusursa
	 */
	private byte[] serializeIndex() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(2048);
		bos.write(0); // version code

		byte[] buffer = new byte[8];
		
		// Field order must match parseIndex exactly: sort mode, note count, entries, category
		// count, categories.
		synchronized(NoteManager.lock) {
			NoteEntry p;
			Collection cats;
			Iterator i;
			
			AppUtils.writeInt(bos, sortMode, buffer);
			// Written as a short and read back unsigned by parseIndex, so up to 65535 notes
			// round-trip.
			AppUtils.writeShort(bos, noteList.size, buffer);
			p=(NoteEntry) noteList.head;
			while(p!=null) {
				p.write(bos, buffer);
				p=(NoteEntry) p.next;
			}
			cats =categories.values();
			AppUtils.writeShort(bos, categories.size(), buffer);
			for(i=cats.iterator(); i.hasNext(); ) {
				NoteItem ci = (NoteItem)i.next();
				ci.writeTo(bos, buffer);
			}
		}
		
		return bos.toByteArray();
	}
	
	/** Deletes the internal backup copy of the index. */
	protected void deleteIndexFile(Context contents) {
		contents.deleteFile(folder.substring(0, folder.length()-1)+"_index.nti");
	}
	/** Sets the tag of a category; note keys and {@code "##all"} map to unfiled. */
	public void setCategoryTag(Context contents, String category, String tag) {
		if(NoteManager.isNoteKey(category) || "##all".equals(category))
			category = "##unfiled";
		SyncState sstate = SyncState.getInstance();
		if(sstate==null)
			return;
		synchronized (sstate.lock) {
		synchronized (NoteManager.lock) {
			NoteItem item = (NoteItem)categories.get(category);
			if(item==null)
				return;
			if(tag==null && item.tag==null)
				return;
			if(tag!=null && tag.equals(item.tag))
				return;
			item.tag=tag;
			if(!saveIndex(contents)) {
				Toast.makeText(contents, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
				return;
			}
			
			NoteIndex nMan=this;
			if(nMan != NoteManager.getTrash()) {
				sstate.syncItemsStamp = System.currentTimeMillis(); // Synchronize Category Information
				sstate.save(true);
			}
		}
		}
	}

	/** Writes the groups of notes that share the same sort time, in list order. */
	public void writeDateGroups(ByteArrayOutputStream output, byte[] tb) {
		try {
			NoteEntry last,note;
			HashMap<Long,LinkedHashSet<String>> noteGroups = new HashMap<Long,LinkedHashSet<String>>();

			synchronized (NoteManager.lock) {
				last=null;

				note = (NoteEntry) noteList.head;

				while(note!=null) {
					// The list is ordered by sortTime, so equal times form runs. last stays on the
					// first note of a run and every run ends up in one set.
					if(last!=null && last.sortTime == note.sortTime) {
						LinkedHashSet<String> lst = noteGroups.get(note.sortTime);
						if(lst==null) {
							lst=new LinkedHashSet<String>();
							noteGroups.put(note.sortTime,lst);
						}
						if(!lst.contains(last.fileName))
							lst.add(last.fileName);
						if(!lst.contains(note.fileName))
							lst.add(note.fileName);
					} else
						last=note;
					note=(NoteEntry) note.next;
				}

				Iterator<Map.Entry<Long, LinkedHashSet<String>>> iter = noteGroups.entrySet().iterator();

				// The group count comes first, followed by each time with its ID count and IDs.
				AppUtils.writeInt(output,noteGroups.size(),tb);

				while(iter.hasNext()) {
					Map.Entry<Long, LinkedHashSet<String>> entry = iter.next();
					AppUtils.writeLong(output,entry.getKey(),tb);

					LinkedHashSet<String> lst=entry.getValue();
					AppUtils.writeInt(output,lst.size(),tb);

					for(String fileName:lst) {
						AppUtils.writeShortString(output,fileName);
					}
				}
			}
		} catch(Exception e) {
		}
	}

	public String[] categoryNamesUnder(String category) {
		String s;
		ArrayList<String> items=new ArrayList<>();
		synchronized (NoteManager.lock) {
			for(Iterator<String> i = categories.keySet().iterator(); i.hasNext(); ) {
				s=i.next();
				if(s.startsWith("##"+category+"/"))
					items.add(s);
			}
		}
		return items.toArray(new String[] {});
	}
	
	/**
	 * Deletes empty {@code .nouse} marker files and, for notes that had one,
	 * the attachment files the note no longer uses.
	 *
	 * @return Number of bytes deleted
	 */
	protected long purgeUnusedFiles() {
		HashSet cleansedCategories=new HashSet();
		
		long time = 0;
		
		NoteEntry note = (NoteEntry) noteList.head;
		while(note!=null) {
			File finalTarget = new File(NoteFile.buildAttachDirPath(note.folder, note.fileName));

			if(!finalTarget.exists()) {
				note = (NoteEntry) note.next;
				continue;
			}
			
			String filePaths[] = finalTarget.list();
			if(filePaths==null) {
				note = (NoteEntry) note.next;
				continue;
			}

			boolean cleaned=false;
			
			for(String fileName:filePaths) {
				if(!fileName.endsWith(".nouse"))
					continue;
				File toDelete = new File(finalTarget,fileName);
				// Only empty .nouse markers are handled.
				if(toDelete.length()!=0)
					continue;
				
				toDelete.delete();

				// The name before ".nouse" is parsed as a number, e.g. "3.nouse" gives 3. Only a
				// positive number triggers the attachment sweep for this note.
				int items = AppUtils.parseIntOr(fileName.substring(0,fileName.length()-6),0);
				if(items > 0) {
					cleaned=true;
					break;
				}
			}
			
			if(!cleaned) {
				note = (NoteEntry) note.next;
				continue;
			}
			
			NoteFile file = new NoteFile(note.folder,note.fileName,null,null);
			if(!file.load((LoadRequest) null, false)) {
				long modified = note.lastModified;
				note = (NoteEntry) note.next;
				continue;
			}

			cleansedCategories.clear();
			// The set receives the names the note still uses. Every other file in the folder is
			// deleted and its length added to the total.
			file.collectAttachments(cleansedCategories,false, null, true);
			
			for(String fileName:filePaths) {
				if(cleansedCategories.contains(fileName))
					continue;
				File toDelete = new File(finalTarget,fileName);
				// The length is read before deleting; markers deleted above count as 0.
				time += toDelete.length();
				toDelete.delete();
			}
			
			note=(NoteEntry) note.next;
		}
		return time;
	}
	
	/**
	 * Adds a new category and saves the index.
	 *
	 * @return true on success, false if the category exists or the index was not saved
	 */
	public boolean addCategory(Context contents, String categoryName,int colorId, String categoryTag) {
		NoteItem item = new NoteItem(categoryName,0);
		item.color = colorId;
		item.tag = categoryTag;
		SyncState sstate = SyncState.getInstance();
		if(sstate==null)
			return false;
		
		synchronized (sstate.lock) {
		synchronized (NoteManager.lock) {
			if(!addCategoryEntry(item)) {
				Toast.makeText(contents, R.string.prompt_exists_name, Toast.LENGTH_LONG).show();
				return false;
			}
		}
			NoteIndex nMan=this;
			if(nMan != NoteManager.getTrash()) {
				if(categoryName.startsWith("$$")) {
					if(prefix=="##notes/")
						sstate.primaryStamp = System.currentTimeMillis();
					else if(prefix=="##archive/")
						sstate.secondaryStamp = System.currentTimeMillis();
				} else
					sstate.syncItemsStamp = System.currentTimeMillis(); // Synchronize Category Information
				
				sstate.save(true);
			}
			if(!saveIndex(contents)) {
				Toast.makeText(contents, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return true;
	}
	/**
	 * Creates a new note at the end of the list, reusing the last note if it
	 * is still empty. For note keys, the new note gets links to the notes.
	 */
	public NoteEntry createNoteInCategory(Context contents, String category,String tag) {
		String noteFolder=prefix;
		if("##all".equals(category) || (NoteManager.isNoteKey(category) || !hasCategory(category)))
			noteFolder+="##unfiled";
		else
			noteFolder+=category;
		resetSearchCursor();
		NoteEntry nData;
		synchronized (NoteManager.lock) {
			nData=null;
			if(noteList.tail!=null) {
				// An untouched last note, with lastModified 0 and no file, is reused instead of
				// adding another.
				if(((NoteEntry)noteList.tail).lastModified==0 && ((NoteEntry)noteList.tail).isMissingFile())
					nData = (NoteEntry)noteList.tail;
			}
			long time=System.currentTimeMillis();
			// Not reused when its predecessor's time is at or after now, since its sortTime
			// becomes now and would fall before that note.
			if(nData!=null && ((NoteEntry)nData.prev)!=null && ((NoteEntry)nData.prev).sortTime >= time) {
				nData=null;
			}

			if(nData==null) {
				nData = new NoteEntry(noteFolder,NoteEntry.newId(),tag);
				notesById.put(nData.fileName, nData);
				noteList.insert(nData,true);
			} else {
				nData.folder=noteFolder;
				nData.category = tag;
				nData.syncTime = time;
				nData.sortTime = time;
				if(contents instanceof FiiNote && !NoteManager.isNoteKey(category))
					((FiiNote)contents).showToast(contents.getString(R.string.empty_page),Toast.LENGTH_LONG);
			}

			// For note keys the text is one link per key, e.g. "$$a;b" gives links to a and b
			// separated by spaces.
			if(NoteManager.isNoteKey(category)) {
				FiiSpannableStringBuilder fssb;

				if(category.startsWith("$$")) {
					String[] nCats = AppUtils.split(category.substring(2),';');
					fssb = new FiiSpannableStringBuilder();
					for(String s:nCats) {
						fssb.append(LinkSpan.appendLink(new FiiSpannableStringBuilder(s),"0_"+s,1, 6)).append(' ');
					}
				} else
					fssb = LinkSpan.appendLink(new FiiSpannableStringBuilder(category),"0_"+category,1, 6);
				fssb.append('\n');
				NoteFile file=new NoteFile(noteFolder,nData.fileName,tag,null);
				file.text = fssb;
				file.createdTime = System.currentTimeMillis();
				file.textDirty = true; //Force..
				if(file.save(contents,true,false,true))
					return nData;
			}

			normalizeNoteOrder(nData);
			if(saveIndexFor(contents,nData))
				return nData;
		}

		if(contents instanceof FiiNote)
			((FiiNote)contents).showToast(contents.getString(R.string.prompt_save_err), Toast.LENGTH_LONG);
		else
			Toast.makeText(contents, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
		
		return nData;
	}
	
	/** Sums, per note, the largest count found in the names of empty {@code .nouse} files. */
	protected long calcUnusedBytes() {
		long time=0;
		
		NoteEntry note = (NoteEntry) noteList.head;
		
		while(note!=null) {
			File finalTarget = new File(NoteFile.buildAttachDirPath(note.folder, note.fileName));

			if(!finalTarget.exists()) {
				note = (NoteEntry) note.next;
				continue;
			}
			
			String filePaths[] = finalTarget.list();
			if(filePaths==null) {
				note = (NoteEntry) note.next;
				continue;
			}

			int unused=0,z;
			for(String fileName:filePaths) {
				if(!fileName.endsWith(".nouse"))
					continue;
				File toDelete = new File(finalTarget,fileName);
				if(toDelete.length()!=0)
					continue;
				// The largest number per note is taken, e.g. "2.nouse" and "5.nouse" add 5.
				z=AppUtils.parseIntOr(fileName.substring(0,fileName.length()-6),0);
				if(z > unused)
					unused = z;
			}
			time += unused;
			note=(NoteEntry) note.next;
		}
		return time;
	}
	
	/** Writes the index file without the internal backup copy. */
	public boolean rebuildIndex() {
		File indexFile = new File(AppSettings.load(null).appDir + folder+"index.nti");
		boolean b;
		synchronized(NoteManager.lock) {
			try {
				b = saveIndexFile(null, indexFile,true);
			} catch (Exception e) {
				b=false;
			}
			return b;
		}
	}
	
	/**
	 * Clears the content of a note: resets its modification time, sets its
	 * category, deletes its folder and drops it from the page cache.
	 *
	 * @param contents  Application context
	 * @param fileName  Note ID
	 * @param category  New category value
	 * @return The cleared entry, or null
	 */
	public NoteEntry removeNoteFile(Context contents, String fileName, String category) {
		synchronized(NoteManager.lock) {
			NoteEntry entry = findNoteById(fileName);
			
			if(entry!=null) {
				entry.lastModified=0;
				entry.category=category;
				entry.syncTime = System.currentTimeMillis();
				AppUtils.deleteRecursive(new File(NoteFile.buildDirPath(entry.folder, entry.fileName)));
				PageCache.getInstance().evictPage(fileName);
				if(!saveIndexFor(contents,null))
					Toast.makeText(contents, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
				return entry;
			}
			return null;
		}
	}
	public int countNotesWithTag(String category, String fileName) {
		synchronized (NoteManager.lock) {
			NoteEntry n = (NoteEntry) noteList.head;
			int count=0;
			while(n!=null) {
				// The note named by fileName is excluded. Each note counts once, even if the tag
				// repeats.
				if(fileName==null || !n.fileName.equals(fileName)) {
					innerloop:
					{
						for(int i=0;i<n.tags.count;i++) {
							if(n.tags.items[i].equals(category)) {
								if(!n.isDeletedRemotely())
									++count;
								break innerloop;
							}
						}
					}
				}
				n=(NoteEntry) n.next;
			}
			return count;
		}
	}

	/**
	 * Moves all categories under {@code oldName} into the group {@code catName}.
	 *
	 * @return The new name of the first moved category, or null
	 */
	public String moveCategory(Context contents, String oldName,
			String catName) {

		catName = AppUtils.sanitizeName(catName);
		SyncState sstate = SyncState.getInstance();
		if(sstate==null)
			return null;
		String ret;

		synchronized (sstate.lock) {
		synchronized (NoteManager.lock) {
			HashSet existingCategoryNames = new HashSet();
			for (Iterator i = categories.keySet().iterator(); i.hasNext(); ) {
				String name = (String) i.next();
				name = NoteManager.subfolderName(name);
				if (name == null)
					continue;
				existingCategoryNames.add(name);
			}
			// The group name must not already be used as a subfolder name.
			if(existingCategoryNames.contains(catName)) {
				Toast.makeText(contents, R.string.prompt_exists_name, Toast.LENGTH_LONG).show();
				return null;
			}

			boolean changed=false;
			NoteIndex nMan=this;
			long ct = System.currentTimeMillis();
			
			// This local array shadows the field; the map is reached through this.categories.
			String[] categories=categoryNamesUnder(oldName);
			
			for(String k:categories) {
				NoteItem category = (NoteItem) this.categories.remove(k);
				if(category==null)
					continue;

				NoteEntry c = (NoteEntry) noteList.head;
				while(c!=null) {
					final NoteEntry next = (NoteEntry) c.next;
					
					if(NoteManager.stripFolder(c.folder).equals(k)) {
						c.folder = NoteManager.rootFolder(c.folder)+"##"+catName+"/"+AppUtils.getFileName(k.substring(2));
						c.syncTime = ct;
					}
					c=next;
				}

				category.fileName = "##"+catName+"/"+AppUtils.getFileName(k.substring(2));
				this.categories.put(category.fileName, category);
				changed=true;
			}
				
			if (!changed)
				return null;

			ret="##"+catName+"/"+AppUtils.getFileName(categories[0].substring(2));
			if (!saveIndex(contents)) {
				Toast.makeText(contents, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
				return ret;
			}

			if (nMan != NoteManager.getTrash()) {
				sstate.syncItemsStamp = ct; // Synchronize Category Information
				sstate.save(true);
			}

			return ret;
		}
		}
	}
	
	/** Writes the colors of the {@code $$} categories. */
	public void writeSpecialCategories(ByteArrayOutputStream bos, byte[] buffer) {
		try {
			synchronized(NoteManager.lock) {
				int nCount=0;
				Collection cats = categories.values();
				for(Iterator i=cats.iterator(); i.hasNext(); ) {
					NoteItem item = (NoteItem)i.next();
					if(!item.fileName.startsWith("$$"))
						continue;
					++nCount;
				}
				AppUtils.writeShort(bos, (short)nCount, buffer);
				for(Iterator i=cats.iterator(); i.hasNext(); ) {
					NoteItem item = (NoteItem)i.next();
					if(!item.fileName.startsWith("$$"))
						continue;
					AppUtils.writeString(bos, item.fileName, buffer);
					AppUtils.writeInt(bos, item.color, buffer);
				}
			}
		} catch(Exception e) {
		}
	}
	
	/** Removes a category entry and saves the index. */
	public boolean removeSpecialCategory(Context contents, String filespec) {
		SyncState sstate = SyncState.getInstance();
		if(sstate==null)
			return false;
		synchronized (sstate.lock) {
		synchronized (NoteManager.lock) {
			// Nothing to remove counts as success, with no save and no sync stamp.
			if(categories.remove(filespec)==null)
			  return true;
		}
		NoteIndex nMan=this;
		if(nMan != NoteManager.getTrash()) {
			if(nMan == NoteManager.getNotes())
				sstate.primaryStamp=System.currentTimeMillis();
			else if(nMan==NoteManager.getArchive())
				sstate.secondaryStamp=System.currentTimeMillis();
			sstate.save(true);
		}
		
		if(!saveIndex(contents)) {
			Toast.makeText(contents, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
		}
	}

	/**
	 * Re-inserts the note if it is out of order among its neighbors or
	 * against the same-date order in {@code sameDatePlanner}.
	 *
	 * @return The result of the re-insertion, or whether the note shares its
	 *         sort time with a neighbor
	 */
	public boolean insertNote(HashMap sameDatePlanner,NoteEntry newNote) {
		resetSearchCursor();
		// true when the note must be re-inserted
		boolean done;

		synchronized (NoteManager.lock) {
			// An empty list always goes through the re-insert path.
			done = (noteList.head==null || noteList.tail==null);
			if (!done) {
				if (newNote.prev == null) {
					if (newNote.sortTime > ((NoteEntry) noteList.head).sortTime)
						done = true;
				} else {
					if (newNote.sortTime < ((NoteEntry) newNote.prev).sortTime)
						done = true;
				}
				if (!done) {
					if (newNote.next == null) {
						if (newNote.sortTime < ((NoteEntry) noteList.tail).sortTime)
							done = true;
					} else {
						if (newNote.sortTime > ((NoteEntry) newNote.next).sortTime)
							done = true;
					}
				}

				// sameDatePlanner maps a sortTime to the wanted ID order of notes sharing it. A
				// note before its prev or after its next in that order is re-inserted.
				if (!done && sameDatePlanner!=null) {
					String[] sl = (String[]) sameDatePlanner.get(newNote.sortTime);
					if (sl != null) {
						int idx = AppUtils.indexOf(sl, newNote.fileName);
						if (-1 != idx) {
							if (newNote.prev != null && newNote.sortTime == ((NoteEntry) newNote.prev).sortTime) {
								int idx1 = AppUtils.indexOf(sl,((NoteEntry) newNote.prev).fileName);
								if (idx1 != -1 && idx < idx1)
									done = true;
							}
							if (!done && newNote.next != null && newNote.sortTime == ((NoteEntry) newNote.next).sortTime) {
								int idx2 = AppUtils.indexOf(sl, ((NoteEntry) newNote.next).fileName);
								if (idx2 != -1 && idx > idx2)
									done = true;
							}
						}
					}
				}
			}
			if(done) {
				// Any entry with the same ID is unlinked before inserting.
				NoteEntry old=(NoteEntry)notesById.put(newNote.fileName, newNote);
				if(old!=null)
					noteList.remove(old);
				done=noteList.insertUnique(sameDatePlanner,newNote);
			} else
				done=sharesTimeWithNeighbor(newNote);
		}
		return done;
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * Deletes a category from the page if no note uses it.
	 *
	 * @return false if a note uses the category or saving failed
	 */
	public boolean deleteCategory(Context contents, String categoryName) {
		// Built-in names are never deleted but report success.
		if(NoteManager.isNoteKey(categoryName) || "##all".equals(categoryName) || "##unfiled".equals(categoryName))
			return true;
		synchronized (NoteManager.lock) {
			NoteEntry e = (NoteEntry) noteList.head;
			while (e != null) {
				if (NoteManager.stripFolder(e.folder).equals(categoryName) && !e.isDeletedRemotely())
					return false;
				e = (NoteEntry) e.next;
			}
			if (categories.remove(categoryName) == null)
				return true;
			if(!saveIndex(contents)) {
				Toast.makeText(contents, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
				return false;
			}
			return true;
		}
	}
	/** Inserts {@code newNote} after the note with the given ID. */
	public boolean replaceNote(String fileName, NoteEntry newNote) {
		resetSearchCursor();
		synchronized (NoteManager.lock) {
			NoteEntry e = (NoteEntry) noteList.head;
			boolean b=false;
			while(e!=null) {
				if(e.fileName.equals(fileName)) {
					// Inserts next to the existing entry; that entry is not removed.
					noteList.insertAfter(e,newNote);
					b=true;
					break;
				}
				e = (NoteEntry) e.next;
			}
			if(b) {
				notesById.put(newNote.fileName, newNote);
				normalizeNoteOrder(newNote);
			}
			return b;
		}
	}

	/**
	 * Sets the color and tag of a category, adding it if missing.
	 *
	 * @param overwrite Overwrite an existing category
	 * @return true if the category was changed or added
	 */
	public boolean setCategoryInfo(String item, int colorId,String tag, boolean overwrite) {
		NoteItem catItem = (NoteItem)categories.get(item);
		boolean b=false;

		if(catItem!=null){
			if(overwrite) {
				catItem.color = colorId;
				catItem.tag = tag;
				b=true;
			}
		} else {
			catItem = new NoteItem(item,0);
			catItem.color = colorId;
			catItem.tag = tag;
			categories.put(catItem.fileName, catItem);
			b=true;
		}
		return b;
	}

	public int getDefaultSort() {
		// 0 stands for the folder default.
		return sortMode == 0 ? NoteManager.folderColor(prefix) : sortMode;
	}
	/**
	 * Returns the category's color, falling back to the page default.
	 */
	public int getNoteCount(String category) {
		if("##all".equals(category)) {
			return getDefaultSort();
		}
		synchronized(NoteManager.lock) {
			NoteItem catItem = (NoteItem)categories.get(category);
			if(catItem==null)
				return getDefaultSort();
			return catItem.colorOr(getDefaultSort());
		}
	}
	protected NoteItem getCategory(String category) {
		synchronized(NoteManager.lock) {
			return (NoteItem)categories.get(category);
		}
	}
	public String newUntitledNameFromContext(Context contents) {
		return uniqueName(AppUtils.sanitizeName(contents.getString(R.string.untitled)));
	}
	/** Returns a group name not used by any subfolder category. */
	public String uniqueName(String name) {
		synchronized(NoteManager.lock) {
			HashSet existingNames = new HashSet();
			for (Iterator i = categories.keySet().iterator(); i.hasNext(); ) {
				String sub = NoteManager.subfolderName((String) i.next());
				if (sub != null)
					existingNames.add(sub);
			}
			if(!existingNames.contains(name))
				return name;
			int mm=1;
			while(true) {
				String r = name+"_"+mm;
				if(!existingNames.contains(r))
					return r;
				mm++;
			}
		}
	}
	/** Counts category usage and returns the categories to list, subfolder categories grouped. */
	public NoteItem[] listCategories() {
		synchronized(NoteManager.lock) {
			int size = 0;
			HashMap<String,CategoryGroup> groupItems=new HashMap<>();
			
			// Mark registered categories as unused (0).
			Iterator i;
			Collection cats = categories.values();
			for(i=cats.iterator(); i.hasNext(); ) {
				NoteItem ci = (NoteItem)i.next();
				ci.cacheIndex = 0;
			}
			
			// Increment use count for each category found in notes.
			for(NoteEntry c=(NoteEntry) noteList.head; c!=null; c=(NoteEntry) c.next) {
				String catName = NoteManager.stripFolder(c.folder);
				NoteItem ci = (NoteItem)categories.get(catName);
				// Same counting rule as pruneEmptyCategories: a deleted note counts only for a
				// registered folder and only without tags.
				if((ci==null || c.tags.count!=0) && c.isDeletedRemotely())
					continue;
				if(ci != null)
					++ci.cacheIndex;
				
				for(int j=0;j<c.tags.count;++j) {
					ci = (NoteItem)categories.get(c.tags.items[j]);
					if(ci != null) {
						++ci.cacheIndex;
					} else {
						ci = new NoteItem(c.tags.items[j],1);
						categories.put(c.tags.items[j], ci);
					}
				}
			}

			// sub folder tiplerini bir gruba topla...
			NoteItem items[] = new NoteItem[categories.size()];
			NoteItem ci;
			
			cats=categories.values();
			for(i=cats.iterator();i.hasNext();) {
				ci = (NoteItem) i.next();
				String subFolder = NoteManager.subfolderName(ci.fileName);
				
				if(subFolder!=null) {
					// One group per subfolder name, added to items at its first child.
					CategoryGroup cg = groupItems.get(subFolder);
					if(cg==null) {
						cg=new CategoryGroup(subFolder);
						groupItems.put(subFolder,cg);
						items[size++]=cg;
					}
					cg.addChild(ci);
				}
			}

			// "$$" categories are always listed. Others are listed only outside a subfolder and
			// when they have no file or are used at least once.
			for(i=cats.iterator(); i.hasNext(); ) {
				ci = (NoteItem)i.next();
				// Subfolder categories are listed through their group.
				if(!ci.fileName.startsWith("$$")
						&& (NoteManager.subfolderName(ci.fileName)!=null || ci.fileExists() && ci.cacheIndex <= 0))
					continue;
				items[size++] = ci;
			}
			for(CategoryGroup g : groupItems.values()) {
				g.build();
			}
			
			NoteItem trimmed[];
			if(size!=items.length) {
				trimmed=new NoteItem[size];
				System.arraycopy(items, 0, trimmed, 0, size);
			} else
				trimmed=items;

			return trimmed;
		}
	}

	/** Deletes the page folder and resets the index to an empty one. */
	public void resetIndex(Context contents) {
		File c = new File(AppSettings.load(null).appDir+folder);

		synchronized(NoteManager.lock) {
			AppUtils.deleteRecursive(c);
			c.mkdirs();
			
			deleteIndexFile(contents);
			
			// The index file went with the folder, so its mtime is 0 and the save below passes the
			// conflict check.
			lastIndexTime = 0;
			hasUnindexedFiles=false;
			
			cachedBookCount=-1;
			
			notesById.clear();
			noteList.clear();
			// The existing unfiled item is kept with its color and tag.
			NoteItem uf = (NoteItem)categories.get("##unfiled");
			if(uf==null)
				uf = new NoteItem("##unfiled",0);
			categories.clear();
			categories.put("##unfiled",uf);
			
			try {
				c = new File(AppSettings.load(null).appDir+folder+"index.nti");
				saveIndexFile(contents,c, false);
			} catch (Exception e) {
			}
		}
	}

	/** Writes name, color and tag of the categories that have no file. */
	public void writeCategoriesWithoutFile(ByteArrayOutputStream bos, byte[] buffer) {
		try {
			synchronized(NoteManager.lock) {
				int nCount=0;
				Collection cats = categories.values();
				for(Iterator i=cats.iterator(); i.hasNext(); ) {
					NoteItem item = (NoteItem)i.next();
					if(!item.fileExists())
						++nCount;
				}
				AppUtils.writeShort(bos, (short)nCount, buffer);
				for(Iterator i=cats.iterator(); i.hasNext(); ) {
					NoteItem item = (NoteItem)i.next();
					if(item.fileExists())
						continue;
					AppUtils.writeString(bos, item.fileName, buffer);
					AppUtils.writeInt(bos, item.color, buffer);
					AppUtils.writeShortString(bos, item.tag);
				}
			}
		} catch(Exception e) {
		}
	}

	public String getCategoryTag(String category) {
		if(NoteManager.isNoteKey(category) || "##all".equals(category))
			category = "##unfiled";
		synchronized (NoteManager.lock) {
			NoteItem item = (NoteItem)categories.get(category);
			if(item==null || item.tag==null)
				return null;
			return item.tag;
		}
	}

	public NoteHeader getNoteInfo(String category) {
		return TemplateManager.getInstance().findTemplate(getCategoryTag(category),null);
	}

	/** Creates the page folder if needed and loads the index. */
	boolean initialize(Context contents) {
		File f = new File(AppSettings.load(null).appDir+folder);
		if(!f.exists()) {
			if(!f.mkdir())
				return false;
		} else {
			if(!f.canRead())
				return false;
		}
		
		store.loadFrom(contents);

		File evt = new File(AppSettings.load(null).appDir+folder+"index.nti");
		
		if (readIndexFile(contents,evt,null) == false)
			return false;
		// Only after this first read do later parses scan for unindexed notes.
		skipOrphanScan=false;
		return true;
	}

	/** Returns true if the index file is unchanged since it was last read or written. */
	boolean isIndexUpToDate() {
		File indexFile = new File(AppSettings.load(null).appDir + folder + "index.nti");
		// A time of 0 means unknown and never counts as up to date.
		return lastIndexTime != 0 && lastIndexTime == 1000 * (indexFile.lastModified() / 1000)
				&& lastIndexSize == indexFile.length();
	}

	/**
	 * Drops remotely deleted notes and adds readable notes of the page folder
	 * that are missing from the index as unfiled notes.
	 *
	 * @return Number of notes added
	 */
	protected int importOrphanFiles(Context contents) {
		int added = 0;
		File noteDir = new File(AppSettings.load(null).appDir+folder);
		String[] fileList = noteDir.list();
		hasUnindexedFiles=false;
		if(fileList==null)
			return added;
		boolean removed=false;
		NoteEntry c = (NoteEntry) noteList.head;
		// Deleted notes are dropped first, so one whose file is still in the folder is imported
		// again as unfiled.
		while(c!=null) {
			NoteEntry next = (NoteEntry) c.next;
			if(c.isDeletedRemotely()) {
				noteList.remove(c);
				notesById.remove(c.fileName);
				removed=true;
			}
			c = next;
		}
		for(String fileName:fileList) {
			if(!fileName.endsWith(".notz"))
				continue;
			String id=fileName.substring(0, fileName.length()-5);
			if(findNoteById(id)!=null)
				continue;
			File entryFile = new File(noteDir.getAbsolutePath()+"/"+fileName, id+".note");
			if(entryFile.exists() && entryFile.canRead()) {
				NoteFile file = NoteFile.loadFromFile(prefix+"##unfiled", id, entryFile, -1, false, false);
				NoteEntry entry;
				// A note file that cannot be read still gets a bare unfiled entry.
				if(file==null)
					entry = new NoteEntry(prefix+"##unfiled", id, null);
				else
					entry = new NoteEntry(file, file.allAttachmentsExist());
				noteList.insertUnique(null, entry);
				notesById.put(entry.fileName, entry);
				added++;
			}
		}
		if(added>0) {
			normalizeNoteOrder(null);
			resetSearchCursor();
		}
		if(added>0 || removed) {
			saveIndex(contents);
			refreshCategoryNames();
		}
		return added;
	}

	/** Collects unpinned notes whose file does not exist on disk. */
	public ArrayList listNotesWithoutFile() {
		synchronized(NoteManager.lock) {
			ArrayList list = new ArrayList(noteList.size);
			for(NoteEntry c=(NoteEntry) noteList.head; c!=null; c=(NoteEntry) c.next) {
				// Notes flagged as missing a file and pinned notes are left out.
				if(!c.isMissingFile() && !c.isPinned && !new File(c.getThumbnailPath()).exists())
					list.add(c);
			}
			return list;
		}
	}

	/** Invalidates the cached book count. */
	public void resetSearchCursor() {
		synchronized(NoteManager.lock) {
			cachedBookCount = -1;
		}
	}
}
