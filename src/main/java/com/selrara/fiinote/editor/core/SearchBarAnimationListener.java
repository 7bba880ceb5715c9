/*
 * Finishes an animated SearchBar.hide: when the collapse ends it clears the animating flag, sets
 * the bar to GONE and scrolls the editor to the bottom.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;
import android.view.animation.Animation;

final class SearchBarAnimationListener implements Animation.AnimationListener {
    final SearchBar owner;

    SearchBarAnimationListener(SearchBar owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
    @Override
    public final void onAnimationEnd(Animation animation) {
        owner.animating = false;
        owner.searchBar.setVisibility(View.GONE);
        owner.editor.scrollToBottom();
    }
}
