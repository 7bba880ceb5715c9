/*
 * Shows the pages of one notebook folder, or of a search, in a list or a grid, and lets the user
 * select pages and act on them in bulk. onCreate reads the launch intent to choose notebookPath,
 * an optional search filter, or pick mode, then binds every view; onResume loads the pages once
 * storage is ready. Most state is shared through a few fields: currentAdapter, selectionMode,
 * searchIndex, pickPromptRes and notebookPath. Each method reads these fields to choose which
 * header row, title style and list or grid is visible. AppSettings.browserType picks the layout: 1
 * is a list, 2 is a grid of at most two columns, and any other value is a full grid. Leaving for
 * the editor or the calendar follows a fixed order: push the current intent onto IntentStack,
 * release the caches in onScrollSettled, start the target, then finish.
 */
package com.selrara.fiinote.browser;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.calendar.ScreenOffReceiver;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.category.CategoryCard;
import com.selrara.fiinote.colorpicker.ColorPickerPanel;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.BrowserItem;
import com.selrara.fiinote.commonviews.DropListener;
import com.selrara.fiinote.commonviews.DragSortGridView;
import com.selrara.fiinote.commonviews.DragSortListView;
import com.selrara.fiinote.commonviews.GuideWindow;
import com.selrara.fiinote.commonviews.ListMenuCallback;
import com.selrara.fiinote.commonviews.PagerBar;
import com.selrara.fiinote.commonviews.ListMenu;
import com.selrara.fiinote.commonviews.ScrollSettleListener;
import com.selrara.fiinote.commonviews.SimpleScrollFrameLayout;
import com.selrara.fiinote.commonviews.SimpleTextView;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.dialog.PageLockDialog;
import com.selrara.fiinote.dialog.PasswordDialog;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.dialog.TemplateSpinnerDialog;
import com.selrara.fiinote.dialog.TextInputDialog;
import com.selrara.fiinote.dialog.UrlDialog;
import com.selrara.fiinote.editor.ActivityResultHandler;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.core.write.HandwriteCache;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.IntentStack;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.backup.BackupRestore;
import com.selrara.fiinote.export.NoteExportDialogs;
import com.selrara.fiinote.export.NoteExporter;
import com.selrara.fiinote.export.NoteExporter2;
import com.selrara.fiinote.export.PageImageExporter;
import com.selrara.fiinote.export.PdfExporter;
import com.selrara.fiinote.importer.FileImporter;
import com.selrara.fiinote.importer.ImageExporter;
import com.selrara.fiinote.importer.ImageNoteImporter;
import com.selrara.fiinote.importer.ImportPrompt;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.AutoListAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.LeftMenuBinder;
import com.selrara.fiinote.leftmenu.SearchPanel;
import com.selrara.fiinote.leftmenu.ToolbarButtonBinder;
import com.selrara.fiinote.search.FindHelper;
import com.selrara.fiinote.search.PageCache;
import com.selrara.fiinote.shortcut.ShortcutUtils;
import com.selrara.fiinote.text.IconCache;
import com.selrara.fiinote.text.LinkSpan;
import com.selrara.fiinote.transfer.DownloadResult;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;

/**
 * Implements ScrollSettleListener, and onScrollSettled is also called by hand before every
 * hand-off to another activity.
 */
public class BrowserActivity extends Activity implements ScrollSettleListener {
    /**
     * Strip shown under the header only while selection mode, a search or pick mode replaces the
     * normal second header row.
     */
    private View shadowView;
    /**
     * Orientation as of the last layout, so onConfigurationChanged can ignore changes that are not
     * a portrait/landscape flip.
     */
    private boolean landscape;
    public SimpleScrollFrameLayout scrollFrame;
    private BgView bgView;
    /**
     * Search text left after FindHelper.stripPrefix removes the level prefix; null when no text
     * filter applies.
     */
    public String searchKey;
    public boolean darkTheme;
    /**
     * Set by showPages and by reloadNotebook. onBackPressed checks it together with searchIndex to
     * decide whether Back leaves a search for the notebook view.
     */
    public boolean listMode = true;
    /**
     * Search level from FindHelper.parseLevel or openFindResults, where -1 means the plain
     * notebook view. Any other value switches the header to the search-results layout.
     */
    public int searchIndex = -1;
    /**
     * Index into sortOptions, passed to FindHelper.buildGroupedList and shown by createDayText.
     */
    public int sortIndex = 0;
    /**
     * Adapter for the pages on screen; it stays null until the first build, and reloadNotebook or
     * reloadAdapter replace it with a new instance.
     */
    public PageGridAdapter currentAdapter;
    /**
     * Empty adapter built once in onCreate. applyAdapters parks it on whichever of the list or
     * grid is hidden.
     */
    private PageGridAdapter gridAdapter;
    public final PageCache editorCache = new PageCache();
    public final GuideWindow drawerHelper = new GuideWindow(this);
    /**
     * True from onCreate until the first onResume, so that first resume skips a second
     * NoteManager.prepare call.
     */
    private boolean pendingLoad;
    /**
     * Result of NoteManager.prepare, where 0 means storage is ready; onResume uses other values to
     * choose between the editor and a permission error.
     */
    private int initState;
    /**
     * String resource shown as the prompt in pick mode. Non-zero only for the PICK_PAGE action,
     * and it also serves as the pick-mode flag.
     */
    public int pickPromptRes;
    /**
     * Adapter position of the page the context menu was opened on; case 24 of onMenuItemSelected
     * uses it.
     */
    int currentPosition;
    /**
     * Id of the page the context menu acts on. While it is null, onCreateContextMenu adds no page
     * items and onMenuItemSelected passes items up to super.
     */
    public String currentPageName;
    public String notebookPath;
    public CategoryBar categoryMenu = new CategoryBar(this);
    /**
     * Column count from layoutColumns. The two-column mode clamps it to 2.
     */
    private int columnCount = 1;
    /**
     * Square ARGB bitmap 198 scaled units wide, created in onCreate and recycled in onDestroy.
     */
    Bitmap previewBitmap;
    public boolean selectionMode;
    private BroadcastReceiver screenOffReceiver;
    private boolean openedFromPick;
    LinearLayout thirdLineRoot;
    ColorPickerPanel colorPicker;
    SimpleTextView titleView;
    PagerBar pagerBar;
    /**
     * Delays message 1 for scheduleRefresh; switching to the list view removes any pending one.
     */
    private final Handler uiHandler = new CircleProgressHandler(this);
    private AdapterView.OnItemLongClickListener longClickListener = new ItemLongClickListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
    private DropListener dragListener = new ItemDragListener(this);
    /**
     * Scroll label provider for the list, created with true; the grid twin gets false. Whichever
     * matches the visible view is handed to pagerBar.
     */
    private final PageLabelProvider listScrollListener = new PageLabelProvider(this, true);
    private final PageLabelProvider gridScrollListener = new PageLabelProvider(this, false);
    ListView pageList;
    TextView createDayText;
    GridView pageGrid;
    private ImageView bookmarkButton;
    private ImageView openBookButton;
    private ImageView todoButton;
    private ImageView batchMenuButton;
    ImageView addButton;
    private ImageView calendarButton;
    private ImageView addAnotherButton;
    ImageView shareButton;
    View titleShadowView;
    private LinearLayout secondLineRoot;
    private LinearLayout secondLineAnotherRoot;
    /**
     * Labels from R.array.sort_by, used for the sort popup and for createDayText at sortIndex.
     */
    String[] sortOptions;
    /**
     * Handles choices from the sort popup that showPopupMenu opens from any anchor other than the
     * share and view-mode buttons.
     */
    ListMenuCallback popupListener = new GroupSwitchMenuCallback(this);
    private TextView selectAllText;
    private TextView infoText;
    View pageContainer;
    ImageView menuOtherButton;
    ImageView add3Button;

