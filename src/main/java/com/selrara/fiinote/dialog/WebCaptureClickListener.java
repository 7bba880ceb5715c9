/*
 * Captures the web view's page as a bitmap and hands it to a save job. The view is measured with
 * no size bound, laid out with each side capped, and drawn into a bitmap from BitmapCache. The
 * bitmap then goes to WebCaptureSaveJob under a progress dialog. Every failure shows the same
 * error toast and stops.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.CachedBitmap;
import com.selrara.fiinote.fileops.AppSettings;

final class WebCaptureClickListener implements DialogInterface.OnClickListener {
	
	final WebBrowserDialog owner;
	
	private final WebView view;

	private final Context context;

	private final String title;
	
	WebCaptureClickListener(final WebBrowserDialog o, WebView view, Context context, String title) {
		owner = o;
		
		this.view = view;
		this.context = context;
		this.title = title;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		CachedBitmap mapCache = null;
		try {
			view.setDrawingCacheEnabled(true);
			// UNSPECIFIED specs ask the view for its size with no bound taken from the screen.
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// A zero width or height leaves nothing to draw, so it is treated as a failure.
			if(view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0) {
				Toast.makeText(context, R.string.prompt_err_network, Toast.LENGTH_LONG).show();
				return;
			}
			// the captured page is capped at 4096 scaled pixels in each direction
			view.layout(0, 0, Math.min((int)(AppSettings.scale * 4096), view.getMeasuredWidth()),
					Math.min((int)(AppSettings.scale * 4096), view.getMeasuredHeight()));
			// Layout uses the capped size: with AppSettings.scale 2.0 the cap is 8192, so a 1080
			// by 20000 page is laid out at 1080 by 8192.
			view.buildDrawingCache();
			mapCache = null;
		} catch(final Throwable t) {
			t.printStackTrace();
			Toast.makeText(context, R.string.prompt_err_network, Toast.LENGTH_LONG).show();
			return;
		}
		
		
		try {
			mapCache = BitmapCache.allocate(view.getWidth(), view.getHeight(), 1, 4096);
			// A null holder is treated as a failure.
			if(mapCache == null) {
				Toast.makeText(context, R.string.prompt_err_network, Toast.LENGTH_LONG).show();
				return;
			}
			final Canvas canvas = new Canvas(mapCache.bitmap);
			// Scales drawing by the inverse of the holder's scale, so with scale 2 each bitmap
			// pixel covers two page pixels per side.
			final float oscale = 1.0f / mapCache.scale;
			canvas.scale(oscale, oscale);
			view.draw(canvas);
			
		} catch(final Throwable t) {
			// Recycles the bitmap here on failure, because the save job, which would otherwise
			// recycle it, never runs.
			if(mapCache != null) {
				mapCache.bitmap.recycle();
			}
			t.printStackTrace();
			Toast.makeText(context, R.string.prompt_err_network, Toast.LENGTH_LONG).show();
			return;
		}

		// From here the save job owns the bitmap and recycles it after compressing.
		new ProgressTaskDialog(context, R.string.prompt_processing, -1,
				new WebCaptureSaveJob(this, mapCache, context, title)).show();
	}
}
