/*
 * Collects elements with their document positions. canAdvance inserts each stored element at its
 * index in the current document. activate only links the stored elements in the page view and
 * redraws, leaving the document's order alone. A failed insert empties the list, and both methods
 * then return at once.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.StateNode;

import java.util.LinkedList;

public final class ItemListAction2 extends EditAction {
	private LinkedList items;
	public ItemListAction2(int target, Element node, int pos){
		super(5, target);
		items = new LinkedList();
		// Pairs go on the front of the list, so the latest added pair comes first when items are
		// walked.
		items.addFirst(new IndexedState(node, pos));
	}
	
	public final void add(Element node, int pos){
		// Example: constructed with position 2, then add at 5, gives the list (5),(2), so
		// canAdvance inserts at 5 before 2.
		items.addFirst(new IndexedState(node, pos));
	}
	
	@Override
	protected final boolean canAdvance(Context context, StateNode history) {
		if(items.size() == 0) {
			return true;
		}
		FiiNoteBase base = (FiiNoteBase)context;
		base.isZoomed = true;
		try{
			if(base.activeTarget != 4 && this.type == 4){
				base.editor.drawManager.setPaused(false);
				base.onModeChanged(4, false);
				if(base.editor.drawManager.hasSelection())
					return false;
			}
			base.onModeChanged(this.type, false);
			for(IndexedState pair:(LinkedList<IndexedState>)items){
				// The insert at each stored index happens after the inserts of pairs added later,
				// since those come first in the list.
				if(!AppSettings.currentHint.document.insertAt(pair.index,pair.state)){
					//insert failed: drop the items and leave the page as it is
					items.clear();
					return true;
				}
			}
			AppSettings.currentHint.document.markDirty();
			base.editor.drawManager.recountSelection();
			base.editor.drawManager.updateSelectedState();
			base.editor.pageView.refreshBitmap();
		}catch(Exception e){
		}finally{
			base.isZoomed = false;
		}
		return true;
	}

	@Override
	protected final void activate(Context context) {
		if(items.size() == 0)
			return;
		FiiNoteBase base = (FiiNoteBase)context;
		base.isZoomed = true;
		try{
			base.onModeChanged(this.type, false);
			for(IndexedState pair:(LinkedList<IndexedState>)items)
				base.editor.pageView.addUniqueLink(pair.state);
			AppSettings.currentHint.document.markDirty();
			base.editor.pageView.refreshBitmap();
			base.editor.drawManager.recountSelection();
			base.editor.drawManager.updateSelectedState();
		}catch(Exception e){
		}finally{
			base.isZoomed = false;
		}
	}

}
