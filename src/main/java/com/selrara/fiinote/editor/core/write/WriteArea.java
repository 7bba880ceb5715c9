/*
 * Captures handwriting for one input line as a custom View. On normal touches each pointer-down,
 * move and up becomes an ink segment, drawn by a StrokeWriter into a layout-cache bitmap and the
 * host panel's canvas. In gesture mode a drawn path either picks existing strokes to hide or is
 * passed to the touch handler for recognition. dispatchTouchEvent routes events to onPointerDown,
 * its move branch and onPointerUp, which share gestureMode, touching, activePointerId, invalidRect
 * and scrollOffsetX. commitWriting turns the strokes into EquationSpans and hands them on, then
 * reset clears everything. setHost must run before any touch or draw, because host is dereferenced
 * throughout.
 */
package com.selrara.fiinote.editor.core.write;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.write.undo.EditRecorder;
import com.selrara.fiinote.editor.filter.PathWalker;
import com.selrara.fiinote.editor.filter.StrokeInputs;
import com.selrara.fiinote.editor.input.ButtonEventDispatcher;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.text.EquationSpan;

public class WriteArea extends View {

	final FiiNoteBase activity;
	protected final StrokeWriter renderer;
	public final EditRecorder writeBuffer;
	final Scroller scroller;
	private Canvas canvas;
	private WritePanel host;
	
	/**
	 * gestureMode is fixed at pointer down for the whole touch; pathActive tells onDraw to paint
	 * strokePath; stylusMode comes from AppUtils.isTouchEvent and selects pressure input and
	 * disables smoothing.
	 */
	private boolean gestureMode, pathActive, stylusMode; 
	public boolean touching;
	
	private long lastEventTime;
	private boolean pendingInvalidate;
	/**
	 * -1 means no pointer is tracked, and move events are then ignored.
	 */
	private int activePointerId;
	
	/**
	 * Running total of every horizontal shift applied to the renderer through scrollBy; it is
	 * recorded with each insert and hide in writeBuffer.
	 */
	protected int scrollOffsetX;
	private long lastInvalidateTime;
	/**
	 * right == Integer.MIN_VALUE marks the rectangle as empty; each place that invalidates from it
	 * checks this first and sets it back afterwards.
	 */
	private Rect invalidRect = new Rect();

	private Path strokePath = new Path();
	private final PathWalker pointHelper = new PathWalker();
	/**
	 * Distinct stroke indices hit by the current gesture, at most 50; further hits are dropped.
	 */
	private final short[] strokePoints = new short[50];
	private final PointF helperPointF = new PointF();
	/**
	 * lastIndex skips the duplicate scan when consecutive samples hit the same stroke.
	 */
	private int strokePointCount, lastX, lastY, lastIndex = -1;

	private static final int M_SCROLLS=1;
	
	/**
	 * Delayed M_SCROLLS messages are posted after each finished stroke and removed on pointer down
	 * and reset.
	 */
	private final Handler handler = new ScrollHandler(this);
	
	public WriteArea(Context context, AttributeSet attr) {
		super(context, attr);
		// The context must be a FiiNoteBase, otherwise this cast throws ClassCastException.
		activity = (FiiNoteBase) context;
		renderer = new StrokeWriter();
		scroller = new Scroller(context);
		setDrawingCacheEnabled(false);
		writeBuffer = new EditRecorder(context);
	}

