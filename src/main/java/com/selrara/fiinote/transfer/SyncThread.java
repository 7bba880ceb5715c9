package com.selrara.fiinote.transfer;

import android.app.Activity;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.sync.CalendarSync;
import com.selrara.fiinote.sync.ExportResponse;
import com.selrara.fiinote.sync.LoginResponse;
import com.selrara.fiinote.sync.SyncListing;
import com.selrara.fiinote.sync.SyncPayload;
import com.selrara.fiinote.sync.TemplateSync;

/**
 * The one background sync thread. It syncs every AppSettings.autoSync ms (0 = never) and soon
 * after wakeUp. A sync run from a dialog (sync, download) pauses the timed syncs until signal()
 * is called; waitIdle() stops a running sync and waits until it has left.
 */
public final class SyncThread extends Thread {
	public static volatile SyncThread instance;

	/** The activity that shows the thread's messages, null while none is in front. */
	volatile FiiNote activity;
	/** False once the thread has ended. */
	volatile boolean running = true;
	/** Set to stop the sync that is running now. */
	volatile boolean cancelRequested;

	private final Object runLock = new Object();
	private boolean paused;
	private boolean wakeRequested;
	private long nextSync;
	private final byte[] buffer = new byte[8192];

	private SyncThread() {
		super("sync");
		setDaemon(true);
		setPriority(Thread.MIN_PRIORITY);
	}

	public static synchronized SyncThread getInstance() {
		if (instance == null) {
			instance = new SyncThread();
			instance.scheduleNext();
			instance.start();
		}
		return instance;
	}

	/** Starts the thread if it does not run yet. */
	public static void prepare() {
		getInstance();
	}

	/** Plans the next timed sync from the current interval. */
	public static void schedule() {
		SyncThread thread = instance;
		if (thread != null) {
			synchronized (thread) {
				thread.scheduleNext();
				thread.notifyAll();
			}
		}
	}

	/** Asks for a sync soon, e.g. after a note was saved. */
	public static void wakeUp() {
		SyncThread thread = instance;
		if (thread != null) {
			synchronized (thread) {
				thread.wakeRequested = true;
				thread.notifyAll();
			}
		}
	}

	/** Stops a running sync and returns once no sync runs. */
	public static void waitIdle() {
		SyncThread thread = instance;
		if (thread == null)
			return;
		thread.cancelRequested = true;
		synchronized (thread.runLock) {
			thread.cancelRequested = false;
		}
	}

	/** Waits for the thread, then unlinks in a progress dialog (ProgressRunnable). */
	public static void showProcessing(Activity activity) {
		ProgressTaskDialog progress = new ProgressTaskDialog(activity, R.string.prompt_processing, -1, null);
		progress.setListener(new ProgressRunnable(activity));
		progress.show();
	}

	public void setActivity(FiiNote activity) {
		this.activity = activity;
	}

	/** Ends a dialog's sync: timed syncs go on. */
	public void signal() {
		synchronized (this) {
			paused = false;
			scheduleNext();
			notifyAll();
		}
	}

	/** Logs in, after a running timed sync has stopped. */
	public LoginResponse request(String user, String password, CancelCheck cancel) {
		cancelRequested = true;
		synchronized (runLock) {
			cancelRequested = false;
			return LoginResponse.login(user, password, cancel);
		}
	}

	/** A full sync shown in dialog; timed syncs wait until signal(). */
	public Integer sync(ProgressTaskDialog dialog, CancelCheck cancel) {
		pause();
		synchronized (runLock) {
			cancelRequested = false;
			return runSync(dialog, cancel);
		}
	}

	/** Uploads the open note and asks the server for its web link; timed syncs wait until signal(). */
	public ExportResponse download(ProgressTaskDialog dialog, CancelCheck cancel) {
		pause();
		synchronized (runLock) {
			cancelRequested = false;
			String noteId = AppSettings.currentHint == null ? null : AppSettings.currentHint.storage;
			if (noteId == null)
				return new ExportResponse(4);
			int status = SyncListing.syncOne(this, noteId, dialog, buffer, cancel);
			if (status != 0 && status != 998)
				return new ExportResponse(status);
			return ExportResponse.requestExport(noteId, cancel);
		}
	}

	/** Tells the activity that the sync changed the note noteId. */
	public void showStatus(String noteId) {
		FiiNote note = activity;
		if (note != null)
			note.runOnUiThread(new StatusRunnable(this, noteId));
	}

	private void pause() {
		synchronized (this) {
			paused = true;
		}
		cancelRequested = true;
	}

	private void scheduleNext() {
		int interval = AppSettings.load(null).autoSync;
		nextSync = interval <= 0 ? Long.MAX_VALUE : System.currentTimeMillis() + interval;
	}

	/** Settings and lists, then notes, templates and calendar pages; 0 or 998 when done. */
	private int runSync(ProgressTaskDialog dialog, CancelCheck cancel) {
		SyncPayload payload = SyncPayload.sync(buffer, cancel);
		if (payload.resultCode != 0)
			return payload.resultCode;
		int status = SyncListing.syncAll(this, payload, dialog, buffer, cancel);
		if (status != 0 && status != 998)
			return status;
		int templates = TemplateSync.syncTemplates(dialog, buffer, cancel);
		if (templates != 0 && templates != 998)
			return templates;
		int calendar = CalendarSync.syncCalendar(dialog, buffer, cancel);
		if (calendar != 0 && calendar != 998)
			return calendar;
		if (status == 998 || templates == 998 || calendar == 998)
			return 998;
		SyncState state = SyncState.getInstance();
		if (state != null) {
			synchronized (state.lock) {
				state.changed = false;
				state.save(false);
			}
		}
		return 0;
	}

	@Override
	public void run() {
		try {
			while (running) {
				synchronized (this) {
					long now = System.currentTimeMillis();
					if (paused || (!wakeRequested && now < nextSync)) {
						wait(paused || nextSync == Long.MAX_VALUE ? 0L : nextSync - now);
						continue;
					}
					wakeRequested = false;
					scheduleNext();
				}
				SyncState state = SyncState.getInstance();
				if (state == null || state.syncKey == null || AppSettings.load(null).autoSync == 0)
					continue;
				synchronized (runLock) {
					if (paused)
						continue;
					cancelRequested = false;
					CancelCheck cancel = new CancelCheckImpl(this);
					if (cancel.check())
						continue;
					int status = runSync(null, cancel);
					FiiNote note = activity;
					if (status == 0 && note != null)
						note.runOnUiThread(new SyncDoneRunnable(this));
				}
			}
		}
		catch (InterruptedException e) {
		}
		finally {
			running = false;
			synchronized (SyncThread.class) {
				if (instance == this)
					instance = null;
			}
		}
	}
}
