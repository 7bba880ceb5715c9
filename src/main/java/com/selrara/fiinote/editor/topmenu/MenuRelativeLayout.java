/*
 * A RelativeLayout that measures itself at an exact width when its layout width is negative, as
 * MATCH_PARENT and WRAP_CONTENT are. The width comes from AppSettings.keyboardHeight and the
 * activity's pen mode, and a non-negative width keeps the given spec.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;

public class MenuRelativeLayout extends RelativeLayout {
	private final FiiNoteBase activity;

	public MenuRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be a FiiNoteBase, or this cast throws.
		activity = (FiiNoteBase)context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(getLayoutParams().width < 0 ? MeasureSpec.makeMeasureSpec(computeStartX(AppSettings.keyboardHeight, activity.isPenMode),
				MeasureSpec.EXACTLY) : widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Example at scale 1 with totalLen 800: the buttons take 106. With a pen, the padding is 694 /
	 * 7 = 99 and the result is 800 - 53 - 297 = 450; without one, it is 694.
	 */
	protected static int computeStartX(int totalLen, boolean hasPen) {
		final int menuButtonWidth = (int) (2.0F * (53.0F * AppSettings.scale));
		final int startX;
		if (hasPen) {
			final int menuPadding = (totalLen - menuButtonWidth) / 7;
			startX = totalLen - menuButtonWidth / 2 - menuPadding * 3;
		} else {
			startX = totalLen - menuButtonWidth;
		}
		return startX;
	}
}
