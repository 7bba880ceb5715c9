/*
 * Shows a list of text items as tappable RectangleTextView children that wrap into rows. Each set
 * method fills items, removes all children and calls addItemViews, which gives each child a fixed
 * width stored in both its tag and its layout params. onMeasure packs children into rows by that
 * tag width and records each row's size in rowSizes. onLayout reads rowSizes and throws unless a
 * measure pass has run over the current children.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.ShortcutCache;

import java.util.ArrayList;
import java.util.HashMap;

public class ArticleTypeViewGroup extends ViewGroup {

	final Activity activity;
	/**
	 * These four sizes are multiplied by AppSettings.scale once in the constructor, so at scale 2
	 * itemHeight becomes 76.
	 */
	private int itemHeight = 38;
	private int minItemWidth = 38;
	private int maxItemWidth = 152;
	private int itemPadding = 5;

	private int rowCount;
	// row number (1-based) -> number of items in that row
	private HashMap rowSizes;
	private ArrayList items;
	int itemCount;
	SearchPanel source;
	TextView titleView;
	/**
	 * Only setItemsWithTitle and setCharItems set this, and nothing sets it back to false, so it
	 * stays on for later setItems calls.
	 */
	boolean plainMode;

	public ArticleTypeViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		activity = (Activity) context;

		itemHeight *= AppSettings.scale;
		minItemWidth *= AppSettings.scale;
		maxItemWidth *= AppSettings.scale;
		itemPadding *= AppSettings.scale;

		rowSizes = new HashMap(5);
	}

	/**
	 * Sums rows 1 to rowCount only, because rowSizes is never cleared and may keep entries above
	 * rowCount from an earlier, longer layout.
	 */
	private int countItemsUpTo(int rowCount) {
		int total = 0;
		for (int i = 1; i <= rowCount; i++)
			total += ((Integer) rowSizes.get(i)).intValue();
		return total;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() != countItemsUpTo(rowCount))
			throw new UnknownError("count != total");

		int offset = 0;
		int top = 0;
		int width, height = 0, left;
		for (int rowNumber = 0; rowNumber < rowCount; rowNumber++) {
			int count = ((Integer) rowSizes.get(rowNumber + 1)).intValue();

			left = 0;
			for (int j = 0; j < count; j++) {
				RectangleTextView v = (RectangleTextView) getChildAt(offset + j);

				width = v.getMeasuredWidth();
				height = v.getMeasuredHeight();

				v.layout(left, top, left + width, top + height);
				left += width;
			}

			offset += count;
			// Each row steps down by its last child's height, which is itemHeight from
			// addItemViews.
			top += height;
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int rowWidth = MeasureSpec.getSize(widthMeasureSpec);

		int sumWidth = rowWidth;
		int rowCount = 1;
		int currentRowNumber = 0;

		int count = getChildCount();

		// wrap children into rows by their preferred width stored in the tag
		for (int i = 0; i < count; i++) {

			RectangleTextView v = (RectangleTextView) getChildAt(i);

			int subChildWidth = ((Integer) v.getTag()).intValue();

			sumWidth -= subChildWidth;

			// When an item no longer fits, the finished row is stored and the item opens a new
			// one: with rowWidth 300 and widths 100, 120 and 90 the rows are {1:2, 2:1}, so the
			// height is 2 * itemHeight.
			if (sumWidth < 0) {
				this.rowSizes.put(Integer.valueOf(rowCount),
						Integer.valueOf(currentRowNumber));
				sumWidth = rowWidth - subChildWidth;
				rowCount++;
				currentRowNumber = 1;
			} else {
				currentRowNumber++;
			}

		}

		// The last row is always stored, so zero children still give one row of zero items and one
		// itemHeight.
		this.rowSizes.put(Integer.valueOf(rowCount),
				Integer.valueOf(currentRowNumber));

		this.rowCount = rowCount;

		if (count != countItemsUpTo(rowCount))
			throw new UnknownError("count != total");

		int cd = getChildCount();
		for (int i = 0; i < cd; i++) {

			RectangleTextView v = (RectangleTextView) getChildAt(i);

			LayoutParams lp = v.getLayoutParams();

			int w = MeasureSpec.makeMeasureSpec(lp.width,
					MeasureSpec.EXACTLY);
			int h = MeasureSpec.makeMeasureSpec(lp.height,
					MeasureSpec.EXACTLY);

			v.measure(w, h);
		}

		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowCount * itemHeight,
				MeasureSpec.EXACTLY));
	}

	private void addItemViews(final int count) {

		// The last item gets a different fill only when no title view or search panel was set and
		// the activity is FiiNote.
		final boolean bookmark_style = (titleView == null && source == null && activity instanceof FiiNote);

		for (int i = 0; i < count; i++) {

			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					itemHeight);

			RectangleTextView v = new RectangleTextView(activity);

			final String item = (String) items.get(i);

			FiiSpannableStringBuilder ssb = plainMode ? null : ShortcutCache
					.toStyledText(item, false);

			String redText;
			int redTextIndex;
			// Outside plain mode only the text after the last ## is shown, unless there is none or
			// ## ends the item: a##b shows b, and a## shows a##.
			if ((plainMode || (redTextIndex = item.lastIndexOf("##")) == -1)
					|| redTextIndex == item.length() - 2) {
				redText = item;
			} else {
				redText = item.substring(redTextIndex + 2);
			}

			v.getTextPaint().setTextSize(12 * AppSettings.scale);

			v.setText(redText);
			v.setBackgroundResource(R.drawable.btn_background);
			v.setClickable(true);

			final Paint p = v.getTextPaint();

			int ch;
			// The last item gets a fixed width; every other item takes its text width plus
			// padding, clamped between the min and max item widths.
			if (itemCount - 1 == i) {
				ch = (int) (40 * AppSettings.scale);
			} else {
				ch = (int) p.measureText(redText) + itemPadding * 2;

				if (ch < minItemWidth) {
					ch = minItemWidth;
				} else if (ch > maxItemWidth) {
					ch = maxItemWidth;
				}

			}

			v.setTag(Integer.valueOf(ch));

			lp.width = ch;
			v.setLayoutParams(lp);

			if (bookmark_style) {
				if (itemCount - 1 == i)
					v.setColors(0xff33b3e2);
				else
					v.setColors(0xffbababa);
			} else {
				v.setColors(0xffbababa);
			}

			v.setOnClickListener(new TagInsertListener(this,i,item,ssb));
							
			this.addView(v, i);
		}
	}

	public final void setItemsWithTitle(TextView title, final String nl[]) {
		this.titleView = title;
		plainMode = true;

		final int count = nl.length;
		items = new ArrayList(count);
		for (int i = 0; i < nl.length; i++) {
			items.add(nl[i]);
		}

		itemCount = count;
		this.removeAllViews();
		addItemViews(itemCount);
	}

	public final void setItemsWithSource(SearchPanel s, String[] nl) {
		this.source = s;

		final int count = nl.length;
		items = new ArrayList(count);
		for (int i = 0; i < nl.length; i++) {
			items.add(nl[i]);
		}

		itemCount = count;
		this.removeAllViews();
		addItemViews(itemCount);
	}

	public final void setCharItems(char nl[]) {
		source = null;
		plainMode = true;

		// One extra slot for the trailing +- item, which as the last item gets the fixed width.
		final int count = nl.length + 1;
		items = new ArrayList(count);
		for (int i = 0; i < nl.length; i++) {
			items.add(String.valueOf(nl[i]));
		}
		items.add("+-");

		itemCount = count;
		this.removeAllViews();
		addItemViews(itemCount);
	}

	public final void setItems(String[] nl) {
		source = null;

		final int count = nl.length;
		items = new ArrayList(count);
		for (int i = 0; i < nl.length; i++) {
			items.add(nl[i]);
		}

		itemCount = count;
		this.removeAllViews();
		addItemViews(itemCount);
	}

}
