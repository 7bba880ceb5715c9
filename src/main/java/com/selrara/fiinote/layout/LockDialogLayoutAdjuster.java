/*
 * Scales the lock dialog's spacing and text to AppSettings.scale when initLayout receives the lock
 * dialog layout id. Each label and password field, plus the hint label and hint field, gets
 * 16-unit text, and the closing note gets 13-unit text. A few views also get margins or a minimum
 * width. No step is guarded, so a missing id or unexpected params type stops the method at that
 * view.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class LockDialogLayoutAdjuster implements ViewInitializer {
	@Override
	public final void initLayout(View view, int layoutResId) {
		if (layoutResId == R.layout.dlg_lock) {
			// id8057 LinearLayout
			{
				LinearLayout v = (LinearLayout) view.findViewById(R.id.id8057);
				// 10 units on all four sides, e.g. 15 pixels each at scale 1.5.
				v.setPadding((int) (10 * AppSettings.scale), (int) (10 * AppSettings.scale),
						(int) (10 * AppSettings.scale), (int) (10 * AppSettings.scale));
			}
			// id8058 TextView, old_password EditText
			{
				TextView v = (TextView) view.findViewById(R.id.id8058);
				// setTextSize(float) reads its argument as sp, so at scale 2.0 this passes 32
				// divided by AppSettings.sp.
				v.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			}
			{
				EditText v = (EditText) view.findViewById(R.id.old_password);
				v.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			}
			// id8059 TextView, password EditText
			{
				TextView v = (TextView) view.findViewById(R.id.id8059);
				v.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			}
			{
				EditText v = (EditText) view.findViewById(R.id.password);
				v.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			}
			// id8189 TextView, password2 EditText
			{
				TextView v = (TextView) view.findViewById(R.id.id8189);
				v.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			}
			{
				EditText v = (EditText) view.findViewById(R.id.password2);
				v.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			}
			// id8188 TextView, lastsetHint TextView, password_hint EditText
			{
				TextView v = (TextView) view.findViewById(R.id.id8188);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
				layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				// Of the three hint-row views, this label is the only one whose params change; its
				// 10-unit right margin is the only gap set in that row.
				layoutParams.rightMargin = (int) (10 * AppSettings.scale);
				v.setLayoutParams(layoutParams);
				v.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			}
			{
				TextView v = (TextView) view.findViewById(R.id.lastsetHint);
				v.setTextSize(16 * AppSettings.scale / AppSettings.sp);
				// lastsetHint keeps at least 50 units of width even when its text is shorter.
				v.setMinWidth((int) (50 * AppSettings.scale));
			}
			{
				EditText v = (EditText) view.findViewById(R.id.password_hint);
				v.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			}
			// id8190 TextView
			{
				TextView v = (TextView) view.findViewById(R.id.id8190);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
				layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				// The closing note gets equal 10-unit margins above and below, and smaller 13-unit
				// text than the fields.
				layoutParams.topMargin = (int) (10 * AppSettings.scale);
				layoutParams.bottomMargin = (int) (10 * AppSettings.scale);
				v.setLayoutParams(layoutParams);
				v.setTextSize(13 * AppSettings.scale / AppSettings.sp);
			}
			// i_know CheckedTextView
			{
				CheckedTextView v = (CheckedTextView) view.findViewById(R.id.i_know);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
				layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				// The checkbox keeps its inflated text size and gets only a 5-unit bottom margin.
				layoutParams.bottomMargin = (int) (5 * AppSettings.scale);
				v.setLayoutParams(layoutParams);
			}
		}
	}
}
