/*
 * Dialog button listener that dismisses the dialog and opens the system wireless settings screen
 * from the context it was built with.
 */
package com.selrara.fiinote.io;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class WifiSettingsListener implements DialogInterface.OnClickListener
{
	private final Context context;
	WifiSettingsListener(Context context)
	{
		this.context=context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		context.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
	}
}
