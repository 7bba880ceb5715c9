/*
 * On a video error, shows the restore-error toast, hides the overlay and zeroes the saved position
 * after pauseAndHide has stored one; returning true marks the error as handled.
 */
package com.selrara.fiinote.editor;

import android.media.MediaPlayer;
import android.widget.Toast;

import com.selrara.fiinote.R;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {
	
	final VideoOverlay owner;
	VideoErrorListener(VideoOverlay owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		owner.activity.showToast(owner.activity.getString(R.string.prompt_restore_err), Toast.LENGTH_SHORT);
		
		owner.pauseAndHide();
		owner.savedPosition = 0;
		
		return true;
	}

}
