/*
 * Builds the preferences side panel by reading the stored settings and sync state once and writing
 * them into labels, buttons, toggles and spinners. It attaches a listener to each control that
 * changes a setting. Several spinners map their position to a stored value through small tables
 * and reverse-lookup helpers. The temp-file button starts disabled and a delayed task begins a
 * cache scan. Resource texts are filled by replacing placeholders such as %1, %2 and %3, using
 * spannable builders where the inserted piece carries underline or colour spans.
 */
package com.selrara.fiinote.leftmenu;

import static com.selrara.fiinote.fileops.AppSettings.getHostSuffix;
import static com.selrara.fiinote.fileops.AppSettings.isRegistered;
import static com.selrara.fiinote.fileops.AppSettings.load;
import static com.selrara.fiinote.fileops.AppSettings.versionText;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.layout.AutoListAdapter;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.storage.SyncState;

public final class PreferencesPanel {
	// the last entry (0) stands for saving when the screen goes off
	final static int autoSaveDelays[] = { 30 * 1000, 60 * 1000, 120 * 1000, 300 * 1000, 0 };
	/**
	 * Auto-sync interval choices in minutes. The spinner labels are built from this table, so its
	 * order is the spinner's position order.
	 */
	final static int autoSyncMinutes[] = { 2, 5, 10, 15, 30 };
	Button tempCleanButton;
	ImageView leftHandedToggle,fullScreenToggle;

