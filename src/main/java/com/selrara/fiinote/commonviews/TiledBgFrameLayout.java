/*
 * Paints a tiled background over the canvas clip. For the note editor and calendar screens it also
 * draws a preview of the neighbouring page while the page view is dragged aside. The host
 * activity's check on the clip rect runs first, and a false answer ends the draw. A preview needs
 * state 0, or -1 with the scroller done, and a drag of more than 10*scale from the closed offset.
 * A static AppSettings field is pointed at the neighbour's data, the page view draws itself
 * translated, and the field is reset in finally.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;

public class TiledBgFrameLayout extends FrameLayout{

	private final Context activityContext;
	private Rect clipRect=new Rect();
	
	public TiledBgFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setWillNotDraw(false);
		this.setDrawingCacheEnabled(false);
		this.activityContext=context;
	}
	
	@Override
	public void onDraw(Canvas canvas){
		
		// getClipBounds returns false for an empty clip, and then nothing is drawn.
		if (canvas.getClipBounds(clipRect)){

			if (activityContext instanceof FiiNoteBase){
				
				if (!((FiiNoteBase)activityContext).onVisibleAreaChanged(clipRect))
					return;
			}else if (activityContext instanceof CalendarActivity){
				
				if (!((CalendarActivity)activityContext).canSwipePage(clipRect))
					return;
			}else if (activityContext instanceof BrowserActivity){
				
				if (!((BrowserActivity)activityContext).isSwipeBlocked(clipRect))
					return;
			}
			
			
			canvas.drawRect(clipRect, PaintPool.tilePaint);
		}else return;
		
		if (activityContext instanceof FiiNote ){	
			
			if (((FiiNote)activityContext).scrollLayout.getScrollX() == 3000*AppSettings.scale)
				return;
			
			final int state=((FiiNote)activityContext).scrollLayout.getState();
			
			if (state>0)
				return;
			if (state==-1 && !((FiiNote)activityContext).scrollLayout.scroller.isFinished())
				return;
		
			// Negative when the view is dragged below its closed scroll, positive above it.
			final int offset=((FiiNote)activityContext).scrollLayout.getScrollX()
					-((FiiNote)activityContext).scrollLayout.getClosedOffset();
			
			if (offset <-10*AppSettings.scale){
				if ((AppSettings.noteGestures=AppSettings.toolGestures)!=null)
					try{
						
						// The copy sits a screen width to the left and 20*scale further, capped at
						// -5*scale: width 1000, offset -300 and scale 1 give -720.
						float translationX=-getWidth()-offset-10*AppSettings.scale-5*AppSettings.scale*2;
						if (translationX>-5*AppSettings.scale)
							translationX=-5*AppSettings.scale;
						
						canvas.save();
						canvas.translate(translationX, 0);
						((FiiNote)activityContext).scrollLayout.draw(canvas);
						canvas.restore();
						
					}finally{
						// Clearing in finally keeps later normal draws on their own text even if
						// drawing throws.
						AppSettings.noteGestures=null;
					}
			}else if (offset>10*AppSettings.scale){
				if ((AppSettings.noteGestures=AppSettings.pageGestures)!=null)
				 try{
					 
						// A drag the other way places the copy at width-offset+10*scale, floored
						// at -5*scale: width 1000, offset 300 and scale 1 give 710.
						float translationX=getWidth()-offset+10*AppSettings.scale;
						
						if (translationX<-5*AppSettings.scale)
							translationX=-5*AppSettings.scale;
						
						canvas.save();
						canvas.translate(translationX, 0);
						((FiiNote)activityContext).scrollLayout.draw(canvas);
						canvas.restore();
					 
				 }finally{
					 AppSettings.noteGestures=null;
				 }
			}
		}else if (activityContext instanceof CalendarActivity){
			
			int state=((CalendarActivity)activityContext).pageView.getState();

			if (state>0)
				return;
			if (state==-1 && !((CalendarActivity)activityContext).pageView.scroller.isFinished())
				return;
			
			final int offset=((CalendarActivity)activityContext).pageView.getScrollX()
					-((CalendarActivity)activityContext).pageView.getClosedOffset();
			
			if (offset <-10*AppSettings.scale){
				
				// The controller's end date feeds the copy's date labels through pageSizes; a drag
				// the other way uses the start date.
				AppSettings.pageSizes=((CalendarActivity)activityContext).controller.getEndDate();
				
				try{
					
					float translationX=-getWidth()-offset-10*AppSettings.scale-5*AppSettings.scale*2;
					if (translationX>-5*AppSettings.scale)
						translationX=-5*AppSettings.scale;
					
					canvas.save();
					canvas.translate(translationX, 0);
					((CalendarActivity)activityContext).pageView.draw(canvas);
					canvas.restore();
				}finally{
					AppSettings.pageSizes=null;
				}
			}else if (offset>10*AppSettings.scale){
				
				AppSettings.pageSizes=((CalendarActivity)activityContext).controller.getStartDate();
				
				try{
					 
						float translationX=getWidth()-offset+10*AppSettings.scale;
						
						if (translationX<-5*AppSettings.scale)
							translationX=-5*AppSettings.scale;
						
						canvas.save();
						canvas.translate(translationX, 0);
						((CalendarActivity)activityContext).pageView.draw(canvas);
						canvas.restore();
					 
				 }finally{
					 AppSettings.pageSizes=null;
				 }
			}
		}
	}

}
