/*
 * Backs the browser's page grid or list with an array of BrowserItem and a boolean selection array
 * kept index-aligned with it. Drag callbacks change both arrays together: onItemRemoved with any
 * value but -1 snapshots them and records the dragged cell, onItemMoved shifts entries and marks
 * the drop cell, and onItemRemoved(-1) restores the snapshot if there is one. selectOnly,
 * selectAll and deselectAll report each change to BrowserActivity.updateSelectionCount. getView
 * inflates a list or grid cell through ViewInflater, hides the current drag target and hands every
 * other cell to its page view's ItemBinder.
 */
package com.selrara.fiinote.browser;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.BrowserItem;
import com.selrara.fiinote.commonviews.DragCallback;
import com.selrara.fiinote.commonviews.ItemBinder;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.layout.ViewInflater;

public final class PageGridAdapter extends BaseAdapter implements DragCallback {
    private final BrowserActivity activity;
    /**
     * Position of the cell that getView draws invisible; -1 means none. Set by onItemMoved and
     * onItemRemoved.
     */
    private int dragTarget = -1;
    private LayoutInflater inflater;
    private BrowserItem[] pages;
    /**
     * Index-aligned with pages: each path that replaces pages also reorders, resizes or restores
     * this array.
     */
    public boolean[] selected;
    /**
     * Copies taken by onItemRemoved when its value is not -1; onItemRemoved(-1) puts them back and
     * clears them.
     */
    private BrowserItem[] savedPages;
    private boolean[] savedSelection;
    private Typeface typeface;

