/*
 * Listener that MenuSlideInTask attaches only when the menu has a free slot. When the slide-in
 * ends, it turns the horizontal scroll bar back on and pages the menu right.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;
import android.view.animation.Animation;

final class MenuSlideInListener implements Animation.AnimationListener {

	final MenuSlideInTask task;

	MenuSlideInListener(MenuSlideInTask task) {
		this.task = task;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		this.task.owner.menuGroup.setHorizontalScrollBarEnabled(true);
		this.task.owner.menuGroup.pageScroll(View.FOCUS_RIGHT);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