	/**
	 * Returns the horizontal shift that moves ink away from the trailing edge, or 0. Example for
	 * LTR with width 1000, scale 1, fine false: scrollWidth = min(240, 333) = 240 and tolerance =
	 * min(120, 200) = 120. With maxX 900 and halfPenWidth 2, 902 > 760, so len = 120 - 900 - 2 =
	 * -782.
	 */
	int computeEdgeOffset(boolean fine){
		int len = 0;
		float scrollWidth = fine ? getWidth()*3/4
				: Math.min(240*AppSettings.scale, getWidth()/3);
		float scrollTolerance = Math.min(120*AppSettings.scale, getWidth()/5);
		
		int halfPenWidth = (int)(0.5f + 1.37f * AppSettings.load(null).pencilWidth
				* AppSettings.scale / 2.0f);
		
		if(!AppSettings.currentHint.rtl && renderer.maxX <= getWidth()
				&& renderer.maxX + halfPenWidth > getWidth() - scrollWidth)
			len = (int)(scrollTolerance-renderer.maxX - halfPenWidth);
		else if(AppSettings.currentHint.rtl
				&& (renderer.minX >= 0) && (renderer.minX - halfPenWidth < scrollWidth))
			len = (int)(getWidth()-scrollTolerance-renderer.minX + halfPenWidth);	
		
		if(len != 0){ //keep the offset within [-limitX, limitX]
			float scrollUnit = 35.5f * AppSettings.scale / AppSettings.load(null).writeAreaHeight;
			// limitX is the buffer width converted to this view's units minus the view width, i.e.
			// the largest allowed |scrollOffsetX|.
			float limitX = host.getBufferWidth() / scrollUnit - getWidth();
			// Already past the limit in the shift's direction gives 0; otherwise the shift is
			// trimmed. Example: limitX 500, scrollOffsetX -400, len -782 gives -1182 < -500, so
			// len becomes -100.
			if(len > 0 && scrollOffsetX > limitX || len<0 && scrollOffsetX < -limitX)
				len = 0;
			else if(len > 0 && scrollOffsetX + len > limitX)
				len = (int) (limitX - scrollOffsetX);
			else if(len < 0 && scrollOffsetX + len < -limitX)
				len = (int) (-limitX - scrollOffsetX);
			
		}
		return len;
	}
		
	/**
	 * Looks up which stroke covers (x, y) in the page buffer, which onPointerDown filled with
	 * renderStrokes, and records each index once.
	 */
	private void updateHitIndex(float x, float y){
		int index = activity.editor.pageView.pageBuffer.getPixelIndex(x, y, getWidth(), getHeight());
		
		if(index == -1 || index == lastIndex)
			return;
		
		lastIndex = index;
		for(int i=0;i<strokePointCount;i++)
			if(strokePoints[i] == index)
				return;
		
		if(strokePointCount == strokePoints.length)
			return;
		strokePoints[strokePointCount++] = (short)index;
		// The index is narrowed to short, so a negative stored value is logged.
		if((short)index < 0)
			Log.e("FreeNote","index < 0?"+index);
	}
	
	/**
	 * Clamps the point into the view, smooths finger input through the antijudder cache when
	 * enabled, and passes it to the renderer. Redraws happen at most every 30 ms unless
	 * pendingInvalidate forces one.
	 */
	private void addPoint(int x, int y,short p, long eventTime){
		if(y>=getHeight())
			y=getHeight()-1;
		if(y<0)
			y=0;
		if(x>=getWidth())
			x=getWidth()-1;
		if(x<0)
			x=0;
		if(!stylusMode && AppSettings.load(null).antijudder){
			activity.editor.cache.addSample(x, y, eventTime);
			x=(short)activity.editor.cache.averageX;
			y=(short)activity.editor.cache.averageY;
		}

		// In RTL the offset starts from the full scroll extent; in both directions the accumulated
		// scrollOffsetX is then subtracted.
		float scrollOffset = 0;
		if(AppSettings.currentHint.rtl){
			float scrollUnit = 35.5f * AppSettings.scale / AppSettings.load(null).writeAreaHeight;
			scrollOffset = host.getBufferWidth() / scrollUnit - getWidth();
		} 
		scrollOffset -= scrollOffsetX;
		if(renderer.addPoint((short)x, (short)y, p, invalidRect, canvas, host.canvas, scrollOffset, true, false)){
			long t = System.currentTimeMillis();
			// The first point after pointer down is drawn immediately; later ones wait until more
			// than 30 ms have passed since the last redraw.
			if(pendingInvalidate || t-lastInvalidateTime>30){	
				pendingInvalidate = false;
				if(invalidRect.right != Integer.MIN_VALUE){
					invalidate(invalidRect.left, invalidRect.top, invalidRect.right, invalidRect.bottom);
					host.preview.invalidate();
					invalidRect.right = Integer.MIN_VALUE;
				}
				lastInvalidateTime=t;
			}
		}
	}
	
