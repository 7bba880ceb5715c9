package com.selrara.fiinote.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;

public class IconBrowser extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if(appWidgetIds != null) {
			final int N = appWidgetIds.length;
			for (int i=0; i<N; i++) {
				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.icon);
				views.setImageViewResource(R.id.icon, R.drawable.logo_br);
            	// The API level is checked at run time, so one build serves older devices by going
            	// through the editor.
            	Intent intent = 
            		Build.VERSION.SDK_INT >= 11 ? new Intent(context, BrowserActivity.class) :
            		new Intent(context, FiiNote.class);
            	if(Build.VERSION.SDK_INT < 11)
            		{ intent.setData(Uri.parse("fiinote_open://1")); intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK); }
            	else
            		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            	intent.setAction("com.selrara.action.SHORTCUT");
            	intent.putExtra("com.selrara.action.SHORTCUT", true);
            	// Request code 0 with FLAG_UPDATE_CURRENT keeps one shared PendingIntent per
            	// target, and each update refreshes it.
            	views.setOnClickPendingIntent(R.id.icon, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				appWidgetManager.updateAppWidget(appWidgetIds[i], views);
			}
		}
	}
}
