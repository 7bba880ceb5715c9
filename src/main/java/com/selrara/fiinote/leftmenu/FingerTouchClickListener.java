/*
 * Opens the finger-touch dialog: a spinner of four choices, preselected from the saved
 * palm-rejection state, with an OK listener that applies the choice and a cancel listener that
 * does nothing. The spinner itself is handed to the OK listener, which reads its position only
 * when OK is pressed.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.layout.AutoListAdapter;
import com.selrara.fiinote.layout.ViewInflater;

final class FingerTouchClickListener implements View.OnClickListener {

	private final Activity activity;

	FingerTouchClickListener(PreferencesPanel preferencesPanel, Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// This item order must match FingerTouchOkListener, which treats position 0 as off and
		// stores any other position minus one as the action.
		final String[] d = new String[4];
		d[0] = activity.getString(R.string.pen);
		d[1] = activity.getString(R.string.pan);
		d[2] = activity.getString(R.string.eraser);
		d[3] = activity.getString(R.string.nothing);
		
		AutoListAdapter adapter = new AutoListAdapter(activity, R.layout.spinner_list_item, android.R.id.text1, d);
		
		View layout = ViewInflater.inflate3(activity, R.layout.dlg_template2);
		final Spinner spinner = (Spinner) layout.findViewById(R.id.template_l);
		
		// Example: with palm rejection on and action 1, the spinner opens at position 2, the
		// eraser entry. With it off, it opens at position 0.
		spinner.setAdapter(adapter);
		// Position 0 means palm rejection is off; the actions follow it
		spinner.setSelection(AppSettings.load(activity).palmRejected?AppSettings.load(activity).palmRejectedAction+1:0);

		new AlertDialog.Builder(activity)
		.setTitle(R.string.finger_touch)
		.setView(layout)
		.setCancelable(true)
		.setPositiveButton(android.R.string.ok, new FingerTouchOkListener(this, spinner, activity))
		.setNegativeButton(android.R.string.cancel, new NoOpDialogListener(this))
		.show();
	}
}