	private void onPointerDown(MotionEvent event){
		// With palm rejection on, only hover or button-pressed events set selectionActive; a plain
		// touch clears it and so counts as a gesture below.
		boolean hover = ButtonEventDispatcher.isHover(event);
		if(AppSettings.load(activity).palmRejected && !hover && !ButtonEventDispatcher.isButtonPressed(event))
			activity.editor.selectionActive=false;
		else {
			activity.editor.selectionActive=true;
			if(AppSettings.load(activity).palmRejected)
				activity.isFinishing = true;
		}
		// Extracts which pointer triggered the action, so moves follow that pointer only.
		int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
				>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		activePointerId = event.getPointerId(index);
		
		// Pending scroll messages and editor scrolling are stopped so they cannot shift strokes
		// mid-stroke.
		handler.removeMessages(M_SCROLLS);
		activity.editor.mScroller.abortAll();
		
		stylusMode = AppUtils.isTouchEvent(event, AppSettings.load(null).ink, hover);
		touching = true;
		
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		if(y>=getHeight())
			y=getHeight()-1;
		if(y<0)
			y=0;
		if(x>=getWidth())
			x=getWidth()-1;
		if(x<0)
			x=0;
		// Unless the layout cache is already in mode 7, existing ink is redrawn into it before new
		// input.
		if(!renderer.isEmpty()){
			if(activity.editor.layoutCache.getMode() != 7)
				refreshCache();
		}
		
		// a gesture picks strokes to remove instead of writing a new one
		gestureMode = ButtonEventDispatcher.isButtonPressed(event) || (AppSettings.load(activity).palmRejected 
				&& !activity.editor.selectionActive && touching) ||
				(activity.toolbarMenu.menuGroup != null && activity.editor.selectionController.overlay.getVisibility() == View.VISIBLE 
					&& activity.toolbarMenu.menuGroup.isEraserSelected()) || 
				(activity.toolbarMenu.menuGroup != null && activity.toolbarMenu.menuGroup.selectButton != null && activity.toolbarMenu.menuGroup.selectButton.isSelected());
		
		// With existing strokes the gesture is hit-tested against them, drawn grey; with none it
		// goes to the touch handler for recognition, drawn yellow.
		if(gestureMode){
			strokePath.reset();
			pathActive = true;
			
			strokePath.moveTo(x,y);
			lastX = x;
			lastY = y;
			
			if(!renderer.isEmpty()){
				strokePointCount=0;
				activity.editor.pageView.pageBuffer.renderStrokes(renderer, getWidth(),getHeight());
				pointHelper.setOrigin(x,y);
				lastIndex=-1;
				updateHitIndex(x, y);
				PaintPool.strokePaint.setColor(0xff808080);
			}else{
				PaintPool.roundStrokePaint.setColor(Color.YELLOW);
				PaintPool.roundStrokePaint.setStrokeWidth(AppSettings.load(null).pencilWidth * AppSettings.scale);
				activity.touchHandler.startRecognition();
				activity.touchHandler.dispatchEvent(event);
			}
		} else {			
			int color = activity.colorPicker.getCurrentColor();
			// The palette's black value is replaced by Color.BLACK.
			if(color == PaintPool.blackColor)
				color = Color.BLACK;
			// First stroke of a session: clears the bitmap and cache, hides the host controls,
			// takes canvas from the cache in mode 7 and sets up the paints.
			if(renderer.isEmpty()){
				int colorD = AppUtils.orDefaultColor(color);				
				PaintPool.roundStrokePaint.setColor(colorD);
				host.setControlsVisible(false);
				activity.toolbarMenu.updateToolState(false,AppSettings.currentHint.isDarkMode());
				if(host.bitmap != null)
					host.bitmap.eraseColor(Color.TRANSPARENT);
				activity.editor.layoutCache.clear();
				canvas = activity.editor.layoutCache.getCanvas(7);
				if(stylusMode || AppSettings.load(null).fusiformInk)
				{
					// Keeps the colour's RGB with alpha 0x11; the width expression reduces to
					// pencilWidth * scale.
					PaintPool.roundStrokePaint2.setColor(0x11000000 | colorD & 0xffffff);
					PaintPool.roundStrokePaint2.setStrokeWidth(AppSettings.load(null).pencilWidth * 1.7f * AppSettings.scale / 1.7f);
				}else
					PaintPool.roundStrokePaint.setStrokeWidth(AppSettings.load(null).pencilWidth * AppSettings.scale / 1.7f);
				invalidRect.right = Integer.MIN_VALUE;
				if(stylusMode)
					StrokeInputs.begin();
				activity.touchHandler.startRecognition();
			}
			// The smoothing cache restarts with each stroke so samples from the previous stroke do
			// not pull the new one.
			if(!stylusMode && AppSettings.load(null).antijudder){
				activity.editor.cache.reset();
				activity.editor.cache.addSample(x, y, event.getEventTime());
				x=(short)activity.editor.cache.averageX;
				y=(short)activity.editor.cache.averageY;
			}
			lastEventTime = event.getEventTime();
			
			short p = StrokeInputs.firstPressure(event, stylusMode, AppSettings.load(null).fusiformInk);
			
			renderer.addSegment((short)x, (short)y, p, stylusMode, AppSettings.load(null).fusiformInk,color, true, true, false);
			activity.touchHandler.dispatchEvent(event);
			
			// Forces the next addPoint to redraw without waiting for the 30 ms throttle.
			pendingInvalidate=true;
		}
	}

