/*
 * A media controller that adds a right-aligned 38 by 38 fullscreen button. The button and its
 * layout params are built once in the constructor, and the button is reattached each time the
 * controller is given an anchor view. Clicks go to a FullscreenClickListener, which calls the
 * video overlay's openVideo.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class FullscreenMediaController extends MediaController {

    private final ImageView fullscreenButton;
    private final LayoutParams buttonParams;

    public FullscreenMediaController(Context context, VideoOverlay overlay) {
        super(context);
        
        fullscreenButton = new ImageView(getContext());
        fullscreenButton.setImageResource(R.drawable.quanping);
        fullscreenButton.setBackgroundResource(R.drawable.btn_background);
        fullscreenButton.setScaleType(ImageView.ScaleType.CENTER);
        
        // Each side is 38 times AppSettings.dp, truncated to whole pixels; with dp at 2, each side
        // is 76 px.
        buttonParams  = new LayoutParams((int)(38 * AppSettings.dp), (int)(38 * AppSettings.dp));
        buttonParams.gravity = Gravity.RIGHT;
        
        fullscreenButton.setOnClickListener(new FullscreenClickListener(this, overlay));
    }

    @Override
    public final void setAnchorView(View view) {
        super.setAnchorView(view);
        try {
    		// A view can have only one parent, so a button still held by an earlier parent is
    		// detached first; otherwise addView would throw IllegalStateException.
    		if (fullscreenButton.getParent() != null) {
				((ViewGroup) fullscreenButton.getParent())
						.removeView(fullscreenButton);
			}
            // Any failure while attaching is ignored, which leaves the controller without the
            // button.
            addView(fullscreenButton, buttonParams);
        } catch (Throwable e) {}
    }
}
