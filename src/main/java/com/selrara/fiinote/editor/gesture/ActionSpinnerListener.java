/*
 * Shows and hides CreateGestureActivity's argument controls whenever its action spinner selection
 * changes. Spinner positions start at 0 and action numbers at 1, so position 17 is action 18,
 * which swaps the text field for the application spinner. Actions up to 7 show the text field
 * holding "1", 8 and 9 show it empty, and any higher action hides it along with the keyboard.
 */
package com.selrara.fiinote.editor.gesture;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.io.AppUtils;

final class ActionSpinnerListener implements AdapterView.OnItemSelectedListener
{
	final CreateGestureActivity activity;

	ActionSpinnerListener( CreateGestureActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onItemSelected( AdapterView<?> parent , View view , int position , long id )
	{
		int realIndex = position + 1;

		// 18 is the application launcher action
		if ( realIndex == 18 )
		{
			activity.infoField.setVisibility( View.GONE );
			activity.appSpinner.setVisibility( View.VISIBLE );

			// The launcher query runs at most once per activity; later picks of action 18 reuse
			// the list and keep the user's app choice.
			if ( !activity.appsLoaded )
			{
				activity.appsLoaded = true;
				activity.appEntries = CreateGestureActivity.populateAppSpinner( activity.appSpinner , null );
			}
		}
		else
		{
			activity.appSpinner.setVisibility( View.GONE );

			if ( realIndex <= 7 )
			{
				activity.infoField.setText( "1" );
				activity.infoField.setVisibility( View.VISIBLE );
			}
			else if ( realIndex == 8 || realIndex == 9 )
			{
				activity.infoField.setText( "" );
				activity.infoField.setVisibility( View.VISIBLE );
			}
			else
			{
				AppUtils.hideKeyboard( activity.infoField );

				activity.infoField.setVisibility( View.GONE );
			}
		}
	}

	@Override
	public final void onNothingSelected( AdapterView<?> parent )
	{
	}
}