	/**
	 * cancel is true for ACTION_CANCEL and for a pointer swap. A gesture is discarded on cancel,
	 * recognized when there is no ink, or hides the hit strokes; a normal stroke is ended,
	 * recorded and followed by a delayed scroll message.
	 */
	private void onPointerUp(MotionEvent event, boolean cancel){
		if(touching){
			if(gestureMode){
				if(cancel){
					activePointerId = -1;
					strokePointCount=0;
					pendingInvalidate = false;
					invalidRect.right = Integer.MIN_VALUE;
					activity.touchHandler.cancelGesture();
					
				}else if(renderer.isEmpty()){
					activity.touchHandler.dispatchEvent(event);
					activity.touchHandler.recognizeAndApply(null, 0, null);
					((View)((View)((View)getParent()).getParent()).getParent()).invalidate();
					activePointerId = -1;
					pendingInvalidate = false;
					invalidRect.right = Integer.MIN_VALUE;
					activity.touchHandler.cancelGesture();
				}
				else if(strokePointCount>0){
					int maxX = renderer.maxX, minX = renderer.minX;
					// Hiding goes through writeBuffer with the current offset so it is recorded
					// with the hidden indices.
					renderer.hideSegments(writeBuffer, scrollOffsetX, strokePoints, strokePointCount);
					strokePointCount=0;
					if(renderer.isEmpty()){
						if(host.bitmap != null)
							host.bitmap.eraseColor(Color.TRANSPARENT);
						activity.editor.layoutCache.clear();
						activity.toolbarMenu.updateToolState(false,AppSettings.currentHint.isDarkMode());
					}else{
						// bring the remaining strokes back into view
						if(AppSettings.currentHint.rtl){
							// After hiding, if the ink's leading edge moved in, the rest is
							// shifted toward the centre without pushing the other end past the
							// view.
							if(renderer.minX > minX){
								int c = getWidth()/2 - renderer.minX;
								if(c<0){
									if(renderer.maxX + c < getWidth())
										c=getWidth()-renderer.maxX;
									if(c<0){
										scrollBy(c);
										scroller.startScroll(-c, 0, c, 0);
									}
								}
							}
						}else{
							// Example with width 1000: maxX drops from 900 to 300 and minX is
							// -200, so c = 500 - 300 = 200; -200 + 200 = 0 is not > 0, so c stays
							// 200. scrollBy(200) shifts the strokes and the scroller animates x
							// from -200 to 0. With minX 100, c becomes -100 and no scroll happens.
							if(renderer.maxX < maxX){
								int c = getWidth()/2 - renderer.maxX;
								if(c>0){
									if(renderer.minX + c > 0)
										c=-renderer.minX;
									if(c>0){
										scrollBy(c);
										scroller.startScroll(-c, 0, c, 0);
									}
								}
							}
						}
						refreshCache();
					}
					host.preview.invalidate();
				}
				invalidate();
				activity.editor.selectionActive = false;
				touching = false;
				pathActive = false;
			}else{
				activity.editor.selectionActive = false;
				touching = false;
				pathActive = false;
				
				activity.touchHandler.dispatchEvent(event);

				float scrollOffset = 0;
				if(AppSettings.currentHint.rtl){
					float scrollUnit = 35.5f * AppSettings.scale / AppSettings.load(null).writeAreaHeight;
					scrollOffset = host.getBufferWidth() / scrollUnit - getWidth();
				}
				scrollOffset-=scrollOffsetX;
				
				renderer.endSegment(pendingInvalidate, invalidRect, canvas, host.canvas, scrollOffset, 
						PaintPool.roundStrokePaint, StrokeInputs.releasePressure(AppSettings.load(null).fusiformInk),true, false);
				// Records the last segment together with the offset it was drawn at.
				writeBuffer.recordInsert(scrollOffsetX, renderer.segmentCount-1);
				pendingInvalidate=false;
				if(invalidRect.right != Integer.MIN_VALUE){
					invalidate(invalidRect.left, invalidRect.top, invalidRect.right, invalidRect.bottom);
					host.preview.invalidate();
					invalidRect.right = Integer.MIN_VALUE;
				}
				
				// A timeout of 0 or 330, or ink near the trailing edge, uses 330 ms; otherwise the
				// configured horizTimeout applies. The message carries the release coordinates.
				int delay = AppSettings.load(activity).horizTimeout;
				if(delay == 0 || delay == 330 || computeEdgeOffset(false) != 0)
					delay = 330;
				handler.sendMessageDelayed(handler.obtainMessage(M_SCROLLS, (int)event.getX(), (int)event.getY()), delay);
			}
		}
	}
	