    /**
     * ctx is cast to BrowserActivity, so it must be one. The selection starts all false, with the
     * same length as items.
     */
    public PageGridAdapter(Context ctx, BrowserItem[] items, Typeface font) {
        this.pages = items;
        this.activity = (BrowserActivity) ctx;
        this.selected = new boolean[items.length];
        this.typeface = font;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Linear search using target.equals, so target must not be null. Returns 0 both when the first
     * element matches and when nothing matches.
     */
    public final int indexOf(BrowserItem target) {
        int foundIndex = 0;
        for (int i = 0; i < this.pages.length; i++) {
            if (target.equals(this.pages[i])) {
                foundIndex = i;
                break;
            }
        }
        return foundIndex;
    }

    /**
     * Clears every flag before setting index, so exactly one item ends up selected; an index
     * outside the array throws.
     */
    public final void selectOnly(int index) {
        for (int i = 0; i < this.selected.length; i++) {
            this.selected[i] = false;
        }
        this.selected[index] = true;
        this.activity.updateSelectionCount();
    }

    /**
     * Moves one entry in both arrays and shifts the entries between by one place. From 1 to 4:
     * entries 2..4 move to 1..3 and the item lands at 4. From 4 to 1: entries 1..3 move to 2..4
     * and the item lands at 1.
     */
    @Override
    public final void onItemMoved(int fromPosition, int toPosition) {
        // Recording the drop slot makes getView draw that cell invisible until dragTarget changes
        // again.
        this.dragTarget = toPosition;
        BrowserItem movedItem = this.pages[fromPosition];
        boolean wasSelected = this.selected[fromPosition];
        // Equal positions fall into this branch. The loop does nothing and the item is written
        // back in place.
        if (fromPosition >= toPosition) {
            for (int i = fromPosition; i > toPosition; i--) {
                this.pages[i] = this.pages[i - 1];
                this.selected[i] = this.selected[i - 1];
            }
        } else {
            // Source and destination overlap; System.arraycopy copies as if through a temporary
            // array, so no entry is lost.
            System.arraycopy(this.selected, fromPosition + 1, this.selected, fromPosition, toPosition - fromPosition);
            System.arraycopy(this.pages, fromPosition + 1, this.pages, fromPosition, toPosition - fromPosition);
        }
        this.pages[toPosition] = movedItem;
        this.selected[toPosition] = wasSelected;
    }

    /**
     * pages is replaced by the caller's array. When the length is unchanged, only the selection
     * flags are shifted from fromPosition to toPosition, the same way onItemMoved shifts them. Any
     * change in length drops the whole selection.
     */
    public final void replacePages(BrowserItem[] items, int fromPosition, int toPosition) {
        if (items.length == this.pages.length) {
            this.pages = items;
            boolean wasSelected = this.selected[fromPosition];
            if (fromPosition >= toPosition) {
                for (int i = fromPosition; i > toPosition; i--) {
                    this.selected[i] = this.selected[i - 1];
                }
            } else {
                System.arraycopy(this.selected, fromPosition + 1, this.selected, fromPosition, toPosition - fromPosition);
            }
            this.selected[toPosition] = wasSelected;
        } else {
            this.pages = items;
            this.selected = new boolean[items.length];
        }
        notifyDataSetChanged();
    }

    /**
     * Only adds selection and never clears it. A page with a non-null label becomes selected if
     * some item flagged true in selections has an equal label, so selections must be at least as
     * long as items. Example: items labelled a and b with flags false and true select every page
     * labelled b.
     */
    public final void markExisting(BrowserItem[] items, boolean[] selections) {
        for (int i = 0; i < this.pages.length; i++) {
            if (this.pages[i].label != null) {
                for (int j = 0; j < items.length; j++) {
                    if (selections[j] && this.pages[i].label.equals(items[j].label)) {
                        this.selected[i] = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Compares by reference and returns whether the font changed. It does not refresh anything, so
     * existing cells keep the old font until getView binds them again.
     */
    public final boolean setTypeface(Typeface font) {
        if (this.typeface == font) {
            return false;
        }
        this.typeface = font;
        return true;
    }

    public final BrowserItem[] getPages() {
        return this.pages;
    }

    /**
     * Counts pages whose isTextMissing() is true, whatever their selection flags;
     * countCheckedPages adds the selection condition.
     */
    public final int countSelected() {
        int selectedCount = 0;
        int total = getCount();
        for (int i = 0; i < total; i++) {
            if (getPage(i).isTextMissing()) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    /**
     * Returns null at or past the end of the array; a negative position throws.
     */
    public final BrowserItem getPage(int position) {
        return position >= this.pages.length ? null : this.pages[position];
    }

    /**
     * Counts pages that are both selected and have isTextMissing() true; getSelectedPaths sizes
     * its result from this count.
     */
    public final int countCheckedPages() {
        int checkedCount = 0;
        for (int i = 0; i < this.selected.length; i++) {
            BrowserItem pageInfo = getPage(i);
            if (this.selected[i] && pageInfo.isTextMissing()) {
                checkedCount++;
            }
        }
        return checkedCount;
    }

    /**
     * A value other than -1 becomes dragTarget and shallow clones of both arrays are kept. A value
     * of -1 resets dragTarget so no cell is hidden. If a snapshot exists, it replaces the arrays
     * and discards the onItemMoved shifts made since it was taken.
     */
    @Override
    public final void onItemRemoved(int itemType) {
        this.dragTarget = itemType;
        if (itemType == -1) {
            if (this.savedPages != null) {
                this.pages = this.savedPages;
                this.selected = this.savedSelection;
                this.savedPages = null;
                this.savedSelection = null;
                return;
            }
            return;
        }
        // Array clone copies the slots but shares the BrowserItem objects.
        this.savedPages = (BrowserItem[]) this.pages.clone();
        this.savedSelection = (boolean[]) this.selected.clone();
    }

    /**
     * Returns the labels of selected pages whose isTextMissing() is true, in position order. The
     * filter is the same as in countCheckedPages, so every slot is filled.
     */
    public final String[] getSelectedPaths() {
        String[] paths = new String[countCheckedPages()];
        int index = 0;
        for (int i = 0; i < this.selected.length; i++) {
            BrowserItem pageInfo = getPage(i);
            if (this.selected[i] && pageInfo.isTextMissing()) {
                paths[index] = pageInfo.label;
                index++;
            }
        }
        return paths;
    }

    // Deselects everything when all items are selected, otherwise selects all.
    public final void toggleAll() {
        // The loop stops at the first unselected flag, so i reaches the length only when all flags
        // are set. An empty array counts as all selected and goes to deselectAll.
        int i;
        for (i = 0; i < this.selected.length && this.selected[i]; i++) {
        }
        if (i == this.selected.length) {
            deselectAll();
        } else {
            selectAll();
        }
    }

    /**
     * selectAll and deselectAll both overwrite every flag and then have the activity refresh its
     * selection count.
     */
    public final void selectAll() {
        for (int i = 0; i < this.selected.length; i++) {
            this.selected[i] = true;
        }
        this.activity.updateSelectionCount();
    }

    public final void deselectAll() {
        for (int i = 0; i < this.selected.length; i++) {
            this.selected[i] = false;
        }
        this.activity.updateSelectionCount();
    }

    @Override
    public final int getCount() {
        return this.pages.length;
    }

    @Override
    public final Object getItem(int position) {
        return getPage(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so an item's id changes when the item is moved.
        return position;
    }

    /**
     * With no items, the recycled view is returned as given, which may be null. Otherwise a cell
     * is reused or inflated, set up for the item's state and bound through its page view, which
     * must implement ItemBinder.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        if (this.selected.length == 0) {
            itemView = convertView;
        } else {
            int layoutId;
            if (convertView == null) {
                // The list layout is used when browserType is not 0 or searchIndex is not -1;
                // otherwise the grid layout is used. The choice is made only for new views, so a
                // recycled cell keeps the layout it was inflated with.
                if (AppSettings.load((Context) null).browserType != 0 || this.activity.searchIndex != -1) {
                    layoutId = R.layout.browser_list_item;
                } else {
                    layoutId = R.layout.browser_grid_item;
                }
                itemView = ViewInflater.inflate2(this.inflater, layoutId);
            } else {
                // Removes any animation left on a recycled cell.
                convertView.setAnimation(null);
                itemView = convertView;
            }
            View pageView = itemView.findViewById(R.id.page);
            // A recycled cell may still carry a background from its earlier item, so it is cleared
            // here.
            pageView.setBackgroundDrawable(null);
            BrowserItem pageInfo = getPage(position);
            // An item without a label never shows a check mark, stays clickable and is never
            // hidden as the drag target.
            if (pageInfo.label == null) {
                itemView.findViewById(R.id.pg_check).setVisibility(View.INVISIBLE);
                pageView.setLongClickable(false);
                pageView.setClickable(true);
            } else {
                if (this.activity.selectionMode) {
                    itemView.findViewById(R.id.pg_check).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.pg_check).setSelected(this.selected[position]);
                } else {
                    itemView.findViewById(R.id.pg_check).setVisibility(View.INVISIBLE);
                }
                pageView.setLongClickable(false);
                pageView.setClickable(false);
                // The drop cell is left invisible and unbound, so it shows as a gap until
                // dragTarget moves.
                if (position == this.dragTarget) {
                    itemView.setVisibility(View.INVISIBLE);
                    return itemView;
                }
            }
            // Visibility is reset because a recycled cell may have been the hidden drag target.
            itemView.setVisibility(View.VISIBLE);

            ((ItemBinder) pageView).bind(itemView, pageInfo, position, this.activity.sortIndex, this.activity.selectionMode, this.typeface);
        }
        return itemView;
    }
}
