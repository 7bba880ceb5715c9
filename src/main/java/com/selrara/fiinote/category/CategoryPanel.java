/*
 * Abstract base for the category panel that the note editor, browser and calendar screens share.
 * It builds the long-press context menu for the entry in currentPath and carries out the chosen
 * item, including export, mail, shortcut, duplicate, move, delete and recolor. buildContextMenu
 * writes the store prefix and path into AppSettings string1/string2, and the export, mail and
 * shortcut actions read them back. So a menu must be built before its item is handled. Color
 * changes take two steps: showColorPicker opens the picker, and applyPickedColor later applies the
 * result using the currentPath that was left set.
 */
package com.selrara.fiinote.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.colorpicker.ColorPickerPanel;
import com.selrara.fiinote.colorpicker.ColorView;
import com.selrara.fiinote.commonviews.ScrollFrameLayout;
import com.selrara.fiinote.dialog.TemplateSpinnerDialog;
import com.selrara.fiinote.dialog.TextInputDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NtpPrefs;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.export.NoteExportDialogs;
import com.selrara.fiinote.export.NoteExporter;
import com.selrara.fiinote.export.NoteExporter2;
import com.selrara.fiinote.export.PageImageExporter;
import com.selrara.fiinote.export.PdfExporter;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteItem;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.shortcut.ShortcutUtils;

import java.util.Arrays;

public abstract class CategoryPanel {

	/**
	 * Host screen. refreshHost and showColorPicker check its concrete type to reach the page view
	 * or the scroll frame.
	 */
	protected final Activity activity;
	
	/**
	 * panelView being null means the panel is detached: menu actions return false, the context
	 * menu stays empty and the panel height reads 0.
	 */
	protected View panelView, frameView, overlayView;
	/**
	 * Lets isPanelShown report false while the view is still VISIBLE.
	 */
	protected boolean hidden;
	protected ColorView colorView;
	protected ColorPickerPanel colorPicker;
	/**
	 * currentPath is the entry that the open context menu or color picker targets, cleared to null
	 * once an action finishes. lastPath receives the "##all" path that showCategory is given after
	 * a special category is removed.
	 */
	public String currentPath,lastPath;
	public BooksViewGroup bookGroup;
	
	/**
	 * Message codes posted to handler by hidePanel.
	 */
	static final int CMD_HIDEPANEL = 1;
	static final int CLOSE_COLR_PICKER = 2;
	static final int CMD_HIDECOLORPICKER = 3;
	
	// Context menu item ids
	private static final int MENU_RENAME = 2;
	private static final int MENU_CHANGE_COLOR = 3;
	private static final int MENU_MOVE_TO = 4;
	private static final int MENU_EXPORT_TXT = 5;
	private static final int MENU_EXPORT_PDF = 6;
	private static final int MENU_EXPORT_JPG = 7;
	private static final int MENU_EXPORT_NOTZ = 8;
	private static final int MENU_MAIL = 9;
	private static final int MENU_DUPLICATE = 10;
	private static final int MENU_DELETE = 11;
	private static final int MENU_TEMPLATE = 12;
	private static final int MENU_EMPTY_TRASH = 13;
	private static final int MENU_CREATE_SHORTCUT = 14;
	
	// Request codes of the export folder picker
	private static final int REQUEST_EXPORT_NOTZ = 23;
	private static final int REQUEST_EXPORT_TXT = 24;
	private static final int REQUEST_EXPORT_PDF = 25;
	private static final int REQUEST_EXPORT_IMAGE = 26;
	
	/**
	 * Receives the delayed hide messages that hidePanel posts.
	 */
	protected Handler handler = new ScrollHandler(this);
	
	public CategoryPanel(Activity activity)
	{
		this.activity = activity;
	}
	
