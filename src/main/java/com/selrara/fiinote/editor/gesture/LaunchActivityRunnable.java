/*
 * Starts an explicit main-action activity for a package and class chosen by gesture, marks the
 * intent with a FiiNote extra, then toasts the action's label.
 */
package com.selrara.fiinote.editor.gesture;

import android.content.Intent;
import android.widget.Toast;

final class LaunchActivityRunnable implements Runnable{
	final GestureController controller;
	private final String command;
	private final String packageName;
	private final String className;
	
	/**
	 * p is the package name, c the class name, and cmd the full action string.
	 */
	LaunchActivityRunnable(GestureController _controller, String p,String c, String cmd){
		controller = _controller;
		packageName = p;
		className = c;
		command = cmd;
	}
	
	@Override
	public final void run(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(packageName, className);
		intent.putExtra("FiiNote", true);
		controller.note.startActivity( intent );
		controller.note.showToast(controller.note.gestureHandler.describe(command), Toast.LENGTH_SHORT);
	}
}
