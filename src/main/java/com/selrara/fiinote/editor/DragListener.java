/*
 * Drag listener for the editor view that pastes dropped clip data through the note's undo handler
 * and redraws the view when a drop happens or the drag ends.
 */
package com.selrara.fiinote.editor;

import android.view.DragEvent;
import android.view.View;

	final class DragListener implements View.OnDragListener {


		public final boolean onDrag(View view, DragEvent event)
		{
			boolean handled;

			// Started, location, entered and exited return true to keep getting events, and others
			// return false.
			switch (event.getAction())
			{
			default:
				handled = false;
				break;

			case DragEvent.ACTION_DROP:
				// The clip data and its description are passed together so the undo handler can
				// paste the dropped content as one undoable step.
				note.undoHandler.pasteClipData(event.getClipData(), event.getClipDescription());
				view.invalidate();
				handled = true;
				break;

			case DragEvent.ACTION_DRAG_ENDED:
				view.invalidate();
				handled = true;
				break;

			case DragEvent.ACTION_DRAG_ENTERED:
			case DragEvent.ACTION_DRAG_STARTED:
			case DragEvent.ACTION_DRAG_LOCATION:
			case DragEvent.ACTION_DRAG_EXITED:
				handled = true;
				break;
			}
			return handled;
		}

		final FiiNote note;
		DragListener(FiiNote fiinote)
		{
			note = fiinote;
		}
	}
