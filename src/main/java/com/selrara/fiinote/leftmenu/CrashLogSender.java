/*
 * Gathers diagnostics and hands them to a share intent when the crash-log item is clicked. A
 * one-line device header (SDK level, model, app version) comes first, followed by a logcat dump.
 * The text is cut to its tail and sent as plain text through ACTION_SEND to whatever app the user
 * picks.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;

final class CrashLogSender implements OnClickListener {
	final PageLayoutPanel panel;
	private final Activity activity;

	CrashLogSender(PageLayoutPanel panel, Activity activity) {
		this.panel = panel;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		BufferedReader reader = null;
		Process process = null;

		StringBuilder sb = new StringBuilder();
		sb.append("Device info: OS: ").append(Build.VERSION.SDK_INT).append(", model:").append(Build.MODEL).append(", fiinote:").append(AppSettings.versionText).append('\n');
		try {
			// logcat -d dumps the current buffer and exits, so the read loop ends at end of
			// stream. The filter keeps warnings and above from every tag, plus debug output for
			// the FreeNote tag. If any step fails, the header and whatever lines were read are
			// still sent.
			process = Runtime.getRuntime().exec("logcat -d *:w FreeNote:D");
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null)
				sb.append(line).append('\n');
		} catch (Exception e) {
		} finally {
			if (reader != null) try {
				reader.close();
			} catch (Exception e) {
			}
			if (process != null) try {
				process.destroy();
			} catch (Exception e) {
			}
		}
		Context context = activity;
		String text = sb.toString();
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra("FiiNote", true);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setType("text/plain");
		if (text.length() > 43194) {
			// only the tail of the log is sent
			text = text.substring(text.length() - 43194);
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "feedback@support.example" });
		// When no app can take the intent, startActivity throws and a toast reports the error
		// instead.
		try {
			context.startActivity(intent);
		}
		catch (Exception e) {
			Toast.makeText(context, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
		}
	}
}
