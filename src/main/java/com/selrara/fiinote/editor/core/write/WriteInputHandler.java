/*
 * Turns touch input into handwriting for the editor: a down starts or extends a stroke session,
 * moves feed points to a StrokeWriter drawing onto a cached overlay bitmap, and an up either
 * recognizes gesture strokes at once or posts a timeout that MessageHandler uses to recognize
 * writing and insert text. In shortcut and split modes the view is halved at a midline, and a down
 * across it commits earlier strokes into the text buffer shown as a hint. text, layoutDirty,
 * selectionPath, active and dirtyRect are shared with MessageHandler. onTouchScroll separately
 * scrolls and flings the editor.
 */
package com.selrara.fiinote.editor.core.write;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.filter.StrokeInputs;
import com.selrara.fiinote.editor.input.ButtonEventDispatcher;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NtpPrefs;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.text.EquationSpan;

public final class WriteInputHandler {
	
	// Values of the handwriting mode setting
	static final int HINT_MODE_SHORTCUT=2;
	/**
	 * Split mode divides the writing area top and bottom at scrollPosition/2; shortcut mode
	 * divides it left and right at selectionEnd/2.
	 */
	static final int HINT_MODE_SPLIT=3;
	/**
	 * Only affects selectAt, which refreshes the selection drag afterwards.
	 */
	static final int HINT_MODE_SELECT=4;
	
	final FiiNoteBase note;
	final Editor editor;

	
	public WriteInputHandler(FiiNoteBase note,Editor editor){
		this.note=note;
		this.editor=editor;
		stroker=new StrokeWriter();
		// A right edge of Integer.MIN_VALUE marks dirtyRect as empty throughout this class.
		dirtyRect.right=Integer.MIN_VALUE;
		fillPaint.setColor(0xffd3b320);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setColor(0xffa0a0a0);
		strokePaint.setStrokeWidth(8*AppSettings.scale);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		
	}
	
	
	/**
	 * Set on a down that starts with no strokes, or on a midline switch; the first drawn move
	 * clears it unless a long press is pending, so a pause with it still set is handled as a tap.
	 */
	boolean active;
	
	
	final StrokeWriter stroker;
	

	public boolean pointerDown;

	private final Paint fillPaint = new Paint();

	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	Rect dirtyRect = new Rect();

	public boolean gestureCancelled;
	

	
	private long lastEventTime;
	
	private int pointerId;
	private boolean stylus;
	
	/**
	 * Time of the last invalidation, used to throttle redraws to one per 30 ms.
	 */
	long lastTime;
	/**
	 * Set by a down so the first move redraws without waiting for the throttle.
	 */
	private boolean needsUpdate;
	

	/**
	 * True while a new session's stroke stays within 30 scaled pixels of its down point.
	 */
	private boolean scrolling;
	private int downX;
	private int downY;
	
	/**
	 * True while writing in the first half, left in shortcut mode or top in split mode.
	 */
	private boolean splitMode;
	
