/*
 * Draws one item as a filled rectangle just large enough for its text plus padding, centred in the
 * view, with the text centred on top and an optional border.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.selrara.fiinote.category.CategoryCard;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

public class RectangleTextView extends View {

	private Paint fillPaint;
	private Paint textPaint;

	private int textPadding = 3;
	private Rect textBounds;

	private String text;
	private Paint.FontMetrics fontMetrics;

	private void initPaints() {
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(0xffbababa);
		fillPaint.setStyle(Paint.Style.FILL);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(13 * AppSettings.scale);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(0xff000000);
		textPadding *= AppSettings.scale;
		
		textBounds = new Rect();
		fontMetrics = new Paint.FontMetrics();
		// Font metrics are read only here, at 13 * scale, so a later size change through
		// getTextPaint does not move the baseline used in onDraw.
		textPaint.getFontMetrics(fontMetrics);
		
		CategoryCard.selectionPaint.setStrokeWidth(AppSettings.scale);
	}

	public RectangleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public final Paint getTextPaint() {
		return textPaint;
	}

	public final void setColors(int color) {
		fillPaint.setColor(color);
		// A dark fill gets the white colour from the settings, and any other fill gets black text.
		textPaint.setColor((AppUtils.isDark(color))?AppSettings.load((Context) null).whiteColor:0xff000000);
	}

	public final void setText(String rt) {
		this.text = rt;
	}

	public RectangleTextView(Context context) {
		super(context);
		initPaints();
	}

	public RectangleTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private boolean bordered;
	
	public final void setBordered(boolean b) {
		bordered = b;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		// setText must have been called before the first draw, since the width and bounds of text
		// are read here.
		float sw = textPaint.measureText(text) + textPadding * 2;
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		float sh = textBounds.height() + textPadding * 2;

		float x = (w - sw) / 2;
		float y = (h - sh) / 2;
		canvas.drawRect(x, y, x + sw, y + sh, fillPaint);
		// Ascent is negative, so this centres the text box vertically: with h 40, ascent -12 and
		// descent 3, the baseline is at 24.5.
		canvas.drawText(text, w / 2,
				(h - fontMetrics.descent - fontMetrics.ascent) / 2, textPaint);
		
		if(bordered)
			canvas.drawRect(AppSettings.scale, AppSettings.scale, getWidth()-AppSettings.scale,getHeight()-AppSettings.scale, CategoryCard.selectionPaint);
	}

}
