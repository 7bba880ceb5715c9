/*
 * Records which elements of a page were selected, with their positions, and moves the page between
 * two forms: those elements standing separately, or one group element (type 60) in their place.
 * canAdvance takes the group out, keeps it in target and puts the recorded elements back. activate
 * removes the elements again and reinserts that kept group, so canAdvance must run first for
 * activate to bring anything back. A missing group or a failed insert empties the list, and after
 * that both methods do nothing.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.GroupElement;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.StateNode;

import java.util.Iterator;
import java.util.LinkedList;

public final class BatchCommand extends EditAction {

	private int startIndex;
	private LinkedList items = new LinkedList();
	private GroupElement target;

	/**
	 * Walks the page from its head and keeps each selected element with its zero-based position,
	 * so the list is in ascending position order; with elements 1 and 3 of five selected it holds
	 * positions 1 and 3.
	 */
	public BatchCommand(Page items) {
		super(8, 4);
		Element e = (Element)items.head;
		int index = 0;
		while(e != null){
			
			if(e.selected){
				this.items.addLast(new IndexedState(e,index));
			}
			e = (Element)e.next;
			index ++;
		}
	}

	@Override
	protected final void activate(Context context) {
		if(items.size()==0)
			return;
		FiiNoteBase notebase = (FiiNoteBase)context;
		notebase.isZoomed = true;
		try{
			notebase.onModeChanged(type,false);
			Iterator iterator = items.iterator();
			while(iterator.hasNext()){
				IndexedState state = (IndexedState)iterator.next();
				AppSettings.currentHint.document.remove(state.state);
			}
			if(target != null){
				// The group goes back where canAdvance took it from; a refused insert empties the
				// list so later calls return early.
				if(!AppSettings.currentHint.document.insertAt(startIndex,target)){
					items.clear();
				}
			}
			AppSettings.currentHint.document.markDirty();
			notebase.editor.drawManager.recountSelection();
			notebase.editor.drawManager.updateSelectedState();
			notebase.editor.pageView.refreshBitmap();
		}catch(Exception e){

		}finally{
			notebase.isZoomed = false;
		}
	}
	
	
	@Override
	protected final boolean canAdvance(Context context, StateNode content) {
		if(items.size()==0)
			return true;
		FiiNoteBase notebase = (FiiNoteBase)context;
		notebase.isZoomed = true;
		try{
			// When the active mode is not 4, it switches to mode 4 first and refuses the step if
			// that mode then has a selection; the finally block still resets isZoomed.
			if(notebase.activeTarget != 4 && type == 4){
				notebase.editor.drawManager.setPaused(false);
				notebase.onModeChanged(4,false);
				if(notebase.editor.drawManager.hasSelection()){
					return false;
				}
			}
			notebase.onModeChanged(type,false);
			IndexedState head = (IndexedState)items.getLast();
			// Position of the group: with recorded positions 5, 6 and 7 the last is 7 and the size
			// 3, so 7 - 2 = 5.
			startIndex = head.index - (items.size() - 1);
			Element e = (Element)AppSettings.currentHint.document.nodeAt(startIndex);
			if(e != null && e.type == 60){
					AppSettings.currentHint.document.remove(e);
					target = (GroupElement)e;
					Iterator iterator = items.iterator();
					while(iterator.hasNext()){
						IndexedState state = (IndexedState)iterator.next();
						// Each element takes the group's selection flag and returns to its
						// recorded position; ascending order means earlier inserts have already
						// filled the positions before each later one.
						state.state.selected = e.selected;
						if(!AppSettings.currentHint.document.insertAt(state.index,state.state)){
							items.clear();
							return true;
						}
					}
			}else{
				items.clear();
				return true;
			}
			AppSettings.currentHint.document.markDirty();
			notebase.editor.drawManager.recountSelection();
			notebase.editor.drawManager.updateSelectedState();
			notebase.editor.pageView.refreshBitmap();
		}catch(Exception e){

		}finally{
			notebase.isZoomed = false;
		}
		return true;
	}
}
