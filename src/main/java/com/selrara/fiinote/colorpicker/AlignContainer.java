package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Touch container that passes the selected child to the color picker.
 */
public class AlignContainer extends TouchContainer {

	public AlignContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void selectChild(ImageView v) {
		// Selection is reported as a text alignment choice.
		this.colorPicker.onAlignmentSelected(v);
	}

}
