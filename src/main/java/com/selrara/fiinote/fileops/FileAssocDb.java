package com.selrara.fiinote.fileops;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Maps extensions to MIME types. A stored association in table fileassoc takes precedence over the
 * built-in map and the system FileNameMap. Results are cached in a plain HashMap with no locking.
 */
public final class FileAssocDb extends SQLiteOpenHelper {
	private final Context context;
	private HashMap typeCache = new HashMap();

	private static final HashMap mimeTypes = new HashMap();

	/**
	 * Returns null when nothing is stored and no MIME type is known. A row whose type is null
	 * returns null without trying the fallback.
	 */
	public final String getTypeForExt(String extension) {
		String type = (String) this.typeCache.get(extension);
		if (type == null) {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.query("fileassoc", new String[] { "type" }, "ext=?", new String[] { extension }, null, null, null);
				// With no matching row, moveToFirst returns false and getString throws, which
				// sends the lookup into the catch fallback.
				cursor.moveToFirst();
				type = cursor.getString(0);
				if (type != null)
					this.typeCache.put(extension, type);
			} catch (Exception e) {
				// No stored association: fall back to the built-in and system MIME maps
				int dotIndex = extension.lastIndexOf('.');
				// Needs a dot that is not the last character. For example "a.PDF" looks up "pdf",
				// while "pdf" or "a." gives null.
				if ((dotIndex != -1) && (dotIndex < extension.length() - 1)) {
					String mimeTypeKey = extension.substring(dotIndex + 1).toLowerCase();
					type = (String) mimeTypes.get(mimeTypeKey);
					if (type == null)
						type = URLConnection.getFileNameMap().getContentTypeFor(extension.toLowerCase());
				} else {
					type = null;
				}
				if (type != null) {
					this.typeCache.put(extension, type);
				}
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return type;
	}

	/**
	 * The cache is updated before the write. replace inserts or overwrites the row keyed on the
	 * ext primary key.
	 */
	public final void setType(String extension, String mimeType) {
		this.typeCache.put(extension, mimeType);
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ext", extension);
		values.put("type", mimeType);
		db.replace("fileassoc", null, values);
	}

	public final void removeType(String extension) {
		this.typeCache.remove(extension);
		SQLiteDatabase db = getWritableDatabase();
		db.delete("fileassoc", "ext=?", new String[] { extension });
	}

	/**
	 * Merges the built-in list with the stored types, then deduplicates and sorts them. A failed
	 * query still returns the built-in list.
	 */
	public final String[] getAllTypes() {
		HashSet uniqueTypes = new HashSet();
		uniqueTypes.add("audio/3gpp");
		uniqueTypes.add("video/3gpp");
		uniqueTypes.add("application/pdf");
		uniqueTypes.add("application/msword");
		uniqueTypes.add("application/vnd.ms-excel");
		uniqueTypes.add("application/msaccess");
		uniqueTypes.add("application/vnd.ms-powerpoint");

		uniqueTypes.add("application/vnd.visio");
		uniqueTypes.add("image/jpeg");
		uniqueTypes.add("text/plain");
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("fileassoc", new String[] { "type" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				uniqueTypes.add(cursor.getString(0));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		String[] typesArray = (String[]) uniqueTypes.toArray(new String[0]);
		Arrays.sort(typesArray);
		return typesArray;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// ext is the primary key, so each extension holds at most one type.
		db.execSQL("Create table fileassoc(ext VARCHAR(10) primary key,type VARCHAR(255))");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public FileAssocDb(Context context) {
		// Schema version 1; onUpgrade does nothing, so a version bump would leave the table
		// unchanged.
		super(context, "fileassoc_db", null, 1);
		this.context = context;
	}

	static {
		mimeTypes.put("3ga", "audio/3gpp");
		mimeTypes.put("aac", "audio/aac");
		mimeTypes.put("mpg4", "video/mp4");
		mimeTypes.put("mkv", "video/mkv");
	}
}
