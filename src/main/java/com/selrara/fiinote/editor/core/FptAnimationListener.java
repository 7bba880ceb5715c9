/*
 * Completes the bar's collapse once the animation ends: it clears the animating flag set by
 * setBarVisible(true), resets the close icon, removes the bar from layout and scrolls the editor
 * to the bottom.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;
import android.view.animation.Animation;

import com.selrara.fiinote.R;

final class FptAnimationListener implements Animation.AnimationListener
{
	final FptBarController owner;

	FptAnimationListener( FptBarController controller )
	{
		owner = controller;
	}

	@Override
	public final void onAnimationEnd( Animation animation )
	{
		owner.animating = false;
		owner.closeButton.setImageResource( R.drawable.audio_pin );
		owner.bar.setVisibility( View.GONE );
		owner.editor.scrollToBottom();
	}

	@Override
	public final void onAnimationRepeat( Animation animation )
	{
	}

	@Override
	public final void onAnimationStart( Animation animation )
	{
	}
}