    /**
     * Builds one of three popups from the anchor: bulk actions for shareButton, view options for
     * menuOtherButton, or the sort list for anything else. Each gets its own callback and item
     * layout, and all are shown under the anchor.
     */
    void showPopupMenu(View view) {
        ListMenuCallback callback;
        int menuWidth;
        int itemLayout;
        String[] items;
        int checkedIndex;
        if (view == shareButton) {
            String[] selected = currentAdapter.getSelectedPaths();
            boolean encrypted = NoteManager.findStore(notebookPath).hasStarredIn(selected);
            // The array is sized to the items filled in below: Select all, Create shortcut only
            // when at most one page is selected, seven fixed actions, and More only when none are
            // selected. That gives 10, 9 or 8 items for 0, 1 or more selected pages.
            items = new String[selected.length == 0 ? 10 : selected.length == 1 ? 9 : 8];
            items[0] = getString(android.R.string.selectAll);
            int index;
            if (selected.length <= 1) {
                items[1] = getString(R.string.create_shortcut);
                index = 2;
            } else {
                index = 1;
            }
            items[index++] = getString(R.string.delete);
            items[index++] = getString(R.string.move_to);
            items[index++] = getString(R.string.copy_to);
            items[index++] = getString(R.string.share_to);
            items[index++] = getString(R.string.duplicate);
            // The label offers decrypt when NoteIndex.hasStarredIn reports any selected page,
            // otherwise encrypt. The same flag goes to PageMenuCallback so the chosen item matches
            // the label.
            items[index++] = getString(encrypted ? R.string.decrypt_page : R.string.encrypt_page);
            items[index++] = getString(R.string.date_tag);
            if (selected.length == 0) {
                items[index] = getString(R.string.more_);
            }
            callback = new PageMenuCallback(this, selected, encrypted, view);
            // The menu is 130 scaled units wide, widened below to the anchor width if the anchor
            // is wider.
            menuWidth = (int) (AppSettings.scale * 130.0F);
            itemLayout = R.layout.popup_menu_list_item2;
            checkedIndex = -1;
        } else if (view == menuOtherButton) {
            // Opening this menu clears the help flag that makes onViewClick show the
            // press-and-hold toast.
            AppSettings.setHelp9Dots(false);
            menuWidth = (int) (AppSettings.scale * 130.0F);
            int browserType = AppSettings.load(null).browserType;
            // The fourth and fifth labels offer the two layouts that are not current. For type 0
            // they read list and two-column, for type 1 grid and two-column, and for type 2 grid
            // and list; ViewModeMenuCallback gets browserType to map them back.
            items = new String[]{getString(R.string.create_shortcut),
                    getString(R.string.change_color),
                    getString(R.string.template) + "...",
                    browserType == 0 ? getString(R.string.view_as_list) : getString(R.string.view_as_grid),
                    browserType == 2 ? getString(R.string.view_as_list) : getString(R.string.view_as_2col),
                    getString(android.R.string.search_go),
                    getString(R.string.more_)};
            callback = new ViewModeMenuCallback(this, browserType, view);
            itemLayout = R.layout.popup_menu_list_item2;
            checkedIndex = -1;
        } else {
            // The sort popup checks the current sortIndex; the other two menus pass -1 so no row
            // is checked.
            items = sortOptions;
            checkedIndex = sortIndex;
            menuWidth = (int) (AppSettings.scale * 130.0F);
            callback = popupListener;
            itemLayout = R.layout.popup_menu_list_item;
        }
        int width = view.getWidth();
        // A wide anchor stretches the menu, which makes the centering offset below zero.
        if (menuWidth < width) {
            menuWidth = width;
        }
        // offsetX centers the menu on the anchor: for a 260 px menu under a 100 px anchor it is
        // (100 - 260) / 2 = -80. The y offset of -10 scaled units lifts the menu over the anchor's
        // bottom edge.
        ListMenu popup = new ListMenu(this,
                new AutoListAdapter(this, itemLayout, R.id.list_item_tv, items), checkedIndex, menuWidth);
        popup.setListener(callback);
        // Center the popup under the anchor view.
        int offsetX = width > 0 ? (-menuWidth + width) / 2 : 0;
        popup.popup.showAsDropDown(view, offsetX, (int) (-10.0F * AppSettings.scale));
    }

    /**
     * When NoteManager.countNotes reports nothing pending, the pages are shown at once with
     * gridAdapter as currentAdapter. Otherwise a ProgressTaskDialog sized to that count runs
     * first, and PageLoadCallback continues with asList.
     */
    private void loadPages(boolean asList) {
        int pending = NoteManager.countNotes();
        if (pending == 0) {
            currentAdapter = gridAdapter;
            showPages(asList);
        } else {
            ProgressTaskDialog dialog = new ProgressTaskDialog(this, R.string.prompt_processing, pending, null);
            dialog.setListener(new PageLoadCallback(this, dialog, asList));
            dialog.show();
        }
    }

    /**
     * The picker starts at the sortTime of the first named page only. If that page is not found no
     * dialog appears, even when other names would match. DateSetListener receives every name.
     */
    void showDatePicker(String[] names) {
        NoteIndex noteIndex = NoteManager.findStore(notebookPath);
        NoteEntry entry = noteIndex.findNoteById(names[0]);
        if (entry != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(entry.sortTime);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, and DatePickerDialog takes the same zero-based month,
            // so the value passes through unchanged.
            Dialog dialog = new DatePickerDialog(this, new DateSetListener(this, noteIndex, names), year, month, day);
            dialog.setTitle(R.string.date_tag);
            dialog.show();
        }
    }

    private void openFindResults(int index) {
        searchKey = null;
        searchIndex = index;
        try {
            // Failures are ignored, and the search still loads from the fields set above.
            getIntent().setData(Uri.parse("fiinote_find://n" + searchIndex));
        } catch (Exception e) {
        }
        loadPages(true);
    }

    /**
     * Saves the color on the category entry named by the folder part of notebookPath. AppSettings
     * then reloads its page color before updateTitleStyle reads it.
     */
    void applyCategoryColor(int color) {
        NoteManager.findStore(notebookPath).setCategoryColor(this, NoteManager.stripFolder(notebookPath), color);
        AppSettings.setPageColor(notebookPath);
        updateTitleStyle();
    }

    /**
     * Binds currentAdapter to the list view and restarts pagerBar at index 0 with the list label
     * provider. Only the asList path switches the screen to the search-results header; the grid
     * path just refreshes the selection count.
     */
    void showPages(boolean asList) {
        pageList.setAdapter(currentAdapter);
        pagerBar.setItems(0, currentAdapter.getPages(), listScrollListener);
        pageList.requestFocus();
        listMode = asList;
        if (asList) {
            pageList.setVisibility(View.VISIBLE);
            pageGrid.setVisibility(View.INVISIBLE);
            // Drops any refresh that scheduleRefresh has queued.
            uiHandler.removeMessages(1);
            titleView.setText(getString(R.string.search_results));
            secondLineRoot.setVisibility(View.INVISIBLE);
            // Selection mode is cleared here by assignment, not through exitSelectionMode, so the
            // folder title that exitSelectionMode would set is not written.
            selectionMode = false;
            secondLineAnotherRoot.setVisibility(View.INVISIBLE);
            thirdLineRoot.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
            updateTitleStyle();
            updateTitleInfo();
        } else {
            updateSelectionCount();
        }
    }

    /**
     * Scans the names until it finds a page whose isPinned is set, then tells PageLockDialog
     * whether any locked page is among them. Names not found in the index are skipped.
     */
    void runBatchUpdate(String[] names) {
        boolean hasEncrypted = false;
        NoteIndex noteIndex = NoteManager.findStore(notebookPath);
        for (String name : names) {
            NoteEntry entry = noteIndex.findNoteById(name);
            if (entry != null && entry.isPinned) {
                hasEncrypted = true;
                break;
            }
        }
        new PageLockDialog(this, noteIndex, names, hasEncrypted).show3();
    }

    /**
     * Saves the new type first, because applyAdapters and later AppSettings.load calls read it.
     * The icon matches the type, with the _b set in the dark theme and the _w set otherwise.
     */
    void setViewMode(int i) {
        AppSettings.setBrowserType(i);
        applyAdapters(i);
        if (this.darkTheme) {
            if (i == 0) {
                this.menuOtherButton.setImageResource(R.drawable.menu_browser_b);
            } else if (i == 2) {
                this.menuOtherButton.setImageResource(R.drawable.menu_2list_b);
            } else {
                this.menuOtherButton.setImageResource(R.drawable.menu_list_b);
            }
        } else if (i == 0) {
            this.menuOtherButton.setImageResource(R.drawable.menu_browser_w);
        } else if (i == 2) {
            this.menuOtherButton.setImageResource(R.drawable.menu_2list_w);
        } else {
            this.menuOtherButton.setImageResource(R.drawable.menu_list_w);
        }
        // Refreshes the icon through AppUtils after its image resource was replaced.
        AppUtils.refreshImage(this.menuOtherButton);
    }

    /**
     * Opens the password dialog over the notebook's index for the given pages; case 29 of the
     * context menu reaches it to decrypt.
     */
    void runBatchAction(String[] names) {
        new PasswordDialog(this, NoteManager.findStore(notebookPath), names, true).show7();
    }

    /**
     * Type 1 shows the list with currentAdapter and leaves the empty gridAdapter on the hidden
     * grid; every other type swaps the two. pagerBar keeps its selected item but gets the pages
     * and label provider of the visible view.
     */
    private void applyAdapters(int i) {
        if (i == 1) {
            pageList.setAdapter(currentAdapter);
            pageGrid.setAdapter(gridAdapter);
            pageList.setVisibility(View.VISIBLE);
            pageGrid.setVisibility(View.INVISIBLE);
            uiHandler.removeMessages(1);
            pagerBar.setItemsSelecting(pagerBar.getSelected(), currentAdapter.getPages(), listScrollListener);
            return;
        }
        pageList.setAdapter(gridAdapter);
        pageGrid.setAdapter(currentAdapter);
        pageList.setVisibility(View.INVISIBLE);
        pageGrid.setVisibility(View.VISIBLE);
        pagerBar.setItemsSelecting(pagerBar.getSelected(), currentAdapter.getPages(), gridScrollListener);
        if (i == 2) {
            // Two-column mode: 2 columns when layoutColumns found room for more than one, else 1.
            pageGrid.setNumColumns(this.columnCount > 1 ? 2 : 1);
        } else {
            pageGrid.setNumColumns(this.columnCount);
        }
    }

