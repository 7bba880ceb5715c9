/*
 * Lets the user draw a new gesture, pick the action it triggers, and store the pair in the shared
 * gesture library. GestureOverlayListener writes the drawn gesture into the gesture field and
 * toggles the done button, while ActionSpinnerListener switches between the text argument field
 * and the application spinner. addGesture encodes the chosen action through GestureActions, saves
 * the library and finishes with RESULT_OK, which makes GestureBuilderActivity reload its list. The
 * drawn gesture survives activity recreation through the instance-state bundle.
 */
package com.selrara.fiinote.editor.gesture;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.layout.AutoListAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * Activity that creates a new gesture-to-action mapping from a drawn gesture.
 */
public class CreateGestureActivity extends Activity
{
	/**
	 * Null means nothing valid has been drawn, and addGesture then finishes as cancelled.
	 */
	Gesture gesture;

	private Spinner actionSpinner;

	Spinner appSpinner;

	EditText infoField;

	private GestureActions nameCodec;

	boolean appsLoaded;

	/**
	 * Encoded entries from populateAppSpinner, index-aligned with the app spinner's labels; null
	 * when nothing was loaded or no launcher activity was found.
	 */
	String[] appEntries;

	View doneButton;

	/**
	 * Populates the application launcher spinner.
	 *
	 * @param spinner spinner to populate
	 * @param currentValue current encoded application value
	 * @return encoded application entries
	 */
	public static String[] populateAppSpinner( Spinner spinner , String currentValue )
	{
		// Asks the package manager for activities that handle MAIN with the LAUNCHER category.
		Intent intent = new Intent( Intent.ACTION_MAIN , null );
		intent.addCategory( Intent.CATEGORY_LAUNCHER );

		final PackageManager packageManager = spinner.getContext().getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities( intent , 0 );

		// With nothing to list, the spinner keeps its old adapter and callers get null, which
		// their appEntries checks treat as no selection.
		if ( list == null || list.size() == 0 )
			return null;

		int len = list.size();
		String cur = null;
		CharSequence tmp = null;
		String[] labels = new String[len];
		String[] infos = new String[len];

		int count = 0;

		for ( ResolveInfo info : list )
		{
			tmp = info.loadLabel( packageManager );
			// Falls back to the activity class name when no label loads; entries still without a
			// name are skipped, which leaves count below len.
			cur = tmp != null ? tmp.toString() : info.activityInfo.name;
			if ( cur != null )
			{
				labels[count] = cur;
				// Each entry reads packageName;activityName;label, the string matched against
				// currentValue below and passed to GestureActions.encodeAction.
				infos[count] = info.activityInfo.applicationInfo.packageName + ";" + info.activityInfo.name + ";" + cur;
				count++;
			}
		}

		// Trims both arrays to the kept entries so that no null label reaches the sort or the
		// adapter.
		if ( count != len )
		{
			labels = Arrays.copyOf( labels , count );
			infos = Arrays.copyOf( infos , count );
			len = count;
		}

		String temp;
		// Sorts labels case-insensitively by pairwise swaps and moves infos in step, so index i
		// names the same app in both arrays; labels {"b", "A"} become {"A", "b"}.
		for ( int i = 0 ; i < len ; i++ )
		{
			for ( int j = i + 1 ; j < len ; j++ )
			{
				if ( labels[i].compareToIgnoreCase( labels[j] ) > 0 )
				{
					temp = labels[i];
					labels[i] = labels[j];
					labels[j] = temp;

					temp = infos[i];
					infos[i] = infos[j];
					infos[j] = temp;
				}
			}
		}

		int x = 0;
		// Preselects the app whose full entry equals currentValue; with a null value or no match,
		// position 0 is selected.
		if ( currentValue != null )
		{
			for ( int i = 0 ; i < len ; i++ )
			{
				if ( currentValue.equals( infos[i] ) )
				{
					x = i;
					break;
				}
			}
		}

		spinner.setAdapter( new AutoListAdapter( spinner.getContext() , R.layout.spinner_list_item , android.R.id.text1 , labels ) );

		spinner.setSelection( x );

		return infos;
	}

