/*
 * Keeps GestureEditDialog's argument controls in step with its action spinner, in the same way
 * ActionSpinnerListener does for CreateGestureActivity. Position plus one gives the action number.
 * Action 18 shows the app spinner, numbers up to 7 show the text field holding "1", 8 and 9 show
 * it empty, and higher numbers hide it along with the keyboard.
 */
package com.selrara.fiinote.editor.gesture;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.io.AppUtils;

final class EditActionSpinnerListener implements AdapterView.OnItemSelectedListener
{
	final GestureEditDialog editDialog;

	EditActionSpinnerListener( GestureEditDialog editDialog )
	{
		this.editDialog = editDialog;
	}

	@Override
	public final void onItemSelected( AdapterView<?> parent , View view , int position , long id )
	{
		int realIndex = position + 1;

		// 18 is the application launcher action
		if ( realIndex == 18 )
		{
			editDialog.infoField.setVisibility( View.GONE );
			editDialog.appSpinner.setVisibility( View.VISIBLE );

			// Skipped when the dialog's constructor already loaded the list for a stored app
			// entry, so the app it preselected is kept.
			if ( !editDialog.appsLoaded )
			{
				editDialog.appsLoaded = true;
				editDialog.appEntries = CreateGestureActivity.populateAppSpinner( editDialog.appSpinner , null );
			}
		}
		else
		{
			editDialog.appSpinner.setVisibility( View.GONE );

			if ( realIndex <= 7 )
			{
				editDialog.infoField.setText( "1" );
				editDialog.infoField.setVisibility( View.VISIBLE );
			}
			else if ( realIndex == 8 || realIndex == 9 )
			{
				editDialog.infoField.setText( "" );
				editDialog.infoField.setVisibility( View.VISIBLE );
			}
			else
			{
				AppUtils.hideKeyboard( editDialog.infoField );

				editDialog.infoField.setVisibility( View.GONE );
			}
		}
	}

	@Override
	public final void onNothingSelected( AdapterView<?> parent )
	{
	}
}
