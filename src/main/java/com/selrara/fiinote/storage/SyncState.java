package com.selrara.fiinote.storage;

import android.content.Context;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.FileCache;
import com.selrara.fiinote.transfer.SyncThread;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Account and sync bookkeeping, kept in sync.nts under appDir (one file per account folder).
 * Every change stamp is a pair: xxxStamp moves when the local data changes, xxxStampSynced is the
 * stamp the server last acknowledged; a section is uploaded while the two differ.
 * Lock order: lock first, then NoteManager.lock.
 */
public final class SyncState extends FileCache {
	private static final String FILE_NAME = "sync.nts";
	private static SyncState instance;

	public static SyncState getInstance() {
		return instance;
	}

	/** userId of the linked account, null when unlinked. Cancel checks compare it by reference. */
	public String syncKey;
	/** "<login time ms>a<token>", null when the login is no longer valid. */
	public String syncTimestamp;

	// account, from the login
	public boolean premium, trial;
	public int accountType, noteQuota, spaceQuota, syncInterval, fileQuota, templateQuota;
	// space used on the server in KB and files waiting there, from the attachment uploads
	public int usedChunks, dirtyCount;
	public boolean uploadPending;
	// group page and export quota
	public int quota, used;
	public boolean exportDone;

	/** Local data changed since the last sync. */
	public boolean changed;

	// change stamps of the user.jsp sections
	public long stateStamp;
	public long settingsStamp, settingsStampSynced;       // NtpPrefs, sort modes
	public long bookmarksStamp, bookmarksStampSynced;     // shortcuts.txt
	public long sharedFilesStamp, sharedFilesStampSynced; // symbols.txt
	public long gesturesStamp, gesturesStampSynced;       // gestures
	public long primaryStamp, primaryStampSynced;         // notes "$$" categories
	public long secondaryStamp, secondaryStampSynced;     // archive "$$" categories
	public long syncItemsStamp, syncItemsStampSynced;     // category items
	public long tagsStamp, tagsStampSynced;               // notes list (date groups)
	public long notesStamp, notesStampSynced;             // archive list (date groups)
	public long calendarTimestamp, templateTimestamp, revisionMark;

	// from the server
	public int syncDay, formatVersion, revision, syncRevision, serverRevision, sequence, generation, syncMode, serverTime;
	public long maxRevision;
	public boolean forceRefresh, synced;

	/** noteId -> sync times of the note's last upload or download. */
	public HashMap<String, RecordList> entriesByName = new HashMap<String, RecordList>();
	/** template -> timestamps. */
	public HashMap<String, IdList> folderEntries = new HashMap<String, IdList>();
	/** calendar page -> timestamps. */
	public HashMap<String, IdList> pageEntries = new HashMap<String, IdList>();

	/** The token part of syncTimestamp, or null. */
	public String getSyncId() {
		if (syncTimestamp == null)
			return null;
		int at = syncTimestamp.indexOf('a');
		return at < 0 ? null : syncTimestamp.substring(at + 1);
	}

	private long loginTime() {
		if (syncTimestamp == null)
			return -1L;
		int at = syncTimestamp.indexOf('a');
		try {
			return Long.parseLong(syncTimestamp.substring(0, at < 0 ? syncTimestamp.length() : at));
		}
		catch (NumberFormatException e) {
			return -1L;
		}
	}

	/** True when there is no valid login, or it is older than maxAge ms (or lies in the future). */
	public boolean isStale(long maxAge) {
		long time = loginTime();
		long now = System.currentTimeMillis();
		return time < 0 || time > now || now - time > maxAge;
	}

	/** True when an account is linked but its login is missing or older than maxAge ms. */
	public boolean isExpired(long maxAge) {
		synchronized (lock) {
			return syncKey != null && isStale(maxAge);
		}
	}

	/** The account level, 0 without a linked account. */
	public int getVersion() {
		synchronized (lock) {
			return syncKey == null ? 0 : accountType;
		}
	}

	/** Server space in KB: the larger quota for a registered app. */
	public int getChunkSize(boolean registered) {
		return registered ? spaceQuota : noteQuota;
	}

