/*
 * Shows a blank, untitled screen and opens the account login dialog only if NoteManager.prepare
 * returns 0. Any other result shows a storage alert instead.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.AccountLoginDialog;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.fileops.NoteManager;

public class LoginActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is set, so this runs ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(new View(this));
		
		if (NoteManager.prepare(this, false) != 0) {
			Dialogs.showAlert(this, getString(R.string.prompt_sd_fail), getString(R.string.run_app_once));
			return;
		}

		AccountLoginDialog.show5(this, 2);
	}

}
