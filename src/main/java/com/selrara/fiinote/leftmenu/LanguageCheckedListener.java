/*
 * Reacts to the language radio group by showing the English or ideographic option block, revealing
 * the pen, pen-width and gesture settings, and hiding the language prompt. It then stores a
 * handwrite mode: 4 for English, otherwise 1, 2 or 3 taken from the write-method buttons passed
 * in.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

final class LanguageCheckedListener implements RadioGroup.OnCheckedChangeListener
{
	final SettingsPanel panel;
	private final Activity activity;
	private final RadioButton stdButton;
	private final RadioButton hCellsButton;
	
	LanguageCheckedListener(SettingsPanel panel, Activity activity, RadioButton stdButton, RadioButton hCellsButton)
	{
		this.panel = panel;
		this.activity = activity;
		this.stdButton = stdButton;
		this.hCellsButton = hCellsButton;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		// Read before the mode is written below; mode 0 means no language had been chosen yet.
		boolean init=AppSettings.load(activity).handwriteMode==0;
		activity.findViewById(R.id.set_ideographic).setVisibility(checkedId==R.id.language_english?View.GONE:View.VISIBLE);
		activity.findViewById(R.id.set_english).setVisibility(checkedId==R.id.language_english?View.VISIBLE:View.GONE);
		// INVISIBLE rather than GONE keeps the prompt's space in the layout.
		activity.findViewById(R.id.select_language).setVisibility(View.INVISIBLE);
		activity.findViewById(R.id.pen_options).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.set_penwidth).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.set_gesture).setVisibility(View.VISIBLE);
		if(checkedId==R.id.language_english)
		{
			AppSettings.setHandwriteMode(4);
			activity.findViewById(R.id.guideline_layout).setVisibility(View.GONE);
		}
		else 
		{
			// Only the standard and horizontal two-cell buttons are passed in, so any other
			// checked write method counts as mode 3; modes 2 and 3 show the guideline row.
			if(stdButton.isChecked())
			{
				AppSettings.setHandwriteMode(1);
				activity.findViewById(R.id.guideline_layout).setVisibility(View.GONE);
			}
			else if(hCellsButton.isChecked())
			{
				AppSettings.setHandwriteMode(2);
				activity.findViewById(R.id.guideline_layout).setVisibility(View.VISIBLE);
			}
			else {
				AppSettings.setHandwriteMode(3);
				activity.findViewById(R.id.guideline_layout).setVisibility(View.VISIBLE);
			}
		}
		// first language choice: the editor's handwriting pad must be reset
		if(init&&activity instanceof FiiNote)
		{
			((FiiNote)activity).editor.writeHandler.reset();
		}
	}

}
