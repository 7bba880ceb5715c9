/*
 * Draws one row of a note or reminder list straight onto a canvas instead of using child views.
 * bind() takes the row's text from one of three item kinds: a note source, a reminder reference,
 * or a labelled entry looked up in the host activity's cache. It keeps that text along with its
 * truncation flag. onDraw() then draws a left marker, a dashed divider, a right-aligned folder or
 * time label and a clipped one-line title. The text and divider paints are static, so all rows
 * share them, and each draw resets the size, color and alignment it needs before use.
 */
package com.selrara.fiinote.commonviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.android.SpanEditableFactory;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.search.PageEntry;
import com.selrara.fiinote.search.SizedPageEntry;
import com.selrara.fiinote.text.MarkerSpan;

import java.util.Calendar;

public class PageListItemView extends View implements ItemBinder {
	private FiiSpannableStringBuilder text;
	private BrowserItem item;
	private boolean spanFlag, alarmDone, hideCheckbox;
	private final Context context;
	/**
	 * Created by the first row constructed and reused by all later rows: a dashed stroke whose
	 * width, dash and gap are each 2dp.
	 */
	private static Paint dividerPaint;
	private static TextPaint textPaint=new TextPaint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Ascent of the shared paint at 18dp for the current typeface; it is negative and shifts the
	 * title layout upward in onDraw.
	 */
	private float textAscent;
	private Typeface typeface;
	
