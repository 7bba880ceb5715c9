/*
 * Restores or creates a note on the controller's FiiNote, then toasts the gesture action's label;
 * the controller only builds it when note is a FiiNote.
 */
package com.selrara.fiinote.editor.gesture;

import android.widget.Toast;

import com.selrara.fiinote.editor.FiiNote;

final class NoteCommandRunnable implements Runnable{
	final GestureController controller;
	private final String command;
	
	NoteCommandRunnable(GestureController _controller, String cmd){
		controller = _controller;
		command = cmd;
	}
	
	@Override
	public final void run(){
		((FiiNote) controller.note).restoreOrCreateNote(false);
		controller.note.showToast(controller.note.gestureHandler.describe(command), Toast.LENGTH_SHORT);
	}
}
