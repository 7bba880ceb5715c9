package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Touch container that passes the selected child to the color picker.
 */
public class ArrowLineContainer extends TouchContainer {

	public ArrowLineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void selectChild(ImageView v) {
		// Selection is reported as an arrow or plain line end choice.
		this.colorPicker.onArrowLineSelected(v);
	}

}
