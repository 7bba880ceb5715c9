/*
 * Measures temporary-file sizes off the UI thread and shows them on the panel's clean button. The
 * worker thread sets menu.cacheSize from storageSize and returns totalSize. onPostExecute then
 * shows cacheSize in KB; a positive total is stored in lastCheckedTime, added to cacheSize and
 * shown again. A cacheSize of -1, which ClearTempListener sets when clearing, blocks both updates.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.NoteManager;

final class TempSizeTask extends AsyncTask<Object,Integer,Object>
{
	private final Activity activity;
	private final View view;
	final StartTempScanRunnable owner;

	TempSizeTask(final StartTempScanRunnable owner,final Activity a,final View v) {
		this.owner=owner;
		this.activity = a;
		this.view = v;
	}

	private Long refreshCache() {
		Long ret = null;
		try
		{
			// If either call throws, the Throwable is swallowed and ret stays null, though
			// cacheSize may already hold the first size.
			this.owner.menu.cacheSize = NoteManager.storageSize();
			ret = NoteManager.totalSize();
		}
		catch(Throwable e){}
		return ret;
	}

	@Override
	protected final Object doInBackground(final Object... args)
	{
		return refreshCache();
	}

	@Override
	protected final void onCancelled()
	{
		super.onCancelled();
		try{this.view.setVisibility(View.GONE);}catch(Throwable tq){}
	}

	@Override
	protected final void onPostExecute(final Object a1)
	{
		Long lngres=(Long)a1;
		try
		{
			if (owner.menu.cacheSize != -1L)
			{
				// Shown in whole KB by integer division, so 5,000 bytes read as 4.
				this.owner.menu.tempCleanButton.setText(this.activity.getString(R.string.del_temp).replace("%s", ((Long)(this.owner.menu.cacheSize / 1024L)) + ""));
				this.owner.menu.tempCleanButton.setEnabled(this.owner.menu.cacheSize > 0L);
			}
			if(lngres != null && lngres > 0L)
			{
				if(owner.menu.cacheSize ==-1L) return;
				owner.menu.lastCheckedTime = lngres;
				owner.menu.cacheSize += owner.menu.lastCheckedTime;
				this.owner.menu.tempCleanButton.setText(this.activity.getString(R.string.del_temp).replace("%s", ((Long)(this.owner.menu.cacheSize / 1024L)) + ""));
				this.owner.menu.tempCleanButton.setEnabled(true);
			}
		}
		catch(Throwable t2){}
		this.view.setVisibility(View.GONE);
	}
}
