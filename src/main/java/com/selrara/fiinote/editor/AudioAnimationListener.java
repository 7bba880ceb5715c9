/*
 * Finishes the audio bar's hide animation: when it ends, the bar's hiding flag is cleared, its
 * view is set to GONE so it leaves the layout, and the editor is redrawn.
 */
package com.selrara.fiinote.editor;

import android.view.View;
import android.view.animation.Animation;

final class AudioAnimationListener implements Animation.AnimationListener {
	
	final AudioBar owner;
	AudioAnimationListener(AudioBar owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		owner.hiding = false;
		owner.barView.setVisibility(View.GONE);
		owner.owner.editor.invalidate();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}
	@Override
	public final void onAnimationStart(Animation animation) {}

}
