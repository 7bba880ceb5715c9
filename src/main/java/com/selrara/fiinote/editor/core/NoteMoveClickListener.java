package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.fileops.AppSettings;

final class NoteMoveClickListener implements View.OnClickListener
{
	final EditorTouchHandler2 owner;
	private final Element note;
	private final Element target;
	private final int from;
	private final int to;

	NoteMoveClickListener(EditorTouchHandler2 owner, Element note, Element target, int fromIndex, int index)
	{
		this.owner = owner;
		this.note = note;
		this.target = target;
		this.from = fromIndex;
		this.to = index;
	}

	@Override
	public final void onClick(View v)
	{
		// Does nothing unless target 3 is active and note is still the page's newest element, so a
		// listener built for another element is inert.
		if (owner.noteActivity.activeTarget == 3 && AppSettings.currentHint != null && note != null && note == AppSettings.currentHint.document.tail)
		{
			owner.noteActivity.promptBar.hideBar();
			// The move also needs undoOne to accept note and needs a non-null target.
			if (owner.undoOne(note) && target != null)
			{
				owner.noteActivity.editor.textBoxManager.handleItemTap(target, false, from, to, false);
			}
		}
	}
}
