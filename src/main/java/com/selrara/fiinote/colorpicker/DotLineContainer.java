package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Touch container that passes the selected child to the color picker.
 */
public class DotLineContainer extends TouchContainer {

	public DotLineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void selectChild(ImageView v) {
		// Selection is reported as a dotted or solid line choice.
		this.colorPicker.onDotLineSelected(v);
	}

}
