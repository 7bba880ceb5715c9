package com.selrara.fiinote.editor;

import android.view.DragEvent;
import android.view.View;

	final class DragListener implements View.OnDragListener {


		public final boolean onDrag(View view, DragEvent dragevent)
		{
			boolean handled;

			// DragEvent 3 is DROP and 4 is ENDED; started, location, entered and exited return
			// true to keep getting events, and others return false.
			switch (dragevent.getAction())
			{
			default:
				handled = false;
				break;

			case 3:
				note.undoHandler.pasteClipData(dragevent.getClipData(), dragevent.getClipDescription());
				view.invalidate();
				handled = true;
				break;

			case 4:
				view.invalidate();
				handled = true;
				break;

			case 5:
			case 1:
			case 2:
			case 6:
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
