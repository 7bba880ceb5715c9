/*
 * Rebuilds static date strings from the current resources when the broadcast arrives. It first
 * rebuilds the weekday names. Then, if the settings load, it picks the date_ymd pattern at
 * dateFormatIndex and builds the month-year label and the default terms.
 */
package com.selrara.fiinote.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

import java.text.SimpleDateFormat;

public class LocaleChanged extends BroadcastReceiver  {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppSettings.initWeekdays();
		AppSettings sett = AppSettings.load((Context) null);
		if(sett != null) {
		AppSettings.dateFormat = new SimpleDateFormat(context.getResources().getStringArray(R.array.date_ymd)[sett.dateFormatIndex ]);
		// Index 2 selects the year-month label; every other index selects month-year.
		AppSettings.monthYearFormat = sett.dateFormatIndex == 2?context.getString(R.string.date_ym):context.getString(R.string.date_my);
		// Appends " HH:mm" to the same date pattern, which gives 24-hour time.
		AppSettings.dateTimeFormat = new SimpleDateFormat(context.getResources().getStringArray(R.array.date_ymd)[sett.dateFormatIndex] + " HH:mm");
		AppSettings.defaultTerms = context.getResources().getStringArray(R.array.def_terms);
		}
	}

}
