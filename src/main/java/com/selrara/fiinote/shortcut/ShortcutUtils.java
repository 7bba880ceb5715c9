/*
 * Builds launcher shortcuts for the calendar, a note folder view and a single note. Each public
 * method prepares a target intent and passes it to installShortcut, which broadcasts the legacy
 * INSTALL_SHORTCUT request with a name and an icon. From API level 11 the targets are dedicated
 * activities; older devices get FiiNote with a URI describing what to open. Every target carries
 * the SHORTCUT action and extra, plus flags that start a fresh task.
 */
package com.selrara.fiinote.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.net.Uri;
import android.os.Build;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.io.AppUtils;

import java.net.URLEncoder;

public final class ShortcutUtils {

	public static void addCalendarShortcut(Context context){
		installShortcut(context,context.getString(R.string.app_name),calendarShortcutIntent(context),R.drawable.logo_cal);
	}
	
	public static void addNoteShortcut(Context context,String path){
		String key = NoteManager.stripFolder(path);
		// The shortcut is named after the root folder's title when the stripped key is "##all",
		// and otherwise after the file name of that key's folder name.
		String name = (key.equals("##all")) ? NoteManager.folderTitle(context,NoteManager.rootFolder(path)) : AppUtils.getFileName(NoteManager.folderName(context,key));
		installShortcut(context,name,browserShortcutIntent(context,path),R.drawable.logo_br);
	}

	private static void installShortcut(Context context,String name,Intent intent,int icon) {
		Intent installer = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的标题
		installer.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		installer.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		// 快捷方式的图标
		ShortcutIconResource iconRes = ShortcutIconResource.fromContext(
				context, icon);
		installer.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		// Setting duplicate to false asks the launcher not to add a second shortcut with the same
		// name.
		installer.putExtra("duplicate", false);
		// 发出广播
		context.sendBroadcast(installer);
	}

	public static void addOpenNoteShortcut(Context context, String path,
			String name) {
		Intent intent = new Intent(context, FiiNote.class);
		intent.setAction("com.selrara.action.SHORTCUT");
		intent.putExtra("com.selrara.action.SHORTCUT", true);
		// The note path follows the fiinote_open scheme in the URI without being encoded.
		intent.setData(Uri.parse("fiinote_open://" + path));
		// These flags clear any existing task so the shortcut opens on a fresh stack; CLEAR_TASK
		// only takes effect together with NEW_TASK, which is set here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		installShortcut(context,name,intent,R.drawable.logo);
	}

	public static Intent calendarShortcutIntent(Context context) {
		Intent intent;
		// From API level 11 the calendar activity is started directly; older versions start
		// FiiNote with a fixed fiinote_open URI instead.
		if (Build.VERSION.SDK_INT >= 11) {
			intent = new Intent(context, CalendarActivity.class);
			intent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
							| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else {
			intent = new Intent(context, FiiNote.class);
			intent.setData(Uri.parse("fiinote_open://2"));
			intent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
							| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		// The action and extra are set after the branch so both targets carry them.
		intent.setAction("com.selrara.action.SHORTCUT");
		intent.putExtra("com.selrara.action.SHORTCUT", true);
		return intent;
	}

	private static Intent browserShortcutIntent(Context context,String path) {
		// The "b" prefix is added before encoding, so it travels inside the encoded string; for
		// example, /notes becomes b%2Fnotes.
		String fullPath = "b" + path;
		try {
			fullPath = URLEncoder.encode(fullPath, "UTF-8");
		} catch (Exception ex) {}
		Intent intent;
		// Newer devices open the browser activity with a fiinote_find URI; older ones pass a
		// fiinote_browse URI to FiiNote.
		if (Build.VERSION.SDK_INT >= 11) {
			intent = new Intent(context, BrowserActivity.class);
			intent.setData(Uri.parse("fiinote_find" + "://" + fullPath));
			intent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
							| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else {
			intent = new Intent(context, FiiNote.class);
			intent.setData(Uri.parse("fiinote_browse" + "://" + fullPath));
			intent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
							| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		intent.setAction("com.selrara.action.SHORTCUT");
		intent.putExtra("com.selrara.action.SHORTCUT", true);
		return intent;
	}
}
