/*
 * An abstract EditText base that takes over scrolling, zooming, cursor tracking and
 * touch-to-offset mapping from TextView. Its onTouchEvent consumes every event. Framework touch
 * handling is reached only through superOnTouchEvent, which click also uses. Scrolling runs
 * through move, fling, overScrollBy, onOverScrolled and computeScroll, which share mScroller and
 * the zoom factor: scroller positions are the view scroll multiplied by zoom. Several framework
 * calls are wrapped to swallow exceptions, with inSuperCall raised around them so getRootView
 * returns this view. When measuring or setting text fails, a replacement StaticLayout is put into
 * DynamicLayout's static field by reflection before one retry.
 */
package com.selrara.fiinote.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.editor.filter.FlingScroller;
import com.selrara.fiinote.fileops.AppSettings;

import java.lang.reflect.Field;

/**
 * Subclasses must supply both scroll ranges and the bottom inset; these ranges, not TextView's,
 * bound every scroll and clamp in this class.
 */
public abstract class FiiEditText extends EditText {
	/**
	 * Holds positions in zoomed units. fling and flingBack call it without a null check, so it
	 * must be set before they run.
	 */
	public FlingScroller mScroller = null;
	
	/**
	 * True only while a wrapped super call runs; getRootView reads it.
	 */
	private boolean inSuperCall;
	public boolean isAttached;

	/**
	 * Divides scroller coordinates into view scroll. At zoom 2, a scroller x of 400 becomes
	 * scrollX 200 in computeScroll.
	 */
	public float zoom = 1.0f;
	
	/**
	 * Still false while the TextView constructor runs, so bringPointIntoView defers to the
	 * framework until this constructor body starts.
	 */
	private boolean ready=false;
	private boolean rtl;

	/**
	 * Time of the last immediate jump in move. An animated move starts only when more than 250 ms
	 * have passed since then.
	 */
	protected long lastMoveMillis;
	
	public FiiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		ready=true;
		setScroller(new FlingScroller(context));
		
		setLinksClickable(false);
		setDrawingCacheEnabled(false);
		setLongClickable(true);
		setOnLongClickListener(new FiiEditTextLongClickListener(this));
		
		// A null factory keeps TextView's default Editable.Factory.
		Editable.Factory factory = createEditableFactory();
		if(factory != null) {
			setEditableFactory(factory);
		}
		
