/*
 * Drives the sliding category bar that shows a category's notebooks in a BooksViewGroup, together
 * with a path bar, a color view and a drop-down menu. showBar inflates and wires the bar on its
 * first call, then every call goes through resolvePath to fill the book group for a path. Taps on
 * book buttons arrive in selectBook, which updates the selection, color and path bar and asks the
 * host activity to open the notebook through showCategory. hideBar slides the panel out with the
 * shared scroller and posts handler messages. lastPath holds the notebook chosen while the bar was
 * open, and a CalendarActivity opens it when the bar hides. Much of the behavior branches on
 * whether the host is FiiNote, BrowserActivity or CalendarActivity.
 */
package com.selrara.fiinote.category;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.colorpicker.ColorView;
import com.selrara.fiinote.commonviews.ListMenu;
import com.selrara.fiinote.commonviews.MyLinearLayout;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.NtpPrefs;
import com.selrara.fiinote.notes.NoteItem;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.AutoListAdapter;
import com.selrara.fiinote.layout.ViewInflater;

public final class CategoryBar extends CategoryPanel {

	public CategoryBar(Activity activity) {
		super(activity);
	}

	// Builds the drop-down menu for the current selection; each label is paired with a command id
	final void showMenu(View anchor) {
		// Menu is at least 130 scaled pixels wide and is widened further to the anchor's width
		// below.
		int menuWidth = (int)(130*AppSettings.scale);
		String menuPath;
		// menuPath comes from the visible shelf: the root shelf uses the category prefix, or
		// "##calendar/" with no category; the group shelf uses "$$$$" plus the compound folder, or
		// the plain name when there is none; the sub shelf uses the selected name.
		if (bookGroup.currentView != null) {
			if (bookGroup.currentView == bookGroup.rootShelf)
				menuPath = bookGroup.selectedCategory == null ? "##calendar/" : bookGroup.selectedCategory.getPrefix();
			else if (bookGroup.selectedName != null) {
				if (bookGroup.currentView == bookGroup.groupShelf) {
					String compound = NoteManager.subfolderName(bookGroup.selectedName);
					menuPath = compound == null ? bookGroup.selectedName : "$$$$" + compound;
				}
				else if (bookGroup.currentView == bookGroup.subShelf)
					menuPath = bookGroup.selectedName;
				else
					menuPath = null;
			}
			else
				menuPath = null;
		}
		else if (bookGroup.selectedCategory == null)
			menuPath = "##calendar/";
		else
			menuPath = null;
		String title;
		int[] ids;
		String[] labels;
		int count;
		// A null path or "##secret/" skips every item group and gets just the two trailing
		// entries.
		if (menuPath != null && !"##secret/".equals(menuPath)) {
			if ("##calendar/".equals(menuPath)) {
				// Each labels array is sized count + 2 so the search entry and the last
				// activity-specific entry always fit after the branch's own items; here 5 = 3 + 2.
				labels = new String[5];
				ids = new int[labels.length];
				ids[0] = 14;
				labels[0] = activity.getString(R.string.create_shortcut);
				ids[1] = 3;
				labels[1] = activity.getString(R.string.change_color);
				ids[2] = 12;
				labels[2] = activity.getString(R.string.template) + "...";
				title = null;
				count = 3;
			}
			else if (NoteManager.isSpecialFolder(menuPath)) {
				// Strips the two leading marks and the trailing slash, e.g. "##trashbox/" gives
				// "trashbox".
				title = menuPath.substring(2, menuPath.length() - 1);
				// Only the trash box gets the extra "empty trash" item, hence one more slot.
				labels = new String["##trashbox/".equals(menuPath) ? 6 : 5];
				ids = new int[labels.length];
				ids[0] = 14;
				labels[0] = activity.getString(R.string.create_shortcut);
				ids[1] = 3;
				labels[1] = activity.getString(R.string.change_color);
				ids[2] = 16;
				labels[2] = activity.getString(R.string.export_as);
				if ("##trashbox/".equals(menuPath)) {
					ids[3] = 13;
					labels[3] = activity.getString(R.string.empty_trash);
					count = 4;
				}
				else
					count = 3;
			}
			else if ("##all".equals(menuPath)) {
				// The "##all" entry takes its title from the selected category's prefix, not from
				// menuPath.
				title = bookGroup.selectedCategory.getPrefix().substring(2, bookGroup.selectedCategory.getPrefix().length() - 1);
				labels = new String["##trashbox/".equals(bookGroup.selectedCategory.getPrefix()) ? 7 : 6];
				ids = new int[labels.length];
				ids[0] = 14;
				labels[0] = activity.getString(R.string.create_shortcut);
				ids[1] = 3;
				labels[1] = activity.getString(R.string.change_color);
				ids[2] = 12;
				labels[2] = activity.getString(R.string.template) + "...";
				ids[3] = 16;
				labels[3] = activity.getString(R.string.export_as);
				if ("##trashbox/".equals(bookGroup.selectedCategory.getPrefix())) {
					ids[4] = 13;
					count = 5;
					labels[4] = activity.getString(R.string.empty_trash);
				}
				else
					count = 4;
			}
			else if (menuPath.startsWith("$$$$")) {
				title = AppUtils.getFileName(menuPath.substring(4));
				labels = new String[7];
				ids = new int[labels.length];
				ids[0] = 2;
				labels[0] = activity.getString(R.string.rename);
				ids[1] = 4;
				labels[1] = activity.getString(R.string.move_to);
				ids[2] = 16;
				labels[2] = activity.getString(R.string.export_as);
				ids[3] = 10;
				labels[3] = activity.getString(R.string.duplicate);
				ids[4] = 11;
				count = 5;
				labels[4] = activity.getString(R.string.delete);
			}
			else if (menuPath.startsWith("$$")) {
				title = AppUtils.getFileName(menuPath.substring(2));
				labels = new String[6];
				ids = new int[labels.length];
				ids[0] = 14;
				labels[0] = activity.getString(R.string.create_shortcut);
				ids[1] = 3;
				labels[1] = activity.getString(R.string.change_color);
				ids[2] = 16;
				labels[2] = activity.getString(R.string.export_as);
				ids[3] = 11;
				labels[3] = activity.getString(R.string.remove);
				count = 4;
			}
			else if (NoteManager.isNoteKey(menuPath)) {
				title = AppUtils.getFileName(menuPath);
				labels = new String[5];
				ids = new int[labels.length];
				ids[0] = 14;
				labels[0] = activity.getString(R.string.create_shortcut);
				ids[1] = 3;
				labels[1] = activity.getString(R.string.change_color);
				ids[2] = 16;
				labels[2] = activity.getString(R.string.export_as);
				count = 3;
			}
			else if ("##unfiled".equals(menuPath)) {
				title = menuPath.substring(2);
				labels = new String[8];
				ids = new int[labels.length];
				ids[0] = 14;
				labels[0] = activity.getString(R.string.create_shortcut);
				ids[1] = 3;
				labels[1] = activity.getString(R.string.change_color);
				ids[2] = 12;
				labels[2] = activity.getString(R.string.template) + "...";
				ids[3] = 4;
				labels[3] = activity.getString(R.string.move_to);
				ids[4] = 16;
				labels[4] = activity.getString(R.string.export_as);
				ids[5] = 10;
				count = 6;
				labels[5] = activity.getString(R.string.duplicate);
			}
			else {
				title = menuPath.substring(2);
				labels = new String[10];
				ids = new int[labels.length];
				ids[0] = 14;
				labels[0] = activity.getString(R.string.create_shortcut);
				ids[1] = 2;
				labels[1] = activity.getString(R.string.rename);
				ids[2] = 3;
				labels[2] = activity.getString(R.string.change_color);
				ids[3] = 12;
				labels[3] = activity.getString(R.string.template) + "...";
				ids[4] = 4;
				labels[4] = activity.getString(R.string.move_to);
				ids[5] = 16;
				labels[5] = activity.getString(R.string.export_as);
				ids[6] = 10;
				labels[6] = activity.getString(R.string.duplicate);
				ids[7] = 11;
				count = 8;
				labels[7] = activity.getString(R.string.delete);
			}
		}
		else {
			title = null;
			labels = new String[2];
			ids = new int[labels.length];
			count = 0;
		}
		// The calendar host puts preferences where other hosts put the "more" entry.
		if (activity instanceof CalendarActivity) {
			ids[count] = 17;
			labels[count] = activity.getString(android.R.string.search_go);
			ids[count + 1] = 18;
			labels[count + 1] = activity.getString(R.string.preference);
		}
		else {
			ids[count] = 17;
			labels[count] = activity.getString(android.R.string.search_go);
			ids[count + 1] = 15;
			labels[count + 1] = activity.getString(R.string.more_);
		}
		// The callback receives the ids array, so a label's position in the list maps to its
		// command id.
		CategoryMenuCallback menuListener = new CategoryMenuCallback(this, ids, title, menuPath, anchor);
		int width = anchor.getWidth();
		if (menuWidth < width)
			menuWidth = width;
		AutoListAdapter adapter = new AutoListAdapter(activity, R.layout.popup_menu_list_item2, R.id.list_item_tv, labels);
		ListMenu popup = new ListMenu(activity, adapter, -1, menuWidth);
		popup.setListener(menuListener);
		// Centers the menu under the anchor: an anchor 200 wide and a menu 260 wide give an offset
		// of -30.
		int offsetX = width > 0 ? (width - menuWidth) / 2 : 0;
		popup.popup.showAsDropDown(anchor, offsetX, (int)(-10*AppSettings.scale));
	}

