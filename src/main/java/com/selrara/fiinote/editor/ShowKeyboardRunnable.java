/*
 * Runnable that asks the input method manager to show the soft keyboard for the editor's text box,
 * with flags 0.
 */
package com.selrara.fiinote.editor;

final class ShowKeyboardRunnable implements Runnable
    {
	final ShowKeyboardListener owner;
	
	ShowKeyboardRunnable(ShowKeyboardListener iowner){ owner=iowner; }
	
	@Override
	public final void run()
		{
			owner.base.inputMethodManager.showSoftInput(owner.base.editor.textBoxManager.textBox, 0);
		}
    }
