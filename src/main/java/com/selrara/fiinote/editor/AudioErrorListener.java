/*
 * On any audio player error, shows a short toast with the restore-error string and hides the audio
 * bar.
 */
package com.selrara.fiinote.editor;

import android.media.MediaPlayer;
import android.widget.Toast;

import com.selrara.fiinote.R;

final class AudioErrorListener implements MediaPlayer.OnErrorListener {
	
	final AudioBar owner;
	
	AudioErrorListener(AudioBar owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		owner.owner.showToast(owner.owner.getString(R.string.prompt_restore_err), Toast.LENGTH_SHORT);
		owner.hide(true);
		
		// Returning true marks the error as handled, so the player does not also call its
		// completion listener.
		return true;
	}

}
