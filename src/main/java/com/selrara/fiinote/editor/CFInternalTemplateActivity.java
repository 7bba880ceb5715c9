/*
 * Does the same handshake as CFInternalActivity, but with TEMPLATE true: it sets RESULT_OK with
 * the flagged launching intent behind a blank view and finishes in onResume.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class CFInternalTemplateActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(new View(this));
		
		Intent intent = getIntent();
		intent = intent.putExtra("FIINOTE_COMPACT_INTERNAL12345", true);
		intent = intent.putExtra("TEMPLATE", true);
		setResult(Activity.RESULT_OK, intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		finish();
	}
}