	/** True when kb more KB still fit in the server space. */
	public boolean needsSync(boolean registered, int kb) {
		return usedChunks + kb <= getChunkSize(registered);
	}

	/** Drops the login; the account stays linked and must log in again. */
	public void invalidate() {
		synchronized (lock) {
			syncTimestamp = null;
			save(false);
		}
	}

	/**
	 * Writes the state. With wakeSync, local changes not yet synced (changed) ask the sync thread
	 * for a sync soon; bulk operations pass false and save once at the end.
	 */
	public boolean save(boolean wakeSync) {
		boolean saved;
		synchronized (lock) {
			String dir = AppSettings.load(null).appDir;
			saved = writeFile(dir, dir + FILE_NAME, "sync");
			wakeSync &= changed;
		}
		if (wakeSync)
			SyncThread.wakeUp();
		return saved;
	}

	/** Loads (or reloads when the file changed) the state of the current account. */
	public static boolean load(Context context) {
		if (instance == null)
			instance = new SyncState();
		if (instance.loadIfChanged(context, new File(AppSettings.load(context).appDir + FILE_NAME)))
			return true;
		instance = null;
		return false;
	}

	/**
	 * Drops the loaded state; load reads it again. The file always stays (resetAll passes true on
	 * every exit and restart).
	 */
	public static void clear(boolean clearHistory) {
		instance = null;
	}

	@Override
	protected void reset(Context ctx) {
		syncKey = syncTimestamp = null;
		premium = trial = uploadPending = exportDone = changed = forceRefresh = synced = false;
		accountType = noteQuota = spaceQuota = syncInterval = fileQuota = templateQuota = 0;
		usedChunks = dirtyCount = quota = used = 0;
		stateStamp = settingsStamp = settingsStampSynced = bookmarksStamp = bookmarksStampSynced = 0L;
		sharedFilesStamp = sharedFilesStampSynced = gesturesStamp = gesturesStampSynced = 0L;
		primaryStamp = primaryStampSynced = secondaryStamp = secondaryStampSynced = 0L;
		syncItemsStamp = syncItemsStampSynced = tagsStamp = tagsStampSynced = notesStamp = notesStampSynced = 0L;
		calendarTimestamp = templateTimestamp = revisionMark = maxRevision = 0L;
		syncDay = formatVersion = revision = syncRevision = serverRevision = sequence = generation = syncMode = serverTime = 0;
		entriesByName.clear();
		folderEntries.clear();
		pageEntries.clear();
	}