	public PreferencesPanel(Activity activity) {
		// The guide entry is clickable only while some help remains pending.
		activity.findViewById(R.id.guide).setEnabled(load(activity).isAnyHelpPending());
		activity.findViewById(R.id.guide).setOnClickListener(new GuideResetClickListener(this, activity));
		final SetMenuTouchListener cb = new SetMenuTouchListener(this, activity);
		final boolean supported = isRegistered(activity);
		CharSequence version;
		if(supported)
			version = activity.getString(R.string.full_function)+"\n";
		else {
			SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append(activity.getString(R.string.evaluation)+"\n");
			sb.append(SpanUtils.createUnderlinedText(activity.getString(R.string.upgrade_to_full)));
			sb.append("\n");
			version = sb;
		}

		// %3 takes the app name by plain string replace. %1 and %2 are then replaced in place so
		// the version block keeps its underline span.
		SpannableStringBuilder text = new SpannableStringBuilder(activity.getString(R.string.app_info).replace("%3", activity.getString(R.string.app_name)));
		int index = TextUtils.indexOf(text, "%1");
		text.replace(index, index+2, version);
		index = TextUtils.indexOf(text, "%2");
		text.replace(index, index+2, versionText);
		TextView textview = ((TextView)activity.findViewById(R.id.app_info));
		textview.setText(text);
		// The rate listener is told whether the app is registered, matching the text just shown.
		textview.setOnClickListener(new RateClickListener(this, activity, supported));

		activity.findViewById(R.id.advanced).setOnClickListener(new SetMenu2ClickListener(this, activity, cb));
		tempCleanButton = ((Button)activity.findViewById(R.id.del_temp));
		tempCleanButton.setOnClickListener(new ClearTempListener(this, activity));
		// The label divides cacheSize by 1024, and at this point the field still holds its default
		// of 0, so it reads 0. The button starts disabled, and the scan is left to a task posted
		// 200 ms later along with the progress bar.
		tempCleanButton.setText(activity.getString(R.string.del_temp).replace("%s", ""+cacheSize / 1024));
		tempCleanButton.setEnabled(false);
		final View progressBar = activity.findViewById(R.id.circleProgressBar);
		tempCleanButton.postDelayed(new StartTempScanRunnable(this, activity, progressBar), 200);

		activity.findViewById(R.id.cloud).setOnClickListener(new CloudRestoreClickListener(this, activity));

		activity.findViewById(R.id.backup).setOnClickListener(new BackupClickListener(this, activity));
		activity.findViewById(R.id.restore).setOnClickListener(new RestoreClickListener(this, activity));
		((Button)activity.findViewById(R.id.keyboard_)).setOnClickListener(new InputMethodClickListener(this, activity));
		((Button)activity.findViewById(R.id.handwrite_)).setOnClickListener(new WriteMenuClickListener(this, activity, cb));

		((Button)activity.findViewById(R.id.set_more)).setOnClickListener(new SkinMenuClickListener(this, activity));

		((Button)activity.findViewById(R.id.set_text_size)).setOnClickListener(new HelpDpiClickListener(this, activity));
		((Button)activity.findViewById(R.id.paint_)).setOnClickListener(new FingerTouchClickListener(this, activity));

		sleepSpinner = (Spinner)activity.findViewById(R.id.sleep);
		String items[] = new String[] {
				activity.getString(R.string._default),
				activity.getString(R.string.minutes_).replace("%d", "5"),
				activity.getString(R.string.minutes_).replace("%d", "10"),
				activity.getString(R.string.minutes_).replace("%d", "15"),
				activity.getString(R.string.minutes_).replace("%d", "20"),
				activity.getString(R.string.never_sleep)
		};
		sleepSpinner.setAdapter(new AutoListAdapter(activity,
				R.layout.spinner_list_item, android.R.id.text1, items));
		// The stored sleep time maps to a position by whole five-minute steps: 0 gives 0
		// (default), 300000 ms gives 1 and 1200000 ms gives 4.
		sleepSpinner.setSelection(load(activity).powerTime / 300000);
		sleepSpinner.setOnItemSelectedListener(new ReminderIntervalListener(this, activity));

		Spinner spinner = (Spinner)activity.findViewById(R.id.auto_save);
		items = new String[] {
				activity.getString(R.string.in_seconds_).replace("%d", "30"),
				activity.getString(R.string.in_minutes_).replace("%d", "1"),
				activity.getString(R.string.in_minutes_).replace("%d", "2"),
				activity.getString(R.string.in_minutes_).replace("%d", "5"),
				activity.getString(R.string.screen_off)
		};
		spinner.setAdapter(new AutoListAdapter(activity,
				R.layout.spinner_list_item, android.R.id.text1, items));
		spinner.setSelection(indexOfAutoSave(load(activity).autoSave));
		spinner.setOnItemSelectedListener(new ReminderTypeListener(this));

		Button linkButton = ((Button)activity.findViewById(R.id.set_link));
		linkButton.setOnClickListener(new ToolClickListener(this, activity));
		((Button)activity.findViewById(R.id.set_unlink)).setOnClickListener(new ClickListener(this, activity));

		String syncKey;
		int level;
		int max, count, dirty;
		final SyncState syncHelper = SyncState.getInstance();
		// The sync fields are copied under the helper's lock, so the key, account type, sizes and
		// counts all come from one consistent moment before the UI is filled.
		synchronized (syncHelper.lock) {
			syncKey = syncHelper.syncKey;
			level = syncHelper.accountType;
			max = syncHelper.getChunkSize(isRegistered(activity));
			dirty = syncHelper.dirtyCount;
			count = syncHelper.usedChunks;
		}
		// Unlinked, the link button shows with the host suffix in its label; linked, the user
		// panel shows instead.
		if (syncKey == null) {
			activity.findViewById(R.id.set_user_panel).setVisibility(View.GONE);
			linkButton.setVisibility(View.VISIBLE);
			linkButton.setText(activity.getString(R.string.link).replace("%s", getHostSuffix().toUpperCase()));
		}
		else {
			activity.findViewById(R.id.set_user_panel).setVisibility(View.VISIBLE);
			linkButton.setVisibility(View.GONE);
			// Account types above 2 use the third user_list label, which keeps the index inside
			// that array.
			if (level > 2)
				level = 2;
			text = new SpannableStringBuilder();
			text
			.append('\n').append(syncKey).append('@')
			.append(getHostSuffix()).append('\n')
			.append(activity.getResources().getStringArray(R.array.user_list)[level]).append('\n')
			.append(activity.getString(R.string.space_usage)
					.replace("%1", count > 0 && count * 100 < max ? "< 1": (count * 100 / max)+"")
					.replace("%2", (max / 1024)+"")).append("\n\n")
					.append(activity.getString(R.string.prompt_not_sync)).append('\n');
			textview = ((TextView)activity.findViewById(R.id.set_user));
			textview.setText(text.toString());
		}
		spinner = ((Spinner)activity.findViewById(R.id.set_internet_connection));
		spinner.setAdapter(new AutoListAdapter(activity, R.layout.spinner_list_item, android.R.id.text1,
				activity.getResources().getStringArray(R.array.internet_list)));
		// Position 0 is shown when onlyWifiSync is set, 1 otherwise.
		spinner.setSelection(load(activity).onlyWifiSync ? 0:1);
		spinner.setOnItemSelectedListener(new BooleanSpinnerListener(this));

		spinner = ((Spinner)activity.findViewById(R.id.set_auto_sync_time));
		items = new String[autoSyncMinutes.length];
		for(int i = 0; i < autoSyncMinutes.length; i++)
			items[i] = activity.getString(R.string.in_minutes_).replace("%d", ""+autoSyncMinutes[i]);
		spinner.setAdapter(new AutoListAdapter(activity,
				R.layout.spinner_list_item, android.R.id.text1, items));
		// autoSync is converted from milliseconds to minutes for the lookup: 600000 gives 10,
		// which is position 2.
		spinner.setSelection(indexOfAutoSyncTime(load(activity).autoSync / 1000 / 60));
		spinner.setOnItemSelectedListener(new TimerIntervalListener(this));
		// A zero autoSync means auto-sync is off, so the interval spinner is hidden and the toggle
		// below starts unselected.
		spinner.setVisibility(load(activity).autoSync == 0 ? View.GONE : View.VISIBLE);

		final ImageView autoSyncView = (ImageView)activity.findViewById(R.id.set_auto_sync);

		// A single listener is attached to both the toggle image and its text label. It receives
		// the toggle view and the interval spinner along with the panel.
		final TimerToggleClickListener csl = new TimerToggleClickListener(this, autoSyncView, spinner, activity);
		autoSyncView.setOnClickListener(csl);
		activity.findViewById(R.id.set_auto_sync_txt).setOnClickListener(csl);
		autoSyncView.setSelected(load(activity).autoSync != 0);

		screenOrientationSpinner = (Spinner)activity.findViewById(R.id.screen_orientation);
		screenOrientationSpinner.setAdapter(new AutoListAdapter(activity, R.layout.spinner_list_item, android.R.id.text1,
				activity.getResources().getStringArray(R.array.or_list)));
		// Orientation and date-format settings are stored as the spinner position itself, so their
		// arrays must keep that order.
		screenOrientationSpinner.setSelection(load(activity).orientation);
		screenOrientationSpinner.setOnItemSelectedListener(new OrientationSpinnerListener(this, activity));

		dateFormatSpinner = (Spinner)activity.findViewById(R.id.date_format);
		dateFormatSpinner.setAdapter(new AutoListAdapter(activity, R.layout.spinner_list_item, android.R.id.text1,
				activity.getResources().getStringArray(R.array.date_list)));
		dateFormatSpinner.setSelection(load(activity).dateFormatIndex);
		dateFormatSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, activity));

		// The left-handed and full-screen toggles follow the same pattern: one listener on both
		// the image and its label, with the saved flag as the start state.
		final ToggleClickListener ccl = new ToggleClickListener(this, activity);
			leftHandedToggle = (ImageView)activity.findViewById(R.id.set_left_handed);
			leftHandedToggle.setOnClickListener(ccl);
			activity.findViewById(R.id.set_left_handed_txt).setOnClickListener(ccl);
			leftHandedToggle.setSelected(load(activity).leftHand);


			final FullScreenClickListener fscl = new FullScreenClickListener(this, activity);
				fullScreenToggle = (ImageView)activity.findViewById(R.id.set_full_screen);
				fullScreenToggle.setOnClickListener(fscl);
				activity.findViewById(R.id.set_full_screen_txt).setOnClickListener(fscl);
				fullScreenToggle.setSelected(load(activity).fullScreen);

				// The underlined click-here text is built once and inserted as %2 in both the
				// recovery and theme-download descriptions, with the directory path coloured green
				// as %1.
				text = SpanUtils.createUnderlinedText(activity.getString(R.string.click_here));
				SpannableStringBuilder dir = SpanUtils.createColoredText(load(activity).appDir, Color.GREEN);
				SpannableStringBuilder s = new SpannableStringBuilder(activity.getString(R.string.recover_desc).replace("%3", activity.getString(R.string.app_name)));
				index = TextUtils.indexOf(s, "%1");
				s.replace(index, index+2, dir);
				index = TextUtils.indexOf(s, "%2");
				s.replace(index, index+2, text);
				((TextView)activity.findViewById(R.id.recover_desc)).setText(s);
				((TextView)activity.findViewById(R.id.recover_desc)).setOnClickListener(new ShowHelpClickListener(this, activity));
				dir = SpanUtils.createColoredText(AppSettings.thirdPartyDir, Color.GREEN);
				s = new SpannableStringBuilder(activity.getString(R.string.download_themes));
				index = TextUtils.indexOf(s, "%1");
				s.replace(index, index+2, dir);
				index = TextUtils.indexOf(s, "%2");
				s.replace(index, index+2, text);
				((TextView)activity.findViewById(R.id.download_themes)).setText(s);
				((TextView)activity.findViewById(R.id.download_themes)).setOnClickListener(new SearchTemplatesClickListener(this, activity));
	}

	private Spinner sleepSpinner;
	private Spinner screenOrientationSpinner;
	private Spinner dateFormatSpinner;
	long lastCheckedTime;
	long cacheSize;

	/**
	 * Reverse lookup from a stored auto-save delay to its spinner position. A value not in the
	 * table, such as 45000, falls back to the last position, the 0 entry.
	 */
	private static int indexOfAutoSave(int power) {
		for (int i = 0; i < autoSaveDelays.length; i++)
			if (power == autoSaveDelays[i])
				return i;
		return autoSaveDelays.length - 1;
	}

	/**
	 * Reverse lookup from minutes to a position in autoSyncMinutes. An unlisted value such as 7
	 * falls back to the last entry, 30 minutes.
	 */
	static int indexOfAutoSyncTime(int minutes) {
		for (int i = 0; i < autoSyncMinutes.length; i++)
			if (minutes == autoSyncMinutes[i])
				return i;
		return autoSyncMinutes.length - 1;
	}
}
