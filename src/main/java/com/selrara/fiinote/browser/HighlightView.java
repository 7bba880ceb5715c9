/*
 * Draws a highlight marker 70 units square, scaled by AppSettings.scale: a shadow drawable first,
 * then a shape drawable tinted by multiplying it with the set color. A color of 0 draws nothing,
 * so setColor(0) blanks the marker without changing its visibility.
 */
package com.selrara.fiinote.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public class HighlightView extends View
{
	private int color;
	
	private Drawable shadowDrawable,shapeDrawable;
	
	public HighlightView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		shadowDrawable = context.getResources().getDrawable(R.drawable.hl_shadow);
		shapeDrawable = context.getResources().getDrawable(R.drawable.hl_shape);
		
		shadowDrawable.setBounds(0, 0, (int) (70 * AppSettings.scale), (int) (70 * AppSettings.scale));
		shapeDrawable.setBounds(0, 0, (int) (70 * AppSettings.scale), (int) (70 * AppSettings.scale));
	}
	
	/**
	 * Hover events are never consumed here.
	 */
	@Override
    public boolean onHoverEvent(MotionEvent event)
    {
        return false;
    }
	
	public final void setColor(int color)
	{
		this.color = color;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (color != 0) {
			shadowDrawable.draw(canvas);
			// The filter is set again on every draw, so a color passed to setColor shows on the
			// next redraw that its invalidate triggers.
			shapeDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			shapeDrawable.draw(canvas);
		}
	}
}
