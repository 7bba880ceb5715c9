/*
 * Draws one browser grid cell straight onto a canvas, either a group header or a note card. bind
 * stores the item, builds a StaticLayout for the title text and updates the sibling HighlightView;
 * onDraw later paints a themed background, the texts and a cached thumbnail using that layout and
 * the stored font metrics. bind and onDraw both reconfigure the one TextPaint, so each step sets
 * size, boldness and alignment before using it. The theme is chosen by testing
 * PaintPool.blackColor against Color.BLACK: any other value selects the dark drawables and colors.
 */
package com.selrara.fiinote.browser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.commonviews.BrowserItem;
import com.selrara.fiinote.commonviews.ItemBinder;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.CachedBitmap;
import com.selrara.fiinote.fileops.AlarmScheduler;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.notes.Alarm;
import com.selrara.fiinote.text.IconCache;

import java.io.File;

public class PageGridItemView extends View implements ItemBinder
{
	final Activity activity;
	private BitmapDrawable gridBgLight;
	private BitmapDrawable gridBgDark;
	private BitmapDrawable noteBgLight;
	private BitmapDrawable noteBgDark;
	
	/**
	 * Static, so all instances share this paint and the rect below; each draw sets their color and
	 * bounds before use.
	 */
	private static Paint bgPaint = new Paint();
	private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private static RectF rect = new RectF();
	
	private BrowserItem item;
	private Typeface typeface;
	/**
	 * Metrics for the 19-unit bold header text and the 15-unit body text, used by onDraw to center
	 * text and place baselines; bind recomputes them when the typeface changes.
	 */
	private Paint.FontMetrics titleMetrics, bodyMetrics;
	private StaticLayout layout;

	public PageGridItemView(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		
		activity = (Activity) context;
		Resources res = context.getResources();
		gridBgLight = (BitmapDrawable)res.getDrawable(R.drawable.browser_grid_g_w);
		gridBgDark = (BitmapDrawable)res.getDrawable(R.drawable.browser_grid_g_b);
		noteBgLight = (BitmapDrawable)res.getDrawable(R.drawable.browser_grid_n_w);
		noteBgDark = (BitmapDrawable)res.getDrawable(R.drawable.browser_grid_n_b);
		
		textPaint.setTextSize(19 * AppSettings.scale);
		textPaint.setFakeBoldText(true);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		titleMetrics = textPaint.getFontMetrics();
		
		textPaint.setTextSize(15 * AppSettings.scale);
		textPaint.setFakeBoldText(false);
		bodyMetrics = textPaint.getFontMetrics();
	}
	
