/*
 * Replays a recorded move of one element by selecting it through the text box manager and
 * translating it by the opposite of the stored offset. activate and canAdvance run the same step,
 * and each run negates dx and dy, so the next run moves the element back again.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.TextBox2;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.StateNode;

public final class MoveNodeCommand extends EditAction {

	float dx;
	float dy;
	Element node;

	public MoveNodeCommand(Element node,float dx,float dy) {
		super(14, 5);
		this.node = node;
		this.dx = dx;
		this.dy = dy;
	}


	@Override
	protected final void activate(Context context) {
		canAdvance(context, null);
	}

	@Override
	protected final boolean canAdvance(Context context, StateNode content) {
		FiiNoteBase notebase = (FiiNoteBase)context;
		notebase.isZoomed = true;
		try{
			notebase.onModeChanged(type,false);
			notebase.editor.textBoxManager.select(node,false);
			// With a zero offset or no selected text box the offsets are zeroed, and every later
			// run then does nothing.
			if((dx != 0 || dy != 0) && notebase.editor.textBoxManager.selected != null){
				notebase.editor.textBoxManager.translateSelected(-dx, -dy);
				AppSettings.currentHint.document.markDirty();
				dx = -dx;
				dy = -dy;
				if(node instanceof TextBox2)
					notebase.editor.invalidate();
				else
					notebase.editor.pageView.refreshBitmap();
			}else{
				dx = 0;
				dy = 0;
			}
		}catch(Exception e){

		}finally{
			notebase.isZoomed = false;
		}
		return true;
	}
}