    private void layoutColumns(int orientation) {
        int extraColumn = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setButtonsVisibility(View.GONE);
        } else {
            setButtonsVisibility(View.VISIBLE);
        }
        int widthOrPadding = getResources().getDisplayMetrics().widthPixels;
        // Example at scale 1 and 1080 px wide: 1080 / 160 gives 6 columns before the caps below.
        int columns = (int) (((float) widthOrPadding) / (AppSettings.scale * 160.0f));
        if (columns > 1) {
            // The caps map 5 and 6 columns to 4 and anything above 6 to 6, so the 1080 px example
            // starts the loop at 4.
            if (columns > 6) {
                columns = 6;
            } else if (columns > 4) {
                columns = 4;
            }
            // Add columns while the side padding stays too wide.
            while (true) {
                // Continuing the example with 4 columns: leftover is 1080 - 640 = 440, gap is 440
                // / 3 = 146, capped to 65, and each side gets (440 - 195) / 2 = 122.
                int leftover = (int) (((float) widthOrPadding) - (AppSettings.scale * 160.0f * ((float) columns)));
                // columns is at least 2 here, so the divisor columns - 1 is never zero.
                int gap = leftover / (columns - 1);
                if (gap > ((int) (AppSettings.scale * 65.0f))) {
                    gap = (int) (AppSettings.scale * 65.0f);
                }
                leftover = (leftover - ((columns - 1) * gap)) / 2;
                // Stops once the side padding is at most a third of the gap, or the two sides
                // together are no wider than one card. The last padding is kept in widthOrPadding and
                // applied to both sides below.
                if (leftover <= gap / 3 || ((float) (leftover * 2)) <= AppSettings.scale * 160.0f) {
                    widthOrPadding = leftover;
                    break;
                }
                columns++;
            }
            this.columnCount = columns;
            // Two-column mode takes 2 columns when at least two fit and 1 otherwise, but still
            // uses the padding computed for the full column count.
            if (AppSettings.load(this).browserType == 2) {
                GridView gridView = this.pageGrid;
                if (this.columnCount > 1) {
                    extraColumn = 1;
                }
                gridView.setNumColumns(extraColumn + 1);
            } else {
                this.pageGrid.setNumColumns(this.columnCount);
            }
            this.pageGrid.setPadding(widthOrPadding, 0, widthOrPadding, 0);
            // In selection mode, portrait refreshes the selection count and other orientations
            // restore the folder title.
            if (this.selectionMode) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    updateSelectionCount();
                } else {
                    titleView.setText(NoteManager.folderDir(this, this.notebookPath) + "/");
                }
            }
            return;
        }
        // Under two cards' width only one column is used, and the grid keeps its earlier padding.
        this.columnCount = 1;
        this.pageGrid.setNumColumns(1);
    }

    private void setButtonsVisibility(int visibility) {
        bookmarkButton.setVisibility(visibility);
        todoButton.setVisibility(visibility);
    }

    /**
     * Adds a launcher shortcut that opens the page, labeled with its title. Ids missing from the
     * index do nothing.
     */
    void showPageDetails(String name) {
        NoteEntry ni = NoteManager.findStore(this.notebookPath).findNoteById(name);
        if (ni != null) {
            ShortcutUtils.addOpenNoteShortcut(this, name, ni.getTitle(true));
        }
    }

    /**
     * Writes the third header line. Pick mode shows its prompt; a search puts the FindHelper label
     * in place of the first "%s" in prompt_results and styles it as a link. If the label is null
     * or the prompt has no placeholder, infoText keeps its old text.
     */
    private void updateTitleInfo() {
        if (pickPromptRes != 0) {
            infoText.setText(pickPromptRes);
            return;
        }
        if (searchIndex != -1) {
            String filterLabel = FindHelper.getLabel(this, searchKey, searchIndex);
            if (filterLabel != null) {
                SpannableStringBuilder promptText = new SpannableStringBuilder(getString(R.string.prompt_results));
                int idx = TextUtils.indexOf(promptText, "%s");
                if (idx != -1) {
                    promptText.replace(idx, idx + 2, filterLabel);
                    // The span covers the inserted label only: from idx to idx plus the label
                    // length.
                    LinkSpan.applyLinkStyle(promptText, idx, filterLabel.length() + idx);
                    infoText.setText(promptText);
                }
            }
        }
    }

    /**
     * Acts on the adapter's selected pages; with none selected it only shows a toast. copyPages
     * below follows the same rule.
     */
    final void movePages() {
        String[] paths = currentAdapter.getSelectedPaths();
        if (paths.length > 0) {
            NoteManager.showMoveToDialog(this, null, this.notebookPath, paths, true);
        } else {
            Toast.makeText(this, R.string.prompt_select_first, Toast.LENGTH_SHORT).show();
        }
    }

    final void copyPages() {
        String[] paths = currentAdapter.getSelectedPaths();
        if (paths.length > 0) {
            NoteManager.showBatchDialog(this, this.notebookPath, paths);
        } else {
            Toast.makeText(this, R.string.prompt_select_first, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates the picker into the scroll frame's slide-in content and starts it from
     * AppSettings.pageColor. The panel is kept in colorPicker until releaseColorPicker clears it.
     */
    void showColorPicker() {
        colorPicker = new ColorPickerPanel(scrollFrame.showContent(R.layout.color_picker_layout, true, true,
                new SelectionConfirmListener(this)), this, 4, AppSettings.pageColor, 255);
    }

    /**
     * Flips the selection of every page through toggleAll, then redraws whichever view browserType
     * makes visible: the list for type 1, the grid otherwise.
     */
    final void refreshPages() {
        currentAdapter.toggleAll();
        if (AppSettings.load(null).browserType == 1) {
            pageList.invalidateViews();
        } else {
            pageGrid.invalidateViews();
        }
    }

    /**
     * Does nothing when selection mode is already on. Entering swaps the normal second header row
     * for the selection row and starts with no page selected.
     */
    private void enterSelectionMode() {
        if (!selectionMode) {
            selectionMode = true;
            secondLineRoot.setVisibility(View.INVISIBLE);
            secondLineAnotherRoot.setVisibility(View.VISIBLE);
            updateTitleStyle();
            shadowView.setVisibility(View.VISIBLE);
            if (this.currentAdapter != null) {
                this.currentAdapter.deselectAll();
                if (AppSettings.load(null).browserType == 1) {
                    this.pageList.invalidateViews();
                } else {
                    this.pageGrid.invalidateViews();
                }
            }
        }
    }

    /**
     * Selection mode, pick mode and searches use a plain title with the light text color. The
     * normal view fills the title with the page color and picks one of two text colors by whether
     * that background is dark.
     */
    final void updateTitleStyle() {
        if (selectionMode || pickPromptRes != 0 || searchIndex != -1) {
            titleShadowView.setVisibility(View.INVISIBLE);
            titleView.setFillDrawable(null);
            titleView.setTextColor(PaintPool.lightColor);
            return;
        }
        titleShadowView.setVisibility(View.INVISIBLE);
        titleView.setFillColor(AppSettings.pageColor);
        // When PaintPool.blackColor is not opaque black, the darkness test uses the page color
        // blended with black, not the raw page color.
        int bg = (PaintPool.blackColor == 0xFF000000) ? AppSettings.pageColor : CategoryCard.blendColors(AppSettings.pageColor, 0xFF000000);
        titleView.setTextColor(AppUtils.isDark(bg) ? -2763307 : -13421773);
    }

    void releaseColorPicker() {
        colorPicker = null;
    }

    private void exitSelectionMode() {
        if (selectionMode) {
            selectionMode = false;
            secondLineRoot.setVisibility(View.VISIBLE);
            secondLineAnotherRoot.setVisibility(View.INVISIBLE);
            updateTitleStyle();
            shadowView.setVisibility(View.INVISIBLE);
            if (AppSettings.load(null).browserType == 1) {
                pageList.invalidateViews();
            } else {
                pageGrid.invalidateViews();
            }
            titleView.setText(NoteManager.folderDir(this, this.notebookPath) + "/");
        }
    }

    /**
     * Reads the notebook's header entry for background, theme and font. PaintPool.applyTheme must
     * run before the text colors are read from PaintPool.blackColor. In onCreate this runs before
     * pageList and pageGrid are looked up; that only works while currentAdapter is still null, so
     * the invalidate branch below is skipped.
     */
    final void applyTheme() {
        NoteIndex noteIndex = NoteManager.findStore(this.notebookPath);
        NoteHeader header = noteIndex.getNoteInfo(NoteManager.stripFolder(this.notebookPath));
        // The background comes from four header fields passed unchanged to BgView.applyBackground.
        bgView.applyBackground(header.cursorPos, header.subtitle, header.position, header.indent);
        // Only a style of 1 selects the dark icon set and theme.
        darkTheme = header.style == 1;
        PaintPool.applyTheme(darkTheme);
        boolean dark = darkTheme;
        createDayText.setTextColor(PaintPool.blackColor);
        createDayText.setText(sortOptions[sortIndex]);
        infoText.setTextColor(PaintPool.blackColor);
        selectAllText.setTextColor(PaintPool.blackColor);
        if (dark) {
            bookmarkButton.setImageResource(R.drawable.bookmark_b);
            todoButton.setImageResource(R.drawable.todo_b);
            openBookButton.setImageResource(R.drawable.open_book_b);
            batchMenuButton.setImageResource(R.drawable.dian_b);
            addButton.setImageResource(R.drawable.menu_add_b);
            calendarButton.setImageResource(R.drawable.cal_b);
            shadowView.setBackgroundResource(R.drawable.shadow_b);
            shareButton.setImageResource(R.drawable.menu_b);
            addAnotherButton.setImageResource(R.drawable.back_b);
            add3Button.setImageResource(R.drawable.back_b);
            if (AppSettings.load(null).browserType == 0) {
                menuOtherButton.setImageResource(R.drawable.menu_browser_b);
            } else if (AppSettings.load(null).browserType == 2) {
                menuOtherButton.setImageResource(R.drawable.menu_2list_b);
            } else {
                menuOtherButton.setImageResource(R.drawable.menu_list_b);
            }
        } else {
            bookmarkButton.setImageResource(R.drawable.bookmark_w);
            todoButton.setImageResource(R.drawable.todo_w);
            openBookButton.setImageResource(R.drawable.open_book_w);
            batchMenuButton.setImageResource(R.drawable.dian_w);
            addButton.setImageResource(R.drawable.menu_add_w);
            calendarButton.setImageResource(R.drawable.cal_w);
            shadowView.setBackgroundResource(R.drawable.shadow_w);
            shareButton.setImageResource(R.drawable.menu_w);
            addAnotherButton.setImageResource(R.drawable.back_w);
            add3Button.setImageResource(R.drawable.back_w);
            if (AppSettings.load(null).browserType == 0) {
                menuOtherButton.setImageResource(R.drawable.menu_browser_w);
            } else if (AppSettings.load(null).browserType == 2) {
                menuOtherButton.setImageResource(R.drawable.menu_2list_w);
            } else {
                menuOtherButton.setImageResource(R.drawable.menu_list_w);
            }
        }
        AppUtils.refreshImage(bookmarkButton);
        AppUtils.refreshImage(todoButton);
        AppUtils.refreshImage(openBookButton);
        AppUtils.refreshImage(batchMenuButton);
        AppUtils.refreshImage(addButton);
        AppUtils.refreshImage(calendarButton);
        AppUtils.refreshImage(shareButton);
        AppUtils.refreshImage(addAnotherButton);
        AppUtils.refreshImage(add3Button);
        AppUtils.refreshImage(menuOtherButton);
        // One typeface from header.nameText goes to the four header texts and to the adapter.
        Typeface font = AppSettings.getTypeface(header.nameText);
        titleView.setTypeface(font);
        createDayText.setTypeface(font);
        infoText.setTypeface(font);
        selectAllText.setTypeface(font);
        // The views are redrawn only when the adapter reports that its typeface changed, and only
        // the visible ones.
        if (currentAdapter != null && currentAdapter.setTypeface(font)) {
            if (pageList.getVisibility() == View.VISIBLE) {
                pageList.invalidateViews();
            }
            if (pageGrid.getVisibility() == View.VISIBLE) {
                pageGrid.invalidateViews();
            }
        }
    }

    /**
     * Debounces refreshes: each call drops the pending message 1 and queues a new one 150 ms
     * later, so a burst of calls yields one message.
     */
    public final void scheduleRefresh() {
        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessageDelayed(1, 150);
    }

    /**
     * Shares the selected pages in the format named by the tapped view id. The file name is the
     * sanitized title of a single page, or the folder name for several pages, with a leading "##"
     * or "$$" removed. A single selected page missing from the index stops the action.
     */
    public final void performBatchAction(int actionId) {
        String[] mult = currentAdapter.getSelectedPaths();
        if (mult.length > 0) {
            String name;
            if (mult.length == 1) {
                NoteIndex noteIndex = NoteManager.findStore(this.notebookPath);
                NoteEntry ni = noteIndex.findNoteById(mult[0]);
                if (ni == null) {
                    return;
                }
                name = AppUtils.sanitizeFileName(ni.getTitle(true));
            } else {
                String folder = NoteManager.stripFolder(this.notebookPath);
                if (folder.startsWith("##") || folder.startsWith("$$")) {
                    folder = folder.substring(2);
                }
                name = AppUtils.getFileName(folder);
            }
            // Resets the AppSettings string slot before any exporter starts.
            AppSettings.setString2(null);
            if (actionId == R.id.iv_jpg) {
                new PageImageExporter().startExport(this, NoteManager.findStore(this.notebookPath), mult, AppSettings.load(this).sharePaperBackground, AppSettings.load(this).sharePaperLine, !AppSettings.load(this).exportPng);
            } else if (actionId == R.id.iv_notz) {
                NoteExportDialogs.showExportModeDialog(this, name, false);
            } else if (actionId == R.id.iv_txt) {
                new NoteExporter().exportSelected(this, NoteManager.findStore(this.notebookPath), mult);
            } else if (actionId == R.id.mail) {
                new NoteExporter2().exportWithProgress(this, NoteManager.findStore(this.notebookPath), mult, AppSettings.load(this).sharePaperBackground, AppSettings.load(this).sharePaperLine, true);
            } else if (actionId == R.id.iv_pdf) {
                new PdfExporter().exportNotes(this, NoteManager.findStore(this.notebookPath), mult, AppSettings.load(this).paperIndex, AppSettings.load(this).paperResolution, AppSettings.load(this).sharePaperBackground, AppSettings.load(this).sharePaperLine, false, true, !AppSettings.load(this).showPdfRefline, AppSettings.load(this).textReflow);
            } else {
                new PdfExporter().exportNotes(this, NoteManager.findStore(this.notebookPath), mult, AppSettings.load(this).paperIndex, AppSettings.load(this).paperResolution, AppSettings.load(this).sharePaperBackground, AppSettings.load(this).sharePaperLine, true, true, !AppSettings.load(this).showPdfRefline, AppSettings.load(this).textReflow);
            }
        }
    }

    /**
     * Like performBatchAction, but writes into the folder the user picked. actionId is the request
     * code from onActivityResult: 23 exports notes, 26 exports images, 24 exports text, and 25 or
     * anything else exports PDF.
     */
    public final void performBatchActionWithPath(int actionId, String path) {
        String[] mult = currentAdapter.getSelectedPaths();
        if (mult.length > 0) {
            String name;
            if (mult.length == 1) {
                NoteIndex noteIndex = NoteManager.findStore(this.notebookPath);
                NoteEntry ni = noteIndex.findNoteById(mult[0]);
                if (ni == null) {
                    return;
                }
                name = AppUtils.sanitizeFileName(ni.getTitle(true));
            } else {
                String folder = NoteManager.stripFolder(this.notebookPath);
                if (folder.startsWith("##") || folder.startsWith("$$")) {
                    folder = folder.substring(2);
                }
                name = AppUtils.getFileName(folder);
            }
            AppSettings.setString2(null);
            if (actionId == 23) {
                NoteExportDialogs.exportToFile(this, path, NoteManager.findStore(this.notebookPath), mult, name, null);
            } else if (actionId == 26) {
                new PageImageExporter().exportToDirectory(this, path, name, NoteManager.findStore(this.notebookPath), mult, AppSettings.load(this).sharePaperBackground, AppSettings.load(this).sharePaperLine, !AppSettings.load(this).exportPng, true, AppSettings.load(this).previewWidth, AppSettings.load(this).previewHeight);
            } else if (actionId == 24) {
                new NoteExporter().exportNotes(this, path, NoteManager.findStore(this.notebookPath), mult, name, AppSettings.load(this).exportHtml, true);
            } else {
                new PdfExporter().exportToPdf(this, path, name, NoteManager.findStore(this.notebookPath), mult, AppSettings.load(this).paperIndex, AppSettings.load(this).paperResolution, AppSettings.load(this).sharePaperBackground, AppSettings.load(this).sharePaperLine, true, !AppSettings.load(this).showPdfRefline, AppSettings.load(this).textReflow);
            }
        }
    }

    public final void onViewClick(View v) {
        if (v == this.addButton) {
            IntentStack.pendingCount = 1;
            getWindow().setWindowAnimations(R.style.CalendarAnimation);
            String folder = NoteManager.stripFolder(this.notebookPath);
            // A new page needs a notes folder; from any other view the current book is used, and
            // notebookPath is rewritten to "##notes/" plus that book.
            if (!NoteManager.isNotesFolder(this.notebookPath)) {
                folder = AppSettings.load(null).getCurrentBook();
                this.notebookPath = "##notes/" + folder;
            }
            Intent intent = getIntent();
            if (intent != null) {
                // Pushes a filter copy of this intent with the codes 2 and 1 so IntentStack can
                // return here from the editor; openCalendar pushes 3 instead.
                IntentStack.push(intent.cloneFilter(), 2, 1);
            }
            NoteEntry ni = NoteManager.findStore(this.notebookPath).createNoteInCategory(this, folder, null);
            AppSettings.setCurrentBook(this.notebookPath);
            AppSettings.setCurrentPage(ni.fileName);
            // Releases the page caches before this activity hands over to the editor and finishes.
            onScrollSettled();
            Intent editorIntent = new Intent(this, FiiNote.class);
            editorIntent.addFlags(69763072);
            startActivity(editorIntent);
            finish();
        } else if (v == this.calendarButton) {
            openCalendar();
        } else if (v == this.addAnotherButton) {
            exitSelectionMode();
        } else if (v == this.add3Button) {
            onBackPressed();
        } else if (v == this.openBookButton) {
            showCategories();
        } else if (v == this.bookmarkButton) {
            openFindResults(4);
        } else if (v == this.todoButton) {
            openFindResults(2);
        } else if (v == this.selectAllText) {
            refreshPages();
        } else if (v == this.batchMenuButton) {
            enterSelectionMode();
        } else if (v == this.menuOtherButton) {
            if (AppSettings.load(this).help9Dots) {
                Toast.makeText(this, R.string.help_press_hold, Toast.LENGTH_SHORT).show();
            }
            int type = AppSettings.load(null).browserType;
            type++;
            if (type > 2) {
                type = 0;
            }
            setViewMode(type);
        }
    }

    public final void openPageInEditor(String pagePath) {
        IntentStack.pendingCount = 1;
        getWindow().setWindowAnimations(R.style.CalendarAnimation);
        Intent currentIntent = getIntent();
        if (currentIntent != null) {
            IntentStack.push(currentIntent.cloneFilter(), 2, 1);
        }
        AppSettings.setCurrentBook(this.notebookPath);
        onScrollSettled();
        Intent editorIntent = new Intent(this, FiiNote.class);
        editorIntent.setData(Uri.parse("fiinote_open://" + pagePath));
        editorIntent.addFlags(69763072);
        startActivity(editorIntent);
        finish();
    }

    /**
     * Rebuilds the adapter from the index. With preserveSelection the old pages, their selected
     * flags and the pager's selected item carry over through markExisting. Otherwise keepCategory
     * keeps only the pager's index, and with neither flag the pager starts at 0.
     */
    public final void reloadAdapter(boolean preserveSelection, boolean keepCategory) {
        int i = 0;
        boolean[] selectedStates = null;
        BrowserItem[] pages = null;
        Object prevSelection = null;
        if (currentAdapter != null) {
            if (preserveSelection) {
                pages = currentAdapter.getPages();
                // The old flags array is passed on as is; markExisting gets it together with the
                // old pages to match them to the new list.
                selectedStates = currentAdapter.selected;
                prevSelection = pagerBar.getSelected();
            } else if (keepCategory) {
                i = pagerBar.getSelectedIndex();
            }
        }
        BrowserItem[] items = FindHelper.buildGroupedList(this, this.notebookPath, this.sortIndex);
        NoteIndex noteIndex = NoteManager.findStore(this.notebookPath);
        NoteHeader header = noteIndex.getNoteInfo(NoteManager.stripFolder(this.notebookPath));
        this.currentAdapter = new PageGridAdapter(this, items, AppSettings.getTypeface(header.nameText));
        if (pages != null) {
            this.currentAdapter.markExisting(pages, selectedStates);
        }
        // The count is refreshed before binding, from the newly built adapter.
        updateSelectionCount();
        if (AppSettings.load(null).browserType == 1) {
            pageList.setAdapter(currentAdapter);
            if (preserveSelection) {
                pagerBar.setItemsSelecting(prevSelection, currentAdapter.getPages(), listScrollListener);
            } else {
                pagerBar.setItems(i, currentAdapter.getPages(), listScrollListener);
            }
        } else {
            pageGrid.setAdapter(currentAdapter);
            if (preserveSelection) {
                pagerBar.setItemsSelecting(prevSelection, currentAdapter.getPages(), gridScrollListener);
            } else {
                pagerBar.setItems(i, currentAdapter.getPages(), gridScrollListener);
            }
        }
    }

    /**
     * Returns true while the scroll frame or background is missing. Hit rects no wider than
     * AppSettings.strokeWidth never block once both exist.
     */
    public final boolean isSwipeBlocked(Rect hitRect) {
        if (scrollFrame == null || bgView == null) {
            return true;
        }
        // Hit rects no wider than strokeWidth never block. Wider ones block while the category bar
        // is animating, or the scroll frame is hidden, moved off its closed offset, or still
        // scrolling.
        if (hitRect.right - hitRect.left > AppSettings.strokeWidth) {
            return categoryMenu.isAnimating()
                    || scrollFrame.getVisibility() != View.VISIBLE
                    || scrollFrame.getScrollX() != scrollFrame.getClosedOffset()
                    || !scrollFrame.scroller.isFinished();
        }
        return false;
    }

    /**
     * In left-hand mode the dots show on the right, otherwise on the left.
     */
    public final void updateDotsVisibility() {
        if (AppSettings.load(null).leftHand) {
            findViewById(R.id.left_dots).setVisibility(View.INVISIBLE);
            findViewById(R.id.right_dots).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.left_dots).setVisibility(View.VISIBLE);
            findViewById(R.id.right_dots).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the editor on pagePath after saving it as the current page. A null path keeps the
     * current page already saved.
     */
    public final void openEditorWithPath(String pagePath) {
        IntentStack.pendingCount = 1;
        getWindow().setWindowAnimations(R.style.CalendarAnimation);
        Intent currentIntent = getIntent();
        if (currentIntent != null) {
            IntentStack.push(currentIntent.cloneFilter(), 2, 1);
        }
        AppSettings.setCurrentBook(this.notebookPath);
        if (pagePath != null) {
            AppSettings.setCurrentPage(pagePath);
        }
        onScrollSettled();
        Intent editorIntent = new Intent(this, FiiNote.class);
        editorIntent.addFlags(69763072);
        startActivity(editorIntent);
        finish();
    }

    /**
     * Sets pendingCount to 3 and pushes the same code. onCreate reads pendingCount 3 to choose
     * FiiNoteAnimation when this screen is opened again.
     */
    public final void openCalendar() {
        IntentStack.pendingCount = 3;
        getWindow().setWindowAnimations(R.style.FiiNoteAnimation);
        Intent currentIntent = getIntent();
        if (currentIntent != null) {
            IntentStack.push(currentIntent.cloneFilter(), 2, 3);
        }
        onScrollSettled();
        Intent calIntent = new Intent(this, CalendarActivity.class);
        calIntent.addFlags(69763072);
        startActivity(calIntent);
        finish();
    }

    /**
     * Stores the name with the 'n' prefix, URL-encoded, in the intent data so the search matches
     * what onCreate parses. parseLevel then reads the level from the name, and stripPrefix leaves
     * only the search text.
     */
    public final void findPageByName(String pageName) {
        try {
            getIntent().setData(Uri.parse("fiinote_find://" + URLEncoder.encode("n" + pageName, "UTF-8")));
        } catch (Exception e) {
        }
        searchIndex = FindHelper.parseLevel(pageName);
        searchKey = FindHelper.stripPrefix(searchIndex, pageName);
        loadPages(true);
    }

    public final void openPageMenu() {
        openFindResults(5);
    }

    /**
     * Always reapplies the theme and reloads, even when the path is unchanged.
     */
    public final void setNotebook(String path) {
        this.notebookPath = path;
        applyTheme();
        reloadNotebook();
    }

    /**
     * Handles the Search and Menu keys on key-down only. Their key-up events, like every other
     * key, go to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The search panel is shown in the slide-in content with the frame's own close
            // callback.
            new SearchPanel(this, scrollFrame.showContent(R.layout.search, true, true, scrollFrame.closeCallback), 0, null, 0, 0, null);
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollFrame.showContent(R.layout.nest_menu_layout, true, true, null);
            new ToolbarButtonBinder(this);
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * Selection mode is entered first; when it was not already on, enterSelectionMode clears every
     * selection. The current page's folder is passed along to confirmDelete.
     */
    public final void deleteSelected() {
        enterSelectionMode();
        String[] paths = currentAdapter.getSelectedPaths();
        if (paths.length > 0) {
            NoteManager.confirmDelete(this, null, NoteManager.findStore(notebookPath),
                    new String[]{NoteManager.stripFolder(notebookPath)}, paths,
                    R.string.prompt_delete_selected_pages);
        } else {
            Toast.makeText(this, R.string.prompt_select_first, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Skips the theme and the saved current book when the path is unchanged, and only notes
     * folders are saved as the current book. The list is reloaded in every case.
     */
    public final void switchNotebook(String path) {
        if (!path.equals(this.notebookPath)) {
            if (NoteManager.isNotesFolder(path)) {
                AppSettings.setCurrentBook(path);
            }
            this.notebookPath = path;
            applyTheme();
        }
        reloadNotebook();
    }

    public final void createPage() {
        new TemplateSpinnerDialog(this, this.notebookPath, new ToolbarClickListener(this)).show();
    }

    public final void showCategories() {
        this.categoryMenu.showBar(this.notebookPath);
    }

    /**
     * Pick mode shows its prompt instead. Otherwise the text reads "select", two spaces, the
     * checked count in a colored span, " / ", and the countSelected total, for example "select  3
     * / 12".
     */
    public final void updateSelectionCount() {
        if (pickPromptRes != 0) {
            infoText.setText(pickPromptRes);
        } else if (currentAdapter != null) {
            int checked = currentAdapter.countCheckedPages();
            FiiSpannableStringBuilder sb = new FiiSpannableStringBuilder(
                    getString(R.string.select) + "  "
            );
            sb.append(SpanUtils.createColoredText("" + checked, -65536));
            sb.append(" / " + currentAdapter.countSelected());
            selectAllText.setText(sb);
        }
    }

    /**
     * Rebuilds the adapter for notebookPath and leaves any search. The layout comes from
     * browserType, the title from the folder, and the page color is reloaded before the title
     * style reads it.
     */
    public final void reloadNotebook() {
        BrowserItem[] items = FindHelper.buildGroupedList(this, this.notebookPath, this.sortIndex);
        NoteIndex noteIndex = NoteManager.findStore(this.notebookPath);
        NoteHeader header = noteIndex.getNoteInfo(NoteManager.stripFolder(this.notebookPath));
        this.currentAdapter = new PageGridAdapter(this, items, AppSettings.getTypeface(header.nameText));
        applyAdapters(AppSettings.load(null).browserType);
        titleView.setText(NoteManager.folderDir(this, this.notebookPath) + "/");
        AppSettings.setPageColor(this.notebookPath);
        updateSelectionCount();
        // Restores the normal header rows only when leaving a search outside selection and pick
        // mode.
        if (!selectionMode && pickPromptRes == 0 && searchIndex != -1) {
            this.listMode = true;
            secondLineRoot.setVisibility(View.VISIBLE);
            thirdLineRoot.setVisibility(View.INVISIBLE);
            shadowView.setVisibility(View.INVISIBLE);
        }
        searchKey = null;
        searchIndex = -1;
        try {
            // Clearing the data keeps the search URI out of the cloneFilter copies that later
            // navigation pushes onto IntentStack.
            getIntent().setData(null);
        } catch (Exception e) {
        }
        updateTitleStyle();
    }

    /**
     * Selects every page only when none is checked, so a partial selection is kept as it is.
     */
    public final void selectAll() {
        enterSelectionMode();
        if (currentAdapter.countCheckedPages() == 0) {
            currentAdapter.selectAll();
        }
        if (AppSettings.load(null).browserType == 1) {
            pageList.invalidateViews();
        } else {
            pageGrid.invalidateViews();
        }
    }

    /**
     * Reloads the page color and title style before showing the search panel in the slide-in
     * content.
     */
    public final void openSearch() {
        AppSettings.setPageColor(this.notebookPath);
        updateTitleStyle();
        new SearchPanel(this, scrollFrame.showContent(R.layout.search, true, true, scrollFrame.closeCallback), 0, null, 0, 0, null);
    }

    public final void onThemeChanged() {
        applyTheme();
    }

    public final void onRefreshRequested() {
        AppSettings.setPageColor(this.notebookPath);
        updateTitleStyle();
    }

    /**
     * Releases the editor page cache and clears the shared bitmap cache. The navigation methods
     * and onResume call it before they finish this activity.
     */
    @Override
    public final void onScrollSettled() {
        editorCache.release();
        BitmapCache.instance.clear();
    }

    /**
     * The category bar gets the result first, and nothing is handled while currentAdapter is null.
     * Other results pass only when the result is OK and the data and path extras are present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!this.categoryMenu.handleActivityResult(requestCode, resultCode, data) && currentAdapter != null) {
            if (20 == requestCode || 22 == requestCode || 21 == requestCode) {
                if (resultCode == RESULT_OK && data != null) {
                    String selectedFolder = data.getStringExtra("RESULT_PATH");
                    if (selectedFolder != null) {
                        AppSettings.setExportDir(selectedFolder);
                        // Codes 20, 21 and 22 map to backup modes 1, 2 and 3: code 21, for
                        // example, gives 21 - 20 + 1 = 2. The chosen folder is also saved as the
                        // export folder.
                        BackupRestore.showBackupDialog(this, selectedFolder, requestCode - 20 + 1);
                    }
                }
            } else if (19 == requestCode) {
                if (resultCode == RESULT_OK && data != null) {
                    String backupFile = data.getStringExtra("RESULT_PATH");
                    if (backupFile != null) {
                        BackupRestore.restoreFromFile(this, backupFile);
                    }
                }
            } else if (52 == requestCode) {
                if (resultCode == RESULT_OK && data != null) {
                    String downloadPath = data.getStringExtra("RESULT_PATH");
                    if (downloadPath != null) {
                        // The picked download name is turned into a DownloadResult and opened. A
                        // failure is logged and shown as a toast, not thrown.
                        DownloadResult dr = DownloadResult.fromName(downloadPath);
                        try {
                            UrlDialog.openItem(this, dr, null);
                        } catch (Exception e) {
                            Log.e("FreeNote", "openItem failed", e);
                            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else if (30 == requestCode) {
                if (resultCode == RESULT_OK && data != null) {
                    String filePath = data.getStringExtra("RESULT_PATH");
                    if (filePath != null) {
                        ImportPrompt.show(this, filePath, NoteManager.findStore(this.notebookPath));
                    }
                }
            } else if (49 == requestCode) {
                if (resultCode == RESULT_OK && data != null) {
                    String gridPath = data.getStringExtra("RESULT_PATH");
                    if (gridPath != null) {
                        NoteManager.findStore(this.notebookPath);
                    }
                }
            } else if (32 == requestCode) {
                if (resultCode == RESULT_OK && data != null) {
                    String importFolder = data.getStringExtra("RESULT_PATH");
                    if (importFolder != null) {
                        FileImporter.importFile(this, importFolder, NoteManager.findStore(this.notebookPath), null);
                    }
                }
            } else if (33 == requestCode) {
                if (resultCode == RESULT_OK && data != null) {
                    String exportFolder = data.getStringExtra("RESULT_PATH");
                    if (exportFolder != null) {
                        ImageExporter.exportImages(this, exportFolder, NoteManager.findStore(this.notebookPath), -1, false, null);
                    }
                }
            } else if (3 == requestCode) {
                if (resultCode == RESULT_OK && data != null) {
                    // Code 3 takes the folder path from PDF_PATH and the image paths from
                    // PDF2JPGS_PATH. It imports the images into the folder that
                    // NoteManager.folderPath derives.
                    String pdfDir = data.getStringExtra("PDF_PATH");
                    NoteIndex noteIndex = NoteManager.findStore(this.notebookPath);
                    String targetFolder = NoteManager.folderPath(this, noteIndex, pdfDir);
                    String[] imgPaths = data.getStringArrayExtra("PDF2JPGS_PATH");
                    if (imgPaths.length > 0) {
                        ImageNoteImporter.importImages(this, imgPaths, noteIndex, targetFolder);
                    }
                }
            } else if (31 == requestCode) {
                if (resultCode == RESULT_OK && data != null) {
                    String sharePath = data.getStringExtra("RESULT_PATH");
                    if (sharePath != null) {
                        ActivityResultHandler.runWithTitle(this, sharePath);
                    }
                }
            } else if (requestCode == 23 || requestCode == 24 || requestCode == 25 || requestCode == 26) {
                // Codes 23 to 26 remember the chosen folder and pass the code on as the export
                // action.
                if (resultCode != RESULT_OK || data == null) {
                    return;
                }
                String filePath = data.getStringExtra("RESULT_PATH");
                if (filePath != null) {
                    AppSettings.setExportDir(filePath);
                    performBatchActionWithPath(requestCode, filePath);
                }
            }
        }
    }

    /**
     * Each press undoes one layer, first match wins: the guide window, the slide-in content, the
     * category bar, selection mode, then a search shown as a list. Next, pick mode finishes with
     * the cancelled result set in onCreate, and any other search goes back through IntentStack or
     * reloads the notebook.
     */
    @Override
    public void onBackPressed() {
        if (this.drawerHelper.isVisible()) {
            this.drawerHelper.hide();
        } else if (scrollFrame.isContentShown()) {
            scrollFrame.hideContent(true);
        } else if (categoryMenu.isPanelShown()) {
            categoryMenu.hideBar(true);
        } else if (selectionMode) {
            exitSelectionMode();
        } else if (searchIndex != -1 && listMode) {
            reloadNotebook();
        } else if (pickPromptRes != 0) {
            onScrollSettled();
            finish();
        } else if (searchIndex != -1) {
            if (!IntentStack.goBack(this, true)) {
                listMode = true;
                reloadNotebook();
            }
        } else {
            // In the plain notebook view Back goes to whatever IntentStack holds.
            IntentStack.goBack(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real flip between portrait and landscape recomputes columns.
        if (landscape != (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            // The category bar is closed without animation before the columns are recomputed for
            // the new width.
            categoryMenu.hideBar(false);
            landscape = !landscape;
            layoutColumns(newConfig.orientation);
        }
    }

    /**
     * If NoteManager.prepare reports a non-zero state, only a blank view is set and onResume
     * decides what to do. Otherwise the views are bound and the launch intent picks the notebook.
     * A data host starting with 't' names a tag under the root folder, 'b' names a notebook path,
     * and any other host is a search key.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("FreeNote", "BrowserActivity onCreate");
        super.onCreate(savedInstanceState);
        pendingLoad = true;
        String action = getIntent().getAction();
        initState = NoteManager.prepare(this, false);
        if (initState != 0) {
            setContentView(new View(this));
            return;
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (params != null) {
            // The enter animation follows how this screen was reached: pendingCount 3, as set by
            // openCalendar, uses FiiNoteAnimation.
            if (IntentStack.pendingCount == 3) {
                params.windowAnimations = R.style.FiiNoteAnimation;
            } else {
                params.windowAnimations = R.style.CalendarAnimation;
            }
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The window feature is requested before setContentView below, which is required for
        // requestWindowFeature to apply.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (AppSettings.load(null).fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Sets the handwriting cache zoom to 100 before any page preview is drawn.
        HandwriteCache.getInstance().setZoom(this, 100);
        previewBitmap = Bitmap.createBitmap((int) (198.0f * AppSettings.scale), (int) (198.0f * AppSettings.scale), Bitmap.Config.ARGB_8888);
        sortOptions = getResources().getStringArray(R.array.sort_by);
        gridAdapter = new PageGridAdapter(this, new BrowserItem[0], null);
        setContentView(ViewInflater.inflate3(this, R.layout.browser_container_layout));
        scrollFrame = (SimpleScrollFrameLayout) findViewById(R.id.basePageRoot);
        // One touch listener serves every header button and text set up below.
        PageTouchListener pageTouchListener = new PageTouchListener(this);
        bgView = (BgView) findViewById(R.id.browserRoot);
        titleView = (SimpleTextView) bgView.findViewById(R.id.browser_title);
        titleShadowView = bgView.findViewById(R.id.title_shadow_b);
        shadowView = bgView.findViewById(R.id.shadow);
        secondLineRoot = (LinearLayout) bgView.findViewById(R.id.browser_second_line_root);
        addButton = (ImageView) secondLineRoot.findViewById(R.id.browser_add);
        addButton.setOnTouchListener(pageTouchListener);
        calendarButton = (ImageView) findViewById(R.id.cal);
        calendarButton.setOnTouchListener(pageTouchListener);
        batchMenuButton = (ImageView) secondLineRoot.findViewById(R.id.menuBatch);
        batchMenuButton.setOnTouchListener(pageTouchListener);
        createDayText = (TextView) secondLineRoot.findViewById(R.id.createday);
        createDayText.setOnTouchListener(pageTouchListener);
        bookmarkButton = (ImageView) secondLineRoot.findViewById(R.id.bookmark);
        bookmarkButton.setOnTouchListener(pageTouchListener);
        todoButton = (ImageView) secondLineRoot.findViewById(R.id.remind_user);
        todoButton.setOnTouchListener(pageTouchListener);
        openBookButton = (ImageView) secondLineRoot.findViewById(R.id.open_book);
        openBookButton.setOnTouchListener(pageTouchListener);
        menuOtherButton = (ImageView) secondLineRoot.findViewById(R.id.menuOther);
        menuOtherButton.setOnTouchListener(pageTouchListener);
        pagerBar = (PagerBar) findViewById(R.id.pagerbar);
        secondLineAnotherRoot = (LinearLayout) bgView.findViewById(R.id.browser_second_line_another_root);
        addAnotherButton = (ImageView) secondLineAnotherRoot.findViewById(R.id.browser_add_another);
        addAnotherButton.setOnTouchListener(pageTouchListener);
        shareButton = (ImageView) secondLineAnotherRoot.findViewById(R.id.menuShare);
        shareButton.setOnTouchListener(pageTouchListener);
        selectAllText = (TextView) secondLineAnotherRoot.findViewById(R.id.selectAll);
        selectAllText.setOnTouchListener(pageTouchListener);
        // The selection and search rows start hidden; enterSelectionMode, showPages and the search
        // setup below show them.
        secondLineAnotherRoot.setVisibility(View.INVISIBLE);
        thirdLineRoot = (LinearLayout) bgView.findViewById(R.id.browser_second_line_3_root);
        add3Button = (ImageView) thirdLineRoot.findViewById(R.id.browser_add3);
        add3Button.setOnTouchListener(pageTouchListener);
        infoText = (TextView) thirdLineRoot.findViewById(R.id.info3);
        infoText.setOnTouchListener(pageTouchListener);
        thirdLineRoot.setVisibility(View.INVISIBLE);
        String str;
        Uri intentUri;
        if ("com.selrara.fiinote.PICK_PAGE".equals(action)) {
            pickPromptRes = R.string.prompt_select_page;
            // A pick starts as cancelled, so Back or a failure returns RESULT_CANCELED with the
            // original intent.
            setResult(RESULT_CANCELED, getIntent());
        }
        Uri uri = getIntent().getData();
        if (pickPromptRes != 0) {
            // Pick mode always browses the "##notes/##all" path and keeps the data URI as a
            // possible search key.
            notebookPath = "##notes/##all";
            intentUri = uri;
        } else if (uri == null || uri.getHost() == null || uri.getHost().length() <= 1) {
            notebookPath = AppSettings.currentPath;
            intentUri = uri;
        } else {
            char option = uri.getHost().charAt(0);
            if (option == 't') {
                // Example: host "twork" gives the tag "work", URL-decoded, appended to the root
                // folder of the current path. The URI is dropped so it is not also read as a
                // search.
                String tag = uri.getHost().substring(1);
                try {
                    tag = URLDecoder.decode(tag, "UTF-8");
                } catch (Exception e2) {
                }
                str = NoteManager.rootFolder(AppSettings.currentPath);
                intentUri = null;
                notebookPath = str + tag;
            } else {
                if (option == 'b') {
                    str = uri.getHost().substring(1);
                    try {
                        str = URLDecoder.decode(str, "UTF-8");
                    } catch (Exception e3) {
                    }
                    notebookPath = str;
                    intentUri = null;
                } else {
                    notebookPath = AppSettings.currentPath;
                    intentUri = uri;
                }
            }
        }
        // Runs before pageList and pageGrid are assigned; see applyTheme.
        applyTheme();
        pageGrid = (GridView) findViewById(R.id.gridPages);
        pageList = (ListView) findViewById(R.id.listPages);
        ((DragSortListView) this.pageList).setDropListener(this.dragListener);
        ((DragSortGridView) this.pageGrid).setDropListener(this.dragListener);
        pageContainer = (View) pageGrid.getParent();
        // The container is registered for context menus but not long-clickable itself; long
        // presses on items go through longClickListener.
        registerForContextMenu(pageContainer);
        pageContainer.setLongClickable(false);
        pageList.setOnItemLongClickListener(longClickListener);
        pageGrid.setOnItemLongClickListener(longClickListener);
        pageList.setOnItemClickListener(itemClickListener);
        pageGrid.setOnItemClickListener(itemClickListener);
        Configuration config = getResources().getConfiguration();
        landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Columns are computed once here; later only a true orientation flip recomputes them.
        layoutColumns(config.orientation);
        openedFromPick = false;
        if (intentUri != null) {
            searchKey = intentUri.getHost();
            if (searchKey != null) {
                try {
                    searchKey = URLDecoder.decode(searchKey, "UTF-8");
                } catch (Exception e4) {
                }
                // An empty host after decoding and trimming means no search. A leading 'n', as
                // written by openFindResults and findPageByName, is stripped and sets
                // openedFromPick.
                searchKey = searchKey.trim();
                if (searchKey.length() == 0) {
                    searchKey = null;
                } else if (searchKey.charAt(0) == 'n') {
                    openedFromPick = true;
                    searchKey = searchKey.substring(1);
                }
            }
        }
        if (searchKey != null) {
            searchIndex = FindHelper.parseLevel(searchKey);
            searchKey = FindHelper.stripPrefix(searchIndex, searchKey);
        }
        // Searches always start in the list; otherwise browserType 1 picks the list and any other
        // type the grid.
        if (searchIndex != -1 || AppSettings.load(null).browserType == 1) {
            pageList.setVisibility(View.VISIBLE);
            pageGrid.setVisibility(View.INVISIBLE);
        } else {
            pageList.setVisibility(View.INVISIBLE);
            pageGrid.setVisibility(View.VISIBLE);
        }
        // Without a search the adapter is built here, so onResume sees currentAdapter set and
        // skips loadPages. With a search currentAdapter stays null and onResume loads the pages
        // with openedFromPick as asList.
        if (searchIndex == -1) {
            AppSettings.setPageColor(notebookPath);
            titleView.setText(NoteManager.folderDir(this, notebookPath) + "/");
            currentAdapter = new PageGridAdapter(this, FindHelper.buildGroupedList(this, notebookPath, sortIndex), AppSettings.getTypeface(NoteManager.findStore(notebookPath).getNoteInfo(NoteManager.stripFolder(notebookPath)).nameText));
            updateSelectionCount();
            if (AppSettings.load(null).browserType == 1) {
                pageList.setAdapter(currentAdapter);
                pagerBar.setItems(0, currentAdapter.getPages(), listScrollListener);
            } else {
                pageGrid.setAdapter(currentAdapter);
                pagerBar.setItems(0, currentAdapter.getPages(), gridScrollListener);
            }
        } else {
            titleView.setText(getString(R.string.search_results));
            updateTitleInfo();
        }
        // Pick mode and searches show the third header row. The normal view styles the title
        // inline with the same rule as updateTitleStyle.
        if (pickPromptRes != 0 || searchIndex != -1) {
            secondLineRoot.setVisibility(View.INVISIBLE);
            thirdLineRoot.setVisibility(View.VISIBLE);
            updateTitleStyle();
            shadowView.setVisibility(View.VISIBLE);
        } else {
            titleShadowView.setVisibility(View.INVISIBLE);
            titleView.setFillColor(AppSettings.pageColor);
            titleView.setTextColor(AppUtils.isDark((PaintPool.blackColor == 0xFF000000) ? AppSettings.pageColor : CategoryCard.blendColors(AppSettings.pageColor, 0xFF000000)) ? -2763307 : -13421773);
            // The page help is shown once: the flag is cleared before the message appears.
            if (AppSettings.load(null).helpBrowser) {
                AppSettings.setHelpBrowser(false);
                str = getString(R.string.help_pages);
                int anchorPos = str.indexOf("%s");
                if (anchorPos != -1) {
                    // Replace the placeholder with an inline icon.
                    SpannableStringBuilder builder = new SpannableStringBuilder(str.substring(0, anchorPos));
                    // U+FFFC is the object character that the ImageSpan draws over, a 16-unit icon
                    // bottom-aligned with the text.
                    builder.append('\ufffc');
                    BitmapDrawable icon = new BitmapDrawable(getResources(), IconCache.getInstance(this).getBitmap(16));
                    int size = (int) (16.0f * AppSettings.scale);
                    icon.setBounds(0, 0, size, size);
                    builder.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(str.substring(anchorPos + 2));
                    drawerHelper.showMessage(builder, false);
                }
            }
            updateDotsVisibility();
        }
        pageGrid.setOnScrollListener(new ListScrollListener(this));
        pageList.setOnScrollListener(new GridScrollListener(this));
        // Listens for screen-off broadcasts; onDestroy unregisters the receiver and sets the field
        // to null.
        screenOffReceiver = new ScreenOffReceiver(this);
        registerReceiver(screenOffReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
    }

    /**
     * Builds the menu for the category bar's book group or for currentPageName. Page items use ids
     * 20 to 30, and the highlight colors use 31 plus the color index. Remove highlight is 31 plus
     * the color count, added only while the page has a color.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.clear();
        if (view == categoryMenu.bookGroup) {
            categoryMenu.buildContextMenu(menu);
        } else if (currentPageName != null) {
            NoteIndex noteIndex = NoteManager.findStore(this.notebookPath);
            NoteEntry entry = noteIndex.findNoteById(currentPageName);
            if (entry != null) {
                if (!selectionMode) {
                    menu.setHeaderTitle(entry.getTitle(true));
                } else {
                    // In selection mode the header shows the checked and total counts instead of
                    // the page title.
                    menu.setHeaderTitle(currentAdapter.countCheckedPages() + " / " + currentAdapter.countSelected());
                }
                menu.add(0, 20, 0, R.string.open);
                menu.add(0, 21, 0, R.string.delete);
                menu.add(0, 22, 0, R.string.move_to);
                menu.add(0, 23, 0, R.string.copy_to);
                menu.add(0, 24, 0, R.string.share_to);
                menu.add(0, 25, 0, R.string.duplicate);
                // Pinned pages get the decrypt item (29), all others the encrypt item (28).
                if (entry.isPinned) {
                    menu.add(0, 29, 0, R.string.decrypt_page);
                } else {
                    menu.add(0, 28, 0, R.string.encrypt_page);
                }
                menu.add(0, 26, 0, R.string.date_tag);
                menu.add(0, 27, 0, R.string.title);
                if (!selectionMode) {
                    menu.add(0, 30, 0, R.string.create_shortcut);
                }
                if (entry.colorIndex != 0) {
                    menu.add(0, 31 + AppSettings.penColors.length, 0, R.string.remove_highlight);
                }
                for (int i = 0; i < AppSettings.penColors.length; i++) {
                    // The color the page already has is left out of the list. colorIndex 0 skips
                    // nothing because no index equals -1.
                    if (i == entry.colorIndex - 1) {
                        continue;
                    }
                    SpannableStringBuilder str = new SpannableStringBuilder(AppSettings.colorNames[i]);
                    str.setSpan(new BackgroundColorSpan(AppSettings.penColors[i]), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    menu.add(0, 31 + i, 0, str);
                }
            }
        }
    }

    /**
     * The receiver is unregistered only if registered, which onCreate skips when storage was not
     * ready.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.screenOffReceiver != null) {
            unregisterReceiver(this.screenOffReceiver);
            this.screenOffReceiver = null;
        }
        editorCache.release();
        Log.d("FreeNote", "BrowserActivity onDestroy");
        // Recycles the preview bitmap and drops the reference so it is not used afterwards.
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }

    /**
     * The category bar gets the item first. Page items act on every selected page in selection
     * mode, or on currentPageName otherwise. Except for the two cases that pass the item to super,
     * the method returns true.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (!this.categoryMenu.handleMenuItem(item)) {
            if (currentPageName == null) {
                return super.onContextItemSelected(item);
            }
            switch (item.getItemId()) {
                case 20:
                    openEditorWithPath(currentPageName);
                    break;
                case 21:
                    if (selectionMode) {
                        // In selection mode delete, move and copy act on the adapter's selection,
                        // and the current page is not added.
                        deleteSelected();
                        break;
                    }
                    String[] titles = new String[]{currentPageName};
                    NoteManager.confirmDelete(this, null, NoteManager.findStore(notebookPath),
                            new String[]{NoteManager.stripFolder(this.notebookPath)}, titles,
                            R.string.prompt_delete_current_page);
                    break;
                case 22:
                    if (selectionMode) {
                        movePages();
                        break;
                    }
                    NoteManager.showMoveToDialog(this, null, this.notebookPath, new String[]{currentPageName}, true);
                    break;
                case 23:
                    if (selectionMode) {
                        copyPages();
                        break;
                    }
                    NoteManager.showBatchDialog(this, this.notebookPath, new String[]{currentPageName});
                    break;
                case 24: {
                    // Share makes sure the pressed page is selected; if it was not, it becomes the
                    // only selected page. The share menu then opens from the selection.
                    enterSelectionMode();
                    if (!currentAdapter.selected[currentPosition]) {
                        currentAdapter.selectOnly(currentPosition);
                    }
                    if (AppSettings.load(null).browserType == 1) {
                        pageList.invalidateViews();
                    } else {
                        pageGrid.invalidateViews();
                    }
                    scrollFrame.showContent(R.layout.nest_menu_child_share_layout, true, true, null);
                    new LeftMenuBinder(this);
                    break;
                }
                case 25: {
                    String[] allTargets;
                    if (selectionMode) {
                        allTargets = currentAdapter.getSelectedPaths();
                        if (allTargets.length > 0) {
                            NoteManager.runNotesTask(this, this.notebookPath, allTargets);
                        }
                        break;
                    }
                    String[] dateTarget = new String[]{currentPageName};
                    NoteManager.runNotesTask(this, this.notebookPath, dateTarget);
                    break;
                }
                case 26: {
                    String[] dateTargets;
                    if (selectionMode) {
                        dateTargets = currentAdapter.getSelectedPaths();
                        if (dateTargets.length > 0) {
                            showDatePicker(dateTargets);
                        }
                        break;
                    }
                    String[] pageNames = new String[]{currentPageName};
                    showDatePicker(pageNames);
                    break;
                }
                case 27: {
                    // The page id is captured before the dialog opens, so a later change of
                    // currentPageName does not affect the rename.
                    final String pagePath = currentPageName;
                    new TextInputDialog(this, getString(R.string.title), 0, 1, null,
                            new PageRenameListener(this, pagePath)).show();
                    break;
                }
                case 28:
                    if (selectionMode) {
                        String[] lockTargets = currentAdapter.getSelectedPaths();
                        if (lockTargets.length > 0) {
                            runBatchUpdate(lockTargets);
                        }
                        break;
                    }
                    String[] lockTarget = new String[]{currentPageName};
                    runBatchUpdate(lockTarget);
                    break;
                case 29:
                    if (selectionMode) {
                        String[] decryptTargets = currentAdapter.getSelectedPaths();
                        if (decryptTargets.length > 0) {
                            runBatchAction(decryptTargets);
                        }
                        break;
                    }
                    String[] decryptTarget = new String[]{currentPageName};
                    runBatchAction(decryptTarget);
                    break;
                case 30:
                    showPageDetails(currentPageName);
                    break;
                default:
                    // Ids from 31 up to 31 plus the color count map to idx 0 through the count;
                    // idx equal to the count is remove highlight. Anything outside that range goes
                    // to super.
                    int idx = item.getItemId() - 31;
                    if (idx < 0 || idx > AppSettings.penColors.length) {
                        return super.onContextItemSelected(item);
                    }
                    NoteIndex noteIndex = NoteManager.findStore(notebookPath);
                    NoteEntry entry = noteIndex.findNoteById(currentPageName);
                    if (entry == null)
                        break;
                    // Removing a highlight requires AppSettings.isRegistered; otherwise the key
                    // action is launched and the page is left unchanged.
                    if (idx == AppSettings.penColors.length
                            && !AppSettings.isRegistered(this)) {
                        ActivityResultHandler.launchKeyAction(this, true);
                        break;
                    }
                    // The entry is changed and the index saved under NoteManager.lock, so no other
                    // holder of the lock sees a half-written entry.
                    synchronized (NoteManager.lock) {
                        // colorIndex holds the color index plus one, and 0 means no highlight. The
                        // context menu relies on this when it skips the current color.
                        entry.colorIndex = (idx == AppSettings.penColors.length) ? 0 : (idx + 1);
                        entry.lastModified = System.currentTimeMillis();
                        noteIndex.saveIndex(this);
                    }

                    // Only the visible view is redrawn to show the new color.
                    if (pageList.getVisibility() == View.VISIBLE) pageList.invalidateViews();
                    if (pageGrid.getVisibility() == View.VISIBLE) pageGrid.invalidateViews();
            }
        }

        return true;
    }

    /**
     * The first resume after a successful onCreate only clears pendingLoad and loads pages if none
     * are bound. A failed onCreate shows a permission error for positive states other than 6, and
     * goes to the editor for 6 or states not above zero.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (initState == 0) {
            if (!pendingLoad) {
                // Later resumes check storage again. A state of 6 or not above zero goes to the
                // editor, and any other non-zero state says what could not be read, as the editor does.
                initState = NoteManager.prepare(this, false);
                if (initState != 0) {
                    if (initState <= 0 || initState == 6) {
                        onScrollSettled();
                        Intent intent3 = new Intent(this, FiiNote.class);
                        intent3.addFlags(69763072);
                        startActivity(intent3);
                        finish();
                        return;
                    }
                    Dialogs.showPermissionError(this, initState);
                    return;
                }
            }

            pendingLoad = false;
            if (currentAdapter == null) {
                // currentAdapter is still null only when onCreate started a search, so the pages
                // are loaded here as a list if the search came from an 'n'-prefixed key.
                loadPages(openedFromPick);
            }
        } else if (initState >= 0 && initState != 6) {
            Dialogs.showPermissionError(this, initState);
            return;
        } else {
            onScrollSettled();
            Intent intent2 = new Intent(this, FiiNote.class);
            intent2.addFlags(69763072);
            startActivity(intent2);
            finish();
        }
    }
}