	/**
	 * Sets the folder path text and returns whether the page title line was shown.
	 */
	private boolean updatePathBar(String prefix, String path) {
		((TextView)activity.findViewById(R.id.cbar_path)).setText(path);
		boolean showPageTitle;
		// The page title is shown only in FiiNote, when the current note's root folder equals
		// prefix and the selected book is that note's book or the "##all" entry.
		if (activity instanceof FiiNote && 
			AppSettings.currentHint != null && 
			TextUtils.equals(NoteManager.rootFolder(AppSettings.currentHint.noteId), prefix) && bookGroup.selectedName != null && (
			bookGroup.selectedName.equals(NoteManager.stripFolder(AppSettings.currentHint.noteId)) ||
			bookGroup.selectedName.equals("##all"))) {
			((TextView)activity.findViewById(R.id.cbar_pagetitle)).setVisibility(View.VISIBLE);
			showPageTitle = true;
			String pt = AppSettings.currentHint.getTitle(false);
			String path_title;
			int mask;
			if (pt == null) {
				// With no note title, a dark gray prompt string is shown instead of "folder/title"
				// in black.
				path_title = activity.getString(R.string.prompt_title);
				mask = Color.DKGRAY;
			} 
			else {
				path_title = AppUtils.getFileName(NoteManager.folderName(activity,bookGroup.selectedName)) + "/" + pt;
				mask = Color.BLACK;
			}
			SpannableStringBuilder s = new SpannableStringBuilder(path_title);
			// The half-transparent white background is added to the foreground color span, both
			// covering the whole text.
			s.setSpan(new BackgroundColorSpan(0x80FFFFFF), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			s.setSpan(new ForegroundColorSpan(mask), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView)activity.findViewById(R.id.cbar_pagetitle)).setText(s);
		}
		else {
			((TextView)activity.findViewById(R.id.cbar_pagetitle)).setVisibility(View.GONE);
			showPageTitle = false;
		}
		return showPageTitle;
	}
	
