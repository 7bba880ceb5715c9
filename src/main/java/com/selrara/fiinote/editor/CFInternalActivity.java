/*
 * Returns RESULT_OK to its caller with the launching intent, now carrying the internal flag and
 * TEMPLATE false, behind a blank view, then finishes on its first resume.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class CFInternalActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(new View(this));
		
		Intent intent = getIntent();
		intent = intent.putExtra("FIINOTE_COMPACT_INTERNAL12345", true);
		intent = intent.putExtra("TEMPLATE", false);
		setResult(Activity.RESULT_OK, intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		finish();
	}
}
