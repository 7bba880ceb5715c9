/*
 * Two-method listener: onMessage carries a text message and onDone signals completion.
 */
package com.selrara.fiinote.dialog;

public interface Callback {
	public void onMessage(String msg);
	public void onDone();
}
