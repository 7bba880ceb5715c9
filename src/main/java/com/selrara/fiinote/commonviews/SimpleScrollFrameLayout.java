/*
 * Uses the sliding layout with every reveal hook returning false, so frame drags always snap back,
 * and leaves its lifecycle hooks empty. While no panel is open, a down below a shown category
 * panel is intercepted and closes that panel instead of reaching the children.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.category.CategoryBar;

public class SimpleScrollFrameLayout extends ScrollFrameLayout{
	
	public SimpleScrollFrameLayout(Context context,AttributeSet attr){
		super(context,attr);
		
		this.setWillNotDraw(true);
	}

	@Override
	protected void onHidden() {
	}

	@Override
	protected final boolean acceptsPage(int pageMode) {
		return true;
	}

	@Override
	protected boolean canRevealStart() {
		return false;
	}

	@Override
	protected boolean canRevealEnd() {
		return false;
	}

	@Override
	protected boolean canRevealOther() {
		return false;
	}

	@Override
	protected final void onBackEdge() {

	}

	@Override
	protected final boolean onPageLocked() {
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){

		if (ev.getAction()==MotionEvent.ACTION_DOWN && !isContentShown()){
			
			// Any activity that is not a BrowserActivity must be a CalendarActivity, or this cast
			// throws.
			CategoryBar categoryMenu= activity instanceof BrowserActivity ?
					((BrowserActivity)activity).categoryMenu :
					((CalendarActivity)activity).categoryMenu;
			
			// Returning true sends the down to onTouchEvent, where the same test hides the bar.
			if (categoryMenu.isPanelShown() && ev.getY()>categoryMenu.getPanelHeight())
				return true;
		}
		
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		if (ev.getAction()==MotionEvent.ACTION_DOWN && !isContentShown()){
			
			CategoryBar categoryMenu= activity instanceof BrowserActivity ?
					((BrowserActivity)activity).categoryMenu :
					((CalendarActivity)activity).categoryMenu;
			
			if (categoryMenu.isPanelShown() && ev.getY()>categoryMenu.getPanelHeight()){
				categoryMenu.hideBar(true); 
				return true;
			}
		}
		
		return super.onTouchEvent(ev);
	}


	@Override
	protected final void onScrollEnd() {	
	}
	
}
