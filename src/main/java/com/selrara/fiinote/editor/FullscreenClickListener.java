/*
 * Click handler for the controller's fullscreen button: a click makes the video overlay hide the
 * inline player and open the current video through the activity's importer.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class FullscreenClickListener implements View.OnClickListener {
	
	final FullscreenMediaController controller;
	private final VideoOverlay videoOverlay;
	
	FullscreenClickListener(FullscreenMediaController controller, VideoOverlay videoOverlay) {
		this.controller = controller;
		this.videoOverlay = videoOverlay;
	}

	@Override
	public final void onClick(View v) {
		videoOverlay.openVideo();
	}

}
