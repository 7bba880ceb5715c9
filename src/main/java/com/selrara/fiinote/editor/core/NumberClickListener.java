/*
 * Jumps the presentation to the clicked badge's value; -1 from a last linked badge makes
 * navigateTo open that link.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

final class NumberClickListener implements android.view.View.OnClickListener {

	final FptBarController owner;
	
	NumberClickListener( FptBarController controller )
	{
		owner = controller;
	}

	@Override
	public final void onClick( View v )
	{
		owner.navigateTo( ( (NumberBadgeView) v ).getValue() );
	}

}
