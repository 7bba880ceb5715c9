/*
 * Positive button of the folder confirmation dialog. It reads currentPath from the activity
 * through the select listener, puts it in the intent as RESULT_PATH, sets RESULT_OK and finishes.
 */
package com.selrara.fiinote.file;

import android.app.Activity;
import android.content.DialogInterface;

final class ResultConfirmListener implements DialogInterface.OnClickListener
{
 	final SelectClickListener selectListener;

 	ResultConfirmListener(SelectClickListener selectListener)
 	{
 		super();
 		this.selectListener = selectListener;
 	}

 	@Override
    public final void onClick(DialogInterface dialog, int which)
    {
 		selectListener.dialog.getIntent().putExtra("RESULT_PATH", selectListener.dialog.currentPath);
 		selectListener.dialog.setResult(Activity.RESULT_OK, selectListener.dialog.getIntent());
 		selectListener.dialog.finish();
    }
}
