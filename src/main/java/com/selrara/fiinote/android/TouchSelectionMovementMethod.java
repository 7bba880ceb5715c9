/*
 * Handles touches on an Editor in two passes. The first turns vertical drags into scrolling and
 * flings, recording motion in AppSettings.sharedState. The second runs only while the widget is
 * focused and the touch did not just focus it; it places the caret on a tap or extends a selection
 * while the meta state is active. The dragging, scrolled and lastY fields carry state from one
 * event of a gesture to the next.
 */
package com.selrara.fiinote.android;

import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MetaKeyKeyListener;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.fileops.AppSettings;

public final class TouchSelectionMovementMethod extends ArrowKeyMovementMethod {
/**
 * Marker span set at the touch-down offset while the meta state is active and removed on release.
 */
private static final Object spanTag=new Object();
	private static TouchSelectionMovementMethod instance;
	private boolean dragging;
	private boolean scrolled;
	 private int lastY = Integer.MIN_VALUE;
	public static MovementMethod getInstance() {
	    if (instance == null)
	        instance = new TouchSelectionMovementMethod();

	    return instance;
	}
	private static boolean isMetaPressed(Spannable buffer){
	   // True when the buffer's state for mask 1 is exactly 1, or when the SDK-dependent flag is
	   // nonzero.
	   return (MetaKeyKeyListener.getMetaState(buffer,1)==1 ||
			      MetaKeyKeyListener.getMetaState(buffer,Build.VERSION.SDK_INT<14?0x10000:0x800)!=0);
	}
	@Override
	public final boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		boolean ret=false;
		
		int action = event.getAction();
        Editor t = (Editor) widget;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
 		   dragging=false;
 		    lastY = (int) event.getY();
 		    AppSettings.sharedState.clear();
 		   AppSettings.sharedState.addMovement(event.getX(), event.getY(), event.getEventTime());
 		   ret=true;
 		   break;
 	    case MotionEvent.ACTION_MOVE:
 		
 		
	 		float x = event.getX();
	 		float y = event.getY();
	
	 		AppSettings.sharedState.addMovement(x, y, event.getEventTime());
	 		// Example: at scale 1.5 the threshold is 15 px, so lastY 100 and y 116 start dragging
	 		// and scroll by -16; after that, every move scrolls by its own delta.
	 		if (dragging
	 			|| (lastY > Integer.MIN_VALUE && Math.abs(y - lastY) > 
	 					(10) * AppSettings.scale)) {
	 			dragging = true;
	 			int oScrollY = widget.getScrollY();
	
	 			if (t.overScrollBy(0, (int)(lastY-y))) {
	 				AppSettings.sharedState.clear();
	 			}
	 			lastY = (int)y;
	 			// Panning is set only when scrollY really changed, so a drag that leaves it
	 			// unchanged does not mark panning.
	 			if (oScrollY != widget.getScrollY()) {
	 				t.panning = true;
	 			}
	 			scrolled = true;
	 			widget.cancelLongPress();
	 			ret=true;
	 		}
	 	    break;
	 	case MotionEvent.ACTION_CANCEL:
	 		lastY = Integer.MIN_VALUE;
			t.panning = false;
			break;
	 	case MotionEvent.ACTION_UP:
			if (!isMetaPressed(buffer)){
				
				if (t.panning) {
					AppSettings.sharedState.computeVelocity(AppSettings.maxFlingVelocity);
					int velocity = AppSettings.sharedState.getVelocityY();
					if (Math.abs(velocity) > AppSettings.minFlingVelocity) {
						scrolled=true;
						widget.cancelLongPress();
						// Passes the negated velocity, matching the lastY - y sign used while
						// dragging.
						t.fling(0, -velocity);
					} else {
						t.flingBack();
						t.moveCursorToVisibleOffset();
					}
					t.panning = false;
				}
				t.invalidate();
				lastY = Integer.MIN_VALUE;
			}
			ret=true;
			break;
		}
        
		if(widget.isFocused() && ! widget.didTouchFocusSelect()){
			if(action==MotionEvent.ACTION_DOWN){
				scrolled=false;
				if(isMetaPressed(buffer)){
	                int off = t.getOffset(event.getX(), event.getY());

	                buffer.setSpan(spanTag, off, off, Spannable.SPAN_POINT_POINT);

	                widget.getParent().requestDisallowInterceptTouchEvent(true);
	            }
			}else if (action == MotionEvent.ACTION_MOVE){
				if(isMetaPressed(buffer)){
	                // ret is true here only once the first pass has started dragging, so small
	                // moves do not extend the selection.
	                if (ret) {
	                	scrolled=true;
	                    widget.cancelLongPress();
	                    int offset = t.getOffset(event.getX(), event.getY());
	                    Selection.extendSelection(buffer, offset);
	                    return true;
	                }
	            }
			}else if (action == MotionEvent.ACTION_UP){
				int offset = t.getOffset(event.getX(), event.getY());
				if (isMetaPressed(buffer)) {
					buffer.removeSpan(spanTag);
	                Selection.extendSelection(buffer, offset);
	            } else if(!scrolled){
					try{
						Selection.setSelection(buffer, offset);
					}catch(Exception e){
						
					}
				}
				MetaKeyKeyListener.adjustMetaAfterKeypress(buffer);
	            return true;
			}
		}
		return ret;
	}
}
