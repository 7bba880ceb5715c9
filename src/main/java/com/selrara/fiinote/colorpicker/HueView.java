/*
 * Draws a saturation–value square for one hue. A left-to-right gradient from white to the pure hue
 * is multiplied by a top-to-bottom gradient from white to black. setHue stores the hue for
 * Color.HSVToColor and invalidates; the hue gradient is rebuilt on each draw.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * View displays hue value.
 */
public class HueView extends View {

	float hue;

	Shader valueShader;

	Shader hueShader;

	Paint gradientPaint;

	Paint borderPaint = new Paint();
	float[] hsv = new float[3];

	public HueView(Context context) {
		this(context, null);
	}

	public HueView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setHue(float hue) {
		this.hue = hue;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas cavas) {
		super.onDraw(cavas);

		int w = getWidth();
		int h = getHeight();

		// The white-to-black shader is built only once, using the height seen on the first draw.
		if (gradientPaint == null) {
			gradientPaint = new Paint();
			valueShader = new LinearGradient(0, 0, 0, h, Color.WHITE,
					Color.BLACK, Shader.TileMode.CLAMP);
		}

		hsv[0] = hue;
		hsv[1] = hsv[2] = 1f;
		int color = Color.HSVToColor(hsv);
		hueShader = new LinearGradient(0, 0, w, 0, Color.WHITE, color,
				Shader.TileMode.CLAMP);

		// MULTIPLY leaves the top row as the plain hue gradient and takes the bottom row to black.
		ComposeShader compose = new ComposeShader(valueShader, hueShader,
				PorterDuff.Mode.MULTIPLY);
		gradientPaint.setShader(compose);

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(1);
		borderPaint.setColor(0xff787878);

		cavas.drawRect(0, 0, w, h, gradientPaint);
	}
}
