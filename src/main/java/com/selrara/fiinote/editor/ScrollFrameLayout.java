/*
 * Extends the shared paging scroll layout with note-specific hooks: when a swipe may turn to a
 * neighbouring note page, which side pages can be revealed, what happens when an overlay closes,
 * and which taps are consumed. The host is taken from the constructing context and must be a
 * FiiNoteBase; several hooks do nothing unless it is a FiiNote. prevPage and nextPage are
 * refreshed in onScrollEnd around pendingPage, which acceptsPage or setPendingPage must set first.
 * onHidden reads the inherited colorPicker field, applies its result, then clears it.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;

public class ScrollFrameLayout extends com.selrara.fiinote.commonviews.ScrollFrameLayout
{
	private final FiiNoteBase host;
	/**
	 * Neighbours of the current page in its series; a null neighbour blocks a swipe that way in
	 * acceptsPage. pendingPage is the page being loaded and supplies the title for the loading
	 * prompt.
	 */
	private NoteEntry prevPage, nextPage, pendingPage;
	public ScrollFrameLayout(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		// The cast throws at construction if the layout is inflated with any other context.
		host=(FiiNoteBase)context;
	}
	public final void setPendingPage(NoteEntry np)
	{
		pendingPage=np;
	}
	/**
	 * Accepts a page turn only when the host is a FiiNote, a neighbour exists in that direction
	 * and onPageLocked reports no active target; it then starts loading that page and records it
	 * as pending. For dir=1 it loads nextPage and sets offset to -1; for dir=-1 it loads prevPage
	 * and sets offset to 1.
	 */
	@Override
	protected final boolean acceptsPage(int dir)
	{
		if(!(host instanceof FiiNote))
			return false;
		if((dir>0&&nextPage==null)||(dir<0&&prevPage==null))
			return false;
		if(onPageLocked()) 
		{
			((FiiNote)host).pageLoader.dispatchLoad(host.selectionEnd,
					dir>0?nextPage:prevPage, System.currentTimeMillis(),-1,null,-1,false);
			pendingPage=dir>0?nextPage:prevPage;
			host.scrollLayout.offset=dir>0?-1:1;
			return true;
		}
		return false;
	}
	/**
	 * Besides the blocked states, targets 3, or 2 when handwriteMode is not 4, refuse while the
	 * host is idle with palmRejected set. When allowed, it saves history and looks up both series
	 * neighbours of the current note into AppSettings.pageGestures and toolGestures, which
	 * canRevealOther and canRevealEnd read.
	 */
	@Override
	protected final boolean canRevealStart()
	{
		if(!(host instanceof FiiNote))
			return false;
		// No reveal while there is no target, the handwriting panel is up, a drag is running or a
		// selection is active.
		if(host.activeTarget==-1||host.editor.selectionController.isVisible()||host.editor.drawManager.isDragging()||
				host.editor.selectionActive)
			return false;
		if((host.activeTarget==3||(host.activeTarget==2 && AppSettings.load((Context)null).handwriteMode!=4))&&host.isIdle&&AppSettings.load(host).palmRejected)
			return false;
		host.editor.getLayoutHeight();
		host.historyHolder.saveIfDirty(false, true);
		NoteIndex index=NoteManager.findStore(AppSettings.currentPath);
		AppSettings.pageGestures=index.findNextInSeries(NoteManager.stripFolder(AppSettings.currentPath),AppSettings.currentHint.storage);
		AppSettings.toolGestures=index.findPrevInSeries(NoteManager.stripFolder(AppSettings.currentPath),AppSettings.currentHint.storage);
		return true;
	}
	/**
	 * Depends on toolGestures found by canRevealStart; with none, the end cannot be revealed.
	 */
	@Override
	protected final boolean canRevealEnd()
	{
		if((host instanceof FiiNote)&&AppSettings.toolGestures!=null)
		{
			((FiiNote)host).scheduleAlarmDialog(AppSettings.toolGestures);
			return true;
		}
		return false;
	}
	/**
	 * Depends on pageGestures found by canRevealStart; with none, this side cannot be revealed.
	 */
	@Override
	protected final boolean canRevealOther()
	{
		if((host instanceof FiiNote)&& AppSettings.pageGestures!=null)
		{
			((FiiNote)host).scheduleAlarmOpen(AppSettings.pageGestures);
			return true;
		}
		return false;
	}
	/**
	 * Puts the pending page's title in place of %s; with no pending page the centre view keeps its
	 * text.
	 */
	@Override
	protected final void onBackEdge()
	{
		if(pendingPage!=null)
			((TextView)thumbnailCenterView).setText(host.getString(R.string.prompt_loading_page).replace("%s",
					pendingPage.getTitle(true)));
	}
	/**
	 * True only while there is no active target (-1); acceptsPage loads a page only in that case.
	 */
	@Override
	protected final boolean onPageLocked()
	{
		if(host.activeTarget==-1)
			return true;
		return false;
	}
	/**
	 * Unlike onBackEdge this reads pendingPage without a check, so a page must be set first, for
	 * example with setPendingPage.
	 */
	public final void showLoadingPage()
	{
		clearContentAnimation();
		frame.setVisibility(View.VISIBLE);
		((TextView)thumbnailCenterView).setText(host.getString(R.string.prompt_loading_page).replace("%s",
				pendingPage.getTitle(true)));
	}
	/**
	 * Recomputes neighbours around the page just reached: prevPage takes the findNextInSeries
	 * result and nextPage the findPrevInSeries result, both relative to pendingPage, which must be
	 * non-null here.
	 */
	@Override
	protected final void onScrollEnd()
	{
		if(host instanceof FiiNote)
		{
			NoteIndex index=NoteManager.findStore(AppSettings.currentPath);
			prevPage=index.findNextInSeries(NoteManager.stripFolder(AppSettings.currentPath),pendingPage.fileName);
			nextPage=index.findPrevInSeries(NoteManager.stripFolder(AppSettings.currentPath),pendingPage.fileName);
		}
	}
	/**
	 * Text modes 1 and 5 colour the selected text span; all other cases apply drawing-selection
	 * edits, commit settings and set the soft keyboard for a visible text box.
	 */
	@Override
	protected final void onHidden()
	{
		if(colorPicker!=null)
		{
			// a text color picker with a visible text target applies to the current selection
			if( (colorPicker.mode==1 ||colorPicker.mode==5)
				&& ( host.activeTarget==1 || host.activeTarget==2
					|| (host.activeTarget==5 && host.editor.textBoxManager.textBox.getVisibility()==View.VISIBLE)
				)
			)
			{
				FiiEditText activeText;
				// Target 5 edits the floating text box; targets 1 and 2 edit the main editor.
				if(host.activeTarget==5)
					activeText = host.editor.textBoxManager.textBox;
				else
					activeText = host.editor;
				int min=activeText.getSelectionStart(),max=activeText.getSelectionEnd();
				// Selections can run backwards: start 8 and end 3 become min 3 and max 8.
				if(min>max)
				{
					int t=max;
					max=min;
					min=t;
				}
				// Nothing is coloured for a collapsed selection or when there is no selection
				// (-1).
				if(min>=0&&min!=max)
				{
					// Mode 5 stores the picked colour as the highlight and applies the stored
					// highlightColor as a background; the other text mode applies the picked
					// colour as text colour.
					if(colorPicker.mode==5)
					{
						colorPicker.commitSettings(false);
						if(colorPicker.isChanged())
						{
							AppSettings.setHighlight(colorPicker.getColor());
							host.editor.textInput.setBackgroundColor((FiiSpannableStringBuilder) activeText.getText(), min, max,
										AppSettings.load(host).highlightColor,false);
						}
					}
					else
					{
						colorPicker.commitSettings(true);
						if(colorPicker.isChanged())
						{
							host.editor.textInput.setTextColor((FiiSpannableStringBuilder) activeText.getText(),
								min,max,colorPicker.getColor());
						}
					}
				}
			}
			else
			{
				// Mode 3 is reapplied on the host for every target except 0.
				if(host.activeTarget!=0 && colorPicker.mode==3)
					host.onModeChanged(3,true);
				if(host.activeTarget==4)
				{
					// Modes 13 and 14 pass the picked value to setSelectedWidth instead; other
					// modes apply colour, line style and position to the selected drawing, each
					// only if that control was changed.
					if(colorPicker.mode!=13 && colorPicker.mode!=14)
					{
						if(colorPicker.isChanged())
						{
							host.cancelToast();
							int color=colorPicker.getColor();
							host.editor.drawManager.setSelectedColor(color);
						}
						if(colorPicker.isDotLineTouched())
						{
							host.editor.drawManager.applyStyleToSelected(colorPicker.getLineStyle());
						}
						if(colorPicker.isArrowLineTouched())
						{
							host.editor.drawManager.applyPositionToSelected(colorPicker.getLineStyle());
						}
						// getAlpha serves as a scale factor here; 1.0 leaves the selection
						// unscaled.
						float scale=colorPicker.getAlpha();
						if (scale!=1.0f)
							host.editor.drawManager.scaleSelected(scale);
					}
					else if(colorPicker.isChanged())
					{
						int color=colorPicker.getColor();
						host.editor.drawManager.setSelectedWidth(color);
						host.editor.invalidate();
					}
				}
				// After a successful commit the toolbar scroll position follows dark mode, and the
				// layout cache is reset to mode 0 before the redraw.
				if(colorPicker.commitSettings(true))
				{
					if(host.activeTarget!=3 && colorPicker.mode==3)
						host.onModeChanged(3,true);
					host.toolbarMenu.setMenuScrollPosition(AppSettings.currentHint!=null && AppSettings.currentHint.isDarkMode());
					host.editor.layoutCache.setMode(0);
					host.editor.invalidate();
				}
				// A visible text box gets the keyboard unless input type is 2, or 3 with
				// handwriteFirst set; in those cases keyboard and selection controller are hidden
				// only when the controller is not showing.
				if(host.activeTarget==5 && host.editor.textBoxManager.textBox.getVisibility()==View.VISIBLE)
				{
					if(host.inputType!=2&&(host.inputType!=3||!AppSettings.load((Context)null).handwriteFirst))
					{
						if(host.editor.selectionController.isVisible()) host.editor.selectionController.show();
						host.inputMethodManager.showSoftInput(host.editor.textBoxManager.textBox,0);
					}
					else if(!host.editor.selectionController.isVisible())
					{
						// An error while hiding the keyboard is printed and ignored so the
						// controller is still hidden.
						try
						{
							host.inputMethodManager.hideSoftInputFromWindow(
									host.editor.textBoxManager.textBox.getWindowToken(),0);
						}
						catch(Exception ex){ex.printStackTrace();}
						host.editor.selectionController.hide();
					}
				}
				else if(host.activeTarget==3 && colorPicker.isShapeChanged())
				{
					host.editor.layoutCache.setMode(0);
					host.editor.invalidate();
				}
			}
			// Cleared so the same picker result is not applied again on a later hide.
			colorPicker=null;
		}
	}
	/**
	 * Takes a down event while content is not shown if it lands below the open category panel, or,
	 * with an auto-hiding side panel open or a drawing selection outside target 4, between the
	 * editor container's top and the background view's bottom; onTouchEvent then acts on it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if((host instanceof FiiNote)&&event.getAction()==MotionEvent.ACTION_DOWN&&!isContentShown())
		{
			if(((FiiNote)host).categoryHelper.isPanelShown())
			{
				if(event.getY()>((FiiNote)host).categoryHelper.getPanelHeight())
					return true;
			}
			else if((!((FiiNote)host).sidePanel.autoHideDisabled&&((FiiNote)host).sidePanel.isShowing()||
				(host.activeTarget!=4&&host.editor.drawManager.hasSelection())
			) && event.getY()>((View)host.editor.getParent()).getTop()&&event.getY()<host.backgroundView.getBottom())
			{
				return true;
			}
		}
		return super.onInterceptTouchEvent(event);
	}
	/**
	 * Handles the taps onInterceptTouchEvent takes: below the category panel it hides the bar; in
	 * the editor band it closes the side panel or clears the drawing selection.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if((host instanceof FiiNote)&&event.getAction()==MotionEvent.ACTION_DOWN&&!isContentShown())
		{
			if(((FiiNote)host).categoryHelper.isPanelShown())
			{
				if(event.getY()>((FiiNote)host).categoryHelper.getPanelHeight())
				{
					((FiiNote)host).categoryHelper.hideBar(true);
					return true;
				}
			}
			else if((!((FiiNote)host).sidePanel.autoHideDisabled && ((FiiNote)host).sidePanel.isShowing()||
				(host.activeTarget!=4&&host.editor.drawManager.hasSelection())
				)
				&& event.getY()>((View)host.editor.getParent()).getTop()&&event.getY()<host.backgroundView.getBottom())
			{
				// One action per tap, in priority order: close the unlocked side panel, else clear
				// the selection.
				if(!((FiiNote)host).sidePanel.autoHideDisabled && ((FiiNote)host).sidePanel.isShowing())
				{
					((FiiNote)host).sidePanel.autoHide();
				}
				else 
				{
					host.editor.drawManager.clearSelection();
					host.editor.invalidate();
				}
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
