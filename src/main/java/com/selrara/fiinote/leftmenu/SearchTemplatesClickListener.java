/*
 * Shows the market prompt dialog with the prompt_search_templates message for the activity the
 * listener was built with. The panel argument is not kept.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.Dialogs;

final class SearchTemplatesClickListener implements View.OnClickListener {

	private final Activity activity;

	SearchTemplatesClickListener(PreferencesPanel preferencesPanel, Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Dialogs.showMarketPrompt(activity, R.string.prompt_search_templates);
	}
}
