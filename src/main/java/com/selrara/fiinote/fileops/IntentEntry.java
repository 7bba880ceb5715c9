/*
 * Pairs an Intent with an int; this is the node type that IntentStack keeps in its NodeList.
 */
package com.selrara.fiinote.fileops;

import android.content.Intent;

import com.selrara.fiinote.io.ListNode;

final class IntentEntry extends ListNode {
	Intent intent;
	int requestCode;

	public IntentEntry(Intent intent, int requestCode) {
		this.intent = intent;
		this.requestCode = requestCode;
	}
}
