/*
 * Starts the fade-out animation on the owner's top guide view and sets the view to GONE.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class FadeOutRunnable implements Runnable {

	final TopMenuController owner;

	FadeOutRunnable(TopMenuController topMenuController) {
		this.owner = topMenuController;
	}

	@Override
	public final void run() {
		final Animation fadeout = AnimationUtils.loadAnimation(owner.editor, android.R.anim.fade_out);
		owner.topGuide.startAnimation(fadeout);
		owner.topGuide.setVisibility(View.GONE);
		// The end listener is attached after startAnimation; its end callback redraws the editor
		// view.
		fadeout.setAnimationListener(new FadeOutListener(this));
	}
}
