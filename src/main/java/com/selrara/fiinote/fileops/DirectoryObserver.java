/*
 * Watches one directory for content changes, creations, moves and deletions, and on any such event
 * tells the TemplateManager instance, when one exists, to stop saving. FileObserver delivers
 * onEvent on its own thread, and only after startWatching() is called.
 */
package com.selrara.fiinote.fileops;

import android.os.FileObserver;

final class DirectoryObserver extends FileObserver {
	final FileWatcher owner;

	@Override
	public final void onEvent(int eventType, String path) {
		if ((eventType & (FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE
				| FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF)) != 0) {
			TemplateManager manager = TemplateManager.getInstance();
			if (manager != null)
				manager.disableSaving();
		}
	}

	DirectoryObserver(FileWatcher owner, String path) {
		super(path, FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE
				| FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF);
		this.owner = owner;
	}
}