	// Applies a color chosen in the color picker to the current target.
	static void applyPickedColor(CategoryPanel panel, int color)
	{
		// A null currentPath means the picker was opened without a menu target, so the color goes
		// to the selected shelf item instead. With no selected store it becomes the NtpPrefs
		// offset. With a real category it becomes that category's color. For "##all" or the root
		// shelf view it is passed to the store's setSortMode.
		if (panel.currentPath == null) {
			panel.colorView.setColor(color);
			if (panel.bookGroup.selectedCategory == null) {
				NtpPrefs.setOffset(panel.activity, color);
				panel.bookGroup.refresh();
				panel.refreshHost();
			} else if (!"##all".equals(panel.bookGroup.selectedName) && panel.bookGroup.currentView != panel.bookGroup.rootShelf) {
				panel.setCategoryColor(panel.bookGroup.selectedCategory.getPrefix(), panel.bookGroup.selectedName, color);
			} else {
				panel.bookGroup.selectedCategory.setSortMode(panel.activity, color);
				panel.bookGroup.refresh();
				panel.refreshHost();
			}
		} else if (!panel.currentPath.startsWith("$$$$") && !"##secret/".equals(panel.currentPath)) {
			if (!"##calendar/".equals(panel.currentPath) && !NoteManager.isSpecialFolder(panel.currentPath)) {
				panel.setCategoryColor(panel.bookGroup.selectedCategory.getPrefix(), panel.currentPath, color);
			} else {
				panel.setStoreColor(panel.currentPath, color);
			}
			panel.currentPath = null;
		} else {
			panel.currentPath = null;
		}
	}
	
	private void setStoreColor(String storePath, int color)
	{
		// The calendar color lives in NtpPrefs, not in any note store.
		if ("##calendar/".equals(storePath)) {
			NtpPrefs.setOffset(activity, color);
			bookGroup.refresh();
			refreshHost();
			colorView.setColor(color);
		} else {
			// Every branch ends by refreshing the shelf, the host screen and the swatch, so the
			// new color shows at once.
			NoteManager.storeFor(storePath).setSortMode(activity, color);
			bookGroup.refresh();
			refreshHost();
			colorView.setColor(color);
		}
	}
	
	private void setCategoryColor(String storePath, String category, int color)
	{
		// "##all" stands for the whole store, so its color is stored as a store color rather than
		// a category color.
		if ("##all".equals(category)) {
			setStoreColor(storePath, color);
		} else {
			NoteManager.storeFor(storePath).setCategoryColor(activity, category, color);
			bookGroup.refresh();
			refreshHost();
			colorView.setColor(color);
		}
	}
	
	public abstract void showCategory(String path);
	
	public abstract String resolvePath(String path, boolean flag); 
	

	protected final void showColorPicker()
	{
		// Refused for "$$$$" entries. The target is then dropped so a later applyPickedColor does
		// not act on it.
		if (panelView != null && (currentPath == null || !currentPath.startsWith("$$$$")))
		{
			ScrollFrameLayout sf = null;
			if( activity instanceof FiiNote ){
				sf = ((FiiNote)activity).scrollLayout;
			}else if(activity instanceof BrowserActivity ){
				sf = ((BrowserActivity)activity).scrollFrame;
			}else if(activity instanceof CalendarActivity ){
				sf = ((CalendarActivity)activity).pageView;
			}
			
			// A host that is not one of the three known screens gets no picker, and currentPath
			// stays set.
			if( sf != null ){
				// The picker opens with the swatch's current color, and PanelDismissListener is
				// notified when the overlay closes.
				colorPicker = new ColorPickerPanel(sf.showContent(R.layout.color_picker_layout, true, true, new PanelDismissListener(this)), activity, 4, colorView.getColor(), 255);
			} 
		}
		else
		{
			currentPath = null;
		}
	}
	
	public final boolean handleMenuItem(MenuItem item) {
		return handleMenuAction(item.getItemId());
	}
	
