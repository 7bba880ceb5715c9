/*
 * Swaps stored per-element selection flags with the live selected states of the current document's
 * elements. Both canAdvance and activate call toggleFlags. Each swap saves the state it replaces,
 * so the next call restores the other state.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.StateNode;

public final class CheckStateAction extends EditAction {
	boolean[] flags;
	public CheckStateAction(boolean[] flags) {
		super(11, 4);
		this.flags = flags;
	}
	private void toggleFlags(FiiNoteBase base){
		base.onModeChanged(this.type, false);
		// Flags match elements by list position, so a size change makes them meaningless; they are
		// dropped and every later call stops here.
		if(flags == null || AppSettings.currentHint.document.size != flags.length){
			flags = null;
			return;
		}
		int i=0;
		// Example: flags {true,false} and elements {false,false} give element 0 selected and
		// flags[0] false; element 1 already matches and is left alone.
		for(Element e = (Element)AppSettings.currentHint.document.head; e != null; e = (Element)e.next,++i){
			if(e.selected != flags[i]){
				flags[i] = e.selected;
				e.selected = !e.selected;
			}
		}
		base.editor.drawManager.recountSelection();
		base.editor.drawManager.updateSelectedState();
		base.editor.layoutCache.setMode(0);
		base.editor.invalidate();
	}
	@Override
	protected final boolean canAdvance(Context context, StateNode history) {
		FiiNoteBase base = (FiiNoteBase)context;
		base.isZoomed = true;
		try{
			// In this case the draw manager is resumed and set to mode 4 first; a selection that
			// remains makes canAdvance return false and skip the toggle.
			if(base.activeTarget != 4 && this.type == 4){
				base.editor.drawManager.setPaused(false);
				base.onModeChanged(4, false);
				if(base.editor.drawManager.hasSelection())
					return false;
			}
			toggleFlags(base);
		}catch(Exception e){
		}finally{
			// isZoomed stays true for the whole call and is cleared here, even after an early
			// return or a swallowed exception.
			base.isZoomed = false;
		}
		return true;
	}

	@Override
	protected final void activate(Context context) {
		FiiNoteBase base = (FiiNoteBase)context;
		base.isZoomed = true;
		try{
			toggleFlags(base);
		}catch(Exception e){
		}finally{
			base.isZoomed = false;
		}
	}

}
