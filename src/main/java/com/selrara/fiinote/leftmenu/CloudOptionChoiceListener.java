/*
 * Turns a pick in the cloud dialog into the folders, made relative to the root, that go to
 * ActivityResultHandler.runWithPaths, then dismisses the dialog.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.editor.ActivityResultHandler;
import com.selrara.fiinote.fileops.AppSettings;

// Referenced classes of package com.selrara.fiinote.leftmenu:
//            CloudRestoreClickListener

final class CloudOptionChoiceListener implements DialogInterface.OnClickListener
{
	final com.selrara.fiinote.leftmenu.CloudRestoreClickListener owner;
	private final Activity activity;

	CloudOptionChoiceListener(final CloudRestoreClickListener owner, final Activity activity)
	{
		this.owner=owner;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Row 0 gives the app folder from the loaded settings, row 1 gives thirdPartyDir, and row
		// 2 gives both in that order; any other row, including the restore-from-cloud entry
		// appended last, passes null.
		String startPath[]=which==0?new String[]{AppSettings.relativeToRoot(AppSettings.load(activity).appDir)}:
			which==1?new String[]{AppSettings.relativeToRoot(AppSettings.thirdPartyDir)}:
				which==2?new String[]{AppSettings.relativeToRoot(AppSettings.load(activity).appDir),AppSettings.relativeToRoot(AppSettings.thirdPartyDir)}:null;

		ActivityResultHandler.runWithPaths(activity,startPath);
		dialog.dismiss();
	}
}