	public final boolean handleMenuAction(final int menuItemId) {
		// A detached panel handles no ids, so the caller can fall through to its own menu
		// handling.
		if( panelView == null ) return false;
		
		switch( menuItemId ){
		case MENU_RENAME:
		{
			// The target is captured before currentPath is cleared, so the rename listener still
			// knows which category to rename.
			final String curCategory = currentPath;
			currentPath = null;
			new TextInputDialog(activity, activity.getString(R.string.name), 0, 1, null,
					new ValueEditListener(this, curCategory)).show();
		}
		return true;
		case MENU_CHANGE_COLOR:
			showColorPicker();
			return true;
		case MENU_MOVE_TO:
		{
			NoteIndex currentStore = bookGroup.selectedCategory;
			// "$$$$" entries are moved by their name after the four-character prefix. Other paths
			// are moved as the set of note ids that match them, with the store prefix prepended to
			// form the source.
			if(currentPath.startsWith("$$$$")){
				// The CategoryBar casts throw ClassCastException unless the concrete
				// subclass implements that interface.
				NoteManager.showMoveDialog(activity, (CategoryBar) this, currentStore, currentPath.substring(4));
			}else{
				String[] pages = currentStore.noteIdsMatching(currentPath);
				NoteManager.showMoveToDialog(activity, (CategoryBar) this, currentStore.getPrefix()+currentPath, pages, false);	
			}
			currentPath = null;
		}
		return true;
		case MENU_EXPORT_TXT:
		{
			// The export cases do not use currentPath. They rebuild the store and path from the
			// AppSettings values written by buildContextMenu: string1 selects the store and
			// string2 the path. A "$$$$" path lists notes by category name, and any other path
			// lists notes that match the full string.
			NoteIndex store = NoteManager.findStore(AppSettings.load((Context) null).string1);
			currentPath = null;
			if(AppSettings.load((Context) null).string2.startsWith("$$$$")){
				new NoteExporter().exportSelected(activity, store, store.noteIdsInCategory(AppSettings.load((Context) null).string2.substring(4)));
			}else{
				new NoteExporter().exportSelected(activity, store, store.noteIdsMatching(AppSettings.load((Context) null).string2));
			}
		}
		return true;
		case MENU_EXPORT_PDF:
		{
			NoteIndex store = NoteManager.findStore(AppSettings.load((Context) null).string1);
			currentPath = null;
			if(AppSettings.load((Context) null).string2.startsWith("$$$$")){
				// The PDF flags come straight from the app settings, with showPdfRefline negated
				// before it is passed on.
				new PdfExporter().exportNotes(activity, store, store.noteIdsInCategory(AppSettings.load((Context) null).string2.substring(4)), AppSettings.load(activity).paperIndex,
						AppSettings.load(activity).paperResolution, AppSettings.load(activity).sharePaperBackground, AppSettings.load(activity).sharePaperLine, false, false,
						!AppSettings.load(activity).showPdfRefline,AppSettings.load(activity).textReflow);
			}else{
				new PdfExporter().exportNotes(activity, store, store.noteIdsMatching(AppSettings.load((Context) null).string2), AppSettings.load(activity).paperIndex, AppSettings.load(activity).paperResolution,
						AppSettings.load(activity).sharePaperBackground, AppSettings.load(activity).sharePaperLine, false, false, !AppSettings.load(activity).showPdfRefline,AppSettings.load(activity).textReflow);
			}
		}
		return true;
		case MENU_EXPORT_JPG:
		{
			NoteIndex store = NoteManager.findStore(AppSettings.load((Context) null).string1);
			currentPath = null;
			if(AppSettings.load((Context) null).string2.startsWith("$$$$")){
				PageImageExporter pi = new PageImageExporter();
				// The final argument is the negation of exportPng.
				pi.startExport(activity, store, store.noteIdsInCategory(AppSettings.load((Context) null).string2.substring(4)), AppSettings.load(activity).sharePaperBackground, AppSettings.load(activity).sharePaperLine,!AppSettings.load(activity).exportPng);
			}else{
				PageImageExporter pi = new PageImageExporter();
				pi.startExport(activity, store, store.noteIdsMatching(AppSettings.load((Context) null).string2),AppSettings.load(activity).sharePaperBackground, AppSettings.load(activity).sharePaperLine,!AppSettings.load(activity).exportPng);
			}
		}
		return true;
		case MENU_EXPORT_NOTZ:
		{
			NoteIndex store = NoteManager.findStore(AppSettings.load((Context) null).string1);
			currentPath = null;
			String[] pages;
			if (AppSettings.load((Context) null).string2.startsWith("$$$$")) {
				pages = store.noteIdsInCategory(AppSettings.load((Context) null).string2.substring(4));
			} else {
				pages = store.noteIdsMatching(AppSettings.load((Context) null).string2);
			}
			// An empty selection exports nothing. A single note is named after its sanitized
			// title, and if that note cannot be found the action ends quietly.
			if (pages.length > 0) {
				String fileName;
				if (pages.length == 1) {
					NoteEntry page = store.findNoteById(pages[0]);
					if (page == null)
						return true;
					fileName = AppUtils.sanitizeFileName(page.getTitle(true));
				} else {
					// Strip the path prefix to get a file name
					fileName = AppSettings.load((Context) null).string2;
					// The prefix checks run in this order on purpose. Testing "$$" before "$$$$"
					// would turn "$$$$Trip" into "$$Trip" instead of "Trip". Likewise "##Work"
					// becomes "Work".
					if (fileName.startsWith("##"))
						fileName = fileName.substring(2);
					else if (fileName.startsWith("$$$$"))
						fileName = fileName.substring(4);
					else if (fileName.startsWith("$$"))
						fileName = fileName.substring(2);
				}
				NoteExportDialogs.showExportModeDialog(activity, fileName, false);
			}
		}
		return true;
		case MENU_MAIL:
		{
			NoteIndex store = NoteManager.findStore(AppSettings.load((Context) null).string1);
			if(AppSettings.load((Context) null).string2.startsWith("$$$$")){
				NoteExporter2 oe = new NoteExporter2();
				oe.exportWithProgress(activity, store, store.noteIdsInCategory(AppSettings.load((Context) null).string2.substring(4)), AppSettings.load(activity).sharePaperBackground, AppSettings.load(activity).sharePaperLine, false);
			}else{
				NoteExporter2 oe = new NoteExporter2();
				oe.exportWithProgress(activity, store, store.noteIdsMatching(AppSettings.load((Context) null).string2), AppSettings.load(activity).sharePaperBackground, AppSettings.load(activity).sharePaperLine, false);
			}
			// Unlike the export cases, mail clears the target only after the export has started.
			currentPath = null;
		}
		return true;
		case MENU_DUPLICATE:
		{
			NoteIndex currentStore = bookGroup.selectedCategory;
			if(currentPath.startsWith("$$$$")){
				// Duplicating a "$$$$" entry first gets a unique name for it. It then recreates
				// each category under the original below the new name, keeping each one's count
				// and tag. Finally it hands the original's note ids to showMoveTask with a "$$$$"
				// target under the new name.
				String newTag = currentStore.uniqueName(currentPath.substring(4));
				String[] idsHere = currentStore.noteIdsInCategory(currentPath.substring(4));
				for(String subTag : currentStore.categoryNamesUnder(currentPath.substring(4))){
					String subName = "##"+newTag+"/"+AppUtils.getFileName(subTag.substring(2));
					currentStore.addCategory(activity, subName, currentStore.getNoteCount(subTag), currentStore.getCategoryTag(subTag));
				}
				NoteManager.showMoveTask(activity, (CategoryBar) this, currentStore, idsHere, currentStore.getPrefix()+"$$$$"+newTag);
			}else{
				// For "##" paths the copy gets a unique category name. Notes are handed to
				// showMoveTask only when addCategory reports that the category was created.
				String newPath = "##"+currentStore.uniqueCategoryName(activity,currentPath.substring(2));
				if(currentStore.addCategory(activity, newPath, currentStore.getNoteCount(currentPath), currentStore.getCategoryTag(currentPath))){
					String[] allPages = currentStore.noteIdsMatching(currentPath);
					NoteManager.showMoveTask(activity, (CategoryBar) this, currentStore, allPages, currentStore.getPrefix()+newPath);	
				}	
			}
			currentPath = null;
		}
		return true;
		case MENU_DELETE:
		{
			NoteIndex currentStore = bookGroup.selectedCategory;
			// "$$$$" entries and plain paths go through a confirmation dialog. A "$$" entry is
			// removed at once, and the panel then switches to the store's "##all" view so it no
			// longer shows the removed entry.
			if(currentPath.startsWith("$$$$")){
				String tag = currentPath.substring(4);
				String[] children = currentStore.categoryNamesUnder(tag);
				String[] allIdsHere = currentStore.noteIdsInCategory(tag);
				NoteManager.confirmDelete(activity, (CategoryBar) this, currentStore, children, allIdsHere, R.string.prompt_delete_current_book);
			}else if (currentPath.startsWith("$$")){
				currentStore.removeSpecialCategory(activity, currentPath);
				lastPath = resolvePath(bookGroup.selectedCategory.getPrefix()+"##all", false);
				showCategory(lastPath);
			}else{
				String[] allIdsHere = currentStore.noteIdsMatching(currentPath);
				NoteManager.confirmDelete(activity, (CategoryBar) this, currentStore, new String[]{currentPath}, allIdsHere, R.string.prompt_delete_current_book);
			}
			currentPath = null;
		}
		return true;
		case MENU_TEMPLATE:
		{
			Activity host = activity;
			// The calendar keeps a fixed template key. Other paths are made specific to their
			// store by prepending its prefix.
			String tag = currentPath.equals("##calendar/") ? "##calendar/"
					: bookGroup.selectedCategory.getPrefix()+currentPath;
			new TemplateSpinnerDialog(host,tag,new ToolbarClickListener(this)).show();
			currentPath = null;
		}
		return true;
		case MENU_EMPTY_TRASH:
			// currentPath is left set here, unlike most other actions.
			NoteManager.confirmEmptyTrash(activity, (CategoryBar) this);
			return true;
		case MENU_CREATE_SHORTCUT:
			// For special folders string2 is "##all", so the shortcut key becomes, for example,
			// "##trashbox/##all".
			if(currentPath.equals("##calendar/"))
				ShortcutUtils.addCalendarShortcut(activity);
			else 
				ShortcutUtils.addNoteShortcut(activity,AppSettings.load((Context) null).string1+AppSettings.load((Context) null).string2);
			currentPath = null;
			return true;
		default:
			return false;
		}
	}
	
