/*
 * Holds one transform of a single element, which is selected through the text box manager at the
 * start of each call. activate applies the stored scale, shifts, skew and pivot. canAdvance
 * translates the selected object by the negated shiftY and skew, then applies the reciprocal scale
 * with a negated shiftX. An identity transform, or no selected object after selecting target,
 * resets the stored values so later calls apply nothing.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.TextBox2;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.io.StateNode;

public final class ObjectTransformAction extends EditAction {
	float scale;
	float shiftX, shiftY;
	float skew;
	float pivotX,pivotY;
	Element target;
	public ObjectTransformAction(Element target, float scale, float shiftX, float shiftY, float skew, float pivotX, float pivotY){
		super(15, 5);
		this.target = target;
		
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.scale = scale;
		this.shiftX = shiftX;
		this.shiftY = shiftY;
		this.skew = skew;
	}
	
	@Override
	protected final boolean canAdvance(Context context, StateNode history) {
		FiiNoteBase base = (FiiNoteBase)context;
		base.isZoomed = true;
		try{
			base.onModeChanged(this.type, false);
			base.editor.textBoxManager.select(target,false);
			// selected is read after select(target), so a target the manager leaves unselected
			// resets the transform.
			if(((scale == 1 && shiftX == 0 && shiftY == 0 && skew == 0) || base.editor.textBoxManager.selected == null)){
				scale = 1;
				shiftX = 0;
				skew = 0;
				shiftY = 0;
			}else{
				//move the selected object back
				if(shiftY != 0 || skew != 0){
					base.editor.textBoxManager.translateSelected(-shiftY,-skew);
				}
				//apply inverse matrix on the target
				base.editor.inputHandler.applyTransform(1.0f / scale, -shiftX,0, 0,pivotX,pivotY);
				// A TextBox2 target is redrawn by invalidating the editor; other elements need the
				// page bitmap rebuilt.
				if(target instanceof TextBox2)
					base.editor.invalidate();
				else
					base.editor.pageView.refreshBitmap();
			}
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
			base.onModeChanged(this.type, false);
			base.editor.textBoxManager.select(target,false);
			if(((scale == 1 && shiftX == 0 && shiftY == 0 && skew == 0) || base.editor.textBoxManager.selected == null)){
				scale = 1;
				shiftX = 0;
				skew = 0;
				shiftY = 0;
			}else{
				base.editor.inputHandler.applyTransform(scale, shiftX,shiftY, skew,pivotX,pivotY);
				// Unlike canAdvance, this path only invalidates the editor, whatever the target's
				// class.
				base.editor.invalidate();
			}
		}catch(Exception e){
		}finally{
			base.isZoomed = false;
		}
	}

}
