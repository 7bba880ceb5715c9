/*
 * Draws a single line of text itself, in one of two styles chosen at construction by the top
 * padding. With zero top padding it is a strip of font-line height: a filled or drawable
 * background, text at the left or right, and an optional icon after the text. With top padding it
 * draws a bold, centred, shadowed title inside the padding. During onDraw the static
 * AppSettings.noteGestures or pageSizes, when set, override the stored text, so a copy drawn while
 * one is set shows another note's path and title or another date.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;

import java.util.Calendar;

public class SimpleTextView extends View {
	
	private Drawable background;
	private String text;
	private Paint textPaint;
	private Paint.FontMetrics fontMetrics;
	private Paint backgroundPaint;
	private Drawable icon;
	private boolean hasShadow;
	private boolean rightAligned;
	
	public final void alignRight(){
		rightAligned=true;
		textPaint.setTextAlign(Paint.Align.RIGHT);
	}
	
	public SimpleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		backgroundPaint=new Paint();
		textPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(0xff000000);
		// The style is fixed in hasShadow here; onAttachedToWindow reads the padding again to size
		// the strip.
		if (getPaddingTop()==0){
			textPaint.setTextSize(AppSettings.scale*13);
			fontMetrics=new Paint.FontMetrics();
			textPaint.getFontMetrics(fontMetrics);
		}else{
			hasShadow=true;
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setFakeBoldText(true);
			textPaint.setTextSize(16*AppSettings.scale);
			textPaint.setShadowLayer(2*AppSettings.scale, 1*AppSettings.scale, 1*AppSettings.scale, 0xaa808080);
			fontMetrics=new Paint.FontMetrics();
			textPaint.getFontMetrics(fontMetrics);
		}

	}
	
	/**
	 * A fill colour drops any drawable, and setFillDrawable sets the colour to 0, so only one
	 * background shows.
	 */
	public final void setFillColor(int color){
		background=null;
		backgroundPaint.setColor(color);
		invalidate();
	}

	public final void setTypeface(Typeface tf){
		textPaint.setTypeface(tf);
		invalidate();
	}
	
	public final void setFillDrawable(Drawable drawable){
		background=drawable;
		backgroundPaint.setColor(0);
		invalidate();
	}
	
	public final void setText(String text){
		this.text=text;
		icon=null;
		invalidate();
	}
	
	public final void setTextColor(int color){
		textPaint.setColor(color);
		invalidate();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	
		if (getPaddingTop()==0){
			
			ViewGroup.LayoutParams lp=getLayoutParams();
			// Strip height is descent minus the negative ascent, e.g. 4 - (-16) = 20 px.
			lp.height=(int)(fontMetrics.descent-fontMetrics.ascent);
			setLayoutParams(lp);
		}
		
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		String fullText;
		Drawable aIcon=null;
		if (AppSettings.noteGestures!=null){
			fullText=NoteManager.folderDir(getContext(), AppSettings.currentPath)+"/"+AppSettings.noteGestures.getTitle(true);
		}else if (AppSettings.pageSizes!=null){
			Calendar calendar=Calendar.getInstance();
			int year=calendar.get(Calendar.YEAR);
			int month=calendar.get(Calendar.MONTH);
			// pageSizes holds year, 1-based month and day. The calendar moves there only when the
			// year or month differs from today, so within the current month today's date is kept.
			if (year!=AppSettings.pageSizes[0] ||
				month!=AppSettings.pageSizes[1]-1){
				calendar.set(AppSettings.pageSizes[0], AppSettings.pageSizes[1]-1, AppSettings.pageSizes[2]);
			}
			// The centred title shows month and year, a right-aligned strip a full date, and a
			// left strip its own text.
			if (hasShadow)
				fullText=DateFormat.format(AppSettings.monthYearFormat, calendar.getTime()).toString();
			else if (rightAligned)
				fullText=AppSettings.dateFormat.format(calendar.getTime());
			else
				fullText=text;
			
		}else{
			fullText=text;
			aIcon=icon;
		}
		// Until a page sets the text (the editor tool never does), the strip draws nothing.
		if (fullText==null) return;
		
		final int width=getWidth();

		if (hasShadow){
			super.onDraw(canvas);
			int top=getPaddingTop();
			int bottom=getPaddingBottom();
			
			// The baseline centres the line box inside the padding: top 0, bottom 0, height 40,
			// descent 4 and ascent -16 give (40-4+16)/2 = 26.
			canvas.drawText(fullText, width/2, (top+getHeight()-bottom-fontMetrics.descent-fontMetrics.ascent)/2, textPaint);
		}else{

			if (background!=null){
				background.setBounds(0, 0, width,
						(int)(fontMetrics.descent-fontMetrics.ascent));
				background.draw(canvas);
			}else{
				canvas.drawRect(0, 0, width, fontMetrics.descent-fontMetrics.ascent, backgroundPaint);
			}
			// A baseline at -ascent puts the top of the text at y 0.
			canvas.drawText(fullText, rightAligned ? width-AppSettings.scale*4 : AppSettings.scale*13, -fontMetrics.ascent, textPaint);
			
			if (aIcon!=null){
				// The text starts at 13*scale, so the icon begins 4*scale past the text end. It is
				// 1+13*scale square and sits on the baseline.
				int offset=(int)(AppSettings.scale*17+textPaint.measureText(fullText));
				int size=(int)(1+13*AppSettings.scale);
				aIcon.setBounds(offset, -(int)fontMetrics.ascent-size,
						offset+size, -(int)fontMetrics.ascent);
				aIcon.draw(canvas);
			}
		}
		
		
	}
}
