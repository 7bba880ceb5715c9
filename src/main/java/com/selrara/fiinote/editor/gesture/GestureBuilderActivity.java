/*
 * Lists stored gestures with thumbnails and lets the user add, edit or delete mappings.
 * GestureLoadTask fills the list on start and again after CreateGestureActivity returns RESULT_OK.
 * Edits and deletes go through refreshList, which saves the shared gesture library, reloads it and
 * rebuilds the adapter from it sorted by name. A plain tap on a row opens the same context menu as
 * a long press: edit opens GestureEditDialog and delete removes the gesture at once.
 */
package com.selrara.fiinote.editor.gesture;

import android.app.ListActivity;
import android.content.Intent;
import android.gesture.Gesture;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.storage.SyncState;

import java.util.Comparator;

/**
 * Activity that lists and edits configured custom gestures.
 */
public class GestureBuilderActivity extends ListActivity
{
	public GestureActions nameCodec;

	GestureItemAdapter adapter;

	private GestureLoadTask loadTask;

	TextView emptyView;

	/**
	 * Both sizes are in pixels and are set in onCreate from the display density.
	 */
	int thumbnailSize;

	int edgeSpacing;

	/**
	 * Only sets the no-data text; it is never cleared when rows exist.
	 */
	final void updateEmptyView()
	{
		if ( adapter.getCount() == 0 )
			emptyView.setText( R.string.no_data );
	}

	final Comparator comparator = new GestureEntryComparator( this );

	/**
	 * Cancels an earlier load that has not finished before starting a fresh one, so reloadGesture
	 * and onActivityResult can call this repeatedly.
	 */
	private void loadGestures()
	{
		if ( loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED )
			loadTask.cancel( true );

		loadTask = (GestureLoadTask) new GestureLoadTask( this, (byte) 0 ).execute();
	}

	private void refreshList()
	{
		/* save gestures */

		SyncState sync = SyncState.getInstance();
		// With a SyncState present, the library save and the new gesturesStamp happen under its
		// lock before the sync state is saved; without one, only the library is saved.
		if ( sync != null )
		{
			synchronized ( sync.lock )
			{
				AppSettings.loadGestures().save();

				sync.gesturesStamp = System.currentTimeMillis();

				sync.save( true );
			}
		}
		else
			AppSettings.loadGestures().save();

		AppSettings.reloadGestures();

		/* reload gestures */

		adapter.setNotifyOnChange( false );

		// Change notification is off, so the clear, the adds and the sort announce nothing;
		// renameGesture and the delete action call notifyDataSetChanged afterwards.
		adapter.clearAll();

		Bitmap thumbnail;

		GestureEntry item;

		// Makes one row per gesture, so a name stored with several gestures gives several rows
		// with that name.
		for ( String name : AppSettings.loadGestures().getGestureEntries() )
		{
			for ( Gesture gesture : AppSettings.loadGestures().getGestures( name ) )
			{
				thumbnail = gesture.toBitmap( thumbnailSize , thumbnailSize , edgeSpacing , Color.YELLOW );

				item = new GestureEntry();
				item.gesture = gesture;
				item.name = name;

				adapter.putThumbnail( item.gesture.getID() , thumbnail );

				adapter.add( item );
			}
		}

		adapter.sort( comparator );
	}

	/**
	 * Renames one stored gesture action.
	 *
	 * @param gesture gesture to rename
	 * @param newName replacement action name
	 */
	public final void renameGesture( Gesture gesture , String newName )
	{
		if ( !TextUtils.isEmpty( newName ) )
		{
			GestureItemAdapter gestureAdapter = adapter;
			int len = gestureAdapter.getCount();
			GestureEntry item;
			for ( int x = 0 ; x < len ; x++ )
			{
				item = (GestureEntry) gestureAdapter.getItem( x );
				// Matches rows by gesture ID rather than by name, because several rows can share
				// one name.
				if ( item.gesture.getID() == gesture.getID() )
				{
					// Moves the gesture by removing it under its old name and adding it under the
					// new one. refreshList then saves and rebuilds the rows, so the loop stops
					// here.
					AppSettings.loadGestures().removeGesture( item.name , item.gesture );

					item.name = newName;

					AppSettings.loadGestures().addGesture( item.name , item.gesture );

					refreshList();

					break;
				}
			}
			gestureAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts the create-gesture screen.
	 *
	 * @param view Add button view
	 */
	public void addGesture( View view )
	{
		startActivityForResult( new Intent( this , CreateGestureActivity.class ) , 1 );
	}

	/**
	 * Closes the gesture builder.
	 *
	 * @param view Done button view
	 */
	public void exit( View view )
	{
		finish();
	}

	@Override
	protected void onActivityResult( int requestCode , int resultCode , Intent data )
	{
		super.onActivityResult( requestCode , resultCode , data );
		// Request code 1 is the one addGesture uses; a cancelled creation leaves the list
		// unchanged.
		if ( resultCode == RESULT_OK )
		{
			switch ( requestCode )
			{
			case 1:
				loadGestures();
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected( MenuItem item )
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Reads the row's GestureEntry from the tag of the clicked view.
		GestureEntry gestureEntry = (GestureEntry) info.targetView.getTag();

		switch ( item.getItemId() )
		{
		case 2: // delete
			AppSettings.loadGestures().removeGesture( gestureEntry.name , gestureEntry.gesture );

			GestureItemAdapter gestureAdapter = adapter;

			refreshList();

			gestureAdapter.notifyDataSetChanged();

			updateEmptyView();

			Toast.makeText( this , R.string.deleted , Toast.LENGTH_SHORT ).show();
			return true;
		case 1: // edit
			new GestureEditDialog( this , gestureEntry.gesture , gestureEntry.name ).show();
			return true;
		}

		return super.onContextItemSelected( item );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.gestures_list );
		nameCodec = new GestureActions( this );
		adapter = new GestureItemAdapter( this , this );
		setListAdapter( adapter );
		emptyView = (TextView) findViewById( android.R.id.empty );

		// Enables the long-press menu and lets onListItemClick open it with a plain tap.
		registerForContextMenu( getListView() );

		// Converts 1 dp to pixels. At scale 2.0 thumbnails are 128 px with 16 px edge spacing.
		// The sizes are set before the load task that draws the thumbnails starts.
		float scale = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP , 1 , getResources().getDisplayMetrics() );
		edgeSpacing = (int) ( 8 * scale );
		thumbnailSize = (int) ( 64 * scale );

		loadGestures();
	}

	@Override
	public void onCreateContextMenu( ContextMenu menu , View view , ContextMenu.ContextMenuInfo menuInfo )
	{
		super.onCreateContextMenu( menu , view , menuInfo );
		// Titles the menu with the row's text, so row views must be TextViews; item IDs 1 and 2
		// match the cases in onContextItemSelected.
		menu.setHeaderTitle( ( ( TextView ) ( ( AdapterView.AdapterContextMenuInfo ) menuInfo ).targetView ).getText() );
		menu.add( Menu.NONE , 1 , Menu.NONE , R.string.edit );
		menu.add( Menu.NONE , 2 , Menu.NONE , R.string.delete );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		adapter.clearAll();

		if ( loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED )
		{
			loadTask.cancel( true );
			loadTask = null;
		}
	}

	@Override
	protected void onListItemClick( ListView l , View v , int position , long id )
	{
		l.showContextMenuForChild( v );
	}

	/**
	 * Reloads the gesture list.
	 *
	 * @param view Refresh button view
	 */
	public void reloadGesture( View view )
	{
		loadGestures();
	}
}
