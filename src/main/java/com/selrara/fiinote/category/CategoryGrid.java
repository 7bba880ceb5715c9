/*
 * Lays out category cards in a wrapping grid for one shelf. populate fills it either with fixed
 * top-level entries, when no root index is given, or with an optional add card followed by the
 * root's items, taking each card from obtainCard and attaching click and long-click listeners.
 * onMeasure derives columns, spacing and rows from the width and stores them for onLayout.
 * recycleChildren hands the cards back to the owner's recycled list and hides the grid.
 */
package com.selrara.fiinote.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.NtpPrefs;
import com.selrara.fiinote.notes.NoteItem;

final class CategoryGrid extends ViewGroup {

	final BooksViewGroup owner;

	public CategoryGrid(BooksViewGroup owner, Context ctx) {
		super(ctx);
		this.owner = owner;
	}

	public CategoryGrid(BooksViewGroup owner, Context ctx, NoteItem[] nodes) {
		super(ctx);
		this.owner = owner;
		populate(null, nodes, null);
	}

	/**
	 * With a null root, only the calendar, secret, notes, archive and trash entries get cards,
	 * each with its own value for obtainCard's third argument.
	 */
	public void populate(NoteIndex root, NoteItem[] nodes, String selectedPath) {
		if (root == null) {
			for (NoteItem node : nodes) {
				int defaultCount;
				if ("##calendar/".equals(node.fileName)) {
					defaultCount = NtpPrefs.getInstance().offsetMillis;
				} else if ("##secret/".equals(node.fileName)) {
					defaultCount = 0x87000000;
				} else if ("##notes/".equals(node.fileName)) {
					defaultCount = NoteManager.getNotes().getDefaultSort();
				} else if ("##archive/".equals(node.fileName)) {
					defaultCount = NoteManager.getArchive().getDefaultSort();
				} else {
					// Any entry other than those five names is skipped by continue, so unknown
					// fixed entries produce no card.
					if (!"##trashbox/".equals(node.fileName)) {
						continue;
					}
					defaultCount = NoteManager.getTrash().getDefaultSort();
				}
				CategoryCard card = BooksViewGroup.obtainCard(owner, node, defaultCount, false, true);
				card.setLongClickable(true);
				card.setOnLongClickListener(new ContextMenuLongClickListener(this, node));
				card.setOnClickListener(new CardClickListener(this, node));
				addView(card);
			}
		} else {
			// Only the notes and secret roots get a leading add card, built from a new item with a
			// null file name; its long clicks are swallowed by EmptyLongClickListener.
			if ("##notes/".equals(root.getPrefix()) || "##secret/".equals(root.getPrefix())) {
				CategoryCard card = BooksViewGroup.obtainCard(owner, new NoteItem(null, 0), root.getDefaultSort(), false, false);
				card.setLongClickable(false);
				card.setOnLongClickListener(new EmptyLongClickListener(this));
				card.setOnClickListener(new CardMenuClickListener(this, selectedPath, root));
				addView(card);
			}
			for (NoteItem node : nodes) {
				// Only items whose fileExists returns false get a card; CategoryGroup always
				// returns false, so groups always appear.
				if (!node.fileExists()) {
					CategoryCard card;
					if (node instanceof CategoryGroup) {
						// A group counts as selected when its name without the four-character
						// prefix equals the subfolder name of the selected path, a plain item only
						// when its file name equals the path exactly.
						card = BooksViewGroup.obtainCard(owner, node, root.getDefaultSort(),
								node.fileName != null && node.fileName.substring(4).equals(NoteManager.subfolderName(selectedPath)), false);
					} else {
						card = BooksViewGroup.obtainCard(owner, node, root.getDefaultSort(),
								node.fileName != null && node.fileName.equals(selectedPath), false);
					}
					card.setLongClickable(true);
					card.setOnLongClickListener(new SelectLongClickListener(this, root, node));
					card.setOnClickListener(new SelectClickListener(this, root, node));
					addView(card);
				}
			}
		}
	}

	/**
	 * Every child is cast to CategoryCard; they join the owner's recycled list before
	 * removeAllViews detaches them.
	 */
	public void recycleChildren() {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			owner.recycledItemViews.addLast((CategoryCard) child);
		}
		removeAllViews();
		setVisibility(View.GONE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed row by row from an 8-unit margin using the columns, rows and spacing
		// of the last onMeasure, stopping at the first index past the child count.
		int childWidth = 0;
		int childHeight = 0;
		int startX = (int) (8 * AppSettings.scale);
		int startY = (int) (8 * AppSettings.scale);
		int childCount = getChildCount();
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				if ((y * columns + x) >= childCount) {
					return;
				}
				CategoryCard child = (CategoryCard) getChildAt(y * columns + x);
				childWidth = child.getMeasuredWidth();
				childHeight = child.getMeasuredHeight();
				child.layout(startX, startY, startX + childWidth, startY + childHeight);
				startX += childWidth + spacing;
			}
			startX = (int) (8 * AppSettings.scale);
			// Each row advances by the last placed child's measured height plus 5 scaled units.
			startY += childHeight + 5 * AppSettings.scale;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int childCount = getChildCount();
		// Cards are 91x98 (scaled), 8 of outer padding, 5 of minimum gap.
		columns = (int) ((widthSize - 8 * AppSettings.scale - 8 * AppSettings.scale + 5 * AppSettings.scale) /
				(96 * AppSettings.scale));
		// Example at scale 1 and width 400: columns = (400-16+5)/96 = 4. The clamp keeps at least
		// one column on narrow widths.
		if (columns <= 0) {
			columns = 1;
		}
		// Leftover width is spread over the gaps: (400-16-4*91)/3 = 6 at the example above; a
		// single column gets no spacing.
		if (columns > 1) {
			spacing = (int) ((widthSize - 8 * AppSettings.scale - 8 * AppSettings.scale - columns * 91 * AppSettings.scale) / (columns - 1));
		} else {
			spacing = 0;
		}
		// Rows is the ceiling of childCount over columns, so 10 cards in 4 columns give 3 rows.
		rows = childCount / columns;
		if (childCount % columns != 0) {
			rows++;
		}
		// Height comes from the row count, not the children: three rows at scale 1 give 16+10+294
		// = 320, and an empty grid measures 0.
		int measuredHeight = (childCount == 0) ? 0 : (int) (8 * AppSettings.scale + 8 * AppSettings.scale + (rows - 1) * 5 * AppSettings.scale + rows * 98 * AppSettings.scale);
		for (int i = 0; i < childCount; i++) {
			CategoryCard child = (CategoryCard) getChildAt(i);
			ViewGroup.LayoutParams p = child.getLayoutParams();
			// Each card is measured exactly to its layout params, which its constructor set to the
			// card size.
			child.measure(MeasureSpec.makeMeasureSpec(p.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY));
		}
		// The second super.onMeasure replaces the parent's height with the computed one.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
		this.contentHeight = measuredHeight;
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private int columns;
	private int rows;
	private int spacing;
	private int contentHeight;

}
