/*
 * Callback that receives each motion event passed to it.
 */
package com.selrara.fiinote.editor.input;

import android.view.MotionEvent;

public interface MotionListener
{
	void onMotionEvent(MotionEvent event);
}
