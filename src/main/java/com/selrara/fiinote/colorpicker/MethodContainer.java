package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Touch container that passes the selected child to the color picker.
 */
public class MethodContainer extends TouchContainer {

	public MethodContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void selectChild(ImageView v) {
		// Selection is reported as a horizontal or vertical text choice.
		this.colorPicker.onVerticalTextSelected(v);
	}

}