		// These statics hold the values getResolvedLayoutDirection returns, chosen once per
		// construction by platform level.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			resolvedLtrDirection = 0;
			// pre-Jelly Bean RTL layout direction flag
			resolvedRtlDirection = 0x40000000;
		} else {
			resolvedLtrDirection = View.LAYOUT_DIRECTION_LTR;
			resolvedRtlDirection = View.LAYOUT_DIRECTION_RTL;
		}
	}
	
	/**
	 * Hook for subclasses; the default null leaves the editable factory unchanged.
	 */
	protected Editable.Factory createEditableFactory(){
		return null;
	}
	
	/**
	 * Hold the input setup while enableInput(false) is in effect; enableInput(true) restores and
	 * clears them.
	 */
	private KeyListener savedKeyListener;
	private int savedInputType;
	
	/**
	 * Receives half the line height. The result is subtracted from the view bottom when
	 * bringPointIntoView decides what is visible.
	 */
	protected abstract float getLineBottomInset(int lineHeight);
	protected boolean isCursorTrackingEnabled() {return true;}
	
	@Override
	public boolean bringPointIntoView(int offset) {
		if(!ready) {
			return super.bringPointIntoView(offset);
		}

		if(!isCursorTrackingEnabled()) {
			return false;
		}
		
		try {
			Layout layout = getLayout();
	
			if (layout == null)
				return false;
	
			int line = layout.getLineForOffset(offset);
	
			int x = (int) layout.getPrimaryHorizontal(offset);
			int top = layout.getLineTop(line);
			// The line bottom is the top plus getLineHeight, not the layout's own line bottom.
			int bottom = top + getLineHeight();
			int left = (int)FloatMath.floor(layout.getLineLeft(line));
			int right = (int)FloatMath.ceil(layout.getLineRight(line));
			int ht = getVerticalScrollRange();
	
			Layout.Alignment align = layout.getParagraphAlignment(line);
			if (align == null)
				align = Layout.Alignment.ALIGN_NORMAL;
	
			int grav;
	
			// The ordinal map yields 2 for normal and 3 for opposite alignment. grav then takes
			// the paragraph direction's sign (negated for opposite), and 0 means centered.
			switch (alignmentOrdinalMap()[align.ordinal()]) {
			case 2: // ALIGN_NORMAL
				grav = layout.getParagraphDirection(line);
				break;
	
			case 3: // ALIGN_OPPOSITE
				grav = -layout.getParagraphDirection(line);
				break;
	
			default:
				grav = 0;
				break;
			}

			// Example: line height 40 gives hslack 20. In a 600 px high view, vslack is also 20,
			// since 20 is not above 600/4.
			int hslack = (bottom - top) / 2;
			int viewRight = getRight();
			int viewLeft = getLeft();
			final float bottomInset = getLineBottomInset(hslack);
			int viewBottom = (int) (getBottom() - bottomInset);
			int viewTop = getTop();
	
			final int width = viewRight - viewLeft - getCompoundPaddingLeft()
					- getCompoundPaddingRight();
			final int height = viewBottom - viewTop - getExtendedPaddingTop()
					- getExtendedPaddingBottom();
	
			int vslack;
			// Slack never exceeds a quarter of the visible size, so tall lines in small views
			// still fit.
			if (hslack > (height / 4))
				vslack = height / 4;
			else
				vslack = hslack;
	
			if (hslack > (width / 4))
				hslack = width / 4;
	
			final int scrollX = getScrollX();
			final int scrollY = getScrollY();
	
			int newScrollY = scrollY;
			// Example: top 1000, bottom 1040, scrollY 0, height 600, vslack 20. The top check
			// passes, then 1040 > 580 gives newScrollY = 1040 - 580 = 460.
			if (top - scrollY < vslack)
				newScrollY = top - vslack;
	
			if (bottom - newScrollY > height - vslack && height - vslack > 0)
				newScrollY = bottom - (height - vslack);
	
			// The range clamp runs before the zero clamp. When content is shorter than the view,
			// ht - height is negative and the zero clamp wins.
			if (ht - newScrollY < height)
				newScrollY = ht - height;
	
			if (0 - newScrollY > 0)
				newScrollY = 0;
	
			int newScrollX = scrollX;
			// Only aligned lines chase the cursor x; centered lines are handled below.
			if (grav != 0) {
				if (x - scrollX < hslack)
					newScrollX = x - hslack;
	
				if (x - newScrollX > width - hslack)
					newScrollX = x - (width - hslack);
			}
	
			if (grav < 0) {
				if (left - newScrollX <= 0)
					left = newScrollX;
	
				if (right - left < width)
					newScrollX = right - width;
				else
					newScrollX = left;
			} else if (grav > 0) {
				if (right - newScrollX < width)
					newScrollX = right - width;
	
				if (left - newScrollX > 0)
					newScrollX = left;
			} else {
				// Center
				int lineWidth = right - left;
	
				if (lineWidth <= width) {
					// A line narrower than the view is centered. Example: left 0, width 400, line
					// width 200 gives newScrollX -100.
					newScrollX = left - ((width - lineWidth) / 2);
				} else if (x > right - hslack) {
					newScrollX = right - width;
				} else if (x >= left + hslack && left <= newScrollX) {
					if (right < newScrollX + width) {
						newScrollX = right - width;
					} else {
						int keepX = newScrollX;
						if (x - newScrollX < hslack)
							keepX = x - hslack;
	
						if (x - keepX > width - hslack)
							newScrollX = x - (width - hslack);
						else
							newScrollX = keepX;
					}
				} else {
					newScrollX = left;
				}
			}
	
			// When nothing changes, the scroller is left running.
			if (newScrollX == scrollX && newScrollY == scrollY) {
				return false;
			}
	
			// Aborting first stops computeScroll from overwriting the new position on the next
			// frame.
			if (mScroller != null) {
				mScroller.abortAll();
			}
			move(newScrollX, newScrollY, false);
			return true;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public void click(MotionEvent event){
		// Builds an ACTION_DOWN at the event's down time and position with no meta state. The
		// original event is re-sent as ACTION_UP only if the down was accepted, and its action is
		// changed in place.
		MotionEvent ev = MotionEvent.obtain(event.getDownTime(), event.getDownTime(), MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0);
		boolean ret = superOnTouchEvent(ev);
		ev.recycle();
		
		if(ret) {
			event.setAction(MotionEvent.ACTION_UP);
			superOnTouchEvent(event);
		}
	}
	
	@Override
	public void computeScroll() {
		// When not scaling, the scroller position is divided by zoom and applied as a non-touch
		// overScrollBy, with 60 * AppSettings.scale / zoom allowed past each edge. While scaling,
		// zoom and position come from the scroller directly.
		if (mScroller != null && mScroller.computeScrollOffset()) {
			
			if (!mScroller.isScaling()) {
				int oldX = getScrollX();
				int oldY = getScrollY();
				
				int x = (int) (mScroller.getCurrX() / zoom);
				int y = (int) (mScroller.getCurrY() / zoom);
				
				if (oldX != x || oldY != y) {
					overScrollBy(x - oldX, y - oldY, oldX, oldY,
						Math.max(getHorizontalScrollRange() - computeHorizontalScrollExtent(), 0),
						Math.max(getVerticalScrollRange() - computeVerticalScrollExtent(), 0),
						(int) (AppSettings.scale * 60 / zoom),// overscroll
						(int) (AppSettings.scale * 60 / zoom),// overscroll
						false);
				}
			} else {
					if (mScroller.isFinished()) {
						// On finish, the final values are read as fixed point. A zoomScroller
						// final x of 15000 gives zoom 1.5, and a pan final x of 30000 then moves
						// to 30000 / 100 / 1.5 = 200.
						zoom = mScroller.zoomScroller.getFinalX() /10000.0f;
						move((int) (mScroller.panScroller.getFinalX() / 100.0f/zoom), (int) (mScroller.panScroller.getFinalY()/ 100.0f/zoom), false);
					} else {
						zoom = mScroller.getCurrScale();
						move(mScroller.getCurrX(), mScroller.getCurrY(), false);
					}
			}
			// Redrawing makes the framework call computeScroll again, so the animation advances
			// frame by frame until computeScrollOffset returns false.
			invalidate();
		}
	}
	
	public void enableInput(boolean enabled) {
		// The cursor goes through superSetCursorVisible because setCursorVisible is a no-op here.
		if (enabled) {
			superSetCursorVisible(true);
			if (savedKeyListener != null) {
				setKeyListener(savedKeyListener);
				// An input type of 0 is not restored.
				if (savedInputType != 0) {
					setInputType(savedInputType);
				}
	
				savedKeyListener = null;
				savedInputType = 0;
			}
		} else {
			superSetCursorVisible(false);
			
			// After one disable the key listener is null, so a second disable keeps the saved
			// values.
			if(getKeyListener() != null) {
				savedKeyListener = getKeyListener();
				savedInputType = getInputType();
			}
			
			setKeyListener(null);
		}
	}
	
	/**
	 * Returns true if the static field already holds a MyStaticLayout. A read failure is printed
	 * and counts as not hooked.
	 */
	private static boolean isHookedField(Field staticField) {
		staticField.setAccessible(true);
		Object val=null;
		try {
			val = staticField.get(null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return val instanceof MyStaticLayout;
	}
	
	/**
	 * Returns true only when the replacement was installed by this call. It returns false below
	 * Honeycomb, when the field is already hooked, or when lookup or assignment throws.
	 */
	private static boolean hookStaticLayout() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return false;
		}
		
		try {
			Field staticField = Class.forName("android.text.DynamicLayout").getDeclaredField("sStaticLayout");
			if(isHookedField(staticField)) {
				return false;
			}
			
			Class.forName("android.text.StaticLayout");
			try{
				staticField.set(null, new MyStaticLayout("test",new TextPaint(),100,Layout.Alignment.ALIGN_NORMAL,1,1,false));
			}catch(Exception e2){
				e2.printStackTrace();
				return false;
			}
			
			Log.d("FreeNote", "hooked");
			return true;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Converts view scroll to zoomed units and allows half the visible extent of overscroll.
	 * Example: zoom 2, scrollX 100, range minus extent 300 gives start 200 and max 600.
	 */
	public void fling(int velocityX, int velocityY) {
		int widthWithZoom = computeHorizontalScrollExtent();
		int heightWithZoom = computeVerticalScrollExtent();
		int currentXWithZoom = (int) (getScrollX()*zoom);
		int currentYWithZoom = (int) (getScrollY()*zoom);

		int maxXWithZoom = (int) Math.max(0, (getHorizontalScrollRange()-widthWithZoom)*zoom);
		int maxYWithZoom = Math.max(0, (int) ((getVerticalScrollRange() - heightWithZoom)*zoom));

		// && binds tighter than ||. Velocity is zeroed only when already past an edge and moving
		// further out.
		if(velocityX>0 && currentXWithZoom > maxXWithZoom || velocityX<0 && currentXWithZoom < 0){
			velocityX = 0;
		}
		
		if(velocityY>0 && currentYWithZoom > maxYWithZoom || velocityY<0 && currentYWithZoom < 0){
			velocityY = 0;
		}
		mScroller.fling(currentXWithZoom, currentYWithZoom, velocityX, velocityY, maxXWithZoom, maxYWithZoom, widthWithZoom/2, heightWithZoom/2);
	}
	
	public boolean flingBack() {
		// Starts a spring back toward the valid range in zoomed units and returns the scroller's
		// answer.
		return mScroller.springBack((int)(getScrollX()*zoom), (int)(getScrollY()*zoom), Math.max((int)((getHorizontalScrollRange() - computeHorizontalScrollExtent())*zoom), 0), Math.max((int)((getVerticalScrollRange() - computeVerticalScrollExtent())*zoom), 0));
	}
	
	/**
	 * Returns -1 when the point is left of the layout, more than a line height below the last
	 * line's top, or outside the horizontal extent the line's text occupies. needScroll converts
	 * view coordinates into layout coordinates first.
	 */
	public int getAccurateOffset(Layout layout, int x, int y,boolean needScroll) {
		if (layout == null)
			return -1;
		
		if(needScroll) {
			x -= getTotalPaddingLeft();
			y -= getTotalPaddingTop();
			x += getScrollX();
			y += getScrollY();
		}
	 
		if (x < 0)
			return -1;
	 
		int line = layout.getLineForVertical(y);
		int lineHeight = getLineHeight();
		
		// Below the last line there is no text to hit
		if (line == layout.getLineCount() - 1 && layout.getLineTop(line) + lineHeight < y)
			return -1;
		
		int dir = layout.getParagraphDirection(line);
		Layout.Alignment align = layout.getParagraphAlignment(line);
 
		float left = 0;
		float right;
 
		// left and right bound the line's drawn text for each alignment and direction.
		if (align == Layout.Alignment.ALIGN_NORMAL) {
			if (dir == Layout.DIR_RIGHT_TO_LEFT) {
				left = layout.getParagraphRight(line) - layout.getLineWidth(line);
				right = layout.getWidth();
			} else {
				right = layout.getParagraphLeft(line) + layout.getLineWidth(line);
			}
		} else if (align == Layout.Alignment.ALIGN_OPPOSITE) {
			if (dir == Layout.DIR_RIGHT_TO_LEFT) {
				right = layout.getLineWidth(line);
			} else {
				left = layout.getWidth() - layout.getLineWidth(line);
				right = layout.getWidth();
			}
		} else {
			int paragraphLeft = layout.getParagraphLeft(line);
			int paragraphRight = layout.getParagraphRight(line);
			// Clearing the lowest bit rounds the width down to even, so 101 becomes 100.
			int lineWidth = (int) layout.getLineWidth(line) & ~1;
			
			// Example: paragraph 0 to 500, line width 100 gives left 200 and right 300.
			left = (paragraphRight - paragraphLeft - lineWidth) / 2 + paragraphLeft;
			right = paragraphRight - (paragraphRight - paragraphLeft - lineWidth) / 2;
		}
 
		if (x < left || x > right) {
			return -1;
		}
	 
		return layout.getOffsetForHorizontal(line, x);
	}

	@Override
	public void getFocusedRect(Rect rect) {
		// If the framework throws, the whole drawing rect is used instead.
		try {
			super.getFocusedRect(rect);
		} catch (Exception e) {
			super.getDrawingRect(rect);
		}
	}

    public static final int TEXT_DIRECTION_LTR = 3;
    public static final int TEXT_DIRECTION_RTL = 4;
	
	private static int resolvedLtrDirection;
    private static int resolvedRtlDirection;
	
	/**
	 * Lazily built cache. Concurrent first calls may each build it, but every build has the same
	 * content.
	 */
	private static int[] alignmentOrdinals;
	
	private static int[] alignmentOrdinalMap() {
        final int[] mapArray = alignmentOrdinals;
        if (mapArray != null) {
            return mapArray;
        }
       
        final int[] newMapArray = new int[Layout.Alignment.values().length];
         // A constant missing at runtime leaves 0 in its slot, which bringPointIntoView treats
         // like centered.
         try {
             newMapArray[Layout.Alignment.ALIGN_CENTER.ordinal()] = 1;
         } catch (final NoSuchFieldError e) {
         }
         try {
             newMapArray[Layout.Alignment.ALIGN_NORMAL.ordinal()] = 2;
         } catch (final NoSuchFieldError e) {
         }
         try {
             newMapArray[Layout.Alignment.ALIGN_OPPOSITE.ordinal()] = 3;
         } catch (final NoSuchFieldError e) {
         }
         alignmentOrdinals = newMapArray;
        return newMapArray;
     }
    
    /**
     * Both overloads ignore their argument and depend only on the rtl flag.
     */
    public int getResolvedLayoutDirection() {
        return this.rtl ? resolvedRtlDirection : resolvedLtrDirection;
    }
    
    public int getResolvedLayoutDirection(Drawable dr) {
        return this.rtl ? resolvedRtlDirection : resolvedLtrDirection;
    }
	
	public int getResolvedTextDirection() {
         return this.rtl ? TEXT_DIRECTION_RTL : TEXT_DIRECTION_LTR;
    }

    @Override
    public int getTextDirection() {
        return this.rtl ? TEXT_DIRECTION_RTL : TEXT_DIRECTION_LTR;
    }
    
    /**
     * On Ice Cream Sandwich and later, TextView's private mTextDir is set to null by reflection
     * and a layout is requested; a reflection failure is printed and the layout is still
     * requested. Earlier platforms only record the flag.
     */
    public void setRTL(boolean isRTL) {
        this.rtl = isRTL;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	try {
				Field dire = TextView.class.getDeclaredField("mTextDir");
				dire.setAccessible(true);
				dire.set(this, null);
			} catch (Throwable e) {
				e.printStackTrace();
			}
        	
        	requestLayout();
        }
    }

    /**
     * Empty, so no context menu items are added.
     */
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
    }

	@Override
	public boolean onHoverEvent(MotionEvent event) {
    	return false;
     } 
     
	@Override
	protected void onOverScrolled(int x, int y, boolean clampedX, boolean clampedY) {
		if (mScroller != null && !mScroller.isFinished()) {
			scrollTo(x, y);
			if (clampedX && !mScroller.isOverscrolledX()) {
				mScroller.springBackHorizontal((int)(x*zoom), Math.max((int)((getHorizontalScrollRange() - computeHorizontalScrollExtent())*zoom), 0));
			}
			if (clampedY && !mScroller.isOverscrolledY()) {
				mScroller.springBackVertical((int)(y*zoom), Math.max((int)((getVerticalScrollRange() - computeVerticalScrollExtent())*zoom), 0));
			}
		} else {
			super.scrollTo(x, y);
		}

		invalidate();
	}

	/**
	 * Touch-driven scroll by a delta, with overscroll up to half the visible extent.
	 */
	public boolean overScrollBy(int dx, int dy) {
		int widthWithZoom = computeHorizontalScrollExtent();
		int heightWithZoom = computeVerticalScrollExtent();
		return overScrollBy(dx, dy, getScrollX(), getScrollY(),
				Math.max(getHorizontalScrollRange() - widthWithZoom, 0),
				Math.max(getVerticalScrollRange() - heightWithZoom, 0),
				(int) (widthWithZoom / 2),
				(int) (heightWithZoom / 2),
				true);
	}
	
	@Override
	public boolean overScrollBy(int deltaX , int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX,
			int maxOverScrollY, boolean isTouchEvent) {
		
		int newScrollX = scrollX + deltaX;
		int newScrollY = scrollY + deltaY;
		
		// Touch movement past the range is damped by 2.5. Example: range 500, scrollX 500, deltaX
		// 10 gives max(504, 500) = 504.
		if(isTouchEvent) {
			if(newScrollX > scrollRangeX && deltaX > 0) {
				newScrollX = Math.max((int)(deltaX / 2.5f) + scrollX, scrollRangeX);
			}else if(newScrollX < 0 && deltaX < 0) {
				newScrollX = Math.min((int)(deltaX / 2.5f) + scrollX, 0); 
			}
			
			if(newScrollY > scrollRangeY && deltaY > 0) {
				newScrollY = Math.max((int)(deltaY / 2.5f) + scrollY, scrollRangeY);
			}else if(newScrollY < 0 && deltaY < 0) {
				newScrollY = Math.min((int)(deltaY / 2.5f) + scrollY, 0); 
			}
		}
		
		boolean clampedX = false;
		boolean clampedY = false;
		
		// Bounds apply only when a scroller exists; without one nothing is clamped.
		if(mScroller != null) {
			final int leftBound = -maxOverScrollX;
			final int topBound = -maxOverScrollY;
			final int rightBound = maxOverScrollX + scrollRangeX;
			final int bottomBound = maxOverScrollY + scrollRangeY;
			
			if(newScrollX > rightBound) {
				// A non-touch scroll already past the bound may move back inward but not further
				// out. A touch scroll is pinned to the bound.
				if(!isTouchEvent && scrollX > rightBound) {
					if(newScrollX > scrollX) {
						newScrollX = scrollX;
					}
				} else {
					newScrollX = rightBound;
				}
				
				clampedX = true;
			} else if(newScrollX < leftBound) {
				if(!isTouchEvent && scrollX < leftBound) {
					if(newScrollX < scrollX) {
						newScrollX = scrollX;
					}
				} else {
					newScrollX = leftBound;
				}
				
				clampedX = true;
			}

			if(newScrollY > bottomBound) {
				if(!isTouchEvent && scrollY > bottomBound) {
					if(newScrollY > scrollY) {
						newScrollY = scrollY;
					}
				} else {
					newScrollY = bottomBound;
				}
				
				clampedY = true;
			} else if(newScrollY < topBound) {
				if(!isTouchEvent && scrollY < topBound) {
					if(newScrollY < scrollY) {
						newScrollY = scrollY;
					}
				} else {
					newScrollY = topBound;
				}
				
				clampedY = true;
			}

		} 
		
		// Called even when the position is unchanged, so onOverScrolled always redraws.
		this.onOverScrolled(newScrollX, newScrollY, clampedX, clampedY);

		// True only when both axes were clamped.
		return clampedX && clampedY;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	@Override
	public boolean performLongClick(){
		return true;
	}
	
	/**
	 * Clamps to the range [0, range - extent]. The upper bound is applied first, so range 1000
	 * with extent 1200 ends at 0.
	 */
	public void move(int moveX, int moveY, boolean animate) {
		if (moveX > getHorizontalScrollRange() - computeHorizontalScrollExtent()) {
			moveX = getHorizontalScrollRange() - computeHorizontalScrollExtent();
		}
		
		if (moveX < 0) {
			moveX = 0;
		}

		if (moveY > getVerticalScrollRange() - computeVerticalScrollExtent()) {
			moveY = getVerticalScrollRange() - computeVerticalScrollExtent();
		}
		
		if (moveY < 0) {
			moveY = 0;
		}

		if (animate && mScroller != null) {
			int currX = getScrollX();
			int currY = getScrollY();
			
			int dx = moveX - currX;
			int dy = moveY - currY;
			
			if(dx != 0 || dy != 0){
				 // Within 250 ms of the last immediate move, any running animation is aborted and
				 // the view jumps. Rapid calls therefore jump, and only a move after a pause
				 // animates.
				 if (AnimationUtils.currentAnimationTimeMillis() - lastMoveMillis > 250) {
					 
					 mScroller.setStartPosition((int)(currX*zoom), (int)(currY*zoom), (int)(dx*zoom), (int)(dy*zoom));
					 invalidate();
					 
				 } else {
					 
					 if (!mScroller.isFinished()) {
						 mScroller.abortAll();
					 }

					 scrollBy(dx, dy);
					 lastMoveMillis = AnimationUtils.currentAnimationTimeMillis();
				 }
			}
		}else
			scrollTo(moveX, moveY);
	}
	
	@Override
	public boolean moveCursorToVisibleOffset() {
		// Guards against no layout before delegating.
		if (getLayout() == null)
			return false;

		return super.moveCursorToVisibleOffset();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttached=true;
	}
	
	@Override
	protected void onDraw(Canvas c) {
		// Framework drawing errors are swallowed.
		try {
			inSuperCall=true;
			super.onDraw(c);
		} catch(Exception e) {
		}
		inSuperCall = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			inSuperCall=true;
			super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		} catch(Exception e) {
			// Retried once whatever the hook result; a second failure is not caught.
			hookStaticLayout();
			super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		}
		inSuperCall = false;
	}
	
	@Override
	public  void setCursorVisible(boolean visible){
	}
	
	@Override
    public void setEnabled(boolean enabled) {
    	try {
    		inSuperCall=true;
    		super.setEnabled(enabled);
		} catch (Exception e) {
		}
    	inSuperCall=false;
    }
	
	@Override
	public void setGravity(int gravity) {
		try {
    		inSuperCall=true;
    		super.setGravity(gravity);
		} catch (Exception e) {
		}
		inSuperCall = false;
    }
	
	public void setScroller(FlingScroller fling) {
		mScroller = fling;
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		try {
    		inSuperCall=true;
    		super.setText(text, type);
		} catch (Exception e) {
			// The retry happens only when the hook was newly installed. Otherwise the text is left
			// unchanged.
			if(!hookStaticLayout()) {
				inSuperCall=false;
				return;
			}

			super.setText(text, type);
		}
    	inSuperCall=false;
	}
	
	public void superInvalidate(int l, int t, int r, int b) {
		super.invalidate(l, t, r, b);
	}
	
	public void superOnDraw(Canvas ca) {
		try {
			inSuperCall=true;
			super.onDraw(ca);
		} catch(Exception e) {
		}
		inSuperCall = false;
	}
	
	public boolean superOnTouchEvent(MotionEvent event) {
		// Moves the touch at least 1 px right of the text's left edge in view coordinates,
		// changing the caller's event. Example: padding 10 and scrollX 0 turn an x of 5 into 11.
		float tmp = getTotalPaddingLeft() - getScrollX();
		if (event.getX() - tmp < 1)
			event.setLocation(tmp + 1, event.getY());

		return super.onTouchEvent(event);
	}
	
	public void superSetCursorVisible(boolean visible) {
		try {
    		inSuperCall=true;
    		super.setCursorVisible(visible);
		} catch (Exception e) {
		}
    	inSuperCall=false;
	}
	
	public abstract int getVerticalScrollRange();
	public abstract int getHorizontalScrollRange();
	
	/**
	 * result needs at least two slots: x in slot 0, y in slot 1. Returns false with no layout or
	 * an empty selection.
	 */
	public boolean getLayoutSelectionCenter(float result[]) {
		Layout layout = getLayout();

		if (layout == null)
			return false;

		int start = getSelectionStart();
		int end = getSelectionEnd();

		if (start == end)
			return false;

		if (end < start) {
			int temp = end;
			end = start;
			start = temp;
		}

		// endLine holds the line of the smaller offset and startLine that of the larger. y is the
		// midpoint from the first line's top to the last line's bottom.
		int endLine = layout.getLineForOffset(start);
		int startLine = layout.getLineForOffset(end);

		result[1] = (layout.getLineTop(endLine) + layout
				.getLineBottom(startLine)) / 2.0f;

		if (endLine == startLine) {
			float left = layout.getPrimaryHorizontal(start);
			float right = layout.getSecondaryHorizontal(end);
			
			result[0] = (left + right)/2.0f;
		} else {
			// A multi-line selection uses half the layout width as x.
			result[0] = layout.getWidth() / 2.0f;
		}

		return true;
	}
	
	/**
	 * Before Ice Cream Sandwich, the point is clamped inside the padded view, shifted by scroll
	 * and mapped by hand. It returns -1 only on that path when there is no layout.
	 */
	public int getOffset(float x, float y) {

		int offset;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			offset = this.getOffsetForPosition(x, y);
		} else {

			if (getLayout() == null) {
				return -1;
			}

			y = Math.max(0, y - getTotalPaddingTop());
			y = Math.min(getHeight() - getTotalPaddingBottom() - 1, y);
			y += getScrollY();

			int line = getLayout().getLineForVertical((int) y);

			int px = Math.max(0, (int) x - getTotalPaddingLeft());
			px = Math.min(getWidth() - getTotalPaddingRight() - 1, px);
			px += getScrollX();

			offset = getLayout().getOffsetForHorizontal(line, px);
		}

		return offset;
	}

	public int getOffset(Layout layout, int x, int y, boolean virtualSpace) {
		return getOffset(layout,x,y,virtualSpace,true);
	}
	
	/**
	 * With virtualSpace, a tap past the end of the text or of a line adds whitespace to the
	 * Editable so the returned offset lands at the tapped point. The finally block restores the
	 * scroll and aborts the scroller, since edits can scroll.
	 */
	public int getOffset(Layout layout, int x, int y, boolean virtualSpace, boolean needScroll) {
		if (layout == null)
			return 0;
		
		int oscrollX = getScrollX();
		int oscrollY = getScrollY();
		
		if(needScroll) {
			x -= getTotalPaddingLeft();
			y -= getTotalPaddingTop();
			x += oscrollX;
			y += oscrollY;
		}
		
		// x is kept at least 1.
		if (x <= 0) {
			x = 1;
		}
		
		Editable editable = getText();
		int lineno = layout.getLineForVertical(y);
		
		int offset = 0;
		
		if(virtualSpace){
			try {
				
				int lineHeight = getLineHeight();
				
				float width = StaticLayout.getDesiredWidth(" ", getPaint());

				if (lineno == layout.getLineCount() - 1) {
					int top = layout.getLineTop(lineno);
					
					if(top + lineHeight < y) {
						// Pad the text with new lines and spaces up to the touched point
						int newLines = (y - top - 1) / lineHeight;
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < newLines; i++) {
							sb.append('\n');
						}
						
						// In RTL the spaces are counted from the right edge of the visible extent.
						if(rtl)
							x = computeHorizontalScrollExtent() - x;
						
						int size = (int) (x / width);
						
						if(size >100) {
							size = 100;
						}
						
						for (int i = 0; i < size; i++) {
							sb.append(' ');
						}
						
						// The returned offset is the new text length, after the padding.
						offset = getText().append(sb).length();
						return offset;
					}
				}
					
				offset = layout.getOffsetForHorizontal(lineno, x);
				
				// A hit on any character other than a newline needs no padding.
				if (offset < (editable.length()) && editable.charAt(offset) != '\n') {
					return offset;
				}

				
				int toadd = 0;
				// Only normally aligned lines are padded, and only when the tap is more than a
				// line height beyond the line's end. Example: end 200, line height 40, space width
				// 10, x 300 gives 10 spaces.
				if (layout.getParagraphAlignment(lineno) == Layout.Alignment.ALIGN_NORMAL) {
					if (layout.getParagraphDirection(lineno) == Layout.DIR_RIGHT_TO_LEFT) {
						float x1 = layout.getParagraphRight(lineno) - layout.getLineWidth(lineno);
						if (x < x1 - lineHeight) {
							toadd = (int) ((x1 - x) / width);
						}
					} else {
						
						float start = layout.getParagraphLeft(lineno);
						float end = start + layout.getLineWidth(lineno);
						
						if(x > end + lineHeight)
							toadd = (int) ((x - end) / width);
					}
				}
				
				if (toadd > 0) {
					
					if (toadd > 100) {
						toadd = 100;
					}
					
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < toadd; i++) {
						sb.append(' ');
					}
					editable.insert(offset, sb);
					
					offset += toadd;
				}
				
			} finally {
				if (oscrollX != getScrollX() || oscrollY != getScrollY()) {
					scrollTo(oscrollX, oscrollY);
				}
	
				if (mScroller != null) {
					mScroller.abortAll();
				}
			}
			
		} else {
			offset = layout.getOffsetForHorizontal(lineno, x);
		}
		
		return offset;
	}

	@Override
	public View getRootView() {
		// Returns this view while a wrapped super call runs.
		return inSuperCall ? this : super.getRootView();
	}

}
