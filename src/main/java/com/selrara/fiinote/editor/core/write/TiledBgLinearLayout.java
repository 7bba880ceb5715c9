/*
 * A LinearLayout that fills its visible area with a shared tile paint; both constructors turn on
 * onDraw and turn off the drawing cache.
 */
package com.selrara.fiinote.editor.core.write;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;

public class TiledBgLinearLayout extends LinearLayout
{
	private Rect clipBounds = new Rect();
	
	public TiledBgLinearLayout(Context context)
	{
		super(context);
		setWillNotDraw(false);
		setDrawingCacheEnabled(false);
	}
	
	public TiledBgLinearLayout(Context context, AttributeSet attr)
	{
		super(context,attr);
		setWillNotDraw(false);
		setDrawingCacheEnabled(false);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		// Painting is skipped when the clip is empty, which makes getClipBounds return false, or
		// when it is no wider than AppSettings.strokeWidth.
		if(canvas.getClipBounds(clipBounds) && clipBounds.right - clipBounds.left > AppSettings.strokeWidth)
			canvas.drawRect(clipBounds, PaintPool.tilePaint);
	}
}
