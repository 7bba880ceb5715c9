/*
 * Draws, while the view is selected, the pen_selected drawable at its own size, centred over the
 * normal image.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selrara.fiinote.R;

public class PenView extends ImageView {

	private final Drawable selectedDrawable;

	public PenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectedDrawable = context.getResources().getDrawable(
				R.drawable.pen_selected);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isSelected()) {
			int wid = selectedDrawable.getIntrinsicWidth();
			int hig = selectedDrawable.getIntrinsicHeight();
			int x = getWidth();
			int y = getHeight();
			// The overlay is centred in the view. For example, a view width of 60 and a drawable
			// width of 20 give left 20 and right 40.
			selectedDrawable.setBounds((x - wid) / 2, (y - hig) / 2,
					(x + wid) / 2, (y + hig) / 2);
			selectedDrawable.draw(canvas);
		}
	}

}
