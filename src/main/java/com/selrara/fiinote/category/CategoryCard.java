/*
 * Draws one book or category tile: a rounded fill blended onto white, a stacked second sheet with
 * a folder icon for groups, a selection frame, a centered add icon when the text is empty, and a
 * count badge. The full constructor sizes the tile at 91 by 98 scaled units and then calls bind,
 * which picks the title and colors and passes them to setData and setColor. The one-argument
 * constructor builds a two-thirds sized tile and leaves binding to the caller. onDraw reads only
 * the state those setters store.
 */
package com.selrara.fiinote.category;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteItem;
import com.selrara.fiinote.io.AppUtils;

public final class CategoryCard extends TextView {

	/**
	 * Base color last passed to setColor; onDraw also uses it to choose between the dark and light
	 * browser icons.
	 */
	public int color;
	public int cardWidth;
	public int cardHeight;

	/**
	 * The base color blended onto opaque white; it fills only cards without childColors.
	 */
	private int fillColor;
	private Drawable addIcon;
	private Drawable browserIconDark;
	private Drawable browserIconLight;
	private Drawable folderIcon;
	/**
	 * Count drawn in the lower right corner, shown only when positive and the card has text.
	 */
	private int badgeCount;
	/**
	 * Colors of up to three children for group cards; a non-null value switches onDraw to the
	 * stacked two-sheet drawing.
	 */
	private int[] childColors;
	private boolean showBrowserIcon;
	public boolean selected;
	private float padding;
	private float inset;
	private float iconMargin;

	/**
	 * Shared by every card, and each constructor resets its stroke width to the current scale, so
	 * all frames share one width.
	 */
	public static Paint selectionPaint;
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	static {
		selectionPaint = new Paint();
		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setColor(0xffbebebe);
	}

	public CategoryCard(Context ctx, NoteItem node, int color, boolean selected, boolean showBrowserBtn) {
		super(ctx);
		final Resources res = ctx.getResources();
		addIcon = res.getDrawable(R.drawable.book_add);
		browserIconDark = res.getDrawable(R.drawable.menu_browser_b);
		browserIconLight = res.getDrawable(R.drawable.menu_browser_w);
		folderIcon = res.getDrawable(R.drawable.closed_folder);
		selectionPaint.setStrokeWidth(AppSettings.scale);
		getPaint().setTextSize(14 * AppSettings.scale);
		cardWidth = (int) (91 * AppSettings.scale);
		cardHeight = (int) (98 * AppSettings.scale);
		padding = 6 * AppSettings.scale;
		inset = 4 * AppSettings.scale;
		iconMargin = 7 * AppSettings.scale;
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// The shadow is offset two scaled units down and right, which is why the sheets keep a
		// padding margin inside the tile.
		fillPaint.setShadowLayer(3 * AppSettings.scale, 2 * AppSettings.scale, 2 * AppSettings.scale, 0xff000000);
		textPaint.setTextSize(10 * AppSettings.scale);

		setBackgroundResource(R.drawable.menu_background);
		setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(cardWidth, cardHeight);
		p.rightMargin = (int) (5 * AppSettings.scale);
		p.leftMargin = (int) (5 * AppSettings.scale);
		setLayoutParams(p);
		setPadding((int) padding, (int) padding, (int) padding, (int) padding);
		bind(ctx, node, color, selected, showBrowserBtn);
	}

	public CategoryCard(Context ctx) {
		super(ctx);
		final Resources res = ctx.getResources();
		addIcon = res.getDrawable(R.drawable.book_add);
		browserIconDark = res.getDrawable(R.drawable.menu_browser_b);
		browserIconLight = res.getDrawable(R.drawable.menu_browser_w);
		folderIcon = res.getDrawable(R.drawable.closed_folder);
		selectionPaint.setStrokeWidth(AppSettings.scale);
		// Text and card size are scaled by two thirds here, while margins, padding, inset and
		// iconMargin stay at full scale.
		getPaint().setTextSize(14 * AppSettings.scale * 2 / 3);
		setBackgroundResource(R.drawable.menu_background);
		setGravity(Gravity.CENTER);
		cardWidth = (int) (91 * AppSettings.scale * 2 / 3);
		cardHeight = (int) (98 * AppSettings.scale * 2 / 3);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(cardWidth, cardHeight);
		p.rightMargin = (int) (5 * AppSettings.scale);
		p.leftMargin = (int) (5 * AppSettings.scale);
		setLayoutParams(p);
		padding = 6 * AppSettings.scale;
		inset = 4 * AppSettings.scale;
		iconMargin = 7 * AppSettings.scale;
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setShadowLayer(3 * AppSettings.scale, 2 * AppSettings.scale, 2 * AppSettings.scale, 0xff000000);
		textPaint.setTextSize(10 * AppSettings.scale * 2 / 3);
		textPaint.setTextAlign(Paint.Align.RIGHT);
	}

	// Blends color1 over color2 using color1's alpha; the result is opaque.
	public static int blendColors(int color1, int color2) {
		// Channels are mixed linearly by color1's alpha and truncated to int: alpha 0xFF returns
		// color1's channels and alpha 0 returns color2's.
		final float ratio = (color1 >> 24 & 0xff) / 255f;
		final float ratio2 = 1 - ratio;
		int r = (int) ((color1 >> 16 & 0xff) * ratio + (color2 >> 16 & 0xff) * ratio2);
		int g = (int) ((color1 >> 8 & 0xff) * ratio + (color2 >> 8 & 0xff) * ratio2);
		int b = (int) ((color1 & 0xff) * ratio + (color2 & 0xff) * ratio2);
		return AppUtils.makeColor(r, g, b);
	}

