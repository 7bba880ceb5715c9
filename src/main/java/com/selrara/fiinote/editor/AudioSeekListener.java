/*
 * Keeps the audio player in step with the seek bar: a user drag seeks the player, and the start
 * and end of a touch stop and restart the bar's what=1 handler messages.
 */
package com.selrara.fiinote.editor;

import android.widget.SeekBar;

final class AudioSeekListener implements SeekBar.OnSeekBarChangeListener {
	
	final AudioBar owner;
	
	AudioSeekListener(AudioBar owner) {
		this.owner = owner;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The fromUser check means progress set by code never seeks the player.
		if(owner.player != null && fromUser) {
			owner.seekToTime(progress);
			// Progress counts seconds and seekTo takes milliseconds, so a thumb at 42 seeks to
			// 42000.
			owner.player.seekTo(progress * 1000);
			owner.progress = progress;
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		owner.unusedFlag = true;
		owner.progressHandler.removeMessages(1);
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		owner.unusedFlag = false;
		owner.progressHandler.sendEmptyMessage(1);
	}

}
