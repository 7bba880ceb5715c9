/*
 * Keeps a set of file paths persisted to appDir + dirName + fileName + ".ep". Each mutation saves
 * only when the set really changed. removeExisting drops paths whose files exist; it also runs
 * after each parse, so a loaded set holds only paths still absent on disk. All access goes through
 * the FileCache lock, which is reentrant, so parseContent can call removeExisting while holding
 * it.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;

import com.selrara.fiinote.io.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

public final class PendingFileSet extends FileCache {
	private final String fileName;
	private final String dirName;

	private HashSet pendingPaths = new HashSet();

	private boolean save() {
		return writeFile(AppSettings.load(null).appDir + dirName, AppSettings.load(null).appDir + dirName + this.fileName + ".ep", this.fileName);
	}

	public final boolean contains(String path) {
		synchronized (this.lock) {
			return this.pendingPaths.contains(path);
		}
	}

	public final boolean add(String path) {
		synchronized (this.lock) {
			// HashSet.add returns false for a duplicate, so re-adding a known path writes nothing.
			boolean added = this.pendingPaths.add(path);
			if (added) {
				save();
			}
			return added;
		}
	}

	public final void removeExisting() {
		synchronized (this.lock) {
			boolean modified = false;
			Iterator iter = this.pendingPaths.iterator();
			while (iter.hasNext()) {
				String path = (String) iter.next();
				File file = new File(path);
				if (file.exists()) {
					iter.remove();
					modified = true;
				}
			}
			if (modified)
				save();
		}
	}

	public final void replaceAll(HashSet pendingPaths) {
		synchronized (this.lock) {
			if (!this.pendingPaths.equals(pendingPaths)) {
				// The given set itself is stored, not a copy, so later changes by the caller alter
				// this set too.
				this.pendingPaths = pendingPaths;
				save();
			}
		}
	}

	public PendingFileSet(String dirName, String type) {
		this.fileName = type;
		this.dirName = dirName;
	}

	public final boolean loadFrom(Context context) {
		File file = new File(AppSettings.load(null).appDir + this.dirName + this.fileName + ".ep");
		return loadIfChanged(context, file);
	}

	@Override
	protected final void reset(Context context) {
		synchronized (this.lock) {
			this.pendingPaths.clear();
		}
	}

	@Override
	protected final void parseContent(byte[] data) throws IOException {
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		byte[] buffer = new byte[8];
		synchronized (this.lock) {
			this.pendingPaths.clear();
			// The format is an int count followed by that many strings; serialize writes the same
			// order.
			int count = AppUtils.readInt(stream, buffer);
			for (int i = 0; i < count; ++i) {
				this.pendingPaths.add(AppUtils.readShortString(stream, buffer));
			}
			removeExisting();
		}
	}

	@Override
	protected final byte[] serialize() {
		byte[] buffer = new byte[8];
		synchronized (this.lock) {
			// An empty set serializes to null rather than to a count of zero.
			if (this.pendingPaths.size() == 0)
				return null;
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				AppUtils.writeInt(stream, this.pendingPaths.size(), buffer);
				for (Iterator iter = this.pendingPaths.iterator(); iter.hasNext();) {
					String path = (String) iter.next();
					AppUtils.writeString(stream, path, buffer);
				}
				return stream.toByteArray();
			} catch (Exception e) {
				return null;
			}
		}
	}
}
