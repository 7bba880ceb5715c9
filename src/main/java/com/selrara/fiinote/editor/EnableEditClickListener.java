/*
 * Click handler that, below Android 4.0, toasts the need-Android message with %d replaced by
 * "4.0". Otherwise it sets hardware compatibility in AppSettings, releases all HandwriteCache
 * entries and runs AppUtils.checkNetwork with false.
 */
package com.selrara.fiinote.editor;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.core.write.HandwriteCache;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

final class EnableEditClickListener implements View.OnClickListener {


	final FiiNote note;
	EnableEditClickListener(FiiNote fiinote)
	{
		note = fiinote;
	}

	public final void onClick(View view)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			Toast.makeText(note, note.getString(R.string.prompt_need_android).replace("%d", "4.0"), Toast.LENGTH_LONG).show();
		else
		{
			AppSettings.setHardwareCompatible(true);
			HandwriteCache.releaseAll();
			AppUtils.checkNetwork(note, false);
		}
	}
}