	@Override
	public final String resolvePath(String path, boolean searchable) {
		// Counts are refreshed first so the shelf built below shows current numbers.
		bookGroup.updateCounts();
		if ("##calendar/".equals(path)) {
			bookGroup.scrollTo(0,0);
			((TextView)activity.findViewById(R.id.cbar_path)).setText("fiinote/");
			((TextView)activity.findViewById(R.id.cbar_pagetitle)).setVisibility(View.GONE);
			bookGroup.populateBooks(null, null, path, null);
			NtpPrefs pref = NtpPrefs.getInstance();
			colorView.setColor(pref.offsetMillis);
		}
		else {
			NoteIndex category = NoteManager.findStore(path); 
			// A searchable lookup passes null instead of the current view to populateBooks.
			bookGroup.populateBooks(addAllEntry(category.listCategories()), category, NoteManager.stripFolder(path), searchable ? null : bookGroup.currentView);
			String compound = NoteManager.subfolderName(bookGroup.selectedName);
			if (compound != null)
				updatePathBar(category.getPrefix(),"fiinote/" + NoteManager.folderTitle(activity, category.getPrefix()) + "/" + compound + "/");
			else
				updatePathBar(category.getPrefix(),"fiinote/" + NoteManager.folderTitle(activity, category.getPrefix()) + "/");
			colorView.setColor(category.getNoteCount(bookGroup.selectedName));
			// The returned path is rebuilt from the category prefix and the selected name read
			// after populating, so it can differ from the path passed in.
			path = category.getPrefix() + bookGroup.selectedName;
		}
		return path;
	}
	
