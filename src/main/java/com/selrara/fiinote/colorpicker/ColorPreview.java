/*
 * Draws a live preview for a ColorPickerPanel, choosing what to show from state.mode. It first
 * paints a backdrop: the calendar view, the editor background with an optional grid, or a plain
 * fill in mode 12. Next comes a sample stroke from BrushRegistry.NONE for stroke modes, or a
 * tinted CategoryCard for mode 4. Last, the colour is drawn as a centred hex label. setState must
 * be called before the first draw, since onDraw reads the state at once; refresh only invalidates.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.category.CategoryCard;
import com.selrara.fiinote.draw.AbstractBrush;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.AppUtils;

public class ColorPreview extends View {

	private ColorPickerPanel state;
	private final Context context;

	private Paint textPaint;
	private Paint.FontMetrics fm;

	private Path path; // Reusable path for drawing brushes and shapes
	private CategoryCard badge; // Mock card used to preview category badges

	public ColorPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.textPaint.setTextAlign(Paint.Align.CENTER);
		this.textPaint.setTextSize(AppSettings.scale * 12.0f);
		this.textPaint.setStyle(Paint.Style.FILL);
		this.fm = new Paint.FontMetrics();
		// Font metrics are read once here, because onDraw uses ascent and descent to centre the
		// hex text and its box.
		this.textPaint.getFontMetrics(this.fm);
		this.path = new Path();

		badge = new CategoryCard(context);
		// The badge is built once with a one-space label; onDraw only changes its colour.
		badge.setData(" ", 0, null, false, false);
	}

	public final void refresh() {
		invalidate();
	}

	public final void setState(ColorPickerPanel state) {
		this.state = state;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		final int m = this.state.mode;
		final int currentColor = this.state.color;

		AbstractBrush b;

		if (this.state.activity instanceof CalendarActivity) {
			((CalendarActivity) this.state.activity).controller.views.calendarView
					.draw(canvas);
		} else if (this.state.activity instanceof FiiNoteBase) {
			// In mode 10 the activity's own backgroundView is recoloured with the picked colour
			// and alpha before it is drawn into the preview.
			if (m == 10) {
				((FiiNoteBase) this.state.activity).backgroundView
						.setBackgroundColor(AppUtils.withAlpha(
								this.state.alphaValue, this.state.color));
			}
			((FiiNoteBase) this.state.activity).backgroundView
					.onDraw(canvas);

			if (m == 10 || m == 11) {
				if (AppSettings.currentHint != null) {
					int lineColor;
					// Mode 11 draws the grid in the picked colour. Mode 10 uses lightColor when
					// the picked colour's darkness differs from the hint's dark mode, and
					// otherwise uses getLineColorOr(PaintPool.darkColor).
					if (m == 11) {
						lineColor = this.state.color;
					} else {
						if (AppUtils.isDark(this.state.color) != AppSettings.currentHint
								.isDarkMode())
							lineColor = PaintPool.lightColor;
						else
							lineColor = AppSettings.currentHint
									.getLineColorOr(PaintPool.darkColor);
					}
					((FiiNoteBase) this.state.activity).editor.drawGrid(
							canvas, 0, 0, 0, 0, 0.3f, lineColor);
				}
			}
		} else if (m == 12) {
			// Any other activity gets a plain fill, and only in mode 12.
			canvas.drawColor(AppUtils.withAlpha(
					this.state.alphaValue, this.state.color));
		}

		// These modes draw a sample stroke sized to the view. Mode 3 uses the brush for
		// state.shapeType, 0 the highlight brush, 13 the shape brush, 14 the line brush, and 7, 8
		// and 9 the pen brush.
		if (m == 3 || m == 9 || m == 13 || m == 14 || m == 8 || m == 7
				|| m == 0) {

			if (m == 3)
				b = (AbstractBrush) BrushRegistry.NONE.getBrush(this.state.shapeType);
			else if (m == 0)
				b = BrushRegistry.NONE.highlightBrush;
			else if (m == 13)
				b = BrushRegistry.NONE.shapeBrush;
			else if (m == 14)
				b = BrushRegistry.NONE.lineBrush;
			else
				b = BrushRegistry.NONE.penBrush;

			// For shape and line modes, an alphaValue below 12.75 (5% of 255) gives an opaque
			// black outline with no fill. Otherwise the outline uses the colour at full alpha and
			// the fill uses it at alphaValue.
			if (m == 13 || m == 14) {
				b.drawStroke(
						context,
						BrushRegistry.NONE,
						canvas,
						getWidth(),
						getHeight(),
						this.state.alphaValue < 12.75f ? -16777216
								: AppUtils.withAlpha(255,
										this.state.color),
						this.state.alphaValue < 12.75f ? 0
								: AppUtils.withAlpha(
										this.state.alphaValue,
										this.state.color),
						m == 0 ? (AppSettings
								.load(
										(Context) null).boldWidth / 1.7f)
								* AppSettings.scale
								: this.state.alpha
										* this.state.strokeSize
										* AppSettings.scale,
						this.state.lineStyle, this.path);
			} else {
				// Width is boldWidth / 1.7 times scale for the highlighter (mode 0), and alpha ×
				// strokeSize × scale for the rest. For example, boldWidth 17 at scale 2 gives 20.
				// The fill is the colour at alpha 128 only when state.filled is set.
				b.drawStroke(context, BrushRegistry.NONE,
						canvas, getWidth(), getHeight(),
						AppUtils.withAlpha(
								this.state.alphaValue,
								this.state.color),
						this.state.filled ? AppUtils
								.withAlpha(128, this.state.color)
								: 0,
						m == 0 ? (AppSettings
								.load(
										(Context) null).boldWidth / 1.7f)
								* AppSettings.scale
								: this.state.alpha
										* this.state.strokeSize
										* AppSettings.scale,
						this.state.lineStyle, this.path);
			}
		} else if (m == 4) {
			badge.setColor(AppUtils.withAlpha(135, this.state.color));
			canvas.save();
			// The canvas is shifted by half the spare width and height so the card is centred.
			// restore then drops the shift before the text is drawn.
			canvas.translate((getWidth()-badge.cardWidth)/2, (getHeight()-badge.cardHeight)/2);
			badge.draw(canvas);
			canvas.restore();
		}

		String hexColor = Integer.toHexString(currentColor).toUpperCase();
		// toHexString drops leading zeros, so a colour whose alpha is below 0x10 gives fewer than
		// 8 digits and no label. For example, 0x0AFF0000 gives 7 digits.
		if (hexColor.length() == 8) {
			// The alpha byte is cut off, so 0xFF3366CC shows as "# 3366CC".
			hexColor = "# " + hexColor.substring(2);

			int textDrawColor;
			if (m == 5) {
				float tw = this.textPaint.measureText(hexColor);
				// Mode 5 first fills a box the width of the text and the height of the font with
				// the colour at alpha 0xC0. It then picks white or black text by that colour's
				// darkness.
				this.textPaint
						.setColor(0xc0000000 | (0xffffff & currentColor));
				canvas.drawRect((getWidth() - tw) / 2,
						(getHeight() - (fm.descent - fm.ascent)) / 2,
						(getWidth() + tw) / 2,
						(getHeight() + (fm.descent - fm.ascent)) / 2,
						this.textPaint);
				if (AppUtils.isDark(currentColor)) {
					textDrawColor = AppSettings.load((Context) null).whiteColor;
				} else {
					textDrawColor = PaintPool.blackColor;
				}
			} else {
				if (m == 3 || m == 9 || m == 8 || m == 7 || m == 0) {
					// Stroke modes use black at alpha 0x55, so the label sits lightly over the
					// sample.
					textDrawColor = 0x55000000 | (0xffffff & PaintPool.blackColor);
				} else if (m == 1 || m == 2 || m == 6) {
					textDrawColor = currentColor;
				} else if (m == 10 || m == 4 || m == 12) {
					if (AppUtils.isDark(currentColor)) {
						textDrawColor = AppSettings.load((Context) null).whiteColor;
					} else {
						textDrawColor = PaintPool.blackColor;
					}
				} else {
					textDrawColor = PaintPool.blackColor;
				}
			}
			this.textPaint.setColor(textDrawColor);

			// Ascent is negative, so a baseline at (height - descent - ascent) / 2 centres the
			// glyph box vertically.
			canvas.drawText(hexColor, getWidth() / 2,
					(getHeight() + -fm.descent - fm.ascent) / 2, this.textPaint);
		}

	}
}
