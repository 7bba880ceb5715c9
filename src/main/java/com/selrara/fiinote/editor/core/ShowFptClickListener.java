package com.selrara.fiinote.editor.core;

import android.view.View;

/**
 * FPT bar "show frames" button: shows or hides the numbered frame markers on the page.
 */
final class ShowFptClickListener implements View.OnClickListener
{
	final FptBarController owner;

	ShowFptClickListener( FptBarController controller )
	{
		owner = controller;
	}

	@Override
	public final void onClick( View v )
	{
		owner.showing = !owner.showing;
		owner.showButton.setSelected( owner.showing );
		owner.editor.pageView.refreshBitmap();
		owner.editor.invalidate();
	}
}
