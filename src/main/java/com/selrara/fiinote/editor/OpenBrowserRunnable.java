/*
 * Runnable that leaves the editor for BrowserActivity. It sets IntentStack.pendingCount to 1,
 * calls onScrollSettled and pushes a FiiNote intent with 1 and 2. It then starts the browser with
 * fixed flags and finishes.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.fileops.IntentStack;

	final class OpenBrowserRunnable implements Runnable {


		public final void run()
		{
			IntentStack.pendingCount = 1;
			note.onScrollSettled();
			IntentStack.push(new Intent(note, FiiNote.class), 1, 2);
			Intent intent = new Intent(note, BrowserActivity.class);
			intent.addFlags(69763072);
			note.startActivity(intent);
			note.finish();
		}

		final FiiNote note;
		OpenBrowserRunnable(FiiNote fiinote)
		{
			note = fiinote;
		}
	}