	public final void showBar(String target) {
		// The category help is shown once in the browser: the flag is set to 1 before the help
		// appears.
		if (activity instanceof BrowserActivity && AppSettings.load((Context) null).helpCategory == 0) {
			AppSettings.setHelpCategory(1);
			((BrowserActivity)activity).drawerHelper.showResource(R.string.help_category,false);
		}

		if (target == null)
			target = AppSettings.currentPath;
		// Cleared so a later hide does not reopen a path chosen during an earlier opening of the
		// bar.
		lastPath = null;
		if (panelView == null) {
			if (panelView == null) {
				((ViewStub)activity.findViewById(R.id.category_bar_stub)).inflate();
				panelView = activity.findViewById(R.id.category_bar);
				ViewInflater.adjust(panelView, R.layout.category_layout);
				// bookGroup and colorView must be assigned before resolvePath, which uses both.
				bookGroup = (BooksViewGroup)activity.findViewById(R.id.cbar_bookgroup);
				bookGroup.setListener(this);
				colorView = (ColorView)activity.findViewById(R.id.cbar_bookcolor);
				resolvePath(target,true);
				activity.findViewById(R.id.cbar_path).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bookGroup.navigateBack();
					}
				});
				((TextView)activity.findViewById(R.id.cbar_pagetitle)).setOnClickListener(new FiiNoteClickListener(this));
				// Registering the group lets a button's long press open the context menu on it.
				activity.registerForContextMenu(bookGroup);
				bookGroup.setLongClickable(false);
				overlayView = activity.findViewById(R.id.cbar_bookcolorframe);
				overlayView.setOnClickListener(new RefreshClickListener(this));
				frameView = activity.findViewById(R.id.cbar_menu);
				frameView.setOnClickListener(new SelectClickListener2(this));
			}
		}
		else {
			resolvePath(target,true);
		}
		if (panelView.getVisibility() != View.VISIBLE) {
			panelView.setVisibility(View.VISIBLE);
			hidden = false;
			if (activity instanceof FiiNote)
				((FiiNote)activity).hideKeyboard(false);
			hidePanel();
		}
	}
	
	// true if operation is successful
	public final boolean selectBook(NoteIndex category, String selectedTab, boolean closeBar) {
		// Fails when the bar was never built, when the tap comes from a category other than the
		// one shown, or when no books are loaded.
		if (panelView == null || category != bookGroup.selectedCategory || bookGroup.books == null) return false;
		if (selectedTab.equals(bookGroup.selectedName)) {
			if (closeBar) {
				hideBar(true);
				if (activity instanceof FiiNote) {
					// Re-tapping the selected book with closeBar in FiiNote stores it as the
					// current book and opens the browser.
					AppSettings.setCurrentBook(category.getPrefix() + selectedTab);
					((FiiNote)activity).openBrowser();
				}
			}
			return true;
		}
		else {
			if (selectedTab.startsWith("$$$$")) {
				// Select a compound book also refresh bookshelf.
				if (selectedTab.substring(4).equals(NoteManager.subfolderName(bookGroup.selectedName)))
				{
					if (closeBar)
						bookGroup.showGroupShelf();
					return true;
				}
				else {
					CategoryGroup cb = null;
					for (NoteItem b:bookGroup.books) 
					if (b.fileName.equals(selectedTab)) {
						cb = (CategoryGroup)b;
						break;
					}
					// A compound group is entered through its first child, so an unknown or empty
					// group fails.
					if (cb == null || cb.children.length == 0) return false;
					bookGroup.populateBooks(bookGroup.books, category, cb.children[0].fileName, closeBar ? null : bookGroup.currentView);
					lastPath = category.getPrefix() + cb.children[0].fileName;
					colorView.setColor(cb.children[0].colorOr(category.getDefaultSort()));
					showCategory(lastPath);
					updatePathBar(category.getPrefix(),"fiinote/" + NoteManager.folderTitle(activity, category.getPrefix()) + "/" + selectedTab.substring(4) + "/");
					return true;
				}
			}
			else {
				if (closeBar && ((activity instanceof CalendarActivity) || (activity instanceof BrowserActivity))) {
					if (activity instanceof CalendarActivity) {
						// Calendar hosts only record the path here; hideBar then opens it through
						// openPath.
						lastPath = category.getPrefix() + selectedTab;
						hideBar(true);
					}
					else {
						hideBar(true);
						showCategory(category.getPrefix() + selectedTab);
					}
				}
				else {
					String compound = NoteManager.subfolderName(selectedTab);
					CategoryGroup cb = null;
					NoteItem togglePath = null;
					for (NoteItem b:bookGroup.books) {
						if (b instanceof CategoryGroup) 
						{
							// A group matches when its name after the "$$$$" mark equals the tab's
							// subfolder and the tab is among its children; the group itself
							// becomes togglePath, so its color is used.
							if (compound != null && b.fileName.substring(4).equals(compound)) {
								cb = (CategoryGroup)b;
								NoteItem[] newLists = cb.children;
								for (NoteItem bib : newLists) {
									if (bib.fileName.equals(selectedTab)) {
										togglePath = b;
										break;
									}
								}
								if (togglePath != null) break;
							} 
						}
						else if (b.fileName.equals(selectedTab)) {
							togglePath = b;
							break;
						}
					}
					if (togglePath == null) return false;
					bookGroup.populateBooks(bookGroup.books, category, selectedTab, bookGroup.currentView);
					lastPath = category.getPrefix() + selectedTab;
					// Falls back to the category's getDefaultSort() value when the item has no
					// color of its own.
					colorView.setColor(togglePath.colorOr(category.getDefaultSort()));
					showCategory(lastPath);
					if (compound != null)
						updatePathBar(category.getPrefix(),"fiinote/" + NoteManager.folderTitle(activity, category.getPrefix()) + "/" + compound + "/");
					else 
						updatePathBar(category.getPrefix(),"fiinote/" + NoteManager.folderTitle(activity, category.getPrefix()) + "/");					
				}
				return true;
			}
		}
	}
	
	/**
	 * Returns true only when the panel was shown and the scroll container exists.
	 */
	// Called after every measure of the book group: a shown bar slides to its new height.
	public final void onBooksMeasured() {
		// Checking pending messages keeps at most one CMD_HIDEPANEL queued, however many measures
		// happen.
		if (isPanelShown() && !handler.hasMessages(CMD_HIDEPANEL))
			handler.sendEmptyMessage(CMD_HIDEPANEL);
	}

	// True while the bar's slide in or out is still scrolling.
	public final boolean isAnimating() {
		MyLinearLayout v_t = (MyLinearLayout)activity.findViewById(R.id.scroll_inter);
		return v_t != null && !v_t.scroller.isFinished();
	}

	public final boolean hideBar(boolean animate) {
		boolean result = false;
		// Returns true only when the panel is shown and the scroll container exists.
		if (isPanelShown()) {
			MyLinearLayout v_t = (MyLinearLayout)activity.findViewById(R.id.scroll_inter);
			if (v_t != null) {
				if (activity instanceof CalendarActivity && lastPath != null) {
					((CalendarActivity)activity).openPath(lastPath);
				}
				if (activity instanceof FiiNote) {
					((FiiNote)activity).topMenu.dismissIfClosable();
					((FiiNote)activity).promptBar.hideBar();
				}
				// A slide still in progress is stopped and the hide finishes without animation, so
				// two scrolls never overlap.
				if (!v_t.scroller.isFinished()) {
					v_t.scroller.abortAnimation();
					animate = false;
				}
				hidden = false;
				if (animate) {
					hidden = true;
					int height = panelView.getMeasuredHeight();
					// Scrolls from -height back to 0 over 250 ms while message 2 is posted after
					// 200 ms; pending 1 and 2 are dropped first so only this new 2 remains.
					v_t.scroller.startScroll(0, -height, 0, height, 250);
					v_t.invalidate();
					handler.removeMessages(1);
					handler.removeMessages(2);
					handler.sendEmptyMessageDelayed(2, 200);
				}
				else {
					handler.removeMessages(1);
					handler.removeMessages(2);
					// Immediate hide: the panel becomes invisible, the scroll resets and the
					// shadow paddings are cleared.
					panelView.setVisibility(View.INVISIBLE);
					v_t.scrollTo(0, 0);
					hidden = false;
					((ImageView)activity.findViewById(R.id.nest_shadow_l)).setPadding(0, 0, 0, 0);
					((ImageView)activity.findViewById(R.id.nest_shadow_r)).setPadding(0, 0, 0, 0);
				}
				result = true;
			}
		}
		return result;
	}

	public final void selectBookAll(String path) {
		if (panelView == null) return;
		// path must be a category prefix, since it is joined with "##all" and also passed to
		// updatePathBar as the prefix.
		NoteIndex category = NoteManager.findStore(path);
		bookGroup.populateBooks(addAllEntry(category.listCategories()), category, "##all", null);
		lastPath = path + "##all";
		// The "##all" entry has no item color, so the category's getDefaultSort() value is used.
		colorView.setColor(category.getDefaultSort());
		showCategory(lastPath);
		updatePathBar(path,"fiinote/" + NoteManager.folderTitle(activity, path) + "/");
	}

	@Override
	public final void showCategory(String notebookPath) {
		// Hosts other than FiiNote and BrowserActivity take no action here.
		if (activity instanceof FiiNote)
			((FiiNote)activity).openBook(notebookPath);
		else if (activity instanceof BrowserActivity)
			((BrowserActivity)activity).switchNotebook(notebookPath);
	}		
}