	/**
	 * layoutLines returns a chain linked through copy; each link is detached and attached to one
	 * U+FFFC character. Any exception is swallowed and the text built so far is returned.
	 */
	private SpannableStringBuilder buildSpans(){
		SpannableStringBuilder text = new SpannableStringBuilder();
		try{
			AppSettings.currentHint.isDarkMode();

			// each span takes one object replacement character
			EquationSpan span = renderer.layoutLines(activity.cursorPosition, true, AppSettings.currentHint.rtl, false, false);
			while(span != null){
				EquationSpan temp = span.copy;
				span.copy = null;
				text.append((char)65532);
				text.setSpan(span,text.length()-1,text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span = temp;
			}
		}catch(Exception ex){

		}
		return text;
	}
	
	/**
	 * Non-empty ink is converted and applied before reset clears the strokes; stylus input also
	 * ends its pressure session.
	 */
	public final void commitWriting(){
		if(renderer.isEmpty()){
			reset();
		}else{
			scroller.abortAnimation();
			activity.touchHandler.recognizeAndApply(null, 0, buildSpans());			
			if(stylusMode)
				StrokeInputs.end();
			invalidate();
			reset();
		}
	}
	
	/**
	 * Keeps renderer coordinates and scrollOffsetX in step; every shift of the strokes must go
	 * through here.
	 */
	public final void scrollBy(int scrollX){
		renderer.shiftX(scrollX);
		scrollOffsetX += scrollX;
	}
	
	/**
	 * Toggles segments from..to, then shifts so scrollOffsetX equals x. Mode 0 makes the next
	 * onDraw rebuild the cache.
	 */
	public final void applyScroll(int x, int from, int to){
		renderer.toggleRange(from, to);
		if(scrollOffsetX != x)
			scrollBy(x-scrollOffsetX);
		activity.editor.layoutCache.setMode(0);
		invalidate();
		host.preview.invalidate();
	}
	
	/**
	 * Same as applyScroll, but toggles the listed segment indices.
	 */
	public final void applyScrollPoints(int x, int[] points, int count){
		renderer.toggleIndices(points, count);
		if(scrollOffsetX != x)
			scrollBy(x-scrollOffsetX);
		activity.editor.layoutCache.setMode(0);
		invalidate();
		host.preview.invalidate();
	}

	protected final void setHost(WritePanel host){
		this.host = host;
	}
	
	/**
	 * Returns the view to its idle state: clears recorded edits, strokes, offsets, the cache and
	 * canvas, and shows the host controls again.
	 */
	protected final void reset(){
		activePointerId=-1;
		scroller.abortAnimation();
		handler.removeMessages(M_SCROLLS);
		writeBuffer.clear();
		renderer.reset();
		pathActive = false;
		strokePointCount=0;
		scrollOffsetX=0;	
		activity.editor.selectionActive = false;
		touching = false;
		pendingInvalidate = false;
		invalidRect.right = Integer.MIN_VALUE;
		if(host.bitmap != null)
			host.bitmap.eraseColor(Color.TRANSPARENT);
		activity.editor.layoutCache.clear();
		canvas=null;
		host.setControlsVisible(true);
		activity.toolbarMenu.updateToolState(true,AppSettings.currentHint != null 
				&& AppSettings.currentHint.isDarkMode());
		activity.touchHandler.cancelGesture();
	}
	
	/**
	 * Mode 8, set by computeScroll after a finished scroll, only erases the ink band of the
	 * existing canvas and redraws into the cache, so canvas must already be set. Other modes
	 * rebuild the cache and both canvases with the current offset.
	 */
	public final void refreshCache(){				
		if(activity.editor.layoutCache.getMode() == 8){
			activity.editor.layoutCache.setMode(7);
			int halfPenWidth = (int)(0.5f + 1.37f * AppSettings.load(null).pencilWidth
					* AppSettings.scale / 2.0f);
			
			// The band is offset by halfPenWidth + 50 * scale, matching the negative offset at
			// which onDraw paints the cache bitmap.
			canvas.drawRect(0, halfPenWidth + 50*AppSettings.scale, getWidth(), halfPenWidth +
		        (getHeight() + 50*AppSettings.scale), PaintPool.eraserPaint);
			
			if(!renderer.isEmpty())
				renderer.draw(canvas, null, -Float.MAX_VALUE, PaintPool.roundStrokePaint, 0);
		}else{
			if(host.bitmap != null)
				host.bitmap.eraseColor(Color.TRANSPARENT);
			activity.editor.layoutCache.clear();			
			canvas = activity.editor.layoutCache.getCanvas(7);
			if(!renderer.isEmpty()){
				float scrollOffset = 0;
				if(AppSettings.currentHint.rtl){
					float scrollUnit = 35.5f * AppSettings.scale / AppSettings.load(null).writeAreaHeight;
					scrollOffset = host.getBufferWidth() / scrollUnit - getWidth();
				}
				scrollOffset-=scrollOffsetX;
				renderer.draw(canvas, host.canvas, scrollOffset, PaintPool.roundStrokePaint, 0);
			}
		}
	}
	
	/**
	 * Keeps redrawing while the scroll animates; when it finishes at a nonzero x, mode 7 becomes 8
	 * so the next onDraw redraws the shifted ink.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if(scroller.computeScrollOffset()){
			if(scroller.isFinished() && scroller.getCurrX() != 0){
				if(activity.editor.layoutCache.getMode() == 7)
					activity.editor.layoutCache.setMode(8);
				host.preview.invalidate();
			}

			invalidate();
		}
	}
	
	/**
	 * Touches are consumed but ignored while a scroll animation runs. A second pointer only
	 * restarts input when palm rejection is on, selection is inactive and it hovers; the lift of
	 * any pointer other than the tracked one is ignored.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){	
		if(scroller.isFinished()){
			
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			
			if(action == MotionEvent.ACTION_DOWN){
				onPointerDown(event);
			}else if(action == MotionEvent.ACTION_POINTER_DOWN){
				if(activity.editor.selectionActive || !AppSettings.load(activity).palmRejected || !ButtonEventDispatcher.isHover(event))
					return true;
				onPointerUp(event, true);
				onPointerDown(event);
				return true;
			}else if(action == MotionEvent.ACTION_POINTER_UP){
				int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) 
						>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				try{
					int id = event.getPointerId(index);
					if(id != activePointerId)
						return true;				
				}catch(Exception ex){					
				}
			}
			
			if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
				onPointerUp(event, false);
			else if(action == MotionEvent.ACTION_CANCEL){
				onPointerUp(event, true);
			}else if(action==MotionEvent.ACTION_MOVE && touching && activePointerId != -1){
				int index = event.findPointerIndex(activePointerId);
				if(index == -1) return true;
				int x=(int) event.getX(index);
				int y=(int) event.getY(index);
				if(gestureMode){
					if(y>=getHeight())
						y=getHeight()-1;
					if(y<0)
						y=0;
					if(x>=getWidth())
						x=getWidth()-1;
					if(x<0)
						x=0;
					strokePath.lineTo(x, y);
					// Invalidates only the new segment's bounding box, padded by half the line
					// width.
					int minX = Math.min(lastX, x);
					int maxX = Math.max(lastX, x);
					int minY = Math.min(lastY, y);
					int maxY = Math.max(lastY, y);
					int halfRectWidth = renderer.isEmpty() ? 
							((int)(0.5f + 1.37f * AppSettings.load(null).pencilWidth
									* AppSettings.scale / 2.0f))
							: (((int) (1f * AppSettings.scale)) >> 1 ) + 1;
					invalidate((int)(minX - halfRectWidth), (int)(minY - halfRectWidth), 
						(int)(maxX + halfRectWidth), (int)(maxY + halfRectWidth));
					lastX=x;
					lastY=y;
					
					if(!renderer.isEmpty()){
						// collect every stroke crossed by the gesture path
						pointHelper.moveTo(x,y);
						while(pointHelper.nextPoint(helperPointF, activity.editor.pageView.pageBuffer.scale))
							updateHitIndex(helperPointF.x, helperPointF.y);		
						// Checks the final point reached, which the loop does not process.
						updateHitIndex(helperPointF.x, helperPointF.y);		
					}else
						activity.touchHandler.dispatchEvent(event);
					
				}else {
					StrokeInputs.track(event, AppSettings.load(null).fusiformInk, index);
					// Historical samples are replayed first; any sample closer than 4 ms to the
					// last one used is skipped.
					int count = event.getHistorySize();
					
					for(int i=0;i<count;i++){
						int historicalX = (int)event.getHistoricalX(index,i);
						int historicalY = (int)event.getHistoricalY(index,i);
						long eventTime = event.getHistoricalEventTime(i);
						if(eventTime - lastEventTime >= 4){
							lastEventTime=eventTime;
							addPoint(historicalX,historicalY,
									StrokeInputs.pressureAt(event, i,historicalX, historicalY, stylusMode, AppSettings.load(null).fusiformInk, eventTime, index), eventTime);
						}
					}
					long eventTime = event.getEventTime();
					if(eventTime - lastEventTime >= 4){
						lastEventTime=eventTime;
						addPoint(x,y,StrokeInputs.pressureAt(event, -1, x, y, stylusMode, AppSettings.load(null).fusiformInk, eventTime, index), eventTime);
						activity.touchHandler.dispatchEvent(event);
					}
				}				
			}
		}
		
		return true;
	}
	
	@Override
	public void onDraw(Canvas canvas){
		// Draws the baseline at writeAreaHeight and, in mode 7, the cached ink plus any active
		// gesture path.
		if(activity == null || AppSettings.currentHint == null)
			return;
		
		if(activity.editor.layoutCache.getMode() != 7)
			refreshCache();
		float lineY = AppSettings.load(null).writeAreaHeight;
		float scrollUnit = 35.5f * AppSettings.scale / AppSettings.load(null).writeAreaHeight;
		float limitX = host.getBufferWidth() / scrollUnit - getWidth();
		
		// When ink reaches the edge or the offset hits the limit, the grid line runs nearly the
		// full width; otherwise the last min(240 * scale, width / 3) pixels, the same zone
		// computeEdgeOffset uses, are drawn with borderPaint.
		float lineStartX = (Math.abs(scrollOffsetX) >= (int)limitX || AppSettings.currentHint.rtl
				&& renderer.minX < 0
				|| !AppSettings.currentHint.rtl &&
		    renderer.maxX > getWidth())
				? 14*AppSettings.scale : Math.min(240*AppSettings.scale, getWidth()/3);

		if(AppSettings.currentHint.rtl){
			canvas.drawLine(lineStartX, lineY, getWidth() - 14*AppSettings.scale, lineY, PaintPool.gridPaint);
			if(lineStartX > 14*AppSettings.scale)
				canvas.drawLine(14*AppSettings.scale, lineY, lineStartX, lineY, PaintPool.borderPaint);
		}else{
			canvas.drawLine(14*AppSettings.scale, lineY, getWidth() - lineStartX, lineY, PaintPool.gridPaint);
			if(lineStartX > 14*AppSettings.scale)
				canvas.drawLine(getWidth() - lineStartX, lineY, getWidth() - 14*AppSettings.scale, lineY, PaintPool.borderPaint);
		}

		if(activity.editor.layoutCache.getMode() == 7){
			int halfPenWidth = (int)(0.5f + 1.37f * AppSettings.load(null).pencilWidth
					* AppSettings.scale / 2.0f);
			// During a scroll animation the bitmap is drawn at the scroller's current x, so the
			// shifted ink slides into place.
			canvas.drawBitmap(activity.editor.layoutCache.getBitmap(), scroller.isFinished() ? 0 : scroller.getCurrX(), -(halfPenWidth + 50*AppSettings.scale), null);
		
			if(pathActive)
			canvas.drawPath(strokePath, renderer.isEmpty() ? PaintPool.roundStrokePaint : PaintPool.strokePaint);		
		}
	}
	

	/**
	 * dispatchTouchEvent handles all input and never calls the superclass, so this only reports
	 * the event as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
}
