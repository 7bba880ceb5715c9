/*
 * Keeps, for each element touched by one edit, a duplicate taken when the element was recorded.
 * canAdvance and activate both call applyAll, which swaps each live element with its duplicate, so
 * each call moves between the two stored states. add ignores an element that is already recorded.
 * Entries whose element or group is gone from the current document are cleared and skipped from
 * then on.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.GroupElement;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.StateNode;

import java.util.LinkedList;

public final class MultiAction extends EditAction {
	private LinkedList nodes = new LinkedList();
	public MultiAction(Context context, int target, Element node, GroupElement group) {
		super(6, target);
		// The duplicate is made here, so it holds the element's state at the time it is recorded.
		nodes.add(new ActionTarget(node,node.duplicate(context,null,null),group));
	}
	
	@Override
	protected final boolean canAdvance(Context context, StateNode history) {
		FiiNoteBase base = (FiiNoteBase)context;
		base.isZoomed = true;
		try{
			if(base.activeTarget != 4 && this.type == 4){
				base.editor.drawManager.setPaused(false);
				base.onModeChanged(4, false);
				if(base.editor.drawManager.hasSelection())
					return false;
			}
			applyAll(base);
		}catch(Exception e){
		}finally{
			base.isZoomed = false;
		}
		return true;
	}

	@Override
	protected final void activate(Context context) {
		FiiNoteBase base = (FiiNoteBase)context;
		base.isZoomed = true;
		try{
			applyAll(base);
		}catch(Exception e){
		}finally{
			base.isZoomed = false;
		}
	}
	
	private void applyAll(FiiNoteBase base){
		base.onModeChanged(this.type, false);
		boolean refresh = false;
		for(ActionTarget entry:(LinkedList<ActionTarget>)nodes){
			boolean keep = false;
			// An ungrouped element must itself be in the document; a grouped element is checked
			// only through its group being there.
			if(entry.node != null && ((entry.group != null || AppSettings.currentHint.document.contains(entry.node)) && (entry.group == null || AppSettings.currentHint.document.contains(entry.group)))){
				// swapWith is called on the duplicate with the live element; a grouped element
				// also updates the group's bounds.
				entry.alternate.swapWith(entry.node);
				if(entry.group != null)
					entry.group.updateBounds();
				keep = true;
			}else{
				// With node null the check above fails on every later call, so the entry is
				// dropped for good.
				entry.alternate = entry.node = null;
				entry.group = null;
			}
			if(keep)
				refresh = true;
		}
		// The document is marked dirty and the page redrawn only when at least one entry was
		// swapped.
		if(refresh){
			AppSettings.currentHint.document.markDirty();
			base.editor.pageView.refreshBitmap();
		}
	}
	
	protected final void add(Context context,Element node,GroupElement group){
		for(ActionTarget entry:(LinkedList<ActionTarget>)nodes){
			// Elements are compared by identity, so the same element keeps only its first
			// duplicate.
			if(entry.node == node)
				return;
		}
		
		nodes.add(new ActionTarget(node,node.duplicate(context,null,null),group));
	}
}
