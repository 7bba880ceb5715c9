/*
 * Hosts a horizontal row of children in which one inflated panel can slide in beside the rest. A
 * Scroller drives the motion, and computeScroll replays it frame by frame. showContent swaps the
 * panel and picks its side from the left-hand setting. hideContent, openContent and the snap and
 * fling-out helpers only start scroller runs toward target scroll positions. The state field holds
 * the shown layout id, -1 while a close runs and 0 once closed, and a down outside an open panel
 * closes it.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.selrara.fiinote.R;
import com.selrara.fiinote.io.AutoSaveHost;
import com.selrara.fiinote.io.AutoSaver;
import com.selrara.fiinote.colorpicker.ColorPickerPanel;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.layout.ViewInflater;

public abstract class ScrollFrameLayout extends ViewGroup{
	
	public FrameLayout frame;
	protected final Activity activity;
	public final Scroller scroller;
	private View contentView;
	private int state;
	protected ColorPickerPanel colorPicker;
	private final ScrollGestureListener edgeGesture;
	private ScrollChecker contentCallback;
	private boolean opened=false;
	/**
	 * Captured from the left-hand setting on each showContent that inflates a panel; it fixes the
	 * panel's side and getClosedOffset until the next one.
	 */
	private boolean rightAligned=false;
	public int offset=0;
	public final ScrollChecker closeCallback;
	private final ScrollChecker pickerCallback;
	/**
	 * Set when onInterceptTouchEvent has already fed the current event to edgeGesture, so
	 * onTouchEvent does not feed it twice.
	 */
	private boolean pendingConsume;
	boolean touchConsumed;
	/**
	 * Integer.MIN_VALUE means no slide is in progress; moves and releases are ignored until a down
	 * stores a position.
	 */
	int lastX=Integer.MIN_VALUE;
	int downX;
	private OnTouchListener frameTouchListener;
	protected View thumbnailCenterView;
	
	public ScrollFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		closeCallback=new TagDispatchTouchListener(this);
		pickerCallback=new ScrollDispatchListener(this);
		frameTouchListener=new SlideTouchListener(this);

		activity=(Activity)context;
		scroller=new Scroller(context);
		edgeGesture=new ScrollGestureListener(this,activity);
		this.setDrawingCacheEnabled(false);
	}
	
	// Follows a horizontal drag on the frame and snaps back when the release is not handled.
	static void handleFrameSlide(ScrollFrameLayout layout, float x, int action){
		// While a scroll animation runs, the event is dropped, so a drag never fights a running
		// snap.
		if (layout.scroller.isFinished()){
			if (action==MotionEvent.ACTION_DOWN){
				layout.showContent(0, false, false, null);
				layout.downX=layout.lastX=(int)x;
			}else if (layout.lastX!=Integer.MIN_VALUE){
				if (action==MotionEvent.ACTION_MOVE){
					layout.scrollBy((int)(layout.lastX-x), 0);
					layout.lastX=(int)x;
				}else if (action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_CANCEL){
					layout.lastX=Integer.MIN_VALUE;
					int dx=(int)(x-layout.downX);
					// A release within 60*scale of the down point always snaps back. Past it, a
					// rightward drag stays only if canRevealEnd and a leftward one only if
					// canRevealOther. With scale 2 the limit is 120 px: dx 100 snaps back, and dx
					// -150 snaps back unless canRevealOther.
					if (dx>60*AppSettings.scale ? !layout.canRevealEnd()
							: !(dx<-60*AppSettings.scale) || !layout.canRevealOther())
						layout.snapBack();
					layout.invalidate();
				}
			}
		}
	}
	
	private boolean isEdgeTouch(MotionEvent ev){
		// True only for a down while a panel is open and outside it. With the left-hand setting
		// the panel is on the right, so x must lie left of width minus panel width minus 5*scale;
		// otherwise x must lie right of the closed offset.
		return AppSettings.load(null).leftHand ?
				isContentShown() && ev.getAction()==MotionEvent.ACTION_DOWN
				&& ev.getX()<getWidth()-(int)(contentView.getLayoutParams().width+5*AppSettings.scale)
				:isContentShown() && ev.getAction()==MotionEvent.ACTION_DOWN
				&& ev.getX()>getClosedOffset();
	}

	public final View showContent(int layoutID,boolean reenter, boolean verticalHint,ScrollChecker callback){
		
		// Any pending autosave is cancelled and the saver reset, then saveIfDirty runs before the
		// panel is swapped.
		if (activity instanceof AutoSaveHost){
			AutoSaver autoSaver=((AutoSaveHost)activity).getAutoSaver();
			autoSaver.cancelPending();
			autoSaver.reset();
			autoSaver.saveIfDirty(false, true);
		}
		
		state=layoutID;
		contentCallback=callback;
		
		if(contentView!=null){
			try{
				this.removeView(contentView);
			}catch(Exception e){}
		}
		
		
		// Layout id 0 closes at once and parks the scroll at 5*scale, which getClosedOffset
		// returns once contentView is null.
		if(layoutID==0){
			state=0;
			opened=false;
			contentView=null;
			this.scrollTo((int)(5*AppSettings.scale), 0);
		}else{
			rightAligned=AppSettings.load(null).leftHand;

			contentView = LayoutInflater.from(activity).inflate(layoutID,
					this, false);
			
			ViewInflater.adjust(contentView,layoutID);
			
			// onLayout reads lp.height as the gap to the left of a child, not as a height. A
			// right-side panel goes last with a gap of -10*scale; a left-side panel goes first
			// with no gap.
			LayoutParams lp=contentView.getLayoutParams();
			if (rightAligned){
				lp.height=(int)(-10*AppSettings.scale);
				this.addView(contentView,getChildCount(),lp);
				
			}else{
				lp.height= 0;
				this.addView(contentView,0);
			}
			
			// Starts from the closed position; on the right the run goes from 5*scale to 10*scale
			// plus panel width, the same target openContent uses.
			if(reenter){// Slowly slide out
				resetScroll();
				if (rightAligned)
					scroller.startScroll((int)(5*AppSettings.scale), 0, 
							(int)(5*AppSettings.scale+contentView.getLayoutParams().width), 0);
				else{
					int offset=getClosedOffset();
					scroller.startScroll(offset, 0,
							-offset, 0);
				}
					
				opened=true;
				if(activity instanceof FiiNoteBase)
					((FiiNoteBase)activity).hideKeyboard(false);
			}else if(verticalHint){// Immediatly appear
				if (rightAligned)
					this.scrollTo((int)(5*AppSettings.scale+contentView.getLayoutParams().width)+(int)(5*AppSettings.scale), 0);
				else
					this.scrollTo(0, 0);
				opened=true;
				if(activity instanceof FiiNoteBase)
					((FiiNoteBase)activity).hideKeyboard(false);
			}else{ 
				resetScroll();
				opened=false;
			}
		}
		
		
		return contentView;	
		
	}
	
	public final ColorPickerPanel showColorPicker(int mode,int color, boolean reenter,boolean vertical,int alpha){
		colorPicker=new ColorPickerPanel(
				showContent(R.layout.color_picker_layout,reenter,vertical,
						pickerCallback),activity,mode,color,alpha);
		
		return colorPicker;
	}
	
	protected abstract void onHidden();
	
	public final void setFrame(FrameLayout frame){
		this.frame=frame;

		if (frame!=null){
			thumbnailCenterView=frame.findViewById(R.id.thumbnail_center_view);
			frame.setOnTouchListener(frameTouchListener);
		}
	}
	
	public final void hideContent(boolean removeIfHidden){

		if (isContentShown()){
			// The callback is asked even when removeIfHidden forces the close. The panel stays
			// attached; only the scroll moves it out of view.
			if (contentCallback==null||contentCallback.canScroll(contentView,removeIfHidden) || removeIfHidden){
				final int scrollX=getScrollX();
				scroller.startScroll(scrollX, 0, getClosedOffset()-scrollX, 0);
				invalidate();
				state=-1;
				opened=false;
			}
		}else{
			final int scrollX=getScrollX();
			if (getClosedOffset()!=scrollX){
				state=-1;
				scroller.startScroll(scrollX, 0, getClosedOffset()-scrollX, 0);
				invalidate();
			}else{
				state=0;
			}
		}
	}
	
	protected abstract boolean acceptsPage(int pageMode);
	
	public final void openContent(int duration){
		
		final int scrollX=getScrollX();
		// Target X is 10*scale plus panel width on the right and 0 on the left, and dx is the
		// target minus the current X. Example: scale 2, width 300 and current 10 give target 320
		// and dx 310.
		if (AppSettings.load(null).leftHand)
			scroller.startScroll(scrollX, 0,
					(int)(5*AppSettings.scale*2+contentView.getLayoutParams().width-scrollX), 0,duration);
		else
			scroller.startScroll(scrollX, 0,
					-scrollX, 0,duration);
		opened=true;
		if(activity instanceof FiiNoteBase)
			((FiiNoteBase)activity).hideKeyboard(false);
	}
	
	protected abstract boolean canRevealStart();
	protected abstract boolean canRevealEnd();

	@Override
	public void computeScroll(){
		super.computeScroll();
		if (scroller.computeScrollOffset()){
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
		}else{
			if (state==-1){
				state=0;
			}
		}
	}
	protected abstract boolean canRevealOther();
	public final void animateOutLeft(){
		int scrollX=getScrollX();
		int dx=(int) (-getWidth()-scrollX-15*AppSettings.scale);
		scroller.startScroll(scrollX, 0, dx, 0, 250);
	}
	public final void animateOutRight(){
		int scrollX=getScrollX();
		int dx=(int) (getWidth()-scrollX+25*AppSettings.scale);
		scroller.startScroll(scrollX, 0, dx, 0, 250);
	}
	public final void snapBack(){
		int scrollX=getScrollX();
		int dx=(int) (-scrollX+5*AppSettings.scale);
		scroller.startScroll(scrollX, 0, dx, 0);
	}
	

	public final int getState(){
		return state;
	}

	public final boolean isContentShown(){
		return contentView!=null && opened;
	}
	
	public final void resetScroll(){
		scroller.abortAnimation();
		scrollTo(getClosedOffset(), 0);
	}
	
	public final int getClosedOffset(){
		// Scroll X at which the panel is out of view. A left panel spans 0..width, so the closed
		// offset lies past it plus 5*scale: width 300 at scale 2 gives 310. With no panel or a
		// right panel it is 5*scale.
		return (contentView==null||rightAligned )?
				(int)(5*AppSettings.scale) : 
				(int)(contentView.getLayoutParams().width+5*AppSettings.scale);
	}
	
	public final int getContentWidth(){
		return contentView==null?0:contentView.getLayoutParams().width;
	}

	public final void hideFrame(){
		if (frame!=null){
			clearContentAnimation();
			
			frame.setVisibility(View.INVISIBLE);
		}
		
		resetScroll();
		this.offset=0;
	}
	
	protected abstract void onBackEdge();
	protected abstract boolean onPageLocked();
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			if (ev.getX()==0)
				ev.setLocation(1, ev.getY());
			else if (ev.getX()==this.getWidth())
				ev.setLocation(getWidth()-1, ev.getY());
			touchConsumed=false;
		}
		// Edge downs are intercepted so onTouchEvent can close the panel. Other events go to
		// edgeGesture; once touchConsumed is true, the stream is taken from the children.
		if (!isEdgeTouch(ev)){
			edgeGesture.onTouchEvent(ev);
			
			if (touchConsumed){
				pendingConsume=true;
				return true;
			}else
				return super.onInterceptTouchEvent(ev);
		}else{
			return true;
		}
			
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {		

		// Children are placed left to right in child order, each shifted by its lp.height. For
		// example, a left panel 300 wide with gap 0 spans 0..300, and the next child starts after
		// its own gap from 300.
		int left=0;
		int childCount=getChildCount();
		for (int i=0;i<childCount;i++){
			
			View child=getChildAt(i);
			
			int width=child.getMeasuredWidth();
			int height=child.getMeasuredHeight();
			final LayoutParams lp=child.getLayoutParams();
			
			left+=lp.height;
			child.layout(left,0,left+width, height);
			
			left+=width;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int childCount=this.getChildCount();
		int height=MeasureSpec.getSize(heightMeasureSpec);
		int width=MeasureSpec.getSize(widthMeasureSpec);
		
		for (int i=0;i<childCount;i++){
			View child=getChildAt(i);
			LayoutParams lp=child.getLayoutParams();
			// A positive lp.width fixes the child's width; any other value gives it this layout's
			// full width. Every child gets the full height.
			child.measure(lp.width>0? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) :MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) , MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		
		
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		// While the scroller runs, every event is swallowed. An edge down closes the panel without
		// forcing it.
		if (scroller.isFinished()){
			if (isEdgeTouch(ev)){
				hideContent(false);
				return true;
			}else{
				if (touchConsumed){
					if (pendingConsume)
						pendingConsume=false;
					else
						edgeGesture.onTouchEvent(ev);
				}
				return super.onTouchEvent(ev);
			}
		}else return true;
	}
	
	protected abstract void onScrollEnd();

	public final void clearContentAnimation() {
		if (thumbnailCenterView!=null){
			Animation anim = thumbnailCenterView.getAnimation();
			if (anim!=null){
				thumbnailCenterView.setAnimation(null);
				// Animation.cancel() exists only from Froyo.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO)
					anim.cancel();
			}
		}
	}
	
	public final void openDefault(){
		openContent(150);
	}

	/**
	 * Three-finger swipe from ScrollGestureListener, handled like a drag on the frame. phase 0
	 * begins at x, 2 follows x and 1 releases.
	 */
	final void onZoomTouchEvent(float x, int phase){
		handleFrameSlide(this, x, phase==0 ? MotionEvent.ACTION_DOWN :
				phase==2 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP);
	}
}
