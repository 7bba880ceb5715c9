/*
 * Reloads the gesture library off the UI thread and fills the activity's list with one entry per
 * stored gesture. onPreExecute disables the add and reload buttons and empties the adapter.
 * doInBackground renders a thumbnail for each gesture and publishes the entry, and
 * onProgressUpdate adds and sorts the entries. onPostExecute either reports that storage is not
 * mounted or re-enables the buttons.
 */
package com.selrara.fiinote.editor.gesture;

import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

import java.util.ArrayList;
import java.util.Set;

final class GestureLoadTask extends AsyncTask<Object,Object,Object> {
	
	final GestureBuilderActivity activity;
	
	private GestureLoadTask(GestureBuilderActivity builderActivity){
		activity = builderActivity;
	}

	GestureLoadTask(GestureBuilderActivity builderActivity, byte unused){
		this(builderActivity);
	}

	/** {@inheritDoc} */
	@Override
	protected final Object doInBackground(Object... params) {
		// Results are 1 when cancelled before starting, 2 when external storage is not mounted,
		// and 0 otherwise, including a cancellation partway through the loop.
		if (isCancelled()) {
			return 1;
		}
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return 2;
		}
		GestureLibrary library = AppSettings.reloadGestures();
		final Set<String> keys = library.getGestureEntries();
		for (final String name : keys) {
			if (isCancelled()) {
				break;
			}
			final ArrayList<Gesture> gestures = library.getGestures(name);
			for (final Gesture gesture : gestures) {
				final Bitmap bitmap = gesture.toBitmap(activity.thumbnailSize,
						activity.thumbnailSize, activity.edgeSpacing, 0xFFFFFF00);
				final GestureEntry entry = new GestureEntry();
				entry.gesture = gesture;
				entry.name = name;
				// The thumbnail is stored before publishing so it exists when getView draws the
				// new row.
				activity.adapter.putThumbnail(
						Long.valueOf(entry.gesture.getID()), bitmap);
				publishProgress(entry);
			}
		}
		return 0;
	}

	/** {@inheritDoc} */
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Only result 2 shows the storage error with the gesture directory path; results 0 and 1
		// re-enable the buttons.
		if (((Integer) result).intValue() == 2) {
			activity.getListView().setVisibility(View.GONE);
			activity.emptyView.setVisibility(View.VISIBLE);
			activity.emptyView.setText(activity.getString(
					R.string.prompt_sd_fail,
					AppSettings.gestureDir.getAbsolutePath()));
		} else {
			activity.findViewById(R.id.addButton).setEnabled(true);
			activity.findViewById(R.id.reloadButton).setEnabled(true);
			activity.updateEmptyView();
		}
	}

	/** {@inheritDoc} */
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		activity.findViewById(R.id.addButton).setEnabled(false);
		activity.findViewById(R.id.reloadButton).setEnabled(false);

		// Notifications stay off while items are added, and onProgressUpdate notifies once after
		// sorting.
		activity.adapter.setNotifyOnChange(false);
		activity.adapter.clear();
	}

	/** {@inheritDoc} */
	@Override
	protected final void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		final GestureItemAdapter adapter = activity.adapter;
		adapter.setNotifyOnChange(false);
		for (Object value : values) {
			adapter.add(value);
		}

		adapter.sort(activity.comparator);

		adapter.notifyDataSetChanged();
	}

}
