/*
 * Stacks three CategoryGrid shelves (root, folder, group) and a tag bar in one vertical
 * LinearLayout inside a ScrollView, with currentView naming the shelf in use. populateBooks fills
 * the folder and group shelves from a NoteItem array, checks the selected name against it and
 * picks which shelf to show. Vertical pulls caught in dispatchTouchEvent move one shelf deeper or
 * back, and each move clears handler messages 1 to 4 before posting a new one. onMeasure sizes the
 * view to the current shelf and reports to the host activity.
 */
package com.selrara.fiinote.category;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.NtpPrefs;
import com.selrara.fiinote.notes.NoteItem;
import com.selrara.fiinote.leftmenu.RectangleTextView;

import java.util.LinkedList;

/**
 * Scrollable drawer holding the root shelf, the folder shelf with its tag bar,
 * and the group shelf.
 */
public class BooksViewGroup extends ScrollView {
    /**
     * The ScrollView's only child; transitions also shift it with its own scrollTo, apart from the
     * ScrollView's scroll position.
     */
    final LinearLayout container;
    public final CategoryGrid rootShelf;
    public final CategoryGrid subShelf;
    public final CategoryGrid groupShelf;
    final BookFlowLayout tagBar;
    final Activity activity;
    /**
     * Each transition posts what 1 with a pixel height in arg1 and a code in arg2 (2, 3 or 4 in
     * this class).
     */
    public Handler handler = new BooksScrollHandler(this);
    /**
     * Root cards are addressed by position in this array: index 0 notes, 2 archive, 3 trash and 4
     * calendar, which is why populateBooks and updateCounts first check that rootShelf holds
     * exactly this many children.
     */
    protected final static NoteItem[] defaultBooks = new NoteItem[] {new NoteItem("##notes/",0),
            new NoteItem("##secret/",0),new NoteItem("##archive/",0),new NoteItem("##trashbox/",0),new NoteItem("##calendar/",0)};

    NoteItem[] books;
    public NoteIndex selectedCategory;
    public String selectedName;
    CategoryGrid currentView;
    LinkedList recycledItemViews = new LinkedList();
    LinkedList recycledTextViews = new LinkedList();
    CategoryBar listener;

    /**
     * Integer.MIN_VALUE marks a gesture that is not being followed: set on UP or CANCEL, and after
     * a pull has switched shelves.
     */
    private int lastX = Integer.MIN_VALUE;
    private int startX, startY;
    private boolean dragging;
    private boolean tracking;
    /**
     * Set on ACTION_DOWN: whether a downward pull may go back a level or an upward pull one level
     * deeper; each is cleared once the drag heads the other way.
     */
    private boolean topPullable;
    private boolean bottomPullable;

    public BooksViewGroup(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.activity = (Activity) ctx;

        ViewGroup.LayoutParams matchWrap = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        container = new LinearLayout(ctx);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(matchWrap);
        addView(container);

        LinearLayout.LayoutParams shelfLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        rootShelf = new CategoryGrid(this, ctx, defaultBooks);
        rootShelf.setLayoutParams(shelfLp);
        subShelf = new CategoryGrid(this, ctx);
        subShelf.setLayoutParams(shelfLp);
        groupShelf = new CategoryGrid(this, ctx);
        groupShelf.setLayoutParams(shelfLp);
        groupShelf.setVisibility(View.GONE);

        LinearLayout.LayoutParams flowLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        flowLp.leftMargin = flowLp.rightMargin = (int)(AppSettings.scale * 6);
        tagBar = new BookFlowLayout(this, ctx);
        tagBar.setLayoutParams(flowLp);
        tagBar.setVisibility(View.GONE);

        LinearLayout.LayoutParams spacerLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            (int)(AppSettings.scale * 8)
        );

