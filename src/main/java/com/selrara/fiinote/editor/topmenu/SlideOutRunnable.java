package com.selrara.fiinote.editor.topmenu;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.selrara.fiinote.R;

final class SlideOutRunnable implements Runnable {

	final TopMenuController owner;
	/**
	 * Both fields are read only when the slide animation ends. cancelled suppresses applyTheme,
	 * and blackStyle is passed to it.
	 */
	public boolean cancelled, blackStyle;

	SlideOutRunnable(TopMenuController topMenuController) {
		this.owner = topMenuController;
	}

	@Override
	public final void run() {
		final Animation anim = AnimationUtils.loadAnimation(owner.editor, R.anim.left_to_right);
		owner.scrollMenuParent.startAnimation(anim);
		anim.setAnimationListener(new SlideOutListener(this));
	}
}
