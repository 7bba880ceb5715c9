/*
 * Paints a filled rectangle with a drop shadow as the background of its child views, and passes
 * each hover event to HoverButtonView.handleSecondaryButton, consuming it.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.selrara.fiinote.editor.input.HoverButtonView;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;

public class PenBgView extends LinearLayout {
	private final Paint shadowPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public PenBgView(Context context, AttributeSet attrs) {
		super(context,attrs);
        // LinearLayout skips onDraw by default, so drawing must be enabled for the background to
        // appear.
        setWillNotDraw(false);
        setDrawingCacheEnabled(false);
        shadowPaint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		shadowPaint.setColor(PaintPool.darkColor);
		shadowPaint.setShadowLayer(4.0f*AppSettings.scale, 2.0f*AppSettings.scale, 2.0f*AppSettings.scale, PaintPool.blackColor);
		// Inset 2dp at top and left and 4dp at right and bottom, which leaves room for the shadow
		// offset 2dp down and right with a 4dp blur.
		canvas.drawRect(2.0f*AppSettings.scale,2.0f*AppSettings.scale, getWidth()-4.0f*AppSettings.scale, getHeight()-4.0f*AppSettings.scale, shadowPaint);
	}
	
	@Override
	public boolean onHoverEvent(MotionEvent event) {
		getContext();
		HoverButtonView.handleSecondaryButton(event);
		return true;
	}
}