        // Adding order fixes the stacking root, folder, tag bar, group, which the offsets in
        // navigateBack and resetToFolder rely on, such as root's height being where the folder
        // shelf begins.
        container.addView(rootShelf);
        container.addView(subShelf);
        container.addView(tagBar);
        container.addView(groupShelf);
    }

    // Reuses a recycled card when one is available, otherwise creates a new one.
    static CategoryCard obtainCard(BooksViewGroup group, NoteItem item, int kind, boolean flag, boolean secondFlag) {
        CategoryCard card;
        if(group.recycledItemViews.isEmpty()) {
            card = new CategoryCard(group.getContext(), item, kind, flag, secondFlag);
        } else {
            // A reused card has its selected and pressed states cleared before bind so nothing
            // from its last use shows.
            card = (CategoryCard) group.recycledItemViews.removeFirst();
            card.setSelected(false);
            card.setPressed(false);
            card.bind(group.getContext(), item, kind, flag, secondFlag);
        }
        return card;
    }

    /**
     * Shows only the given shelf, with the tag bar following the folder shelf; a shelf that is
     * none of the three hides them all.
     */
    private void showShelf(CategoryGrid shelf) {
        currentView = shelf;
        if(rootShelf != shelf) {
            rootShelf.setVisibility(View.GONE);
        } else {
            rootShelf.setVisibility(View.VISIBLE);
        }

        if(subShelf != shelf) {
            subShelf.setVisibility(View.GONE);
            tagBar.setVisibility(View.GONE);
        } else {
            subShelf.setVisibility(View.VISIBLE);
            tagBar.show();
        }

        if(groupShelf != shelf) {
            groupShelf.setVisibility(View.GONE);
        } else {
            groupShelf.setVisibility(View.VISIBLE);
        }
    }

    // Small distances scroll directly; longer ones are animated by a separate thread.
    static boolean scrollToward(BooksViewGroup group, int target) {
        boolean animating = false;
        int scrollY = group.getScrollY();
        // Each step is 3/40 of the distance. Example with scale 1.5: from 0 to 400 the step is 30,
        // above the 3 px limit, so the animator thread runs and true is returned; from 0 to 20 the
        // step is 1.5 and smoothScrollTo is used.
        float step = (target - scrollY) / 13.333333F;
        if(Math.abs(step) <= 2.0F * AppSettings.scale) {
            group.smoothScrollTo(0, target);
        } else {
            new ScrollAnimator(group, scrollY, step, target).start();
            animating = true;
        }
        return animating;
    }

    private void resetToFolder() {
        currentView = subShelf;
        container.scrollTo(0, 0);
        // Queued transition steps are dropped first so they cannot act on the layout set up below.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        // Root and folder shelves both become visible, and the handler gets root's measured
        // height, the point where the folder shelf begins in the container.
        rootShelf.setVisibility(View.VISIBLE);
        groupShelf.setVisibility(View.GONE);
        subShelf.setVisibility(View.VISIBLE);
        tagBar.show();
        this.scrollTo(0, 0);
        this.awakenScrollBars();
        handler.sendMessage(handler.obtainMessage(1, rootShelf.getMeasuredHeight(), 4));
    }

    public final void navigateBack() {
        container.scrollTo(0, 0);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        // Root is checked first, so when root and folder shelves are both showing the view
        // collapses to the root shelf alone.
        if(rootShelf.getVisibility() == View.VISIBLE) {
            currentView = rootShelf;
            this.scrollTo(0, 0);
            subShelf.setVisibility(View.GONE);
            tagBar.setVisibility(View.GONE);
            groupShelf.setVisibility(View.GONE);
        } else if(subShelf.getVisibility() == View.VISIBLE) {
            currentView = rootShelf;
            groupShelf.setVisibility(View.GONE);
            rootShelf.setVisibility(View.VISIBLE);
            // Scrolling the container by root's height keeps the folder shelf where it was on
            // screen once root reappears above it; the handler then receives 0 with code 2.
            container.scrollTo(0, rootShelf.getMeasuredHeight());
            handler.sendMessage(handler.obtainMessage(1, 0, 2));
        } else if(groupShelf.getVisibility() == View.VISIBLE) {
            currentView = subShelf;
            rootShelf.setVisibility(View.GONE);
            subShelf.setVisibility(View.VISIBLE);
            tagBar.show();
            // Same idea one level down: the container is scrolled by the folder shelf and tag bar
            // height so the group shelf keeps its place, and code 3 is posted.
            container.scrollTo(0, getContentHeight());
            handler.sendMessage(handler.obtainMessage(1, 0, 3));
        }
    }

    public final void setListener(CategoryBar listener) {
        this.listener = listener;
    }

    public final void populateBooks(NoteItem[] children, NoteIndex category, String name, CategoryGrid view) {
        selectedName = name;
        selectedCategory = category;

        if(rootShelf.getChildCount() == defaultBooks.length) {
            for(int i = 0; i < defaultBooks.length; ++i) {
                ((CategoryCard) rootShelf.getChildAt(i)).markSelected(false);
            }

            // A null category selects the calendar card; the secret card at index 1 is only ever
            // cleared here.
            if(category == null) {
                ((CategoryCard) rootShelf.getChildAt(4)).markSelected(true);
            } else if(category == NoteManager.getNotes()) {
                ((CategoryCard) rootShelf.getChildAt(0)).markSelected(true);
            } else if(category == NoteManager.getArchive()) {
                ((CategoryCard) rootShelf.getChildAt(2)).markSelected(true);
            } else if(category == NoteManager.getTrash()) {
                ((CategoryCard) rootShelf.getChildAt(3)).markSelected(true);
            }
        }

        // Old folder and group cards are recycled and tag bar views moved to recycledTextViews;
        // with null children the shelves stay empty and the tag bar hidden.
        subShelf.recycleChildren();
        groupShelf.recycleChildren();
        BookFlowLayout flow = tagBar;
        int childCount = flow.getChildCount();
        for(int i = 0; i < childCount; ++i) {
            View child = flow.getChildAt(i);
            flow.books.recycledTextViews.addLast((RectangleTextView) child);
        }
        flow.removeAllViews();
        flow.setVisibility(View.GONE);
        books = children;
        if(books != null) {
            String groupName = null;
            boolean validName = false;
            // A non-null groupName means the selected name sits inside a group; it is then valid
            // only if the group whose fileName, past its four-character prefix, equals groupName
            // lists a child with that exact fileName, else a top-level item with that fileName is
            // needed. A name matching nothing becomes "##all" and the group shelf is skipped.
            groupName = NoteManager.subfolderName(selectedName);
            for(int i = 0; i < books.length; ++i) {
                if(books[i] instanceof CategoryGroup) {
                    if(groupName != null && ((CategoryGroup) books[i]).fileName.substring(4).equals(groupName)) {
                        NoteItem[] groupChildren = ((CategoryGroup) books[i]).children;
                        for(int j = 0; j < groupChildren.length; ++j) {
                            if(groupChildren[j].fileName.equals(selectedName)) {
                                validName = true;
                                break;
                            }
                        }
                        if(validName) {
                            break;
                        }
                    }
                } else if(groupName == null && books[i].fileName != null && books[i].fileName.equals(selectedName)) {
                    validName = true;
                    break;
                }
            }
            if(!validName) {
                selectedName = "##all";
                groupName = null;
            }
            subShelf.populate(category, books, selectedName);
            tagBar.setItems(category, books, selectedName);

            // The matching group fills the group shelf; with no requested view, the folder shelf
            // and tag bar are shown first so showGroupShelf takes its folder-visible branch and
            // posts the move to the group.
            if(groupName != null) {
                for(int i = 0; i < books.length; ++i) {
                    if(books[i] instanceof CategoryGroup && books[i].fileName.equals("$$$$" + groupName)) {
                        groupShelf.populate(category, ((CategoryGroup) books[i]).children, selectedName);
                        if(view == null) {
                            subShelf.setVisibility(View.VISIBLE);
                            tagBar.show();
                            showGroupShelf();
                            return;
                        }
                        showShelf(view);
                        return;
                    }
                }
            }

            // Without a group, a request for the group shelf falls back to the folder shelf, and
            // no request at all goes through resetToFolder.
            if(view == groupShelf) {
                view = subShelf;
            }
            if(view == null) {
                resetToFolder();
            } else {
                showShelf(view);
            }
        }
    }

    public final void showGroupShelf() {
        currentView = groupShelf;
        container.scrollTo(0, 0);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        // If the group shelf already shows, the others are hidden; if the folder shelf shows, the
        // group shelf is added below it and the folder content height is posted under code 2;
        // otherwise only currentView changes.
        if(groupShelf.getVisibility() == View.VISIBLE) {
            this.scrollTo(0, 0);
            rootShelf.setVisibility(View.GONE);
            subShelf.setVisibility(View.GONE);
            tagBar.setVisibility(View.GONE);
        } else if(subShelf.getVisibility() == View.VISIBLE) {
            rootShelf.setVisibility(View.GONE);
            groupShelf.setVisibility(View.VISIBLE);
            this.scrollTo(0, 0);
            handler.sendMessage(handler.obtainMessage(1, getContentHeight(), 2));
        }
    }

    public final void refresh() {
        populateBooks(books, selectedCategory, selectedName, currentView);
        updateCounts();
    }

    public final void updateCounts() {
        // The calendar card gets NtpPrefs offsetMillis and the notes, archive and trash cards each
        // get their folder's getDefaultSort value, all through setColor.
        if(rootShelf.getChildCount() == defaultBooks.length) {
            ((CategoryCard) rootShelf.getChildAt(4)).setColor(NtpPrefs.getInstance().offsetMillis);
            ((CategoryCard) rootShelf.getChildAt(0)).setColor(NoteManager.getNotes().getDefaultSort());
            ((CategoryCard) rootShelf.getChildAt(2)).setColor(NoteManager.getArchive().getDefaultSort());
            ((CategoryCard) rootShelf.getChildAt(3)).setColor(NoteManager.getTrash().getDefaultSort());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Raw screen coordinates stay fixed while the ScrollView moves its content under the
        // finger.
        int x = (int)event.getRawX();
        int y = (int)event.getRawY();
        boolean handled = true;

        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if(getChildCount() != 0 && currentView != null && selectedCategory != null) {
                lastX = x;
                startX = x;
                startY = y;
                dragging = false;
                tracking = true;
                topPullable = (currentView != rootShelf) && getScrollY() == 0;
                // At the bottom when the scroll offset equals the child's bottom minus the height
                // inside the padding.
                bottomPullable = (getScrollY() == (getChildAt(0).getBottom() - (getHeight() - getPaddingBottom() - getPaddingTop())));

                if (bottomPullable) {
                    // A deeper shelf must exist: with group cards present the group shelf is the
                    // last level, else the folder shelf is. Example: on the folder shelf with no
                    // group cards, bottom pulls are off.
                    if(groupShelf.getChildCount() != 0){
                        bottomPullable = currentView != groupShelf;
                    } else {
                        bottomPullable = currentView != subShelf;
                    }
                }
            } else {
                tracking = false;
            }
            handled = super.dispatchTouchEvent(event);
            break;

        case MotionEvent.ACTION_MOVE:
            if (!tracking || (!bottomPullable && !topPullable)) {
                handled = super.dispatchTouchEvent(event);
            } else if (lastX != Integer.MIN_VALUE) {
                // Example with scale 2: more than 120 px sideways before a drag drops tracking,
                // over 40 px vertical starts the drag, and over 60 px from the start switches
                // shelves.
                if(!dragging && tracking && Math.abs(x - startX) > 60*AppSettings.scale) {
                    tracking = false;
                }
                if(tracking && !dragging && Math.abs(y - startY) > AppSettings.scale * 20) {
                    dragging = true;
                }
                if(dragging) {
                    if (y - startY < -20 * AppSettings.scale) {
                        if(bottomPullable && y - startY < -30 * AppSettings.scale) {
                            if(currentView == rootShelf) {
                                resetToFolder();
                            } else {
                                if(currentView == subShelf) {
                                    showGroupShelf();
                                }
                            }
                            // After a switch lastX becomes Integer.MIN_VALUE while tracking and
                            // one pull flag stay set, and the ScrollView gets a CANCEL, so it
                            // drops its own handling of this gesture.
                            tracking = true;
                            x = Integer.MIN_VALUE;
                            event.setAction(MotionEvent.ACTION_CANCEL);
                        }
                        topPullable = false;
                    } else if (y - startY > AppSettings.scale * 20) {
                        if(topPullable && y - startY > 30 * AppSettings.scale) {
                            navigateBack();
                            tracking = true;
                            x = Integer.MIN_VALUE;
                            event.setAction(MotionEvent.ACTION_CANCEL);
                        }
                        bottomPullable = false;
                    }
                }
                handled = super.dispatchTouchEvent(event);
                lastX = x;
            }
            // after a shelf switch the rest of the gesture is consumed here
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // A gesture consumed after a switch does not reach the ScrollView here; lastX keeps
            // Integer.MIN_VALUE until the next ACTION_DOWN.
            if (!tracking || (!bottomPullable && !topPullable)) {
                handled = super.dispatchTouchEvent(event);
            } else if (lastX != Integer.MIN_VALUE) {
                lastX = Integer.MIN_VALUE;
                handled = super.dispatchTouchEvent(event);
            }
            break;

        default:
            if (!tracking || (!bottomPullable && !topPullable) || lastX != Integer.MIN_VALUE) {
                handled = super.dispatchTouchEvent(event);
            }
            break;
        }

        return handled;
    }

    public final int getContentHeight() {
        int h = subShelf.getMeasuredHeight();
        // The tag bar adds its height only when the folder shelf has been measured and the bar is
        // visible. Example: 300 plus 40 gives 340; an unmeasured folder shelf gives 0.
        if(h > 0 && tagBar.getVisibility() == View.VISIBLE) {
            h = h + tagBar.getMeasuredHeight();
        }
        return h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        int maxHeight = (int)(screenHeight - AppSettings.scale * 180);
        // A first pass at the largest allowed height measures the children, so the shelf heights
        // read below are current.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));

        int contentHeight = 0;
        if(subShelf == this.currentView) {
            contentHeight = getContentHeight();
        } else if(this.currentView != null){
            contentHeight = this.currentView.getMeasuredHeight();
        }
        if(contentHeight == 0) {
            contentHeight = rootShelf.getMeasuredHeight();
        }

        int publicHeight = screenHeight - contentHeight;
        // Example with screen height 1280 and scale 2: content 1000 leaves 280, under 360, so the
        // view gets 920; content 600 gets exactly 600.
        if( publicHeight < AppSettings.scale * 180 ) { // leave at least 180 scaled pixels of the screen outside this view
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)(screenHeight - AppSettings.scale * 180), MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }

        Context ctx = this.getContext();
        // The host activity's type decides which helper is told that this view has been measured.
        if (ctx instanceof FiiNote) {
            ((FiiNote) ctx).categoryHelper.onBooksMeasured();
        } else if (ctx instanceof BrowserActivity) {
            ((BrowserActivity) ctx).categoryMenu.onBooksMeasured();
        } else if (ctx instanceof CalendarActivity) {
            ((CalendarActivity) ctx).categoryMenu.onBooksMeasured();
        }
    }
}
