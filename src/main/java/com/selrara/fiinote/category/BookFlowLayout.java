/*
 * Lays out one button per note item as a wrapping flow of fixed-height rows, reusing text views
 * pooled in the owning BooksViewGroup. setItems builds the buttons through createButton, which
 * stores each button's computed width in its tag. onMeasure packs those widths greedily into rows
 * and records the cell count per row in rowCellCounts, and onLayout reads that map to place
 * children left to right, row after row. Taps and long presses go back to the group's listener to
 * select a book or open its context menu; the trailing "+-" button opens the tags dialog instead.
 */
package com.selrara.fiinote.category;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.CompoundTagsDialog;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.notes.NoteItem;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.leftmenu.RectangleTextView;

import java.util.HashMap;

final class BookFlowLayout extends ViewGroup {
	final BooksViewGroup books;

	/**
	 * Base sizes are multiplied by AppSettings.scale once in the constructor, so after
	 * construction they are in pixels.
	 */
	private int buttonHeight = 38;
	private int minButtonWidth = 38;
	private int padding = 12;
	private int rowCount;
	/**
	 * Maps a 1-based row number to how many buttons sit in that row; written by onMeasure and read
	 * by onLayout.
	 */
	private HashMap rowCellCounts;
	
	public BookFlowLayout(BooksViewGroup grp, Context context) {
		super(context);
		books = grp;
		buttonHeight = (int)(buttonHeight * AppSettings.scale);
		minButtonWidth = (int)(minButtonWidth * AppSettings.scale);
		padding = (int)(padding * AppSettings.scale);
		rowCellCounts = new HashMap(5);
	}

	/**
	 * Adds the counts of rows 1..rows; every row in that range must have an entry, or unboxing a
	 * null count fails.
	 */
	private int sumCellsUpTo(int rows) {
		int total = 0;
		Integer cols;
		for (int i=1; i<=rows; i++) {
			cols = (Integer)rowCellCounts.get(i);
			total += cols.intValue();
		}
		return total;
	}
	
	private RectangleTextView createButton(final NoteIndex category, final NoteItem item, boolean selected) {
		int maxWidth = getWidth();
		final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,buttonHeight);
		RectangleTextView tv;
		// Takes a pooled view when one exists and clears its pressed state, since the previous
		// owner may have left it pressed.
		if (books.recycledTextViews.isEmpty())
			tv = new RectangleTextView(books.activity);
		else {
			tv = (RectangleTextView)books.recycledTextViews.removeFirst();
			tv.setPressed(false);
		}
		tv.getTextPaint().setTextSize(16*AppSettings.scale);
		
		// Width rule: text width plus padding on both sides, at least minButtonWidth and at most
		// the layout's own width once that is known; e.g. 100 px of text with 12 px padding gives
		// 124.
		int maxTextWidth = minButtonWidth;
		String text;
		if (item == null)
			text = "+-";
		else {
			String name;
			if (item.fileName.startsWith("$$")) 
				name = item.fileName.substring(2);
			else
				name = item.fileName;
			text = name + (item.cacheIndex > 0 ? ("(" + item.cacheIndex + ")") : "");  
		}
		tv.setText(text);
		tv.setBackgroundResource(R.drawable.btn_background);
		tv.setClickable(true);
		tv.setBordered(selected);
		Paint paint = tv.getTextPaint();
		if (item == null)
			maxTextWidth = (int)(40*AppSettings.scale);
		else {
			maxTextWidth = ((int)paint.measureText(text)) + (padding << 1);
			if (maxTextWidth < minButtonWidth) maxTextWidth = minButtonWidth;
			else {
				// getWidth() is 0 before the first layout, so no upper clamp is applied then.
				if (maxWidth > 0 && maxTextWidth > maxWidth) maxTextWidth = maxWidth;
			}
		}
		// The tag holds the final width so onMeasure can pack rows without measuring the text
		// again.
		tv.setTag(Integer.valueOf(maxTextWidth));
		layoutParams.width = maxTextWidth;
		tv.setLayoutParams(layoutParams); 
		if (item == null)
			tv.setColors(0xFF33B3E2);
		else {
			tv.setColors(AppUtils.withAlpha(255,item.colorOr(0xFFBABABA)));
		}
		// The "+-" button has no long-press action.
		tv.setLongClickable(item != null);
		
		tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
			public boolean onLongClick(View v) {
            	if (item != null) {
            		// Selects without closing the bar and records the path before the context menu
            		// opens, so the menu acts on this book.
            		books.listener.selectBook(category,item.fileName,false);
            		books.listener.currentPath = item.fileName;
					books.activity.openContextMenu(books.listener.bookGroup);
	            }
				return true;
			}
		});

		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (item == null)
					(new CompoundTagsDialog(books.activity, books.listener, category)).show();
				else
					books.listener.selectBook(category,item.fileName,true);
			}
		});
		return tv;
	}

	public final void hide() {
		setVisibility(View.GONE);
	}
	
	public final void setItems(NoteIndex category, NoteItem[] items, String selected) {
		boolean hasPublicChildren = false;
		// Only items whose file exists get a button; the "+-" button is added only when at least
		// one did.
		for(NoteItem item : items) {
			if (item.fileExists()) {
				addView(createButton(category, item, item.fileName.equals(selected)));
				hasPublicChildren = true;
			}
		}
		if (hasPublicChildren) {
			show();
			addView(createButton(category, null, false)); // trailing "+-" button
		}
	}

	public final void show() {
		if (getChildCount() > 0)
			setVisibility(View.VISIBLE);	
	}

	
	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Child count must match the row totals recorded by the last onMeasure.
		if (getChildCount() != sumCellsUpTo(rowCount)) 
			throw new UnknownError("count != total");
		int i, j;
		int cursor = 0;
		int childCount;
		int y = 0;
		int x;
		int height = 0;
		for(i=0; i<rowCount; i++) {
			childCount = ((Integer)rowCellCounts.get((i + 1))).intValue();
			x = 0;
			for(j=0; j<childCount; j++) {
				RectangleTextView child = (RectangleTextView)getChildAt(cursor + j);
				int w = child.getMeasuredWidth();
				// Row height is taken from the last child measured in the row; all children share
				// buttonHeight.
				height = child.getMeasuredHeight();
				child.layout(x, y, x+w, y+height);
				x += w;
			}
			y += height;
			cursor += childCount;
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int childCount = getChildCount();
		int row = 1;
		int count = 0;
		int remWidth = maxWidth;
		int childWidth;
		// Greedy packing: e.g. width 300 and button widths 120, 120, 100 gives row 1 with two
		// buttons (60 px left) and row 2 with the third.
		for(int i=0; i<childCount; ) {
			childWidth = ((Integer)((RectangleTextView)getChildAt(i)).getTag()).intValue();
			remWidth -= childWidth;
			if (remWidth >= 0) {
				i++;
				count++;
			}
			else {
				rowCellCounts.put(row, count);
				// The button that overflowed starts the new row, so its width is already taken off
				// the new row's space.
				remWidth = maxWidth - childWidth;
				row++;
				count = 1;
				i++;
			}
		}
		rowCellCounts.put(row, count);
		// Entries for rows above rowCount may remain from earlier passes; sumCellsUpTo never reads
		// them.
		rowCount = row;
		if (childCount != sumCellsUpTo(row))
			throw new UnknownError("count != total");
		childCount = getChildCount();
		for(int i=0; i<childCount; i++) {
			RectangleTextView child = (RectangleTextView)getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
        	// Children are measured exactly at the width and height chosen in createButton.
        	int childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width,MeasureSpec.EXACTLY);
        	int childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height,MeasureSpec.EXACTLY);
			child.measure(childWidthSpec, childHeightSpec);
		}
		// Own height is exactly one buttonHeight per row, whatever height the parent offered.
		int myHeightSpec = MeasureSpec.makeMeasureSpec(rowCount * buttonHeight, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, myHeightSpec);
	}
}
