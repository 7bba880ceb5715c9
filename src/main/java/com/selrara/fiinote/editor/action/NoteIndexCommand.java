/*
 * Restores a page position through applyPageOffset and keeps the value it returns, so activate and
 * canAdvance, which run the same step, hand that value back on the next run.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.io.StateNode;

public final class NoteIndexCommand extends EditAction {
	private int index;
	public NoteIndexCommand(int contentType,int index) {
		super(16, contentType);
		this.index = index;
	}

	@Override
	protected final void activate(Context context) {
		canAdvance(context, null);
	}

	@Override
	protected final boolean canAdvance(Context context, StateNode content) {
		FiiNote notebase = (FiiNote)context;
		notebase.isZoomed = true;
		// Modes 1 and 2 stay active; any other mode switches to this command's type first.
		if(notebase.activeTarget != 2 && notebase.activeTarget != 1)
			notebase.onModeChanged(type,false);
		try{
			index = notebase.applyPageOffset(index);
			notebase.editor.invalidate();
		}catch(Exception e){

		}finally{
			notebase.isZoomed = false;
		}
		return true;
	}

}
