package com.selrara.fiinote.editor;

import android.os.Handler;
import android.os.Message;

	final class NoteHandler extends Handler {
		final FiiNote host;

		NoteHandler(FiiNote note) {
			host = note;
		}

		/**
		 * Only what 1 is handled, and it shows the loading page only while activeTarget is -1.
		 */
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (host.activeTarget == -1) host.scrollLayout.showLoadingPage();
					break;
			}
		}
	}
