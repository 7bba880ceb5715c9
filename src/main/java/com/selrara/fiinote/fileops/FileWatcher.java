/*
 * Each FileWatcher creates its own DirectoryObserver over AppSettings.templateDir.
 */
package com.selrara.fiinote.fileops;

import android.os.FileObserver;

public final class FileWatcher {
	public final FileObserver observer = new DirectoryObserver(this, AppSettings.templateDir);
}
