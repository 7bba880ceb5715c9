package com.selrara.fiinote.editor.core;

import android.view.View;

/**
 * FPT bar close button: collapses the bar with its animation.
 */
final class CloseClickListener implements View.OnClickListener
{
	final FptBarController owner;

	CloseClickListener( FptBarController controller )
	{
		owner = controller;
	}

	@Override
	public final void onClick( View v )
	{
		owner.setBarVisible( true );
	}
}
