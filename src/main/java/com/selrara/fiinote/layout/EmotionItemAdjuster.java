/*
 * Resizes the emotion icon in an inflated emotion_item view, scaling its padding and square size
 * by AppSettings.scale; for any other layout id initLayout does nothing.
 */
package com.selrara.fiinote.layout;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class EmotionItemAdjuster implements ViewInitializer{
	@Override
	public void initLayout(View parent,int layoutId){
		if(layoutId == R.layout.emotion_item){
			android.widget.ImageView emotion = parent.findViewById(R.id.emotion);
			emotion.setPadding((int)(2 * AppSettings.scale), (int)(2 * AppSettings.scale), (int)(2 * AppSettings.scale), (int)(2 * AppSettings.scale));
			// The cast needs the icon's direct parent to be a FrameLayout. At scale 1.5 the box
			// becomes 60 by 60 pixels.
			android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams)emotion.getLayoutParams();
			lp.width=(int)(40 * AppSettings.scale);
			lp.height=(int)(40 * AppSettings.scale);
			emotion.setLayoutParams(lp);
		}
	}
}
