/*
 * Runs a presentation over the current document's marks. A bar shows one numbered badge per mark
 * box, and the editor zooms and scrolls to frame the chosen box. enterFullScreen inflates the bar
 * from a ViewStub on first use, hides the toolbar, zooms the whole page to fit and starts the
 * auto-play timer. nextPage, previousPage and navigateTo step through the boxes, opening a linked
 * note when a box carries text. AutoPlayHandler calls nextPage after the delay set in settings,
 * and each zoom to a box or to the whole page schedules the next step. exit restores the toolbar
 * and window flags and cancels any pending auto-play.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.text.Layout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

import java.util.LinkedList;

public final class FptBarController
{
	final FiiNoteBase owner;
	final Editor editor;
	ImageView closeButton;
	ImageView manualButton;
	private LinearLayout numberRow;
	public ImageView playButton;
	public ImageView showButton;
	private View prompt;
	View bar;
	private NumberBadgeView numView[];
	/**
	 * Pool of badge views taken out of the row, reused by obtainNumberView so that refreshNumbers
	 * does not build a new view for every mark on each refresh.
	 */
	private LinkedList recycled = new LinkedList();
	/**
	 * Index of the selected mark box; -1 means the whole-page view that comes before the first
	 * box.
	 */
	public int currentIndex = -1;
	public boolean showing = true;
	/**
	 * Storage of the note where the presentation began. It is set only when null, so following
	 * links into other notes keeps it, and returnToHome uses it to go back. exit clears it.
	 */
	public String homeTag;
	public boolean hiding;
	/**
	 * True while the collapse animation runs; isBarShowing reports false during that time.
	 */
	boolean animating;
	Handler autoPlayHandler = new AutoPlayHandler( this );
	private View.OnClickListener numberClickListener = new NumberClickListener( this );

	public FptBarController( FiiNoteBase f, Editor editor )
	{
		owner = f;
		this.editor = editor;
	}

	/**
	 * Returns the smaller of the two fit ratios, so the content fits both sw and sh. Content width
	 * is at least owner.selectionEnd, and height falls back to 10 * AppSettings.scale when the
	 * editor has no layout. Example: sw 800, sh 600, tw 1000, th 500 give 0.8 and 1.2, so 0.8.
	 */
	private float computeScale( int sw, int sh )
	{
		float tw = Math.max( editor.pageView.getContentWidth(), owner.selectionEnd );
		Layout layout = editor.getLayout();
		float th = Math.max( editor.pageView.getContentHeight(),
				layout == null ? 10 * AppSettings.scale : layout.getHeight() );
		float scale = sw / tw;
		float scale2 = sh / th;
		if ( scale2 < scale )
			scale = scale2;
		return scale;
	}

	/**
	 * Cancels any running collapse first, so a bar caught mid-animation can be shown again.
	 * Decoration and side panel are hidden even when the bar is already visible. Only a hidden bar
	 * gets the 70 ms vertical grow from zero height.
	 */
	public final void show()
	{
		ensureInflated();
		refreshNumbers();
		bar.clearAnimation();
		animating = false;
		editor.decorationRenderer.hide( false );
		if ( owner instanceof FiiNote )
			( (FiiNote) owner ).sidePanel.hide( false );
		if ( bar.getVisibility() == View.VISIBLE )
			return;
		hiding = false;
		Animation anim = new ScaleAnimation( 1.0F, 1.0F, 0F, 1.0F );
		anim.setDuration( 70 );
		bar.startAnimation( anim );
		bar.setVisibility( View.VISIBLE );
	}

	/**
	 * Inflates the stub only once. Methods that touch the bar's views either call this first or
	 * return early while bar is null. The manual button is selected when auto-play is on, and both
	 * toggle buttons start dimmed until enterFullScreen.
	 */
	private void ensureInflated()
	{
		if ( bar != null )
			return;
		View stub = owner.findViewById( R.id.fpt_bar_stub );
		( (ViewStub) stub ).inflate();
		bar = owner.findViewById( R.id.fpt_bar );
		prompt = owner.findViewById( R.id.fpt_prompt );
		numberRow = (LinearLayout) owner.findViewById( R.id.fpt_numbers );
		showButton = (ImageView) owner.findViewById( R.id.fpt_showfpt );
		showButton.setOnClickListener( new ShowFptClickListener( this ) );
		showButton.setSelected( showing );
		playButton = (ImageView) owner.findViewById( R.id.fpt_play );
		playButton.setOnClickListener( new PlayClickListener( this ) );
		closeButton = (ImageView) owner.findViewById( R.id.fpt_close );
		closeButton.setOnClickListener( new CloseClickListener( this ) );
		manualButton = (ImageView) owner.findViewById( R.id.fpt_manual );
		manualButton.setOnClickListener( new ManualClickListener( this ) );
		manualButton.setSelected( !AppSettings.load( owner ).fptManual );
		AppUtils.setEnabledAlpha( manualButton, false );
		AppUtils.setEnabledAlpha( showButton, false );
	}

	/**
	 * refreshNumbers runs before setCurrentIndex(-1), so the selection is applied to the freshly
	 * built badge array.
	 */
	public final void enterFullScreen()
	{
		ensureInflated();
		refreshNumbers();
		AppUtils.setEnabledAlpha( manualButton, true );
		showing = true;
		showButton.setSelected( true );
		editor.pageView.refreshBitmap();
		editor.invalidate();
		owner.findViewById( R.id.toolbar_container ).setVisibility( View.GONE );
		owner.getWindow()
				.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		owner.scrollLayout.invalidate();
		playButton.setImageResource( R.drawable.huabi12_b );
		zoomToFit();
		setCurrentIndex( -1 );
		if ( homeTag == null )
			homeTag = AppSettings.currentHint.storage;
	}

	/**
	 * AppSettings.navBarHeight minus the top menu's bar height, minus the bar's measured height
	 * when hiding is set and the bar is fully shown.
	 */
	public final int availableHeight()
	{
		int hh = AppSettings.navBarHeight - owner.topMenu.getBarHeight();
		if ( hiding && isBarShowing() )
			hh -= bar.getMeasuredHeight();
		return hh;
	}

	public final float fitScale()
	{
		int hh = availableHeight();
		// The cast applies to 14 * AppSettings.scale before doubling; with scale 2, 28 * 2 = 56 is
		// subtracted from AppSettings.keyboardHeight to give the width.
		return computeScale( AppSettings.keyboardHeight - (int) ( 14 * AppSettings.scale )
				* 2, hh );
	}

	private void zoomToFit()
	{
		float scale = fitScale();
		// startScaledScroll takes the start scroll and zoom followed by deltas. These deltas bring
		// the scroll back to 0,0 and the zoom to the fit scale over 1000 ms.
		editor.mScroller.startScaledScroll( editor.getScrollX() * editor.zoom, editor.getScrollY()
				* editor.zoom, editor.zoom, -editor.getScrollX()
				* editor.zoom, -editor.getScrollY() * editor.zoom, scale - editor.zoom,
				1000 );
		editor.invalidate();
		scheduleAutoPlay();
	}

	/**
	 * Index -1 comes from the last badge when its box has link text (see refreshNumbers): it
	 * selects that box and opens its link. An index at or past the mark count only updates the
	 * selection.
	 */
	final void navigateTo( int index )
	{
		if ( index == -1 )
		{
			if ( AppSettings.currentHint.document.marks.count > 0 )
			{
				setCurrentIndex( AppSettings.currentHint.document.marks.count - 1 );
				String url = AppSettings.currentHint.document.marks.boxes[AppSettings.currentHint.document.marks.count - 1].text;
				if ( url != null && owner instanceof FiiNote )
				{
					( (FiiNote) owner ).openNoteLater( url, true, false );
					return;
				}
			}
			return;
		}
		setCurrentIndex( index );
		if ( index >= AppSettings.currentHint.document.marks.count )
			return;
		String link = AppSettings.currentHint.document.marks.boxes[index].text;
		if ( link != null )
		{
			if ( owner instanceof FiiNote )
				( (FiiNote) owner ).openNoteLater( link, true, false );
		}
		else
		{
			// Only boxes without a link are zoomed to, and only these reschedule auto-play, so
			// opening a linked note stops the timer chain here.
			float scale = AppSettings.currentHint.getScale( owner.selectionEnd );
			zoomToRect( AppSettings.currentHint.document.marks.boxes[index].bounds, scale, 1000 );
			scheduleAutoPlay();
		}
	}

	/**
	 * Frames rect with 12 * AppSettings.scale of padding across and twice that down, taking
	 * owner.selectionEnd as the horizontal extent and owner.scrollPosition as the vertical one. If
	 * the padded box is relatively wider than the view, width limits the zoom and the box is
	 * centred vertically; otherwise height limits it and the box is centred horizontally. Example:
	 * extents 800 by 600, dw 400, dh 100, scale 1: 600 * 400 / 100 = 2400 > 800, so targetWidth =
	 * 800 / 400 = 2.
	 */
	public final void zoomToRect( RectF rect, float scale, int duration )
	{
		float originX = 0;
		float originY = 0;
		float targetWidth = scale;
		float dw = rect.width() + 12 * AppSettings.scale;
		float dh = rect.height() + 12 * AppSettings.scale * 2;
		if ( owner.scrollPosition * dw / dh > owner.selectionEnd )
		{
			targetWidth = owner.selectionEnd / ( dw * scale );
			// The layout-mode margin, times AppSettings.scale and scale, converts page x to
			// content x, matching the conversion in overlapsRect and PasteItemsTask.
			originX = rect.left * scale + AppSettings.currentHint.getLayoutMode() * AppSettings.scale
					* scale;
			originY = ( rect.top - 12 * AppSettings.scale ) * scale
					- ( owner.scrollPosition / 2 - dh * owner.selectionEnd / dw / 2.0F )
					/ targetWidth;
		}
		else
		{
			targetWidth = owner.scrollPosition / ( dh * scale );
			originX = rect.left * scale + AppSettings.currentHint.getLayoutMode() * AppSettings.scale
					* scale
					- ( owner.selectionEnd / 2 - dw * owner.scrollPosition / dh / 2.0F )
					/ targetWidth;
			originY = ( rect.top - 12 * AppSettings.scale ) * scale;
		}
		// Deltas run from the current scroll, scaled by the current zoom, to the target origin
		// scaled by targetWidth, the new zoom.
		editor.mScroller.startScaledScroll( editor.getScrollX() * editor.zoom, editor.getScrollY()
				* editor.zoom, editor.zoom, originX * targetWidth - editor.getScrollX()
				* editor.zoom, originY * targetWidth - editor.getScrollY()
				* editor.zoom, targetWidth - editor.zoom, duration );
		editor.invalidate();
	}

	/**
	 * Centres (x1, y1) in the view. Zoom is 1 except in mode 6, where it is the fit scale for the
	 * owner.selectionEnd by owner.scrollPosition extents.
	 */
	public final void zoomToPoint( float x1, float y1, float scale, int duration )
	{
		float targetWidth = 1;
		if ( owner.activeTarget == 6 )
			targetWidth = computeScale( owner.selectionEnd, owner.scrollPosition );
		x1 = x1 * scale + AppSettings.currentHint.getLayoutMode() * AppSettings.scale * scale
				- owner.selectionEnd / 2 / targetWidth;
		y1 = y1 * scale - owner.scrollPosition / 2 / targetWidth;
		editor.mScroller.startScaledScroll( editor.getScrollX() * editor.zoom, editor.getScrollY()
				* editor.zoom, editor.zoom, x1 * targetWidth - editor.getScrollX()
				* editor.zoom, y1 * targetWidth - editor.getScrollY()
				* editor.zoom, targetWidth - editor.zoom, duration );
		editor.invalidate();
	}

	/**
	 * Tests whether rect is currently framed as zoomToRect would frame it, with a tolerance of 20
	 * * AppSettings.scale. One padded side must match its view extent within the tolerance and
	 * start at that edge, and the other axis must fit inside the view. When the other axis starts
	 * above the tolerance, the rect counts as framed only if the editor is scrolled to 0 on that
	 * axis.
	 */
	public final boolean overlapsRect( RectF rect, float scale )
	{
		float diff = 20 * AppSettings.scale;
		float left = ( ( rect.left * scale - editor.getScrollX() + AppSettings.currentHint.getLayoutMode()
				* AppSettings.scale * scale ) * editor.zoom );
		float top = ( rect.top - 12 * AppSettings.scale ) * scale
				- editor.getScrollY();
		top *= editor.zoom;
		float width = ( rect.width() + 12 * AppSettings.scale ) * scale
				* editor.zoom;
		float height = ( rect.height() + 12 * AppSettings.scale * 2 ) * scale
				* editor.zoom;
		if ( Math.abs( owner.selectionEnd - width ) < diff )
		{
			if ( Math.abs( left ) >= diff )
				return false;
			if ( top > -diff )
				return top + height < diff + owner.scrollPosition;
			return editor.getScrollY() <= 0;
		}
		if ( Math.abs( owner.scrollPosition - height ) < diff )
		{
			if ( Math.abs( top ) >= diff )
				return false;
			if ( left > -diff )
				return left + width < diff + owner.selectionEnd;
			return editor.getScrollX() <= 0;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Reports false during the collapse animation, so availableHeight stops subtracting the bar's
	 * height as soon as it starts to close.
	 */
	public final boolean isBarShowing()
	{
		if ( bar == null )
			return false;
		if ( animating )
			return false;
		return bar.getVisibility() == View.VISIBLE;
	}

	/**
	 * Passing true to setBarVisible starts the animated collapse; it is skipped while hiding is
	 * set.
	 */
	public final void dismissIfShown()
	{
		if ( !hiding )
		{
			setBarVisible( true );
		}
	}

	/**
	 * Both arguments close the bar: true with a 70 ms collapse finished by FptAnimationListener,
	 * false at once. A bar that is already gone is left alone. A running animation is cancelled
	 * only on SDK 8 and later.
	 */
	public final void setBarVisible( boolean visible )
	{
		if ( bar == null )
			return;
		if ( bar.getVisibility() == View.GONE )
			return;
		if ( Build.VERSION.SDK_INT >= 8 )
		{
			Animation anim = bar.getAnimation();
			if ( anim != null )
				anim.cancel();
			animating = false;
		}
		if ( visible )
		{
			animating = true;
			Animation anim = new ScaleAnimation( 1.0F, 1.0F, 1.0F, 0F );
			anim.setDuration( 70 );
			bar.startAnimation( anim );
			anim.setAnimationListener( new FptAnimationListener( this ) );
		}
		else
		{
			closeButton.setImageResource( R.drawable.audio_pin );
			bar.setVisibility( View.GONE );
			animating = false;
			editor.scrollToBottom();
		}
	}

	/**
	 * Moves every current badge into the pool, then builds one badge per mark, showing its index.
	 * The last badge shows -1 when its box has link text, which navigateTo treats as opening that
	 * link. The prompt is visible only when there are no marks.
	 */
	public final void refreshNumbers()
	{
		if ( bar == null || AppSettings.currentHint == null )
			return;
		AppUtils.setEnabledAlpha( showButton, AppSettings.currentHint.document.marks.count > 0 );
		int childCount = numberRow.getChildCount();
		for ( int i = 0 ; i < childCount ; i++ )
		{
			View child = numberRow.getChildAt( i );
			recycled.addLast( (NumberBadgeView) child );
		}
		numberRow.removeAllViews();
		int frameCount = AppSettings.currentHint.document.marks.count;
		if ( frameCount > 0 )
		{
			numView = new NumberBadgeView[frameCount];
			int i = 0;
			for ( ; i < frameCount - 1 ; i++ )
				numView[i] = obtainNumberView( numberRow, i );
			if ( AppSettings.currentHint.document.marks.boxes[i].text == null )
				numView[i] = obtainNumberView( numberRow, i );
			else
				numView[i] = obtainNumberView( numberRow, -1 );
			prompt.setVisibility( View.INVISIBLE );
		}
		else
		{
			numView = null;
			prompt.setVisibility( View.VISIBLE );
		}
	}

	/**
	 * A new badge is created only when the pool is empty and passes through the pool, so both
	 * paths leave it the same way. Reused badges keep their layout params and click listener.
	 */
	private NumberBadgeView obtainNumberView( LinearLayout parent, int number )
	{
		if ( recycled.isEmpty() )
		{
			NumberBadgeView nbv = new NumberBadgeView( owner );
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					(int) ( 36 * AppSettings.scale ),
					(int) ( 50 * AppSettings.scale ) );
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.rightMargin = (int) ( 5 * AppSettings.scale );
			nbv.setLayoutParams( lp );
			nbv.setBackgroundResource( R.drawable.hw_hand_bg );
			nbv.setOnClickListener( numberClickListener );
			recycled.addLast( nbv );
		}
		NumberBadgeView nbv = (NumberBadgeView) recycled.removeLast();
		nbv.setValue( number );
		parent.addView( nbv );
		nbv.setSelected( false );
		return nbv;
	}

	/**
	 * Before inflation it only stores the index. Bounds checks allow -1 and out-of-range values.
	 * The new badge is highlighted only in auto-play mode; in manual mode the previous badge is
	 * cleared and no new one is lit.
	 */
	public final void setCurrentIndex( int index )
	{
		if ( bar == null )
		{
			currentIndex = index;
			return;
		}
		if ( numView != null )
			if ( currentIndex >= 0 && currentIndex < numView.length )
				numView[currentIndex].setSelected( false );
		currentIndex = index;
		if ( !AppSettings.load( owner ).fptManual && numView != null )
			if ( currentIndex >= 0 && currentIndex < numView.length )
				numView[currentIndex].setSelected( true );
	}

	public final boolean nextPage()
	{
		// With no badges, or on the last one (for example length 3 and index 2), it opens the
		// context menu on the toolbar anchor instead and returns false.
		if ( numView != null && currentIndex + 1 != numView.length )
		{
			navigateTo( currentIndex + 1 );
			return true;
		}
		owner.openContextMenu( owner.toolbarMenu.menuAnchor );
		return false;
	}

	public final void previousPage()
	{
		// At index 0 or -1 it goes home rather than to a box.
		if ( currentIndex <= 0 )
			returnToHome();
		else
			navigateTo( currentIndex - 1 );
	}

	public final void returnToHome()
	{
		// In another note it reopens the home note. In the home note, or when homeTag is null, it
		// switches to mode 6 and shows the whole page again.
		if ( homeTag != null
				&& !homeTag.equals( AppSettings.currentHint.storage ) )
		{
			if ( owner instanceof FiiNote )
				( (FiiNote) owner ).openNoteLater( homeTag, true, false );
		}
		else
		{
			owner.onModeChanged( 6, false );
			setCurrentIndex( -1 );
			zoomToFit();
		}
	}

	public final void scheduleAutoPlay()
	{
		if ( AppSettings.load( owner ).fptManual )
			return;
		if ( AppSettings.load( owner ).fptTimeout == 0 )
		{
			return;
		}
		else
		{
			// Removing the pending message first keeps at most one auto-play step queued.
			// fptTimeout indexes AppSettings.delayTable directly, so it must be a valid index into
			// that table.
			autoPlayHandler.removeMessages( 1 );
			autoPlayHandler.sendEmptyMessageDelayed( 1,
					AppSettings.delayTable[AppSettings.load( owner ).fptTimeout] );
			return;
		}
	}

	/**
	 * Opens the slide-speed popup over the page; auto-play waits until it is dismissed.
	 */
	public final void showPreference()
	{
		autoPlayHandler.removeMessages( 1 );
		new WriteSpeedPopup( owner ).showAt( editor );
	}

	public final void exit()
	{
		// Cancels the timer and clears homeTag even when the bar was never inflated.
		autoPlayHandler.removeMessages( 1 );
		homeTag = null;
		if ( bar == null )
			return;
		AppUtils.setEnabledAlpha( manualButton, false );
		AppUtils.setEnabledAlpha( showButton, false );
		if ( AppSettings.currentHint != null )
			editor.pageView.refreshBitmap();
		owner.findViewById( R.id.toolbar_container ).setVisibility( View.VISIBLE );
		// FLAG_FULLSCREEN is cleared only when the app's own fullScreen setting is off.
		if ( !AppSettings.load( owner ).fullScreen )
			owner.getWindow().setFlags( 0, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		playButton.setImageResource( R.drawable.quanping );
		// Only a zoomed-out view is reset, to zoom 1 at the origin; a zoomed-in view keeps its
		// zoom.
		if ( editor.zoom < 1 )
		{
			editor.zoom = 1;
			editor.move( 0, 0, true );
		}
	}

}
