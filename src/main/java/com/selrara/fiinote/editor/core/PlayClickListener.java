package com.selrara.fiinote.editor.core;

import android.view.View;

/**
 * FPT bar play button: starts the full-screen presentation, or leaves it when it runs. While
 * presenting, homeTag holds the note to return to.
 */
final class PlayClickListener implements View.OnClickListener
{
	final FptBarController owner;

	PlayClickListener( FptBarController controller )
	{
		owner = controller;
	}

	@Override
	public final void onClick( View v )
	{
		if ( owner.homeTag == null )
			owner.enterFullScreen();
		else
			owner.exit();
	}
}
