package com.selrara.fiinote.fileops;

final class SpanLoadStarter implements Runnable {
	final NoteFile owner;

	@Override
	public final void run() {
		// Creates a fresh task on each run, because an AsyncTask can execute only once. It
		// replaces owner.loadTask.
		owner.loadTask = new SpanLoadTask(owner);
		owner.loadTask.execute(new Boolean[0]);
	}

	SpanLoadStarter(NoteFile owner) {
		this.owner = owner;
	}
}