	/**
	 * Strokes committed from the first half, kept for drawing while writing continues in the
	 * second half; null otherwise.
	 */
	Path selectionPath;
 
	
	private void handleMove(int x,int y,short pressure,long now){
		
		boolean enableHint=true;
		// Outside shortcut and split modes writing strokes get no hint.
		if(editor.selectionActive&&AppSettings.load(null).handwriteMode!=HINT_MODE_SHORTCUT&&AppSettings.load(null).handwriteMode!=HINT_MODE_SPLIT){
			enableHint=false;
		}

		// In split mode y is capped at cursorPosition-1 as in the other modes, so a stroke can
		// move past the half line.
		if(editor.selectionActive&&splitMode&&AppSettings.load(null).handwriteMode==HINT_MODE_SPLIT){
			if(y>=note.cursorPosition) y=note.cursorPosition-1;
		}else if(y>=note.cursorPosition) y=note.cursorPosition-1;
		if(y<0)y=0;
		x-=14*AppSettings.scale;
		y-=0*AppSettings.scale;
		// Finger samples are averaged by the shared cache to reduce jitter.
		if(!stylus&&AppSettings.load(null).antijudder){
			editor.cache.addSample(x,y,now);
			x=(short)editor.cache.averageX;
			y=(short)editor.cache.averageY;
		}
		
		if(stroker.addPoint((short)x, (short)y, pressure, dirtyRect, overlayCanvas, null, Float.MAX_VALUE,false,enableHint)){
			// A drawn move turns the would-be tap into writing unless a long press is still
			// pending.
			if(active&&!editor.longPressHandler.isPending())active=false;
			if(scrolling&&(Math.abs(x-downX)>30*AppSettings.scale||Math.abs(y-downY)>30*AppSettings.scale)){
				scrolling=false;
				if(editor.selectionActive){
					gestureCancelled=true;
				}
			}
			
			now = System.currentTimeMillis();
			// Writing in the first half that strays 40 scaled pixels past the midline leaves split
			// mode without committing; e.g. with selectionEnd 1000 and scale 1 in shortcut mode,
			// any x above 540 does.
			if(editor.selectionActive&&enableHint&&splitMode&&(AppSettings.load(null).handwriteMode==HINT_MODE_SHORTCUT&&x>(note.selectionEnd>>1)+40*AppSettings.scale||AppSettings.load(null).handwriteMode==HINT_MODE_SPLIT&&y>(note.scrollPosition>>1)+40*AppSettings.scale)){
				splitMode=false;
				editor.invalidate();
				dirtyRect.right=Integer.MIN_VALUE;
				lastTime=now;
			}
			else if( needsUpdate ||  now-lastTime>30) {
				if(dirtyRect.right!=Integer.MIN_VALUE){
					editor.invalidateRegion(dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom);
					dirtyRect.right=Integer.MIN_VALUE;
				}
				lastTime=now;
			}
			needsUpdate=false;

		}
	}
	
	
	
	FiiSpannableStringBuilder text;

	boolean layoutDirty;

	private Canvas overlayCanvas;


	/**
	 * Hands the strokes laid out so far, wrapped in one object-replacement character, to
	 * recognition with text and its length. A true result, or useOldPathIfHint false, keeps no
	 * path. Exceptions are ignored so the stroker is still reset and draw rebuilds the hint.
	 */
	void rebuildSelection(boolean vertical, boolean useOldPathIfHint) {

		try {
			AppSettings.currentHint.isDarkMode();
			if (note.touchHandler.recognizeAndApply(text, text.length(), SpanUtils.createSpannedText(String.valueOf('\ufffc'),
					stroker.layoutLines(note.cursorPosition, false, AppSettings.currentHint.rtl, true, vertical))))
				useOldPathIfHint = false;
		} catch (Exception e) {
		}
		if (useOldPathIfHint) {
			Path path = stroker.takePath();
			// splitMode is already updated here, so the path is kept only when moving into the
			// second half.
			if (!splitMode)
				selectionPath = new Path(path);
			else
				selectionPath = null;
		} else
			selectionPath = null;
		// Null layout makes draw rebuild the StaticLayout from text.
		layout = null;
		layoutDirty = true;
		stroker.reset();
	}

	private void cancelAndRedraw() {
		reset();
		editor.invalidate();
	}
	
