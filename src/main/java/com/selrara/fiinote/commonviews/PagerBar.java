/*
 * Shows a horizontal scrub bar over an array of items, with a square thumb and a label popup that
 * follows the finger. setItems or setItemsSelecting installs the items and an ItemLabeler, which
 * supplies each item's popup text and is told of selections. Touches map x to an index, and
 * lifting the finger reports it, as setItems does for the first selection. Visibility runs on
 * hideCountdown and a Handler: showing or releasing the bar posts message 1 for 900ms later.
 * onDraw fades the bar while the countdown is positive and hides it at zero.
 */
package com.selrara.fiinote.commonviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;

public class PagerBar extends View {
	private Object[] items=new Object[0];
	private ItemLabeler listener;
	private int selectedIndex,touchX,thumbX;
	private Paint trackPaint=new TextPaint(),thumbFillPaint=new Paint(),thumbStrokePaint=new Paint();
	private TipPopup popup;
	/**
	 * -2 means never drawn, so the first draw schedules a hide; -1 means a hide is pending or a
	 * finger is down; positive values drop by 50 per fading frame; 0 means hidden.
	 */
	int hideCountdown=-2;
	private Handler handler=new PagerBarHandler(this);
	
	public PagerBar(Context context, AttributeSet attrs) {
		super(context,attrs);
        trackPaint.setStyle(Paint.Style.FILL);
        thumbFillPaint.setStyle(Paint.Style.FILL);
        thumbFillPaint.setColor(0x80808080);
        thumbStrokePaint.setStyle(Paint.Style.STROKE);
        thumbStrokePaint.setStrokeWidth(AppSettings.scale);
        thumbStrokePaint.setColor(PaintPool.lightColor);
		popup=new TipPopup(context,12);
		popup.setDarkTheme(PaintPool.blackColor!=Color.BLACK);
	}
	private void scheduleHide() {
		// Removing any pending message first stops repeated calls from stacking hides; -1 makes
		// onDraw draw at full opacity without fading.
		handler.removeMessages(1);
		hideCountdown=-1;
		handler.sendMessageDelayed(handler.obtainMessage(1),900);
	}
	
	final void updatePopup() {
		// Without items or a labeler, the popup keeps its previous text and width.
		if(items.length==0 || listener==null) return;
		String string=listener.getLabel(items[selectedIndex]);
		// size the popup to the wider of the first two lines, at least 76dp
		String[] lines=string.split("\n");
		int width=(int)((lines.length<2? (int)popup.textView.getPaint().measureText(string): Math.max((int)popup.textView.getPaint().measureText(lines[0]),(int)popup.textView.getPaint().measureText(lines[1])))+10*AppSettings.scale);
		popup.textView.setText(string);
		popup.popup.setWidth(width<76*AppSettings.scale? (int)(76*AppSettings.scale): width);
	}
	
	public final Object getSelected() {
		return items.length>selectedIndex && selectedIndex>=0? items[selectedIndex]: null;
	}

	public final void setSelectionRange(int startIndex, int size) {
		// The bar hides when the visible range reaches the last item, since there is nothing
		// beyond it to scrub to: for example 10 items with start 2 and size 8.
		if(items.length==0 || startIndex+size>=items.length) {
			setVisibility(View.INVISIBLE);
			return;
		}
		scheduleHide();
		setVisibility(View.VISIBLE);
		// A selection already inside the visible range is kept, so scrolling does not pull the
		// thumb back.
		if(selectedIndex>=startIndex && selectedIndex<startIndex+size) return;
		selectedIndex=items.length>startIndex && startIndex>=0? startIndex: 0;
		// The thumb centers index i in its slot between 30dp margins: at scale 1, width 360 and 10
		// items, index 2 gives 30+300*2.5/10=105.
		thumbX=(int)(30*AppSettings.scale+(getWidth()-60*AppSettings.scale)*(selectedIndex+0.5f)/items.length);
		updatePopup();
		invalidate();
	}

	public final void setItems(int selection, Object[] items, ItemLabeler listener) {
		if(items.length==0) {
			setVisibility(View.INVISIBLE);
			return;
		}
		this.listener=listener;
		this.items=items;
		selectedIndex=items.length>selection && selection>=0? selection: 0;
		thumbX=(int)(30*AppSettings.scale+(getWidth()-60*AppSettings.scale)*(selectedIndex+0.5f)/items.length);
		updatePopup();
		invalidate();
		// Unlike setSelectionRange, installing items reports the initial selection to the labeler
		// at once.
		if(listener!=null) listener.select(items[selectedIndex]);
	}

	public final void setItemsSelecting(Object selectingItem, Object[] items, ItemLabeler listener) {
		// A null item, or one that no element equals, selects index 0.
		int selection=0;
		if(selectingItem!=null) {
			for(int i=0; i<items.length; i++) {
				if(selectingItem.equals(items[i])) {
					selection=i;
					break;
				}
			}
		}
		setItems(selection,items,listener);
	}

