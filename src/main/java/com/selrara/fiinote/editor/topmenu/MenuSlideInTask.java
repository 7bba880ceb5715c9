/*
 * Runnable that switchMenuMode posts after a short delay. It makes the tool menu visible, scrolls
 * it back to the start and lays out its items for the current page's dark or light style. It then
 * slides the parent in from the right. When the menu has a free slot, the scroll bar stays off
 * during the slide and MenuSlideInListener restores it at the end.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

final class MenuSlideInTask implements Runnable {

	final TopMenuController owner;

	MenuSlideInTask(TopMenuController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.scrollMenuParent.setVisibility(View.VISIBLE);
		this.owner.menuGroup.scrollTo(0, 0);
		this.owner.setMenuScrollPosition(AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());

		Animation anim = AnimationUtils.loadAnimation(this.owner.editor, R.anim.right_to_left);
		if (this.owner.menuGroup.hasFreeSlot()) {
			this.owner.menuGroup.setHorizontalScrollBarEnabled(false);
			anim.setAnimationListener(new MenuSlideInListener(this));
		}
		this.owner.scrollMenuParent.startAnimation(anim);
	}
}
