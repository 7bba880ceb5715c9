/*
 * Dialog cancel listener that shows the no-internet status string as a long toast, using the
 * context given when it was built.
 */
package com.selrara.fiinote.io;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.selrara.fiinote.R;

final class NoInternetListener implements DialogInterface.OnCancelListener
{
	private final Context context;
	NoInternetListener(Context context)
	{
		this.context=context;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		Toast.makeText(context, R.string.status_no_internet, Toast.LENGTH_LONG).show();
	}
}