	public final int getSelectedIndex() {
		return items.length>selectedIndex && selectedIndex>=0? selectedIndex: 0;
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		// Each fading frame lowers the countdown by 50 and redraws after 60ms until the countdown
		// reaches 0, when the bar hides itself.
		if(hideCountdown>0) {
			hideCountdown-=50;
			if(hideCountdown<0) hideCountdown=0;
			else postInvalidateDelayed(60); //redraw to animate
		}
		if(hideCountdown==0 || items.length==0) {
			hideCountdown=0;
			setVisibility(View.INVISIBLE);
			return;
		}
		if(hideCountdown==-2) scheduleHide();
		
		float minX=30*AppSettings.scale,maxX=getWidth()-minX;
		// Opacity scales every alpha below, so a countdown of 450 halves them; zero or negative
		// countdowns draw fully opaque.
		float opacity=hideCountdown>0?(hideCountdown/900.0f):1.0f;
		trackPaint.setColor(((int)(0x22*opacity)<<24) | 0x808080);
		// The track band is 14dp plus 2px tall, with dots every 16dp from one margin to the other.
		canvas.drawRect(0,getHeight()/2-(int)(14*AppSettings.scale/2+1),getWidth(),getHeight()/2+(int)(14*AppSettings.scale/2+1), trackPaint);
		trackPaint.setColor(((int)(0xFF*opacity)<<24) | 0x808080);
		for(float x=minX; x<=maxX; x+=16*AppSettings.scale) canvas.drawCircle(x,getHeight()/2,2*AppSettings.scale, trackPaint);
		thumbFillPaint.setAlpha((int)(0x80*opacity));
		thumbStrokePaint.setAlpha((int)(0xFF*opacity));
		canvas.drawRect(thumbX-7*AppSettings.scale,getHeight()/2-7*AppSettings.scale,thumbX-7*AppSettings.scale+14*AppSettings.scale,getHeight()/2-7*AppSettings.scale+14*AppSettings.scale, thumbFillPaint);
		canvas.drawRect(thumbX-7*AppSettings.scale,getHeight()/2-7*AppSettings.scale,thumbX-7*AppSettings.scale+14*AppSettings.scale,getHeight()/2-7*AppSettings.scale+14*AppSettings.scale, thumbStrokePaint);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Returning true for every action, even with no items, keeps the whole gesture in this
    	// view.
    	if(items.length==0) return true;
		int x=(int)event.getX();
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Touching cancels the pending hide and holds the countdown at -1, so the bar
				// stays fully visible while the finger is down.
				handler.removeMessages(1);
				hideCountdown=-1;
				touchX=x;
		        int popupWidth=popup.popup.getWidth();
		        // The popup is centered on the finger but clamped inside the bar's width, 10dp
		        // below it.
		        int popupX=touchX-(popupWidth>>1);
		        if(popupX<0) popupX=0;
		        else if(popupX>getWidth()-popupWidth) popupX=getWidth()-popupWidth;
				popup.popup.showAsDropDown(PagerBar.this,popupX,(int)(10*AppSettings.scale));
				thumbX=touchX;
				// Inverse of the thumb formula, truncated and clamped: at width 360 and 10 items,
				// x=105 gives 75*10/300=2.
				selectedIndex=(int)((touchX-30*AppSettings.scale)*items.length/(getWidth()-60*AppSettings.scale));
				if(selectedIndex<0) selectedIndex=0;
				if(selectedIndex>=items.length) selectedIndex=items.length-1;
				updatePopup();
				invalidate();
				} break;
			case MotionEvent.ACTION_MOVE:
				if(popup!=null) {
					int popupWidth=popup.popup.getWidth();
					int popupX=x-(popupWidth>>1);
			        if(popupX<0) popupX=0;
			        else if(popupX>getWidth()-popupWidth) popupX=getWidth()-popupWidth;
					popup.popup.update(PagerBar.this,popupX,(int)(10*AppSettings.scale),popupWidth,-1);
				}
				touchX=x;
				invalidate();
				thumbX=touchX;
				selectedIndex=(int)((touchX-30*AppSettings.scale)*items.length/(getWidth()-60*AppSettings.scale));
				if(selectedIndex<0) selectedIndex=0;
				if(selectedIndex>=items.length) selectedIndex=items.length-1;
				updatePopup();
				break;
			case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL:
				// Only lifting or cancelling reports the selection to the labeler; the hide timer
				// restarts afterward.
				if(popup!=null) popup.popup.dismiss();
				thumbX=x;
				selectedIndex=(int)((x-30*AppSettings.scale)*items.length/(getWidth()-60*AppSettings.scale));
				if(selectedIndex<0) selectedIndex=0;
				if(selectedIndex>=items.length) selectedIndex=items.length-1;
				if(listener!=null) listener.select(items[selectedIndex]);
				updatePopup();
				invalidate();
				scheduleHide();
				break;
				
		}    	

    	return true;
    }
    
    @Override
    public void setVisibility(int visibility) {
    	// With no items the bar is forced invisible whatever is asked; making it visible always
    	// restarts the 900ms hide timer.
    	if(items.length==0) super.setVisibility(View.INVISIBLE);
    	else {
    		if(visibility==View.VISIBLE) scheduleHide();
    		super.setVisibility(visibility);
    	}
    }

}
