/*
 * Pairs a batch of indexed elements with the last element of the current document. canAdvance
 * stores that tail element in node, links it in the page view and inserts each stored element at
 * its stored index. activate links every stored element and adds node back to the document.
 * activate needs node set by an earlier canAdvance, or it does nothing.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.StateNode;

import java.util.LinkedList;

public final class ItemBatchAction extends EditAction {
	private LinkedList items;
	private Element node;
	public ItemBatchAction(int target, LinkedList items){
		super(17, target);
		this.items = items;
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
			// An empty document leaves node null, so the call ends here with nothing inserted and
			// activate later returns at once.
			node = (Element)AppSettings.currentHint.document.tail;
			if(node == null)
				return true;
			base.editor.pageView.addUniqueLink(node);
			// Pairs are inserted in list order, so each stored index is a position after the
			// earlier inserts in this loop.
			for(IndexedState pair:(LinkedList<IndexedState>)items){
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
		// node is null before any canAdvance and after each activate; items is empty after a
		// failed insert.
		if(node == null || items.size() == 0)
			return;
		FiiNoteBase base = (FiiNoteBase)context;
		base.isZoomed = true;
		try{
			base.onModeChanged(this.type, false);
			for(IndexedState pair:(LinkedList<IndexedState>)items)
				base.editor.pageView.addUniqueLink(pair.state);
			AppSettings.currentHint.document.addElement(node);
			// Clearing node means a second activate without a new canAdvance returns without
			// adding the element again.
			node = null;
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