	// Starts a stroke when a pointer goes down
	private void onTouchDown(MotionEvent ev){
		boolean isPen=ButtonEventDispatcher.isPen(ev);
		// Under palm rejection a finger is dropped while another pointer is down (pointerId -1
		// makes later up and move events skip it) and otherwise starts a gesture with
		// selectionActive false; any other down starts writing.
		if( AppSettings.load(note).palmRejected && !isPen){
			if(pointerDown){
				pointerId=-1;
				return;
			}
			editor.selectionActive=false;
		}else{
			editor.selectionActive=true;
			if(AppSettings.load(note).palmRejected)note.isFinishing=true;
		}
		pointerId=ev.getPointerId((ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		stylus=AppUtils.isTouchEvent(ev, AppSettings.load(null).ink,isPen);
		pointerDown=true;
		
		int x=(int)ev.getX();
		int y=(int)ev.getY();
		if(y>=note.cursorPosition)y=note.cursorPosition-1;
		if(y<0)y=0;
		x-=14*AppSettings.scale;
		y-=0*AppSettings.scale;
		// A down within the pause cancels the pending timeout, so the session continues.
		handler.removeMessages(what_timeout);
		scrolling=false;
		// A session starts only when no strokes are pending; otherwise this down adds to the
		// current one.
		active=stroker.isEmpty();
		boolean enableHint=AppSettings.load(null).handwriteMode==HINT_MODE_SHORTCUT||AppSettings.load(null).handwriteMode==HINT_MODE_SPLIT;
		int color;
		if(active){
			scrolling=true;
			downX=x;
			downY=y;
			// Mode 2 of layoutCache holds the rendered content; it is redrawn only when the cache
			// is in another mode, and its canvas becomes the stroker's overlay.
			if(editor.layoutCache.getMode()!=2){
				editor.layoutCache.clear();
				overlayCanvas=editor.drawContent(editor.layoutCache.getCanvas(2), (int)(editor.getScrollX()*editor.zoom), (int)(editor.getScrollY()*editor.zoom), true);
			}else{
				overlayCanvas=editor.layoutCache.getCanvas(2);
			}
			color=note.colorPicker.getCurrentColor();
			if(color==PaintPool.blackColor)color=Color.BLACK;
			int pen=PaintPool.resolveColor(color);
			// Writing strokes use the pen color, gesture strokes a fixed color.
			PaintPool.roundStrokePaint.setColor(editor.selectionActive?pen:0xffffff00);
			if(editor.selectionActive&&!enableHint&&(stylus||AppSettings.load(null).fusiformInk)){
				PaintPool.roundStrokePaint2.setColor((pen&0xffffff)|0x11000000);
				PaintPool.roundStrokePaint2.setStrokeWidth(1.7f*AppSettings.load(null).pencilWidth*AppSettings.scale);
			}else {
				PaintPool.roundStrokePaint.setStrokeWidth(AppSettings.load(null).pencilWidth*AppSettings.scale);
				strokePaint.setStrokeWidth(AppSettings.load(null).pencilWidth*AppSettings.scale);
			}
			dirtyRect.right=Integer.MIN_VALUE;
			
			if(stylus)StrokeInputs.begin();
			if(enableHint){
				// The side of the midline decides splitMode; e.g. with selectionEnd 1000, a down
				// at x 300 sets it.
				if(AppSettings.load(null).handwriteMode==HINT_MODE_SHORTCUT)splitMode=x<note.selectionEnd>>1;
				else splitMode=y<note.scrollPosition>>1;
				if(!AppSettings.load(note).guideline){
					editor.invalidate();
					lastTime=System.currentTimeMillis();
				}
			}
			
			note.touchHandler.startRecognition();
			
		}
		else {
			// A down while strokes are pending marks the gesture cancelled.
			gestureCancelled=true;
			if (enableHint) {
				// A new down across the midline commits pending strokes and starts a fresh session
				// in the new half: entering the first half needs a 40 scaled pixel margin,
				// entering the second needs every earlier stroke to lie before the midline.
				if (!splitMode && (AppSettings.load(null).handwriteMode == HINT_MODE_SHORTCUT
						&& x < (note.selectionEnd >> 1) - 40 * AppSettings.scale
						|| AppSettings.load(null).handwriteMode == HINT_MODE_SPLIT
								&& y < (note.scrollPosition >> 1) - 40 * AppSettings.scale)) {
					if (text == null) {
						text = new FiiSpannableStringBuilder();
					}
					splitMode = true;
					rebuildSelection(AppSettings.load(null).handwriteMode == HINT_MODE_SPLIT, true);
					int pen = note.colorPicker.getCurrentColor();
					color = pen == PaintPool.blackColor ? Color.BLACK : pen;
					editor.invalidate();
					dirtyRect.right = Integer.MIN_VALUE;
					lastTime = System.currentTimeMillis();
					active = true;
					note.touchHandler.startRecognition();
				} else if (splitMode && (AppSettings.load(null).handwriteMode == HINT_MODE_SHORTCUT
						&& stroker.maxX < note.selectionEnd >> 1 && x >= note.selectionEnd >> 1
						|| AppSettings.load(null).handwriteMode == HINT_MODE_SPLIT
								&& stroker.maxY < note.scrollPosition >> 1 && y >= note.scrollPosition >> 1)) {
					if (text == null) {
						text = new FiiSpannableStringBuilder();
					}
					splitMode = false;
					rebuildSelection(AppSettings.load(null).handwriteMode == HINT_MODE_SPLIT, true);
					int pen = note.colorPicker.getCurrentColor();
					color = pen == PaintPool.blackColor ? Color.BLACK : pen;
					editor.invalidate();
					dirtyRect.right = Integer.MIN_VALUE;
					lastTime = System.currentTimeMillis();
					active = true;
					note.touchHandler.startRecognition();
				} else {
					color = 0;
				}
			} else {
				color = 0;
			}
		}
		
		// Anti-judder smoothing of the input point
		if(!stylus&&AppSettings.load(null).antijudder){
			editor.cache.reset();
			editor.cache.addSample(x, y, ev.getEventTime());
			x=(short)editor.cache.averageX;
			y=(short)editor.cache.averageY;
		}
		
		// Time of the last processed sample
		lastEventTime=ev.getEventTime();
		
		final short fakePressure=StrokeInputs.firstPressure(ev,stylus,AppSettings.load(null).fusiformInk);
		
		// Process the first stroke segment
		stroker.addSegment((short)x, (short)y,fakePressure, stylus,AppSettings.load(null).fusiformInk, color, AppSettings.currentHint.isDarkMode(),false,enableHint||!editor.selectionActive);
		
		// Dispatch the event so the gesture controller can keep track of the strokes
		note.touchHandler.dispatchEvent(ev);

		
		needsUpdate=true;
		
	}
	
	/**
	 * Clears the session's UI and stroke state but leaves text and pending timeouts;
	 * MessageHandler clears text itself after inserting it.
	 */
	public final void endSession(){
		note.topMenu.dismissIfClosable();
		note.promptBar.hideBar();
		editor.layoutCache.clear();
		overlayCanvas=null;
		editor.selectionActive=false;
		pointerDown=false;
		gestureCancelled=false;
		note.touchHandler.cancelGesture();
		if(stylus)StrokeInputs.end();
		stroker.reset();	
		layout=null;
	}

	// Message that finishes a writing pause
	static final int what_timeout=1;
	
	/**
	 * Timeout messages run on the looper of the thread that builds this object.
	 */
	final Handler handler=new MessageHandler(this);
	

	
	public final  void onTouchEvent(MotionEvent ev){
		
		int action=ev.getAction()&MotionEvent.ACTION_MASK;
		if(action==MotionEvent.ACTION_DOWN){
			onTouchDown(ev);
		}
		else if(action==MotionEvent.ACTION_POINTER_DOWN){
			// A pen joining a finger gesture under palm rejection discards the finger strokes and
			// starts over as the pen's own down.
			if( !editor.selectionActive && AppSettings.load(note).palmRejected && ButtonEventDispatcher.isPen(ev)){
				cancelAndRedraw();
				gestureCancelled=true;
				onTouchDown(ev);
			}
		}else {
			if(action==MotionEvent.ACTION_POINTER_UP){
				int pointerIndex=(ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				try{
					// Lifting a pointer other than the tracked one is ignored; if the id lookup
					// throws, the event is handled as the tracked pointer's.
					if(ev.getPointerId(pointerIndex)!=pointerId)return;
				}catch(Exception e){
				}
			}
			
			if(action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_POINTER_UP){
				if(pointerDown&&pointerId!=-1){
					note.touchHandler.dispatchEvent(ev);
					stroker.endSegment(needsUpdate, dirtyRect, overlayCanvas, null, Float.MAX_VALUE, PaintPool.roundStrokePaint, StrokeInputs.releasePressure(AppSettings.load(null).fusiformInk), false,!editor.selectionActive||AppSettings.load(null).handwriteMode==HINT_MODE_SHORTCUT||AppSettings.load(null).handwriteMode==HINT_MODE_SPLIT);
					needsUpdate=false;
					if(dirtyRect.right!=Integer.MIN_VALUE){
						editor.invalidateRegion(dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom);
						dirtyRect.right=Integer.MIN_VALUE;
					}
					// Gesture strokes are recognized at once; writing waits for the pause, with
					// the up position in arg1 and arg2 for a possible tap.
					if(!editor.selectionActive){
						note.touchHandler.recognizeAndApply(null, 0, null);
						editor.invalidate();
						dirtyRect.right=Integer.MIN_VALUE;
						
						selectionPath=null;
						endSession();
					}else handler.sendMessageDelayed(handler.obtainMessage(what_timeout,(int)ev.getX(),(int)ev.getY()), NtpPrefs.getInstance().intervalSeconds );
				}
			}
			else if(action==MotionEvent.ACTION_CANCEL){
				cancelAndRedraw();

			}
			else if(action==MotionEvent.ACTION_MOVE){
				if(pointerDown&&pointerId!=-1){
					final int pointerIndex=ev.findPointerIndex(pointerId);
					// The tracked pointer is absent from this event.
					if(pointerIndex==-1)return;
					
					
					StrokeInputs.track(ev, AppSettings.load(null).fusiformInk,pointerIndex);
					
					int x=(int)ev.getX(pointerIndex);
					int y=(int)ev.getY(pointerIndex);
					int numberPointers=ev.getHistorySize();
					// Dequeue the previous input samples and feed into the stroke drawing routine
					for(int i=0;i<numberPointers;i++){						
						int x1=(int)ev.getHistoricalX(pointerIndex,i);
						int y1=(int)ev.getHistoricalY(pointerIndex,i);
						long time=ev.getHistoricalEventTime(i);
						// Samples closer than 4 ms to the last processed one are dropped; e.g.
						// after a sample at 100, those at 102, 105 and 108 yield only 105.
						if(time-lastEventTime<4)continue;
						lastEventTime=time;// this is here because we might "continue"
						handleMove(x1, y1, StrokeInputs.pressureAt(ev,i, x1, y1, stylus, AppSettings.load(null).fusiformInk, time, pointerIndex),time);
						
					}
					
					
					
					long time=ev.getEventTime();
					if(time-lastEventTime<4) return;
					lastEventTime=time;
					
					handleMove(x, y, StrokeInputs.pressureAt(ev,-1, x, y, stylus, AppSettings.load(null).fusiformInk, time, pointerIndex),time);

					// Dispatch the event so the gesture controller can keep track of the strokes
					note.touchHandler.dispatchEvent(ev);

					
				}
			}
		}
	}
	

	private boolean flung;

	
	 final SpannableStringBuilder buildText(){
		 SpannableStringBuilder text=new SpannableStringBuilder();
			try{
			AppSettings.currentHint.isDarkMode();
			// layoutLines returns a chain linked through copy; each span gets its own
			// object-replacement character and its link is cleared. An exception returns the
			// characters built so far.
			for(EquationSpan res=stroker.layoutLines(note.cursorPosition, false, AppSettings.currentHint.rtl,false,false);res!=null;){
				EquationSpan next=res.copy;
				res.copy=null;
				text.append('\ufffc');
				
				text.setSpan(res,text.length()-1,text.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				res=next;
				
			}
			}catch(Exception e){
			}
			return text;
	 }
	
	// This is called in order to prepare the class for the next gesture
	public final  void reset(){
		// Unlike endSession, also drops any pending timeout and scroll tracking.
		pointerId=-1;
		editor.panning=false;
		lastY=Integer.MIN_VALUE;
		stroker.reset();
		handler.removeMessages(what_timeout);
		active=false;
		scrolling=false;
		editor.selectionActive=false;
		pointerDown=false;
		gestureCancelled=false;
		needsUpdate=false;
		dirtyRect.right=Integer.MIN_VALUE;
		editor.layoutCache.clear();
		overlayCanvas=null;
		note.touchHandler.cancelGesture();
	}
	
	
	public final void selectAt(int x,int y){
    	int p=editor.getAccurateOffset(editor.getLayout(),x,y,true);
		// Without an exact offset a text box may take the tap; otherwise the nearest offset is
		// still selected below.
		if(p==-1){
			if(editor.textBoxManager.handleTapAt(x, y, false)) return;
		}else   {
			SpanUtils.handleClickAt(note, editor, p);
		}
		try{
		Selection.setSelection(editor.getText(), p=editor.getOffset(editor.getLayout(), x,y,false));
        editor.bringPointIntoView(p);
        }catch(Exception e){}
        if(AppSettings.load(note).handwriteMode==HINT_MODE_SELECT)editor.selectionController.refreshDrag();
	}
	

	private int lastY;
	public final void onTouchScroll(MotionEvent ev){
        final int x = (int) ev.getX();
        int y = (int) ev.getY();
        
        if(y>=note.cursorPosition)y=note.cursorPosition-1;
        
        
        // Touch y is clamped to the range 0 to cursorPosition minus 1.
        final int destY = (int)(((y<0)?0:y)-0*AppSettings.scale);
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            lastY=destY;
            AppSettings.sharedState.clear();
            AppSettings.sharedState.addMovement(x,destY, ev.getEventTime());
            flung=false;
        }
        else if(lastY!=Integer.MIN_VALUE){
        	if (action == MotionEvent.ACTION_UP) {
        		if(editor.panning){
        			AppSettings.sharedState.computeVelocity(AppSettings.maxFlingVelocity);
                    int yVelocity=AppSettings.sharedState.getVelocityY();
                    // Only a panned release flings, and only above minFlingVelocity; slower ones
                    // settle back and move the cursor into view.
                    if (( Math.abs(yVelocity) > AppSettings.minFlingVelocity )) {
                        flung = true;
                        editor.fling(0,-yVelocity);
                    } else {
                       editor.flingBack();
                       editor.moveCursorToVisibleOffset();
                    }
                    editor.panning=false;
        		}
        		// A release that neither flung nor moved past the threshold is a click.
        		if(!flung)editor.click(ev);
        		
        		editor.invalidate();
        		lastY=Integer.MIN_VALUE;
        	}else if(action==MotionEvent.ACTION_CANCEL){
        		lastY=Integer.MIN_VALUE;
        		editor.panning=false;
        	}else if (action== MotionEvent.ACTION_MOVE) {
        		
        		AppSettings.sharedState.addMovement(x,destY, ev.getEventTime());
        		if(lastY>Integer.MIN_VALUE){
        			int deltaY = lastY - destY;
    				// Moves under 10 scaled pixels from the last applied point are ignored; e.g.
    				// lastY 500 and destY 480 at scale 1 scrolls by 20 and sets flung, which
    				// suppresses the click.
    				if (Math.abs(destY - lastY) > 10*AppSettings.scale) {
    					final int oldY = editor.getScrollY();
    					
    					// When overScrollBy returns true the velocity samples are cleared.
    					if (editor.overScrollBy(0, deltaY)) {
    						AppSettings.sharedState.clear();
    					}
    					lastY = destY;
    					if(oldY!=editor.getScrollY()) editor.panning=true;
    					flung=true;
    				}
        		}
        		
        	}
        	
        }
        
    }
	
	public final void draw(Canvas canvas,int sx,int sy,float offsetX,float offsetY){
		
		// Rebuilds the cached content bitmap if another mode took the cache.
		if(editor.layoutCache.getMode()!=2){
			editor.layoutCache.clear();
			editor.drawContent(editor.layoutCache.getCanvas(2), sx, sy,true);
		}
		
		
		canvas.drawBitmap(editor.layoutCache.getBitmap(),sx+offsetX, sy+offsetY, null);
			
		
		if(AppSettings.load(null).handwriteMode==HINT_MODE_SHORTCUT||AppSettings.load(null).handwriteMode==HINT_MODE_SPLIT){
			canvas.translate(sx+offsetX, sy+offsetY);
			// The dashed midline is drawn when the guideline setting is off.
			if(!AppSettings.load(note).guideline){
				if(AppSettings.load(null).handwriteMode==HINT_MODE_SHORTCUT) canvas.drawLine(note.selectionEnd>>1, 0, note.selectionEnd>>1,note.scrollPosition, PaintPool.dashedPaint);
				else canvas.drawLine(-offsetX, note.scrollPosition>>1,-offsetX+note.selectionStart,note.scrollPosition>>1, PaintPool.dashedPaint);

			}
			if(editor.selectionActive){
				
				if(text!=null&&this.layoutDirty){
					// The hint layout and its full-text highlight path are built once after each
					// rebuild of text, then reused.
					if(layout==null){
						path.rewind();
						textPaint.set(editor.getPaint());
						textPaint.setColor(Color.BLACK);
						layout= MyStaticLayout.newStaticLayout(text, textPaint , note.selectionEnd, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true,AppSettings.currentHint.rtl);
						layout.getSelectionPath(0, text.length(), path);
					}
					
					if(AppSettings.currentHint.rtl){
						// RTL hints are right-aligned 5 pixels in; e.g. selectionEnd 1000 and
						// layout width 300 put them at x 695.
						int rtlOffset=note.selectionEnd-layout.getWidth()-5;
						canvas.translate(rtlOffset, 5);
						layout.draw(canvas,path, fillPaint, 0);
						canvas.translate(-rtlOffset, -5);
					}else{
						canvas.translate(5, 5);
						layout.draw(canvas,path, fillPaint, 0);
						canvas.translate(-5, -5);
					}

				}
				// In the second half, the first half shows kept and current strokes with
				// strokePaint; the clip then switches to the second half so the final draw only
				// appears there.
				if(!splitMode){
					if(AppSettings.load(null).handwriteMode==HINT_MODE_SHORTCUT){
						canvas.clipRect(0, 0, note.selectionEnd>>1, note.scrollPosition, Region.Op.REPLACE);
						if(selectionPath!=null)canvas.drawPath(selectionPath, strokePaint);
						canvas.drawPath(stroker.path, strokePaint);
						canvas.clipRect(note.selectionEnd>>1, 0,note.selectionEnd, note.scrollPosition, Region.Op.REPLACE);
					}else{
						canvas.clipRect(0, 0, note.selectionEnd, note.scrollPosition>>1, Region.Op.REPLACE);
						if(selectionPath!=null)canvas.drawPath(selectionPath, strokePaint);
						canvas.drawPath(stroker.path, strokePaint);
						canvas.clipRect(0,note.scrollPosition>>1, note.selectionEnd, note.scrollPosition, Region.Op.REPLACE);
					}
					
				}
			}
			canvas.drawPath(stroker.path, PaintPool.roundStrokePaint);

		}else if(!editor.selectionActive){
			canvas.translate(sx+offsetX, sy+offsetY);
			canvas.drawPath(stroker.path, PaintPool.roundStrokePaint);
		}
	}
	


	
	/**
	 * Cached hint layout; null forces draw to rebuild it.
	 */
	private StaticLayout layout;
	private final Path path=new Path();
	private TextPaint textPaint=new TextPaint();

}
