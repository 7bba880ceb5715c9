/*
 * Handles the row picked from a category's popup list menu, and clears the anchor view's selected
 * state when the menu closes. The picked position indexes itemActions. Codes 15, 18 and 17 clear
 * the owner's current path, hide the bar, and open a panel or search that depends on which
 * activity hosts the bar. Code 16 opens an export dialog whose rows ExportChoiceListener handles.
 * Any other code stores the category in the owner's path and in AppSettings, then passes the code
 * to owner.handleMenuAction.
 */
package com.selrara.fiinote.category;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.ListMenuCallback;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.leftmenu.PreferencesPanel;
import com.selrara.fiinote.leftmenu.ToolbarButtonBinder;

final class CategoryMenuCallback implements ListMenuCallback {
	final CategoryBar owner;
	private final int[] itemActions;
	private final String baseName;
	private final String categoryName;
	private final View anchorView;
	
	CategoryMenuCallback(CategoryBar categorybar, int[] actions, String name, String categoryPath, View v) {
		owner = categorybar;
		itemActions = actions;
		baseName = name;
		categoryName = categoryPath;
		anchorView = v;
	}
	
	@Override
	public final void onDismissed() {
		anchorView.setSelected(false);
	}
	
	@Override
	public final void onItemSelected(int position) {
		
			// The position is used directly as an index, so itemActions needs an entry for every
			// row the menu shows.
			if (itemActions[position] == 15) {
				this.owner.currentPath = null;
				this.owner.hideBar(true);
				if ((this.owner.activity instanceof FiiNote)) {
					((FiiNote) this.owner.activity).scrollLayout.showContent(
							R.layout.nest_menu_layout, true, true, null);
				} else {
					// A host that is neither FiiNote nor BrowserActivity returns here, after the
					// path is cleared and the bar hidden, and no ToolbarButtonBinder is made.
					if (!(this.owner.activity instanceof BrowserActivity)) {
						return;
					}
					((BrowserActivity) this.owner.activity).scrollFrame
							.showContent(R.layout.nest_menu_layout, true, true, null);
				}
				// The new binder is built from the owner's activity and is not stored here.
				new ToolbarButtonBinder(owner.activity);
			} else if (itemActions[position] == 18) {
				this.owner.currentPath = null;
				this.owner.hideBar(true);
				// Only a CalendarActivity host gets the settings panel; any other host just sees
				// the bar hidden.
				if ((this.owner.activity instanceof CalendarActivity)) {
					((CalendarActivity) this.owner.activity).pageView.showContent(
							R.layout.nest_menu_set_layout, true, true, null);
					new PreferencesPanel(this.owner.activity);
				}
			} else if (itemActions[position] == 17) {
				this.owner.currentPath = null;
				this.owner.hideBar(true);
				if ((this.owner.activity instanceof CalendarActivity)) {
					((CalendarActivity) this.owner.activity).showSearch();
				} else if ((this.owner.activity instanceof FiiNote)) {
					((FiiNote) this.owner.activity).showSearchMenu();
				} else if ((this.owner.activity instanceof BrowserActivity)) {
					((BrowserActivity) this.owner.activity).openSearch();
				}
			} else if (itemActions[position] == 16) {
				// With baseName "Work", the rows read Work.txt, Work.pdf, Work.jpg, Work.notz and
				// the mail label, and the row index is what ExportChoiceListener maps to an
				// action.
				String[] choices = { baseName + ".txt",
						baseName + ".pdf", baseName + ".jpg",
						baseName + ".notz",
						this.owner.activity.getString(R.string.mail) };

				ArrayAdapter<String> exportAdapter = new ArrayAdapter<String>(this.owner.activity,
						android.R.layout.select_dialog_item, choices);
				// Cancelling, by back or by a touch outside, goes to ExportCancelListener, so
				// currentPath and the settings stay as they were until a row is picked.
				AlertDialog exportDiag = new AlertDialog.Builder(
						this.owner.activity)
						.setTitle(R.string.export_as)
						.setAdapter(exportAdapter, new ExportChoiceListener(this, categoryName))
						.setCancelable(true)
						.setOnCancelListener(new ExportCancelListener(this))
						.create();
				exportDiag.setCanceledOnTouchOutside(true);
				exportDiag.show();
			} else {
				owner.currentPath = categoryName;
				// With no selected store in bookGroup, the settings stay unchanged but the action
				// still runs.
				if (owner.bookGroup.selectedCategory != null) {
					// Special folders store the path itself first and "##all" second; ordinary
					// categories store the selected category's prefix first and the path second.
					if (NoteManager.isSpecialFolder(categoryName)) {
						AppSettings
								.setString1(owner.currentPath);
						AppSettings
								.setString2("##all");
					} else {
						AppSettings.setString1(
								owner.bookGroup.selectedCategory.getPrefix());
						AppSettings.setString2(owner.currentPath);
					}
				}
				// The raw action code is passed on only after currentPath, and any settings, have
				// been written.
				owner.handleMenuAction(itemActions[position]);
			}
	}
}