	/**
	 * Saves the current gesture and action mapping.
	 *
	 * @param view Add button view
	 */
	public void addGesture( View view )
	{
		if ( gesture != null )
		{
			String entryName = null;
			// Spinner position 8, for example, encodes as action 9.
			int typeIndex = actionSpinner.getSelectedItemPosition() + 1;

			// 18 is the application launcher action
			if ( typeIndex == 18 )
			{
				int x = appSpinner.getSelectedItemPosition();
				if ( appEntries != null && x >= 0 && x < appEntries.length )
					entryName = GestureActions.encodeAction( typeIndex , appEntries[x] );
			}
			else
				entryName = GestureActions.encodeAction( typeIndex , infoField.getText().toString().trim() );

			// On invalid input the text field shows an error and the activity stays open.
			if ( entryName == null )
			{
				infoField.setError( getString( R.string.invalid_format ) );
				return;
			}
			else
			{
				GestureLibrary lib = AppSettings.loadGestures();
				lib.addGesture( entryName , gesture );

				// With a SyncState present, the save and the new gesturesStamp happen under its
				// lock, so both change together before the sync state is saved.
				SyncState sync = SyncState.getInstance();
				if ( sync != null )
				{
					synchronized ( sync.lock )
					{
						lib.save();

						sync.gesturesStamp = System.currentTimeMillis();

						sync.save( true );
					}
				}
				else
					lib.save();

				setResult( Activity.RESULT_OK );
				Toast.makeText( this , getString( R.string.saved ) , Toast.LENGTH_LONG ).show();
			}
		}
		else
			setResult( Activity.RESULT_CANCELED );

		finish();
	}

	/**
	 * Cancels gesture creation.
	 *
	 * @param view Cancel button view
	 */
	public void cancelGesture( View view )
	{
		setResult( RESULT_CANCELED );
		finish();
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.gesture_add );

		doneButton = findViewById( R.id.done );

		actionSpinner = (Spinner) findViewById( R.id.actions );
		appSpinner = (Spinner) findViewById( R.id.apps );
		infoField = (EditText) findViewById( R.id.info );
		nameCodec = new GestureActions( this );

		AutoListAdapter adapter = new AutoListAdapter( this , R.layout.spinner_list_item , android.R.id.text1 , nameCodec.actionNames );
		actionSpinner.setAdapter( adapter );
		// Starts on position 8, which is action 9.
		actionSpinner.setSelection( 8 );

		actionSpinner.setOnItemSelectedListener( new ActionSpinnerListener( this ) );

		final GestureOverlayView gestureOverlay = (GestureOverlayView) findViewById( R.id.gestures_overlay );
		gestureOverlay.addOnGestureListener( new GestureOverlayListener( this ) );
		gestureOverlay.addOnGesturePerformedListener( new GesturePerformedListener( this ) );
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
		super.onRestoreInstanceState( savedInstanceState );
		gesture = savedInstanceState.getParcelable( "gesture" );
		if ( gesture != null )
		{
			GestureOverlayView view = (GestureOverlayView) findViewById( R.id.gestures_overlay );
			// Posted, so the saved gesture is drawn on the overlay on a later pass of the main
			// thread instead of during restore.
			view.post( new GestureRestorer( this , view ) );
			doneButton.setEnabled( true );
		}
	}

	@Override
	protected void onSaveInstanceState( Bundle savedInstanceState )
	{
		super.onSaveInstanceState( savedInstanceState );
		// Saves only a drawn gesture; onRestoreInstanceState reads the same "gesture" key.
		if ( gesture != null )
			savedInstanceState.putParcelable( "gesture" , gesture );
	}
}
