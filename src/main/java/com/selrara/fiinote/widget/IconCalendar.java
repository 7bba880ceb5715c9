/*
 * Draws each calendar-icon widget instance with the calendar logo and makes a tap launch the
 * intent built by ShortcutUtils.calendarShortcutIntent. A null id array is ignored.
 */
package com.selrara.fiinote.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.selrara.fiinote.R;
import com.selrara.fiinote.shortcut.ShortcutUtils;

public class IconCalendar extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if(appWidgetIds != null) {
			final int N = appWidgetIds.length;
			for (int i=0; i<N; i++) {
				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.icon);
            	views.setImageViewResource(R.id.icon, R.drawable.logo_cal);
            	// Request code 0 with FLAG_UPDATE_CURRENT lets all instances share one
            	// PendingIntent, and each update refreshes it.
            	views.setOnClickPendingIntent(R.id.icon, PendingIntent.getActivity(context, 0, ShortcutUtils.calendarShortcutIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));            	
            	appWidgetManager.updateAppWidget(appWidgetIds[i], views);
			}
		}
	}
}
