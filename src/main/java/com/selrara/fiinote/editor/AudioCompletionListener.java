/*
 * When the audio player reaches the end of its media, the audio bar resets its player.
 */
package com.selrara.fiinote.editor;

import android.media.MediaPlayer;

final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
	
	final AudioBar owner;
	AudioCompletionListener(AudioBar owner) {
		this.owner = owner;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		owner.resetPlayer();
	}

}
