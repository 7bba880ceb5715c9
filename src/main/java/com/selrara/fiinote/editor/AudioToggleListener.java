/*
 * A two-step close button: the first click only disables auto-hide and swaps in the close icon,
 * and a later click hides the bar.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.R;

final class AudioToggleListener implements View.OnClickListener {
	
	final AudioBar owner;
	
	AudioToggleListener(AudioBar owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		if(owner.autoHideDisabled) {
			owner.hide(true);
		} else {
			owner.autoHideDisabled = true;
			owner.closeButton.setImageResource(R.drawable.audio_close);
		}
	}

}
