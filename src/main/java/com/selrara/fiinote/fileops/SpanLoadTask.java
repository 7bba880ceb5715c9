/*
 * Background task that fills in note counts for queued MarkerSpans. For each span it counts the
 * notes carrying the span's label in the store for AppSettings.currentPath, then clears the queue.
 * Back on the UI thread it applies a BoldStyleSpan over the whole text.
 */
package com.selrara.fiinote.fileops;

import android.os.AsyncTask;

import com.selrara.fiinote.text.BoldStyleSpan;
import com.selrara.fiinote.text.MarkerSpan;

import java.util.Iterator;

final class SpanLoadTask extends AsyncTask {
	final NoteFile owner;

	private Boolean loadSpans() {
		if (AppSettings.currentPath == null || owner.loadQueue.isEmpty() || owner.text == null)
			return false;
		try {
			NoteIndex store = NoteManager.findStore(AppSettings.currentPath);

			// The queue stays locked for the whole pass. Cancellation or any Throwable returns
			// false and leaves the queue uncleared.
			synchronized (owner.loadQueue) {
				Iterator iterator = owner.loadQueue.iterator();
				while (iterator.hasNext()) {
					if (isCancelled())
						return false;
					MarkerSpan span = (MarkerSpan) iterator.next();
					int noteCount = store.countNotesWithTag(span.label, null);
					span.setCount(noteCount);
				}
				owner.loadQueue.clear();
			}
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return loadSpans();
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (isCancelled())
			return;
		Boolean success = (Boolean) result;
		if (success && owner.text != null) {
			BoldStyleSpan boldSpan = new BoldStyleSpan();
			try {
				owner.text.updateSpan(boldSpan, 0, owner.text.length());
			} catch (Exception e) {
			}
		}
	}

	SpanLoadTask(NoteFile owner) {
		super();
		this.owner = owner;
	}
}
