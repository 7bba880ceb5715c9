/*
 * Moves elements of the current document between a group and its loose children. canAdvance
 * removes each child and inserts the group at index. activate removes the group and reinserts its
 * children from index onward, giving each the group's selection state. After a failed insert group
 * is null, and both methods then return without changes, apart from the mode check in canAdvance.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.GroupElement;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.StateNode;

public final class GroupAction extends EditAction {
	private GroupElement group;
	private int index;
	public GroupAction(GroupElement grouping, int insertIndex) {
		super(9, 4);
		group = grouping;
		index = insertIndex;
	}
	
	@Override
	protected final boolean canAdvance(Context context, StateNode history) {
		if(group == null)
			return true;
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
			// The children are removed before the group is inserted, so they are not listed both
			// on their own and inside the group.
			for(Element child:group.children)
				AppSettings.currentHint.document.remove(child);
			if(!AppSettings.currentHint.document.insertAt(index,group))
				group = null;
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
		if(group == null)
			return;
		FiiNoteBase base = (FiiNoteBase)context;
		base.isZoomed = true;
		try{
			base.onModeChanged(this.type, false);
			AppSettings.currentHint.document.remove(group);
			int n = index;
			// Example: index 3 with three children puts them at 3, 4 and 5, in the group's child
			// order.
			for(Element line:group.children){
				line.selected = group.selected;
				// On a failed insert the remaining children stay out of the document and group is
				// cleared, so later calls do nothing.
				if(!AppSettings.currentHint.document.insertAt(n++,line)){
					group = null;
					break;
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
	}

}