	public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are claimed only for the four export request codes, and only while a menu target
		// is stored. Once claimed, the method returns true even if the picker was cancelled or
		// returned no path.
		if (AppSettings.load((Context) null).string2 == null)
			return false;
		if (requestCode != REQUEST_EXPORT_NOTZ && requestCode != REQUEST_EXPORT_TXT && requestCode != REQUEST_EXPORT_PDF && requestCode != REQUEST_EXPORT_IMAGE)
			return false;
		if (resultCode == Activity.RESULT_OK && data != null) {
			NoteIndex noteStore = NoteManager.findStore(AppSettings.load((Context) null).string1);
			String outputDir = data.getStringExtra("RESULT_PATH");
			if (outputDir != null) {
				// The chosen folder is saved before exporting.
				AppSettings.setExportDir(outputDir);

				String[] pages;
				// The note list and file name are rebuilt the same way as in the .notz menu
				// action, since string2 still holds the path from when the menu was built.
				if (AppSettings.load((Context) null).string2.startsWith("$$$$")) {
					pages = noteStore.noteIdsInCategory(AppSettings.load((Context) null).string2.substring(4));
				} else {
					pages = noteStore.noteIdsMatching(AppSettings.load((Context) null).string2);
				}
				if (pages.length > 0) {
					String textFileName;
					if (pages.length == 1) {
						NoteEntry page = noteStore.findNoteById(pages[0]);
						if (page == null)
							return true;
						textFileName = AppUtils.sanitizeFileName(page.getTitle(true));
					} else {
						// Strip the path prefix to get a file name
						textFileName = AppSettings.load((Context) null).string2;
						if (textFileName.startsWith("##"))
							textFileName = textFileName.substring(2);
						else if (textFileName.startsWith("$$$$"))
							textFileName = textFileName.substring(4);
						else if (textFileName.startsWith("$$"))
							textFileName = textFileName.substring(2);
					}

					// Dispatch is by request code, and REQUEST_EXPORT_PDF is handled by the final
					// else.
					if (requestCode == REQUEST_EXPORT_NOTZ) {
						NoteExportDialogs.exportToFile(activity,outputDir, noteStore, pages, textFileName,null);
					}else if (requestCode == REQUEST_EXPORT_IMAGE) {
						PageImageExporter pi = new PageImageExporter();
						pi.exportToDirectory(activity,outputDir, textFileName, noteStore, pages,AppSettings.load(activity).sharePaperBackground, AppSettings.load(activity).sharePaperLine,!AppSettings.load(activity).exportPng,false,AppSettings.load(activity).previewWidth,AppSettings.load(activity).previewHeight);
					}else if (requestCode == REQUEST_EXPORT_TXT) {
						NoteExporter ne = new NoteExporter();
						ne.exportNotes(activity,outputDir, noteStore, pages, textFileName,AppSettings.load(activity).exportHtml,false);
					}else {
						PdfExporter pdfe = new PdfExporter();
						pdfe.exportToPdf(activity,outputDir, textFileName, noteStore, pages, AppSettings.load(activity).paperIndex, AppSettings.load(activity).paperResolution, AppSettings.load(activity).sharePaperBackground, AppSettings.load(activity).sharePaperLine, false, !AppSettings.load(activity).showPdfRefline,AppSettings.load(activity).textReflow);
					}
				}
			}
		}
		return true;
	}
	
	final void refreshHost()
	{
		// Any other host type gets no refresh.
		if( activity instanceof FiiNote )
			((FiiNote)activity).reloadPage();
		else if( activity instanceof CalendarActivity )
			((CalendarActivity)activity).redrawView();
		else if( activity instanceof BrowserActivity )
			((BrowserActivity)activity).onRefreshRequested();
	}
	
	public final boolean isPanelShown() {
		return panelView != null && !hidden && panelView.getVisibility() == View.VISIBLE;
	}
	public final boolean isVisible() {
		return panelView != null && panelView.getVisibility() == View.VISIBLE;
	}
	
	
	public final void hidePanel()
	{
		if(isPanelShown()){
			// Pending hide messages are removed before new ones are posted, so repeated calls do
			// not queue duplicates. The panel hide is posted at 50 ms and the color picker hide at
			// 200 ms, so the panel message is delivered first.
			handler.removeMessages(CMD_HIDECOLORPICKER);
			(activity.findViewById(R.id.category_shadow_b)).setVisibility(View.INVISIBLE);
			handler.sendEmptyMessageDelayed(CMD_HIDECOLORPICKER, 200);
			handler.removeMessages(CMD_HIDEPANEL);
			handler.removeMessages(CLOSE_COLR_PICKER);
	        handler.sendEmptyMessageDelayed(CMD_HIDEPANEL, 50);
		}
	}
	
	public final void detachView()
	{
		// After this call every menu and size method treats the panel as absent, as described on
		// panelView.
		panelView = null;
	}
	
	// Prepends an "##all" entry whose count sums up the counts of the other entries.
	protected static NoteItem[] addAllEntry(NoteItem[] cats)
	{
		// Always one slot longer than the input, or a single slot when the input is null. Entry 0
		// is the "##all" row that starts at 0.
		NoteItem[] list = new NoteItem[cats != null ? cats.length + 1 : 1];
	
		list[0] = new NoteItem("##all", 0);
		if (cats != null) {
			// Arrays.sort reorders the caller's array in place, and the returned list keeps that
			// order after "##all".
			Arrays.sort(cats);
			for (int i = 0; i < cats.length; i++) {
				// Only positive counts of entries whose fileExists() is false are added. For
				// example, inputs of 3 (no file) and 5 (file present) give "##all" a count of 3.
				if (cats[i].cacheIndex > 0 && !cats[i].fileExists())
					list[0].cacheIndex += cats[i].cacheIndex;
				list[i + 1] = cats[i];
			}
		}
	
		return list;
	}

	public final int getPanelHeight() {
		// Returns 0 before the first layout pass, because the measured height is still unset.
		return panelView == null ? 0 : panelView.getMeasuredHeight();
	}

	public final void buildContextMenu(ContextMenu menu) {
		// No menu is built without a view, without a target, or for "##secret/".
		if( panelView == null || currentPath == null || "##secret/".equals(currentPath))
			return;
		
		Activity host = activity;
		
		// The calendar menu offers no export items, so it writes nothing to AppSettings.
		if( "##calendar/".equals(currentPath)){
			menu.setHeaderTitle(R.string.calendar);
			menu.add(0, MENU_CREATE_SHORTCUT, 0, R.string.create_shortcut);
			menu.add(0, MENU_CHANGE_COLOR, 0, R.string.change_color);
			menu.add(0, MENU_TEMPLATE, 0, host.getString(R.string.template)+"...");
		}else
		if( NoteManager.isSpecialFolder(currentPath)){
			menu.setHeaderTitle(NoteManager.folderTitle(activity, currentPath));
			
			// A special folder acts as its own store, with "##all" as the path. Its display name
			// drops the "##" and the trailing character, so "##trashbox/" becomes "trashbox".
			AppSettings.setString1(currentPath);
			AppSettings.setString2("##all");
			
			String category = currentPath.substring(2, currentPath.length() - 1);
			menu.add(0, MENU_CREATE_SHORTCUT, 0, R.string.create_shortcut);
			menu.add(0, MENU_CHANGE_COLOR, 0, R.string.change_color);
			SubMenu export = menu.addSubMenu(R.string.export_as);
			export.add(0, MENU_EXPORT_TXT, 0, category+".txt");
			export.add(0, MENU_EXPORT_PDF, 0, category+".pdf");
			export.add(0, MENU_EXPORT_JPG, 0, category+".jpg");
			export.add(0, MENU_EXPORT_NOTZ, 0, category+".notz");
			export.add(0, MENU_MAIL, 0, R.string.mail);
			
			if("##trashbox/".equals(currentPath)){
				menu.add(0, MENU_EMPTY_TRASH, 0, R.string.empty_trash);
			}
		}else{
			// These stored values are what the export, mail and shortcut actions and
			// handleActivityResult read later. Overwriting them between building the menu and
			// handling the result changes what gets exported.
			AppSettings.setString1(bookGroup.selectedCategory.getPrefix());
			AppSettings.setString2(currentPath);
			
			if( "##all".equals(currentPath) ){
				menu.setHeaderTitle(NoteManager.folderTitle(activity, bookGroup.selectedCategory.getPrefix()));
				// The store prefix is trimmed the same way as a special folder's name.
				String category = bookGroup.selectedCategory.getPrefix().substring(2, bookGroup.selectedCategory.getPrefix().length() - 1);
			
				menu.add(0, MENU_CREATE_SHORTCUT, 0, R.string.create_shortcut);
				menu.add(0, MENU_CHANGE_COLOR, 0, R.string.change_color);
				menu.add(0, MENU_TEMPLATE, 0, host.getString(R.string.template)+"...");
				SubMenu export = menu.addSubMenu(R.string.export_as);
				export.add(0, MENU_EXPORT_TXT, 0, category+".txt");
				export.add(0, MENU_EXPORT_PDF, 0, category+".pdf");
				export.add(0, MENU_EXPORT_JPG, 0, category+".jpg");
				export.add(0, MENU_EXPORT_NOTZ, 0, category+".notz");
				export.add(0, MENU_MAIL, 0, R.string.mail);
				if( "##trashbox/".equals(bookGroup.selectedCategory.getPrefix())){
					menu.add(0, MENU_EMPTY_TRASH, 0, R.string.empty_trash);
				}
			}else if(currentPath.startsWith("$$$$")){
				menu.setHeaderTitle(currentPath.substring(4));
				String category = AppUtils.sanitizeFileName(currentPath.substring(4));
			
				// "$$$$" entries get rename, move, duplicate and delete, but no shortcut, color or
				// template items.
				menu.add(0, MENU_RENAME, 0, R.string.rename);
				menu.add(0, MENU_MOVE_TO, 0, R.string.move_to);
				SubMenu export = menu.addSubMenu(R.string.export_as);
				export.add(0, MENU_EXPORT_TXT, 0, category+".txt");
				export.add(0, MENU_EXPORT_PDF, 0, category+".pdf");
				export.add(0, MENU_EXPORT_JPG, 0, category+".jpg");
				export.add(0, MENU_EXPORT_NOTZ, 0, category+".notz");
				export.add(0, MENU_MAIL, 0, R.string.mail);
				menu.add(0, MENU_DUPLICATE, 0, R.string.duplicate);
				menu.add(0, MENU_DELETE, 0, R.string.delete);
			}else if (currentPath.startsWith("$$")){
				menu.setHeaderTitle(currentPath.substring(2));
				String category = AppUtils.sanitizeFileName(currentPath.substring(2));

				menu.add(0, MENU_CREATE_SHORTCUT, 0, R.string.create_shortcut);
				menu.add(0, MENU_CHANGE_COLOR, 0, R.string.change_color);
				SubMenu export = menu.addSubMenu(R.string.export_as);
				export.add(0, MENU_EXPORT_TXT, 0, category+".txt");
				export.add(0, MENU_EXPORT_PDF, 0, category+".pdf");
				export.add(0, MENU_EXPORT_JPG, 0, category+".jpg");
				export.add(0, MENU_EXPORT_NOTZ, 0, category+".notz");
				export.add(0, MENU_MAIL, 0, R.string.mail);
				// Labelled remove, but it shares MENU_DELETE, which removes "$$" entries without a
				// confirmation dialog.
				menu.add(0, MENU_DELETE, 0, R.string.remove);
			}else if( NoteManager.isNoteKey(currentPath) ){
				menu.setHeaderTitle(currentPath);
				String category = AppUtils.sanitizeFileName(currentPath);
				
				// Entries that pass isNoteKey get shortcut, color and export items only.
				menu.add(0, MENU_CREATE_SHORTCUT, 0, R.string.create_shortcut);
				menu.add(0, MENU_CHANGE_COLOR, 0, R.string.change_color);
				SubMenu export = menu.addSubMenu(R.string.export_as);
				export.add(0, MENU_EXPORT_TXT, 0, category+".txt");
				export.add(0, MENU_EXPORT_PDF, 0, category+".pdf");
				export.add(0, MENU_EXPORT_JPG, 0, category+".jpg");
				export.add(0, MENU_EXPORT_NOTZ, 0, category+".notz");
				export.add(0, MENU_MAIL, 0, R.string.mail);
			}else{
				String category = currentPath.substring(2);
				
				// "##unfiled" gets no rename or delete items.
				if( "##unfiled".equals(currentPath) ){
					menu.setHeaderTitle(R.string.unfiled);
					menu.add(0, MENU_CREATE_SHORTCUT, 0, R.string.create_shortcut);
					menu.add(0, MENU_CHANGE_COLOR, 0, R.string.change_color);
					menu.add(0, MENU_TEMPLATE, 0, host.getString(R.string.template)+"...");
					menu.add(0, MENU_MOVE_TO, 0, R.string.move_to);
					SubMenu export = menu.addSubMenu(R.string.export_as);
					export.add(0, MENU_EXPORT_TXT, 0, category+".txt");
					export.add(0, MENU_EXPORT_PDF, 0, category+".pdf");
					export.add(0, MENU_EXPORT_JPG, 0, category+".jpg");
					export.add(0, MENU_EXPORT_NOTZ, 0, category+".notz");
					export.add(0, MENU_MAIL, 0, R.string.mail);
					menu.add(0, MENU_DUPLICATE, 0, R.string.duplicate);
				}else{
					menu.setHeaderTitle(NoteManager.folderDir(activity, currentPath));
					menu.add(0, MENU_CREATE_SHORTCUT, 0, R.string.create_shortcut);
					menu.add(0, MENU_RENAME, 0, R.string.rename);
					menu.add(0, MENU_CHANGE_COLOR, 0, R.string.change_color);
					menu.add(0, MENU_TEMPLATE, 0, host.getString(R.string.template)+"...");
					menu.add(0, MENU_MOVE_TO, 0, R.string.move_to);
					SubMenu export = menu.addSubMenu(R.string.export_as);
					export.add(0, MENU_EXPORT_TXT, 0, category+".txt");
					export.add(0, MENU_EXPORT_PDF, 0, category+".pdf");
					export.add(0, MENU_EXPORT_JPG, 0, category+".jpg");
					export.add(0, MENU_EXPORT_NOTZ, 0, category+".notz");
					export.add(0, MENU_MAIL, 0, R.string.mail);
					menu.add(0, MENU_DUPLICATE, 0, R.string.duplicate);
					menu.add(0, MENU_DELETE, 0, R.string.delete);
				}
			}
		}
	}

}