	@Override
	protected byte[] serialize() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		byte[] buffer = new byte[8];
		try {
			out.writeByte(1);
			writeString(out, syncKey);
			writeString(out, syncTimestamp);
			out.writeBoolean(premium);
			out.writeBoolean(trial);
			out.writeBoolean(changed);
			out.writeBoolean(forceRefresh);
			out.writeBoolean(synced);
			out.writeBoolean(exportDone);
			out.writeBoolean(uploadPending);
			int[] ints = {accountType, noteQuota, spaceQuota, syncInterval, fileQuota, templateQuota, usedChunks, dirtyCount, quota, used,
					syncDay, formatVersion, revision, syncRevision, serverRevision, sequence, generation, syncMode, serverTime};
			out.writeShort(ints.length);
			for (int value : ints)
				out.writeInt(value);
			long[] longs = {stateStamp, settingsStamp, settingsStampSynced, bookmarksStamp, bookmarksStampSynced, sharedFilesStamp,
					sharedFilesStampSynced, gesturesStamp, gesturesStampSynced, primaryStamp, primaryStampSynced, secondaryStamp,
					secondaryStampSynced, syncItemsStamp, syncItemsStampSynced, tagsStamp, tagsStampSynced, notesStamp, notesStampSynced,
					calendarTimestamp, templateTimestamp, revisionMark, maxRevision};
			out.writeShort(longs.length);
			for (long value : longs)
				out.writeLong(value);
			out.writeInt(entriesByName.size());
			for (Iterator<Map.Entry<String, RecordList>> i = entriesByName.entrySet().iterator(); i.hasNext();) {
				Map.Entry<String, RecordList> entry = i.next();
				writeString(out, entry.getKey());
				out.flush();
				(entry.getValue() == null ? new RecordList() : entry.getValue()).write(bytes, buffer);
			}
			writeIds(out, bytes, folderEntries, buffer);
			writeIds(out, bytes, pageEntries, buffer);
			out.flush();
		}
		catch (IOException e) {
			return null;
		}
		return bytes.toByteArray();
	}

	private static void writeIds(DataOutputStream out, ByteArrayOutputStream bytes, HashMap<String, IdList> map, byte[] buffer) throws IOException {
		out.writeInt(map.size());
		for (Iterator<Map.Entry<String, IdList>> i = map.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, IdList> entry = i.next();
			writeString(out, entry.getKey());
			out.flush();
			(entry.getValue() == null ? new IdList() : entry.getValue()).write(bytes, buffer);
		}
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		out.writeBoolean(s != null);
		if (s != null)
			out.writeUTF(s);
	}

	private static String readString(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}

	@Override
	protected void parseContent(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		byte[] buffer = new byte[8];
		if (in.readByte() != 1)
			throw new IOException("sync.nts version");
		String key = readString(in);
		// The same String instance stays while the account is unchanged: cancel checks compare it
		// by reference.
		if (key == null || !key.equals(syncKey))
			syncKey = key;
		syncTimestamp = readString(in);
		premium = in.readBoolean();
		trial = in.readBoolean();
		changed = in.readBoolean();
		forceRefresh = in.readBoolean();
		synced = in.readBoolean();
		exportDone = in.readBoolean();
		uploadPending = in.readBoolean();
		int[] ints = new int[in.readShort()];
		for (int i = 0; i < ints.length; i++)
			ints[i] = in.readInt();
		if (ints.length != 19)
			throw new IOException("sync.nts ints");
		accountType = ints[0]; noteQuota = ints[1]; spaceQuota = ints[2]; syncInterval = ints[3]; fileQuota = ints[4];
		templateQuota = ints[5]; usedChunks = ints[6]; dirtyCount = ints[7]; quota = ints[8]; used = ints[9];
		syncDay = ints[10]; formatVersion = ints[11]; revision = ints[12]; syncRevision = ints[13]; serverRevision = ints[14];
		sequence = ints[15]; generation = ints[16]; syncMode = ints[17]; serverTime = ints[18];
		long[] longs = new long[in.readShort()];
		for (int i = 0; i < longs.length; i++)
			longs[i] = in.readLong();
		if (longs.length != 23)
			throw new IOException("sync.nts longs");
		stateStamp = longs[0]; settingsStamp = longs[1]; settingsStampSynced = longs[2]; bookmarksStamp = longs[3];
		bookmarksStampSynced = longs[4]; sharedFilesStamp = longs[5]; sharedFilesStampSynced = longs[6]; gesturesStamp = longs[7];
		gesturesStampSynced = longs[8]; primaryStamp = longs[9]; primaryStampSynced = longs[10]; secondaryStamp = longs[11];
		secondaryStampSynced = longs[12]; syncItemsStamp = longs[13]; syncItemsStampSynced = longs[14]; tagsStamp = longs[15];
		tagsStampSynced = longs[16]; notesStamp = longs[17]; notesStampSynced = longs[18]; calendarTimestamp = longs[19];
		templateTimestamp = longs[20]; revisionMark = longs[21]; maxRevision = longs[22];
		entriesByName.clear();
		for (int n = in.readInt(); n > 0; n--) {
			String name = readString(in);
			entriesByName.put(name, new RecordList().read(in, buffer));
		}
		readIds(in, folderEntries, buffer);
		readIds(in, pageEntries, buffer);
	}

	private static void readIds(DataInputStream in, HashMap<String, IdList> map, byte[] buffer) throws IOException {
		map.clear();
		for (int n = in.readInt(); n > 0; n--) {
			String name = readString(in);
			map.put(name, new IdList().read(in, buffer));
		}
	}
}
