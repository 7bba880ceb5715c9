/*
 * Applies the finger-touch dialog's choice when OK is pressed. Position 0 turns palm rejection
 * off. Any other position stores that position minus one as the action and turns palm rejection
 * on. Inside the editor activity it also mirrors the new state onto the hand and palm buttons and
 * clears the editor's editing flag. Other activities only get the saved setting.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Spinner;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;

final class FingerTouchOkListener implements DialogInterface.OnClickListener {

	private final Spinner spinner;
	private final Activity activity;
	FingerTouchOkListener(FingerTouchClickListener clickListener, Spinner spinner, Activity activity) {
		this.spinner = spinner;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		int selected = spinner.getSelectedItemPosition();
		// Position 0 clears both finger toggles. In the editor it also resets editing and hides
		// topMenu's mode-2 bar.
		if (selected == 0)
		{
			AppSettings.setPalmRejected(false);
			if (activity instanceof FiiNote)
			{
				// handButton can be null, so it is checked first.
				if (((FiiNote)activity).toolbarMenu.menuGroup.handButton != null)
					((FiiNote)activity).toolbarMenu.menuGroup.handButton.setSelected(false);
				((FiiNote)activity).editor.selectionController.palmButton.setSelected(false);
				((FiiNote)activity).editor.editing = false;
				((FiiNote)activity).topMenu.hideIfCurrent(2);
			}
		}
		else
		{
			// Example: spinner position 3 stores action 2, which undoes the +1 that the dialog
			// uses when it preselects.
			AppSettings.setPalmRejectedAction(selected-1);
			AppSettings.setPalmRejected(true);
			if (activity instanceof FiiNote)
			{
				if (((FiiNote)activity).toolbarMenu.menuGroup.handButton != null)
					((FiiNote)activity).toolbarMenu.menuGroup.handButton.setSelected(true);
				((FiiNote)activity).editor.selectionController.palmButton.setSelected(true);
				((FiiNote)activity).editor.editing = false;
				((FiiNote)activity).toolbarMenu.menuGroup.updateSpacing();
			}
		}
	}
}
