/*
 * Draws the page background behind the editor through a PageBackgroundPainter and, when hosted by
 * FiiNote, can overlay a colored marker on top. applyBackground hands the paper settings to the
 * painter and schedules a redraw. onDraw then takes one of two paths. When activeTarget is 6 and
 * the editor zoom exceeds 1, it scales and shifts the painted background to follow the editor's
 * zoom and scroll. Otherwise it paints the background unscaled and adds the marker for the note
 * named by AppSettings.currentHint.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;

public class BgView extends LinearLayout {

	/**
	 * Public so callers can reach the paper settings directly; setBackgroundColor writes into it
	 * instead of into the view's own background.
	 */
	public final PageBackgroundPainter backgroundPainter = new PageBackgroundPainter();

	private Context hostContext;
	private Drawable shadowDrawable;
	private Drawable shapeDrawable;

	public BgView(Context context, AttributeSet attributes) {
		super(context, attributes);

		this.hostContext = context;

		setDrawingCacheEnabled(false);
		setWillNotDraw(false);

		// The marker drawables are loaded only inside FiiNote, which is the only host for which
		// onDraw draws them.
		if (this.hostContext instanceof FiiNote) {
			this.shadowDrawable = context.getResources().getDrawable(R.drawable.hl_shadow);
			this.shapeDrawable = context.getResources().getDrawable(R.drawable.hl_shape);

			// Both drawables share one box from -70/3 to 140/3 scaled units around the view
			// origin, so with scale 3 the box spans -70 to 140 pixels on each axis.
			this.shadowDrawable.setBounds((int) (AppSettings.scale * -70.0F / 3.0F), (int) (AppSettings.scale * -70.0F / 3.0F), (int) (AppSettings.scale * 70.0F * 2.0F / 3.0F),
					(int) (AppSettings.scale * 70.0F * 2.0F / 3.0F));
			this.shapeDrawable.setBounds((int) (AppSettings.scale * -70.0F / 3.0F), (int) (AppSettings.scale * -70.0F / 3.0F), (int) (AppSettings.scale * 70.0F * 2.0F / 3.0F),
					(int) (AppSettings.scale * 70.0F * 2.0F / 3.0F));
		}
	}

	public final void applyBackground(int paperType, String paperText, int backgroundColor, int paperColor) {
		invalidate();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The shorter screen side is passed, so the painter gets the same value in portrait and
		// landscape.
		this.backgroundPainter.setPaper(getContext(), paperType, paperText, backgroundColor, paperColor, Math.min(metrics.widthPixels, metrics.heightPixels));
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (hostContext instanceof FiiNote == false || (((FiiNote) hostContext).activeTarget != 6)) {
		}

		if (hostContext instanceof FiiNote && ((FiiNote) hostContext).activeTarget == 6 && (((FiiNote) hostContext).editor.zoom > 1.0F)) {
			canvas.save();

			// The background zooms a third as fast as the editor: editor zoom 4 gives 2/3 + 4/3 =
			// 2, and zoom 1 would give exactly 1.
			float bgZoom = 2.0F / 3.0F + ((FiiNote) hostContext).editor.zoom / 3.0F;
			canvas.scale(bgZoom, bgZoom);

			int pageWidth = backgroundPainter.getPageWidth(getWidth(), getHeight());
			int pageHeight = backgroundPainter.getPageHeight(getWidth(), getHeight());

			// The background shifts by (bgZoom - 1) times the editor scroll, then is clamped so its
			// right and bottom edges never pass the page; the clamp applies only when both page
			// sizes are positive.
			float offsetX = (bgZoom - 1.0F) * ((FiiNote) hostContext).editor.getScrollX();
			float offsetY = (bgZoom - 1.0F) * ((FiiNote) hostContext).editor.getScrollY();

			if ((pageWidth > 0) && (pageHeight > 0)) {
				// Example: page width 1000, view width 600 and bgZoom 2 cap offsetX at 1000 - 300
				// = 700.
				if (offsetX > pageWidth - getWidth() / bgZoom)
					offsetX = pageWidth - getWidth() / bgZoom;
				if (offsetY > pageHeight - getHeight() / bgZoom)
					offsetY = pageHeight - getHeight() / bgZoom;
			}

			canvas.translate(-offsetX, -offsetY);

			backgroundPainter.draw(canvas, getWidth(), getHeight());

			// Undoes the scale and translate so the canvas is left as it was received.
			canvas.restore();
		} else {
			backgroundPainter.draw(canvas, getWidth(), getHeight());
			if ((hostContext instanceof FiiNote) && (AppSettings.currentHint != null)) {
				NoteEntry entry = NoteManager.findStore(AppSettings.currentHint.noteId).findNoteById(AppSettings.currentHint.storage);
				// colorIndex 0 draws no marker; any other value picks penColors[colorIndex - 1],
				// multiplied over the shape drawable, with the shadow drawn first beneath it.
				if ((entry != null) && (entry.colorIndex != 0)) {
					shadowDrawable.draw(canvas);
					shapeDrawable.setColorFilter(AppSettings.penColors[entry.colorIndex - 1], PorterDuff.Mode.MULTIPLY);
					shapeDrawable.draw(canvas);
				}
			}
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		// Overrides the platform method, so the color goes only to the painter and the
		// LinearLayout's own background is left unchanged.
		this.backgroundPainter.backgroundColor = color;
	}
}