	public PageListItemView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
		if(dividerPaint==null) {
			dividerPaint=new Paint();
			dividerPaint.setColor(0x87808080);
			dividerPaint.setStyle(Paint.Style.STROKE);
			dividerPaint.setStrokeWidth(2.0f*AppSettings.scale); 
			dividerPaint.setPathEffect(new DashPathEffect(new float[] {2.0f*AppSettings.scale,2.0f*AppSettings.scale}, 0)); 
		}
		// These run on every construction, not only the first, so each new row resets the shared
		// paint's link color and size.
		textPaint.linkColor=AppSettings.load(null).linkColor;
		textPaint.setTextSize(AppSettings.scale*18.0f);
		textAscent=textPaint.getFontMetrics().ascent;
	}

	@Override
	public final void bind(View root, BrowserItem item, int position, int listType, boolean hideCheckbox, Typeface typeface) {
		this.item=item;
		this.hideCheckbox=hideCheckbox;
		// Clears the previous binding so a recycled view never keeps the text or truncated flag of
		// the item it showed before.
		text=null; spanFlag=false;
		if(item.source!=null) {
			// Stays true unless a cached preview supplies the text, so the status icon below is
			// only appended to a freshly built title builder.
			boolean needTitle=true;
			{ //base title
				// List type 2 and pinned notes always show the full getTitle(true); other notes
				// try the shorter title and fall back to a cached preview when it is null.
				if(listType==2 || item.source.isPinned) {
					text=new FiiSpannableStringBuilder(item.source.getTitle(true));
				} else {
					String title=item.source.getTitle(false);
					if(title==null) {
						PageEntry entry=null;
						// The preview cache belongs to whichever activity hosts the list; any
						// other context leaves entry null and takes the fallback below.
						if(context instanceof BrowserActivity) entry=((BrowserActivity)context).editorCache.getEntry(item.source);
						else if(context instanceof CalendarActivity) entry=((CalendarActivity)context).dataStore.getEntry(item.source);
						if(entry!=null) {
							text=entry.text;
							// The cache's truncation flag is kept and later handed to the layout
							// in onDraw.
							spanFlag=entry.truncated;
						}
						if(text==null) //failed loading
							text=new FiiSpannableStringBuilder(item.source.getTitle(true));
						else
							needTitle=false;
					} else {
						text=new FiiSpannableStringBuilder(title);
					}
				}
			}
			// Appends one object replacement character that carries a MarkerSpan as the icon.
			// Pinned wins over media and media over locked, and the media marker depends on
			// whether the theme's black color is pure black.
			if(needTitle && (item.source.isLocked || item.source.hasMedia || item.source.isPinned)) { //status icon after the title
				text.append('\ufffc');
				text.setSpan(new MarkerSpan(item.source.isPinned? 15: item.source.hasMedia? (PaintPool.blackColor==Color.BLACK? 14: 11): 5,0,null), text.length()-1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else if(item.styleRef!=null) {
			text=new FiiSpannableStringBuilder(item.styleRef.getTitle(context));
			Calendar calendar=Calendar.getInstance();
			// Compares the reminder with the current local time; onDraw uses the result to pick
			// the done or pending alarm drawable.
			alarmDone=item.styleRef.isBefore(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
		} else if(item.label!=null) {
			SizedPageEntry entry=null;
			if(context instanceof BrowserActivity) entry=((BrowserActivity)context).editorCache.getSizedEntry(item.subtitle, item.label, item.cellWidth, item.cellHeight, item.cellX);
			else if(context instanceof CalendarActivity) entry=((CalendarActivity)context).dataStore.getSizedEntry(item.subtitle, item.label, item.cellWidth, item.cellHeight, item.cellX);
			if(entry!=null) {
				text=entry.text;
				spanFlag=entry.truncated;
			}
			// When the sized cache gives no text, the title is read from the note store by id; if
			// that note is missing too, text stays null and onDraw draws no title.
			if(text==null) { //failed loading
				NoteEntry noteEntry=NoteManager.findStore(item.subtitle).findNoteById(item.label);
				if(noteEntry!=null) text=new FiiSpannableStringBuilder(noteEntry.getTitle(true));
			}
		}
		if(text!=null) text.setLineHeight(SpanEditableFactory.lineHeightSpan);
		// The typeface is pushed to the shared paint only when it differs from this row's last
		// one, and the ascent is remeasured because it depends on the typeface.
		if(this.typeface!=typeface) {
			this.typeface=typeface;
			textPaint.setTypeface(typeface);
			textPaint.setTextSize(AppSettings.scale*18.0f);
			textAscent=textPaint.getFontMetrics().ascent;
		}
		invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// Rows with their own item text are drawn as a header: gray 18dp text centered vertically
		// in a 34dp band. For example, at scale 1 an ascent of -17 and a descent of 4 put the
		// baseline at 17+13/2=23.5.
		if(item==null) return;
		else if(item.text!=null) {
			textPaint.setColor(0xff808080);
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setTextSize(18*AppSettings.scale);
			textPaint.setFakeBoldText(false);
			Paint.FontMetrics fm=textPaint.getFontMetrics();
			canvas.drawText(item.text, 8*AppSettings.scale, 34*AppSettings.scale/2+(-fm.descent-fm.ascent)/2, textPaint);
			return;
		}
		String dateStr=null;
		if(item.source!=null) {
			// For notes, the label is the full folder path when rootFolder differs from "##notes/"
			// and the browser's searchIndex is 5; otherwise it is only the folder's file name.
			if(NoteManager.rootFolder(item.source.folder)!="##notes/" && context instanceof BrowserActivity && ((BrowserActivity)context).searchIndex==5) dateStr=NoteManager.folderDir(getContext(),item.source.folder);
			else dateStr=AppUtils.getFileName(NoteManager.folderName(getContext(),NoteManager.stripFolder(item.source.folder)));
		} else if(item.subtitle!=null) {
			dateStr=NoteManager.folderDir(getContext(),item.subtitle);
		} else { //reminder
			// Reminder rows show a 24-hour time with an am/pm suffix. The offset is added to the
			// minutes and carried into the hour: 9:50 with offset 15 gives totalMinutes 65, so the
			// label reads "(-15m) 10:05 am".
			int hour,minute; String prefix="";
			if(item.styleRef!=null && item.styleRef.hour!=-1) {
				hour=item.styleRef.hour;
				minute=item.styleRef.minute;
				if(item.styleRef.offset!=0) {
					int totalMinutes=minute+item.styleRef.offset;
					prefix="(-"+item.styleRef.offset+"m) ";
					hour=(hour+(totalMinutes/60))%24;
					minute=totalMinutes%60;
				}
			} else {
				// Without a reminder time, resId is used as the hour, so 14 shows "14:00 pm".
				hour=item.resId;
				minute=0;
			}
			dateStr=(hour<10?"0":"")+hour+(minute<10?":0":":")+minute;
			dateStr=hour<12? dateStr+" am": dateStr+" pm";
			dateStr=prefix+dateStr;
		}
		
		float x=8*AppSettings.scale;
		textPaint.setColor(0xff808080);
		textPaint.setFakeBoldText(false);
		if(item.source==null) {
			// Reminder rows get a 16dp alarm icon spanning 11dp to 27dp, and the title starts 25dp
			// further right; other non-note rows only indent 2dp.
			if(item.styleRef!=null && AppSettings.pageSizes==null) {
				Drawable drawable=context.getResources().getDrawable(alarmDone? R.drawable.alarm_done: R.drawable.alarm_todo);
                drawable.setBounds((int)x, (int)(11*AppSettings.scale), (int)(16*AppSettings.scale+x),(int)(27*AppSettings.scale));
                drawable.draw(canvas);
                x+=25*AppSettings.scale;
			} else x+=2*AppSettings.scale;
		} else {
			if(!hideCheckbox) {
				if(item.source.hasOpenTodos && item.checked) {
					Drawable drawable=context.getResources().getDrawable(android.R.drawable.checkbox_off_background);
					drawable.setBounds((int)x, (int)(11*AppSettings.scale), (int)(16*AppSettings.scale+x),(int)(27*AppSettings.scale));
	                drawable.draw(canvas);
	                x+=25*AppSettings.scale;
				} else {
					textPaint.setTextAlign(Paint.Align.LEFT);
					textPaint.setTextSize(13*AppSettings.scale);
					float textWidth=textPaint.measureText(""+item.source.sortIndex);
					if(item.source.colorIndex!=0) {
						PaintPool.fillPaint.setColor(AppSettings.penColors[item.source.colorIndex-1]);
						canvas.drawRect((int)(x),(int)(11*AppSettings.scale),(int)(16*AppSettings.scale+x),(int)(27*AppSettings.scale), PaintPool.fillPaint);
					}
					canvas.drawText(""+item.source.sortIndex,x,25*AppSettings.scale,textPaint);
					x+=textWidth+5*AppSettings.scale;
				}
			} else {
				// A hidden checkbox still reserves the same 25dp, so titles stay aligned.
				x+=25*AppSettings.scale;
			}
		}
		// The divider runs from the end of the marker to 8dp before the right edge, along the 27dp
		// bottom line of the marker.
		canvas.drawLine(x,27*AppSettings.scale,getWidth()-8*AppSettings.scale,27*AppSettings.scale, dividerPaint);
		
		// When pageSizes is set, only the marker and divider are drawn.
		if(AppSettings.pageSizes==null) {
			textPaint.setTextAlign(Paint.Align.RIGHT);
			textPaint.setTextSize(11*AppSettings.scale);
			canvas.drawText(dateStr, getWidth()-8*AppSettings.scale, 25*AppSettings.scale, textPaint);
			// Despite its name, textWidth is the x where the date label starts, and it bounds the
			// title on the right.
			float textWidth=getWidth()-8*AppSettings.scale-textPaint.measureText(dateStr);
			
			// The title is skipped when 30dp or less remains between the marker and the date, or
			// when bind found no text.
			if(textWidth-x<=30*AppSettings.scale || text==null) return;
			canvas.clipRect(x,0,textWidth,getHeight());
			textPaint.setColor(PaintPool.blackColor);
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setTextSize(16*AppSettings.scale);
			// The 8192dp layout width keeps the title from wrapping; the clip above cuts it off at
			// the date instead.
			StaticLayout layout=MyStaticLayout.newStaticLayout(text, textPaint, (int)(8192*AppSettings.scale), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1*1000*AppSettings.scale, false, spanFlag);
			// Moves the layout origin to the marker's end, shifted up by the stored negative
			// ascent from the 25dp baseline that the date and index use.
			canvas.translate(x,25*AppSettings.scale+textAscent);
			layout.draw(canvas);
		}
	}
}
