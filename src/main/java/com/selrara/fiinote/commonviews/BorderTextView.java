/*
 * Text view that strokes a rectangle border around itself whenever it shows non-empty text and its
 * border color is non-zero.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selrara.fiinote.fileops.AppSettings;

public class BorderTextView extends TextView {
    /**
     * Static, so every instance shares this paint and sets its color and width anew in each
     * onDraw.
     */
    private static Paint borderPaint = new Paint();
    private int borderColor;
    private float borderWidth;

    public BorderTextView(Context context) {
        this(context, null);
    }

    public BorderTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.borderColor = 16777215;
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence text = getText();
        if (this.borderColor != 0 && text != null && text.length() != 0) {
            float strokeWidth;
            // The default color value makes the border follow the text color, masked with a fixed
            // constant; any other value is used as set.
            if (this.borderColor == 16777215) {
                borderPaint.setColor(getPaint().getColor() & -2013265921);
            } else {
                borderPaint.setColor(this.borderColor);
            }
            // Widths under 1 fall back to AppSettings.scale.
            if (this.borderWidth < 1.0f) {
                strokeWidth = AppSettings.scale;
            } else {
                strokeWidth = this.borderWidth;
            }
            borderPaint.setStrokeWidth(strokeWidth);
            // Insetting by half the stroke keeps the whole line inside the view bounds.
            canvas.drawRect(strokeWidth / 2.0f, strokeWidth / 2.0f, ((float) getWidth()) - (strokeWidth / 2.0f), ((float) getHeight()) - (strokeWidth / 2.0f), borderPaint);
        }
    }
}
