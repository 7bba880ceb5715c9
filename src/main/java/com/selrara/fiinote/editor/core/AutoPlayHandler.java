/*
 * Advances the presentation one page whenever a delayed message arrives, unless the settings have
 * since switched to manual stepping or to a zero timeout.
 */
package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.fileops.AppSettings;

final class AutoPlayHandler extends Handler
{
	final FptBarController owner;

	AutoPlayHandler( FptBarController owner )
	{
		super();
		this.owner = owner;
	}

	@Override
	public final void handleMessage( Message msg )
	{
		try
		{
			if ( AppSettings.load( owner.owner ).fptManual
					|| AppSettings.load( owner.owner ).fptTimeout == 0 )
				return;
			owner.nextPage();
		}
		catch ( Exception e )
		{
		}
	}
}
