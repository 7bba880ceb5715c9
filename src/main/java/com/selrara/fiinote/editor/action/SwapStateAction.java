/*
 * Keeps a box alongside a copy taken at construction. Each swap exchanges the text, pinned flag
 * and bounds between the two, so a second swap restores the first state. Both activate and
 * canAdvance hold isZoomed true while they run.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;
import android.graphics.RectF;

import com.selrara.fiinote.core.shape.Box;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.StateNode;

public final class SwapStateAction extends EditAction {
	
	public Box target;
	public Box snapshot;

	public SwapStateAction(int panel, Box target) {
		super(20, panel);
		this.target = target;
		// The copy holds the other state to exchange with, so target must be non-null here.
		this.snapshot = this.target.copy();
	}
	
	// Exchanges label, selection flag and bounds between the box and its snapshot
	private void swap(FiiNoteBase activity) {
		activity.onModeChanged(type, false);
		if(target == null) {
			target = snapshot = null;
		}else {
			Box saved = snapshot;
			Box current = target;
			String label = saved.text;
			saved.text = current.text;
			current.text = label;
			boolean selected = saved.pinned;
			saved.pinned = current.pinned;
			current.pinned = selected;
			RectF bounds = saved.bounds;
			saved.bounds = current.bounds;
			current.bounds = bounds;
			AppSettings.currentHint.document.markDirty();
			activity.editor.invalidate();
		}
	}

	@Override
	protected final void activate(Context context) {
		FiiNoteBase activity = (FiiNoteBase)context;
		// The finally block clears isZoomed even when swap throws, and the exception is not passed
		// on.
		activity.isZoomed = true;
		try {			
			swap(activity);
		} catch (Exception e) {
			
		}finally {
			activity.isZoomed = false;
		}
	}
	
	@Override
	protected final boolean canAdvance(Context context, StateNode nextNode) {
		FiiNoteBase activity = (FiiNoteBase)context;
		activity.isZoomed = true;
		try {
			// Applies only when this action's type is 4 and the activity is not already on target
			// 4. The mode is switched before the swap, and an existing selection makes the method
			// return false without swapping.
			if(activity.activeTarget != 4 && type == 4) {
				activity.editor.drawManager.setPaused(false);
				activity.onModeChanged(4, false);
				if(activity.editor.drawManager.hasSelection()) {
					return false;
				}
			}
			swap(activity);
		} catch (Exception e) {
			// A failed swap still reports true.
			return true;
		}finally {
			activity.isZoomed = false;
		}
		return true;
	}

}