	/**
	 * Must run before onDraw can draw anything, since onDraw reads layout. A null item.source
	 * marks a group header; otherwise the item is a note page.
	 */
	@Override
	public final void bind(View rootLayout, BrowserItem item, int index, int row, boolean dragRow, Typeface tf)
	{
		this.item = item;
		textPaint.setTypeface(tf);
		
		HighlightView hlv = (HighlightView) rootLayout.findViewById(R.id.pg_highl);
		if (item.source == null)
		{
			// Group headers never show a highlight.
			if (hlv != null) hlv.setVisibility(View.INVISIBLE);
			
			textPaint.setTextSize(16 * AppSettings.scale);
			textPaint.setFakeBoldText(false);
			textPaint.setTextAlign(Paint.Align.LEFT);
			// Built first with ALIGN_OPPOSITE, then rebuilt with ALIGN_NORMAL if the first
			// paragraph is right-to-left, so the text sits at the right edge for both text
			// directions.
			layout = new StaticLayout(item.title, textPaint, (int)(132 * AppSettings.scale), Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
			if (layout.getParagraphDirection(0) == Layout.DIR_RIGHT_TO_LEFT)
				layout = new StaticLayout(item.title, textPaint, (int)(132 * AppSettings.scale), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		}
		else
		{
			if (hlv != null)
			{
				if (item.source.colorIndex != 0)
				{
					// colorIndex is 1-based and 0 means none, so 3 selects penColors[2].
					hlv.setColor(AppSettings.penColors[item.source.colorIndex-1]);
					hlv.setVisibility(View.VISIBLE);
					// The highlight is clickable only inside BrowserActivity and for a row other
					// than -1; otherwise it gets no listener and a transparent background.
					hlv.setOnClickListener(activity instanceof BrowserActivity && row != -1 ? new PageItemClickListener(this, row, item, index) : null);
					hlv.setClickable(activity instanceof BrowserActivity && row != -1);
					if (!(activity instanceof BrowserActivity) || row == -1) {
						hlv.setBackgroundColor(Color.TRANSPARENT);
					}
				}
				else hlv.setVisibility(View.INVISIBLE);
			}
			
			FiiSpannableStringBuilder ssb = new FiiSpannableStringBuilder(item.source.getTitle(true));
			// A page's reminder is the alarm that links to its file.
			Alarm alarm = AlarmScheduler.getInstance() == null ? null : AlarmScheduler.getInstance().findByFile(item.source.fileName);
			if (alarm != null && alarm.isSet())
			{
				boolean touchFriendly = AppSettings.load(activity).dateFormatIndex == 1;
				String reminder = AppUtils.formatDate(touchFriendly,alarm.getDateTime().getTime()) + " ";
				ssb.insert(0, reminder);
				// The spans end at reminder.length() - 1, leaving the trailing space unstyled
				// between the colored date and the title. For a 10-character date the string has
				// 11 characters and the spans cover characters 0 to 9.
				ssb.setSpan(new BackgroundColorSpan(0xFF33B3E2), 0, reminder.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, reminder.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new RelativeSizeSpan(0.8f), 0, reminder.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textPaint.setFakeBoldText(true);
			textPaint.setTextSize(15 * AppSettings.scale);
			textPaint.setTextAlign(Paint.Align.LEFT);
			// Note titles wrap at 146 units, the same width the thumbnail is scaled to in onDraw.
			layout = new StaticLayout(ssb, textPaint, (int) (146 * AppSettings.scale), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		}
		
		// The metrics depend on the typeface, so they are recomputed only when it differs from the
		// last one bound.
		if (typeface != tf)
		{
			typeface = tf;
			textPaint.setTypeface(typeface);
			
			textPaint.setTextSize(19 * AppSettings.scale);
			textPaint.setFakeBoldText(true);
			textPaint.setTextAlign(Paint.Align.RIGHT);
			titleMetrics = textPaint.getFontMetrics();
			
			textPaint.setTextSize(15 * AppSettings.scale);
			textPaint.setFakeBoldText(false);
			bodyMetrics = textPaint.getFontMetrics();
		}
		
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		// Nothing is drawn until bind has supplied an item.
		if (item != null)
		{
		if (item.source == null)
		{
		// group title
		
		BitmapDrawable bg;
		if (PaintPool.blackColor != Color.BLACK)
			bg = gridBgDark;
		else
			bg = gridBgLight;
		
		bg.setBounds(0, 0, getWidth(), getHeight());
		bg.draw(canvas);
		
		if (PaintPool.blackColor != Color.BLACK)
		{
			bgPaint.setColor(0xFF333333);
			textPaint.setColor(0xFF006680);
		}
		else
		{
			bgPaint.setColor(0xFFe1e1e1);
			textPaint.setColor(0xFF0085A6);
		}
		
		// A band running from 52 to 84 units down, inset 12 units on each side; the group name is
		// right-aligned in it, 14 units from the right edge.
		rect.set(12f * AppSettings.scale, 52f * AppSettings.scale, getWidth() - 12f * AppSettings.scale, 84f * AppSettings.scale);
		canvas.drawRect(rect, bgPaint);
		
		textPaint.setTextSize(19 * AppSettings.scale);
		textPaint.setFakeBoldText(true);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		// Baseline = band center + (-descent - ascent) / 2; ascent is negative, so the text's
		// visual middle lands on the band center. With ascent -18 and descent 5 the baseline is
		// 6.5 below the center.
		canvas.drawText(item.text, getWidth() - 14 * AppSettings.scale, rect.centerY() + (-titleMetrics.descent - titleMetrics.ascent)/2, textPaint);
		
		if (PaintPool.blackColor != Color.BLACK)
		{
			textPaint.setColor(0xFF555555);
		}
		else
		{
			textPaint.setColor(0xFFAAAAAA);
		}
		
		// The layout draws with this same paint, so the color set above and the settings restored
		// here apply to the text it renders.
		textPaint.setTextSize(16 * AppSettings.scale);
		textPaint.setFakeBoldText(false);
		textPaint.setTextAlign(Paint.Align.LEFT);
		// Centers the text block vertically on a point 120 units down: a layout 40 units tall
		// starts at 100.
		canvas.translate(14 * AppSettings.scale,
				120 * AppSettings.scale - layout.getHeight()/2);
		layout.draw(canvas);
		}
		else
		{
		// note view
		
		BitmapDrawable bg;
		if (PaintPool.blackColor != Color.BLACK)
			bg = noteBgDark;
		else
			bg = noteBgLight;
		
		bg.setBounds(0, 0, getWidth(), getHeight());
		bg.draw(canvas);

		String folder = item.source.folder;
		folder = NoteManager.folderName(getContext(), NoteManager.stripFolder(folder));
		folder = AppUtils.getFileName(folder);
		
		textPaint.setColor(0xFF808080);
		textPaint.setFakeBoldText(false);
		
		textPaint.setTextSize(15 * AppSettings.scale);
		
		float strW = 0;
		// The sort number in the bottom-right corner is hidden in browser selection mode; strW
		// then stays 0 and the pin icon moves right to its 25-unit limit.
		if (!(activity instanceof BrowserActivity) || !((BrowserActivity)activity).selectionMode)
		{
		textPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(""+item.source.sortIndex, getWidth()-7*AppSettings.scale, getHeight()-9*AppSettings.scale-bodyMetrics.descent, textPaint);

		strW = textPaint.measureText(""+item.source.sortIndex);
		}
		
		// draw the icon left of the number
		
		if (item.source.isPinned)
		{
			// Icon 15 is scaled to 16 units tall, and its right edge goes 3 units left of the
			// number or at width minus 25, whichever is further left. At scale 1 with a 20-pixel
			// number in a 160-wide cell, min(130, 135) = 130.
			Bitmap b = IconCache.getInstance(activity).getBitmap(15);
			
			float scale = 16 * AppSettings.scale / b.getHeight();
			float y = getHeight() - AppSettings.scale * 11f - b.getHeight() * scale;
			float x = Math.min(getWidth() - 7*AppSettings.scale - strW - 3*AppSettings.scale,
					getWidth() - 25*AppSettings.scale) - b.getWidth() * scale;
			
			Matrix m = new Matrix();
			m.setScale(scale, scale);
			m.postTranslate(x, y);
			
			canvas.drawBitmap(b, m, PaintPool.smoothPaint);
		}
		
		// draw folder name, clipping text if needed
		canvas.save();
		// The clip runs from the footer text's ascent line to the bottom and stops 37 units short
		// of the right edge, so a long folder name is cut off before the number and the icon.
		canvas.clipRect(0, getHeight()-9*AppSettings.scale-bodyMetrics.descent + bodyMetrics.ascent, getWidth()-37*AppSettings.scale, getHeight());
		
		textPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(folder, 7*AppSettings.scale, getHeight()-9*AppSettings.scale-bodyMetrics.descent, textPaint);

		canvas.restore();

		// Not wrapped in save/restore, so this clip stays in force for the thumbnail and the title
		// drawn below, keeping them above the footer line.
		canvas.clipRect(0, 0, getWidth(), getHeight()-9*AppSettings.scale-bodyMetrics.descent + bodyMetrics.ascent);

		// The thumbnail area runs from 3 units below the title layout to 3 units above the footer
		// text; the thumbnail is drawn only for unpinned notes when this area is taller than 60
		// units.
		float thumbBeginY = 11*AppSettings.scale+layout.getHeight() + 3*AppSettings.scale;
		float thumbEndY = getHeight()-9*AppSettings.scale-bodyMetrics.descent + bodyMetrics.ascent - 3*AppSettings.scale;
		
		if (!item.source.isPinned && thumbEndY-thumbBeginY > 60*AppSettings.scale)
		{
			File img = new File(item.source.getThumbnailPath());
			// If no thumbnail file exists and the note's own file is not missing, the browser
			// activity is asked to scheduleRefresh instead.
			if (img.exists())
			{
				// Access is synchronized on the shared cache. The key joins the file name and the
				// folder, so notes with the same name in different folders get separate entries.
				synchronized (BitmapCache.instance)
				{
					CachedBitmap cb = BitmapCache.instance.load(img.getAbsolutePath(), 0, 0, "thumb" + item.source.fileName + "+" + item.source.folder);
					if (cb != null)
					{
						canvas.save();
	
						// Scales the bitmap to the 146-unit width and clips it to the thumbnail
						// area, so a tall image shows only its top part.
						float scale = 146 * AppSettings.scale / cb.bitmap.getWidth();
						canvas.clipRect(7 * AppSettings.scale, thumbBeginY, (7 + 146) * AppSettings.scale, thumbEndY);
						canvas.translate(7 * AppSettings.scale, thumbBeginY);
						canvas.scale(scale, scale);
						
						canvas.drawBitmap(cb.bitmap, 0, 0, PaintPool.smoothPaint);
						
						canvas.restore();
					}
				}
			}
			else
				if ((activity instanceof BrowserActivity) && !item.source.isMissingFile())
					((BrowserActivity)activity).scheduleRefresh();
		}
		
		// note title
		
		textPaint.setFakeBoldText(true);
		
		// The title goes 7 units in and 11 units down; that 11 is also the start used for
		// thumbBeginY.
		canvas.translate(7*AppSettings.scale, 11*AppSettings.scale);
		layout.draw(canvas);
		
		}
		}
	}
}
