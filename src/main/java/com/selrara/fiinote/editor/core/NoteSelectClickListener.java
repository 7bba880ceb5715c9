package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.fileops.AppSettings;

final class NoteSelectClickListener implements View.OnClickListener
{
	final EditorTouchHandler2 owner;
	private final Element note;
	private final int index;

	NoteSelectClickListener(EditorTouchHandler2 owner, Element note, int index)
	{
		this.owner = owner;
		this.note = note;
		this.index = index;
	}

	@Override
	public void onClick(View v)
	{
		// Same guard as the other note listeners: target 3 is active and note is still the page's
		// newest element.
		if (owner.noteActivity.activeTarget == 3 && AppSettings.currentHint != null && note != null && note == AppSettings.currentHint.document.tail)
		{
			owner.noteActivity.promptBar.hideBar();
			if (owner.undoOne(note))
			{
				// Switches to the mode index captured at creation.
				owner.noteActivity.onModeChanged(index, true);
			}
		}
	}
}
