/*
 * Holds one transform of the current selection: scale, shifts, skew and pivot point. activate
 * hands the stored values to the input handler. canAdvance moves the selection by the negated
 * shiftY and skew, then applies the reciprocal scale with a negated shiftX about the same pivot.
 * An identity transform or an empty selection resets the stored values, so that call and later
 * ones apply nothing.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.io.StateNode;

public final class MatrixAction extends EditAction {
	float scale;
	float shiftX, shiftY;
	float skew;
	float pivotX,pivotY;
	public MatrixAction(float scale, float shiftX, float shiftY, float skew, float pivotX, float pivotY){
		super(13, 4);
		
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
			if(base.activeTarget != 4 && this.type == 4){
				base.editor.drawManager.setPaused(false);
				base.onModeChanged(4, false);
				if(base.editor.drawManager.hasSelection())
					return false;
			}
			base.onModeChanged(this.type, false);
			// Once reset the values still meet the identity test, so every later call takes this
			// branch again.
			if(((scale == 1 && shiftX == 0 && shiftY == 0 && skew == 0) || base.editor.drawManager.getSelectionCount() == 0)){
				scale = 1;
				shiftX = 0;
				skew = 0;
				shiftY = 0;
			}else{
				//shift the selection back
				if(shiftY != 0 || skew != 0){
					base.editor.drawManager.moveSelection(-shiftY,-skew);
				}
				//apply inverse matrix on the target
				base.editor.inputHandler.applyTransform(1.0f / scale, -shiftX,0, 0,pivotX,pivotY);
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
			if(((scale == 1 && shiftX == 0 && shiftY == 0 && skew == 0) || base.editor.drawManager.getSelectionCount() == 0)){
				scale = 1;
				shiftX = 0;
				skew = 0;
				shiftY = 0;
			}else{
				// The forward call passes all six stored values; canAdvance passes zero for the
				// last two shift and skew slots.
				base.editor.inputHandler.applyTransform(scale, shiftX,shiftY, skew,pivotX,pivotY);
				base.editor.pageView.refreshBitmap();
			}
		}catch(Exception e){
		}finally{
			base.isZoomed = false;
		}
	}

}
