/*
 * When a video finishes, pauses and hides the overlay, then zeroes the saved position so the next
 * play starts at the beginning.
 */
package com.selrara.fiinote.editor;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	
	final VideoOverlay owner;
	VideoCompletionListener(VideoOverlay owner) {
		this.owner = owner;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		owner.pauseAndHide();
		// This must follow pauseAndHide, which stores the current position itself.
		owner.savedPosition = 0;
	}

}
