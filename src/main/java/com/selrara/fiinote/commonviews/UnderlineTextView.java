/*
 * Adds an underline beneath the first line of a TextView. It runs from where that line starts,
 * across the full unwrapped text width plus the left compound drawable's width and the right
 * compound padding. The colour 0xffffff, which has no alpha, means follow the text colour, and 0
 * turns the line off. Widths below 1 fall back to 1*scale.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selrara.fiinote.fileops.AppSettings;

public class UnderlineTextView extends TextView {
	
	private float underlineWidth;
	private int underlineColor=0xffffff;
	/**
	 * One paint is shared by every instance, so onDraw sets its colour and width before each use.
	 */
	private static Paint underlinePaint=new Paint();
	
	public UnderlineTextView(Context context) {
		this(context,null);
	}
	
	public UnderlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		underlinePaint.setStyle(Paint.Style.STROKE);
	}

	public final void setUnderlineWidth(float width){
		underlineWidth=width;
	}
	
	public final void setUnderlineColor(int color){
		underlineColor=color;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		CharSequence text=getText();

		if (underlineColor!=0 && text!=null && text.length()!=0){
			
			if (underlineColor==0xffffff)
				underlinePaint.setColor(getPaint().getColor());
			else
				underlinePaint.setColor(underlineColor);
			if (underlineWidth<1)
				underlinePaint.setStrokeWidth(AppSettings.scale);
			else
				underlinePaint.setStrokeWidth(underlineWidth);
			
			float textWidth=StaticLayout.getDesiredWidth(text, getPaint());
			// getLineBounds returns the first line's baseline; the line is drawn 2*scale below it.
			int underlineOffset=(int)(getLineBounds(0, null)+2*AppSettings.scale);
			float underlineX=getPaddingLeft() + getLayout().getLineLeft(0);
			
			Drawable[] drwList=getCompoundDrawables();
			if (drwList!=null && drwList.length>0 && drwList[0]!=null && drwList[0].getBounds()!=null)
				textWidth+=drwList[0].getBounds().width()+getCompoundPaddingRight();

			canvas.drawLine(underlineX, underlineOffset, underlineX+textWidth, underlineOffset, underlinePaint);
	
		}
	}
}
