/*
 * Replays a recorded move of the drawing selection, negating the stored offset on each run so that
 * activate and canAdvance alternate direction. canAdvance first switches to mode 4 if another mode
 * is active and refuses the step if that mode then has a selection. EditRecorder sums quick
 * successive moves into one instance.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.io.StateNode;

public final class ScrollCommand extends EditAction {

	float dx;
	float dy;

	public ScrollCommand(float dx,float dy) {
		super(12, 4);
		this.dx = dx;
		this.dy = dy;
	}


	// Moves the pages back by the recorded offset and inverts it for the opposite step.
	private void moveBack(FiiNoteBase notebase){
		notebase.onModeChanged(type,false);
		// Without a selection or with a zero offset the offsets are zeroed, and later runs do
		// nothing.
		if((dx != 0 || dy != 0) && notebase.editor.drawManager.getSelectionCount() != 0){
			notebase.editor.drawManager.moveSelection(-dx, -dy);
			dx = -dx;
			dy = -dy;
			notebase.editor.pageView.refreshBitmap();
		}else{
			dx = 0;
			dy = 0;
		}
	}

	@Override
	protected final void activate(Context context) {
		FiiNoteBase notebase = (FiiNoteBase)context;
		notebase.isZoomed = true;
		try{
			moveBack(notebase);
		}catch(Exception e){

		}finally{
			notebase.isZoomed = false;
		}
	}

	@Override
	protected final boolean canAdvance(Context context, StateNode content) {
		FiiNoteBase notebase = (FiiNoteBase)context;
		notebase.isZoomed = true;
		try{
			if(notebase.activeTarget != 4 && type == 4){
				notebase.editor.drawManager.setPaused(false);
				notebase.onModeChanged(4,false);
				if(notebase.editor.drawManager.hasSelection()){
					return false;
				}
			}
			moveBack(notebase);
		}catch(Exception e){

		}finally{
			notebase.isZoomed = false;
		}
		return true;
	}
}