	public void setColor(int color) {
		this.color = color;
		fillColor = blendColors(this.color, 0xffffffff);
		// Text color follows the base color, not the blended fill: dark colors get the settings'
		// white and light ones black, and the badge paint uses the same color at alpha 0xC0.
		if (AppUtils.isDark(this.color)) {
			setTextColor(AppSettings.load(null).whiteColor);
			textPaint.setColor(AppUtils.withAlpha(0xC0, AppSettings.load(null).whiteColor));
		} else {
			setTextColor(0xff000000);
			textPaint.setColor(AppUtils.withAlpha(0xC0, 0xff000000));
		}
		invalidate();
	}

	public void bind(Context ctx, NoteItem node, int color, boolean selected, boolean showBrowserBtn) {
		String title;
		if (node instanceof CategoryGroup) {
			// Group names carry the four-character prefix CategoryGroup adds, so substring(4)
			// removes it; group colors come from the children and setColor is not called.
			title = node.fileName.substring(4);
			setData(title, node.cacheIndex, ((CategoryGroup) node).previewCounts(color), selected, false);
		} else if (showBrowserBtn) {
			title = NoteManager.folderTitle(ctx, node.fileName);
			setData(title, node.cacheIndex, null, selected, false);
			setColor(color);
		} else {
			title = node.getDisplayName(ctx);
			setData(title, node.cacheIndex, null, selected, true);
			setColor(node.colorOr(color));
		}
	}

	public void setData(String text, int cacheIndex, int[] cardColors, boolean selected, boolean showBrowserBtn) {
		childColors = cardColors;
		this.selected = selected;
		badgeCount = cacheIndex;
		showBrowserIcon = showBrowserBtn;
		// Only group cards pass cardColors, and their text color follows the first child's color
		// because setColor is skipped for them.
		if (cardColors != null) {
			if (AppUtils.isDark(cardColors[0])) {
				setTextColor(AppSettings.load(null).whiteColor);
				textPaint.setColor(AppUtils.withAlpha(0xC0, AppSettings.load(null).whiteColor));
			} else {
				setTextColor(0xff000000);
				textPaint.setColor(AppUtils.withAlpha(0xC0, 0xff000000));
			}
		}
		setText(text);
	}

	public void markSelected(boolean selected) {
		this.selected = selected;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (childColors != null) {
			// The back sheet uses the second child's color when exactly two children exist,
			// otherwise the first; the front sheet, shifted down and right by inset, always uses
			// the first.
			int topColor = (childColors.length == 2) ? childColors[1] : childColors[0];
			fillPaint.setColor(blendColors(topColor, 0xffffffff));
			final RectF r1 = new RectF(padding, padding, cardWidth - padding - inset, cardHeight - padding - inset);
			canvas.drawRoundRect(r1, 2 * AppSettings.scale, 2 * AppSettings.scale, fillPaint);
			fillPaint.setColor(blendColors(childColors[0], 0xffffffff));
			final RectF r2 = new RectF(padding + inset, padding + inset, cardWidth - padding, cardHeight - padding);
			canvas.drawRoundRect(r2, 2 * AppSettings.scale, 2 * AppSettings.scale, fillPaint);
			Drawable icon = folderIcon;
			// The icon sits in the top right corner, padding plus iconMargin in from the edges;
			// the plus and minus one trim one pixel off its intrinsic width and height.
			icon.setBounds((int) (cardWidth - padding - iconMargin - icon.getIntrinsicWidth() + 1),
					(int) (padding + iconMargin),
					(int) (cardWidth - padding - iconMargin),
					(int) (padding + iconMargin + icon.getIntrinsicHeight() - 1));
			icon.draw(canvas);
		} else {
			fillPaint.setColor(fillColor);
			final RectF r2 = new RectF(padding, padding, cardWidth - padding, cardHeight - padding);
			canvas.drawRoundRect(r2, 2 * AppSettings.scale, 2 * AppSettings.scale, fillPaint);
		}
		if (selected) {
			// The selection frame is inset one scaled unit from every edge of the tile.
			canvas.drawRect(AppSettings.scale, AppSettings.scale, cardWidth - AppSettings.scale, cardHeight - AppSettings.scale, selectionPaint);
			if (showBrowserIcon) {
				Drawable icon;
				if (AppUtils.isDark(color)) {
					icon = browserIconDark;
				} else {
					icon = browserIconLight;
				}
				icon.setBounds((int) (cardWidth - padding - iconMargin - icon.getIntrinsicWidth() + 1),
						(int) (padding + iconMargin),
						(int) (cardWidth - padding - iconMargin),
						(int) (padding + iconMargin + icon.getIntrinsicHeight() - 1));
				icon.draw(canvas);
			}
		}
		// An empty title marks the add card, whose icon is centered by halving with shifts: a
		// 91-pixel card and a 24-pixel icon give left (91-24)>>1 = 33.
		if (getText().length() == 0) {
			int left = (cardWidth - addIcon.getIntrinsicWidth()) >> 1;
			int top = (cardHeight >> 1) - (addIcon.getIntrinsicHeight() >> 1);
			addIcon.setBounds(left, top, left + addIcon.getIntrinsicWidth(), top + addIcon.getIntrinsicHeight());
			addIcon.draw(canvas);
		}

		// Text is drawn after the fills and icons so it sits on top of them, and the badge after
		// the text.
		super.onDraw(canvas);

		if (getText().length() != 0 && badgeCount > 0) {
			// Alignment is set on each draw because the full constructor never sets it; the badge
			// sits two paddings in from the right and bottom, raised by the paint's descent.
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(badgeCount + "", cardWidth - padding - padding, cardHeight
					- padding - padding - textPaint.descent(), textPaint);
		}
	}

}
