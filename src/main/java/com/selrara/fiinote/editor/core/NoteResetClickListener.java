/*
 * On click, and only while target 3 is active and note is still the page's newest element, hides
 * the prompt bar, undoes note and switches to mode 0; a rejected undo leaves the mode as it is.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.fileops.AppSettings;

final class NoteResetClickListener implements View.OnClickListener
{
	final EditorTouchHandler2 owner;
	private final Element note;

	NoteResetClickListener(EditorTouchHandler2 owner, Element note)
	{
		this.owner = owner;
		this.note = note;
	}

	@Override
	public void onClick(View v)
	{
		// Acts only while note is still the page's newest element under target 3.
		if (owner.noteActivity.activeTarget == 3 && AppSettings.currentHint != null && note != null && note == AppSettings.currentHint.document.tail)
		{
			owner.noteActivity.promptBar.hideBar();
			if (owner.undoOne(note))
			{
				owner.noteActivity.onModeChanged(0, true);
			}
		}
	}
}
