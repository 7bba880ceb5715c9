/*
 * Shows one colour swatch for the picker. The code-built constructor sizes it to 21 by 30 scaled
 * pixels, centres it vertically, overlays the selector drawable and stores the tag. setColor keeps
 * the colour and paints it as the background.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public class ColorView extends ImageView {

	private int color;

	public ColorView(Context context, String colorTag) {
		super(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) (21 * AppSettings.scale),
				(int) (30 * AppSettings.scale));
		lp.gravity = Gravity.CENTER_VERTICAL;
		setLayoutParams(lp);
		setImageResource(R.drawable.color_view_selector);
		setScaleType(ScaleType.FIT_XY);
		setTag(colorTag);
	}

	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final int getColor() {
		return this.color;
	}

	/**
	 * The colour is kept in a field as well as painted, because ColorViewContainer reads it back
	 * through getColor.
	 */
	public final void setColor(int c) {
		this.color = c;
		setBackgroundColor(this.color);
	}

}
