package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.fileops.AppSettings;

/**
 * FPT bar manual button: switches between manual stepping and timed auto-advance. The button is
 * selected while auto-advance is on.
 */
final class ManualClickListener implements View.OnClickListener
{
	final FptBarController owner;

	ManualClickListener( FptBarController controller )
	{
		owner = controller;
	}

	@Override
	public final void onClick( View v )
	{
		boolean manual = !AppSettings.load( owner.owner ).fptManual;
		AppSettings.setFptManual( manual );
		owner.manualButton.setSelected( !manual );
		if ( manual )
			owner.autoPlayHandler.removeMessages( 1 );
		else
			owner.scheduleAutoPlay();
	}
}
