/*
 * Plays a linked video inline over the note editor. A VideoView placed in the editor container is
 * sized and positioned to fit a link shape's box, mapped through the shape's matrix, the page
 * scale, zoom and scroll. playItem either resumes the current path or loads a new one.
 * pauseAndHide records position and duration before hiding, so a later playItem on the same path
 * can seek back. openVideo, reached from the controller's fullscreen button, hides the view and
 * passes the file to the activity's importer.
 */
package com.selrara.fiinote.editor;

import android.util.FloatMath;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.core.shape.LinkShape;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;

public final class VideoOverlay {

	public VideoOverlay(FiiNote activity) {
		this.activity = activity;
		this.controller = new FullscreenMediaController(activity, this);
		
		FrameLayout fl = (FrameLayout)activity.findViewById(R.id.editorContainer);
		videoView = new VideoView(activity);
		videoView.setMediaController(controller);
		videoView.setVisibility(View.INVISIBLE);
		videoView.setClickable(false);
		videoView.setFocusable(false);
		// Inserting at child index 3 needs at least three children already in the container, or
		// addView throws.
		fl.addView(videoView, 3);
	}
	
	final FiiNote activity;
	private final VideoView videoView;
	private final FullscreenMediaController controller;
	private String videoPath;
	
	/**
	 * Position in milliseconds stored by pauseAndHide; the listeners reset it to 0 so the next
	 * play starts over.
	 */
	int savedPosition;
	/**
	 * Duration stored at the last pause; a saved position at or past it is not sought.
	 */
	private int duration;
	
	public final void openVideo() {
		if(videoPath != null) {
			pauseAndHide();
			
			File file = AppUtils.toFile(videoPath);
			// A path that exists as given is used as is; otherwise it is taken relative to the
			// current note's attachment directory.
			activity.menuHandler.importFile(file.exists() ? AppUtils.toFile(videoPath) : new File(AppSettings.currentHint.getAttachDir()+videoPath));
		}
	}
	
	/**
	 * Scratch buffer for the matrix's nine values, reused on every call.
	 */
	private final float[] values = new float[9];
	
	public final void playItem(LinkShape shape, boolean show) {
		
		if(LinkShape.extractPrefix(shape.target).equals(videoPath)) {
			// Same path as before: a show request resumes it, seeking only when the saved position
			// lies inside the clip, and a hide request returns without repositioning.
			if(show) {
				videoView.setVisibility(View.VISIBLE);
				controller.show();
				
				if(savedPosition > 0 && savedPosition < duration)
					videoView.seekTo(savedPosition);
				videoView.start();
			} else return;
		} else {
			videoView.setVisibility(View.VISIBLE);
			videoPath = LinkShape.extractPrefix(shape.target);
			
			File file = AppUtils.toFile(videoPath);
			String vpath = file.exists() ? videoPath : AppSettings.currentHint.getAttachDir()+videoPath;
			
			// The previous media is stopped before the new path loads, and fresh listeners are
			// attached for this item.
			videoView.stopPlayback();
			videoView.setVideoPath(vpath);
			videoView.setOnCompletionListener(new VideoCompletionListener(this));
			videoView.setOnErrorListener(new VideoErrorListener(this));
			
			videoView.start();
			controller.show();
		}
		
		
		// points[0..3] hold two opposite corners of the link box in shape space, and either corner
		// may come first, so they are sorted into min and max.
		float sx1 = shape.points[0];
		float sy1 = shape.points[1];
		float sx2 = shape.points[2];
		float sy2 = shape.points[3];
		
		float minX = sx2, maxX = sx1;
		if(sx1 < sx2) {
			minX = sx1;
			maxX = sx2;
		}
		float minY = sy2;
		float maxY = sy1;
		if(sy1 < sy2) {
			minY = sy1;
			maxY = sy2;
		}
		
		shape.matrix.getValues(values);
		// The length of the matrix's first column, its x scale including rotation; a 2x scale with
		// no rotation gives matrixScale 2.
		float matrixScale = FloatMath.sqrt(values[0] * values[0] + values[3] * values[3]);
		
		// Dividing by matrixScale keeps the inset the same on screen whatever the shape's scale.
		float padding = 1f * AppSettings.scale / matrixScale;
		
		// The shape's colorIndex and lineWidth serve as the video's width and height for the
		// aspect ratio.
		float swidth = (float)shape.colorIndex;
		float sheight = shape.lineWidth;
		
		float sscale = (maxX - minX - padding - padding) / swidth;
		float yscale = (maxY - minY - padding - padding) / sheight;
		
		float rect[] = new float[4];
		
		// Fit the video into the shape's bounds, keeping its aspect ratio and centering it
		if(sscale > yscale) {
			// Here height limits the fit. Box x 0..200, y 0..100, padding 0, video 100x100: sscale
			// 2, yscale 1, adjust 100, so x runs 50..150.
			rect[1] = minY + padding;
			rect[3] = maxY - padding;
			float adjust = maxX + minX - yscale * swidth;
			rect[0] = adjust / 2;
			rect[2] = yscale * swidth + rect[0];
		} else {
			rect[0] = minX + padding;
			rect[2] = maxX - padding;
			float adjust = maxY + minY - sscale * sheight;
			rect[1] = adjust / 2;
			rect[3] = sscale * sheight + rect[1];
		}

		// The center of the fitted box, mapped through the shape matrix, is where the view is
		// centered.
		float listX = (rect[0] + rect[2]) / 2;
		float listY = (rect[1] + rect[3]) / 2;

		float pts[] = { listX, listY };

		shape.matrix.mapPoints(pts);

		float factor = AppSettings.currentHint.getScale(activity.selectionEnd);
		float width = matrixScale * ((rect[2] - rect[0]) * factor * activity.editor.zoom);
		float height = matrixScale * ((rect[3] - rect[1]) * factor * activity.editor.zoom);
		// Scroll is converted to page units before adding the layout-mode offset, then factor and
		// zoom apply, plus a fixed 14-scale-unit left inset.
		float left = (pts[0] + AppSettings.currentHint.getLayoutMode() * AppSettings.scale - activity.editor.getScrollX() / factor) * factor * activity.editor.zoom + 14 * AppSettings.scale;
		float top = (pts[1] - activity.editor.getScrollY() / factor) * factor * activity.editor.zoom + 0 * AppSettings.scale;
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)videoView.getLayoutParams();
		lp.width = (int)width;
		lp.height = (int)height;
		// The computed point is the box center, so each margin subtracts half the size.
		lp.topMargin = (int)(top - height / 2);
		lp.leftMargin = (int)(left - width / 2);
		videoView.setLayoutParams(lp);
	}

	public final boolean isVisible() {
		return videoView.getVisibility() == View.VISIBLE;
	}
	
	public final void pauseAndHide() {
		if(isVisible()) {
			// Position and duration are stored only when the player reports a positive duration,
			// and an exception from pause is ignored, so the view is hidden either way.
			if(videoView.getDuration() > 0) {
				savedPosition = videoView.getCurrentPosition();
				duration = videoView.getDuration();
				try {
					videoView.pause();
				} catch (Exception e) {}
			}
			videoView.setVisibility(View.INVISIBLE);
		}
	}

}
