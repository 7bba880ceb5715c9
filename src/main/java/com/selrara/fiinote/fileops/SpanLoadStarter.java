package com.selrara.fiinote.fileops;

final class SpanLoadStarter implements Runnable {
	final NoteFile owner;

	@Override
	public final void run() {
		// Creates a fresh task on each run, because an AsyncTask can execute only once. It
		// replaces owner.saveTask.
		owner.saveTask = new SpanLoadTask(owner);
		owner.saveTask.execute(new Boolean[0]);
	}

	SpanLoadStarter(NoteFile owner) {
		this.owner = owner;
	}
}
