/*
 * The activity that hosts the note editor: on resume it picks a page to open from a launch URI, an
 * alarm or the saved settings, loads it through readPage and pageLoader, and configures the editor
 * for that page in showPage. Most shared state sits in static AppSettings fields: currentHint is
 * the page being shown (null while a load is running), currentPath is the current book, and the
 * pending* and tempName fields are one-shot inputs that each load consumes. changeMode moves the
 * editor between the modes kept in activeTarget, and the previous input mode is remembered in
 * inputType and pendingAction so showPage can restore it after a load. The back key, the context
 * menus, ads, alarm dialogs and home-screen widget refreshes are also handled here.
 */
package com.selrara.fiinote.editor;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.alarm.AlarmDialog;
import com.selrara.fiinote.alarm.AlarmServiceController;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.calendar.ScreenOffReceiver;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.colorpicker.ColorPrefs;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.GuideWindow;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.dialog.UrlDialog;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.GroupElement;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.core.shape.TextBox2;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.core.TextBox;
import com.selrara.fiinote.editor.core.write.HandwriteCache;
import com.selrara.fiinote.editor.gesture.GestureActions;
import com.selrara.fiinote.editor.gesture.GestureController;
import com.selrara.fiinote.editor.input.ButtonEventDispatcher;
import com.selrara.fiinote.editor.topmenu.CommandBar;
import com.selrara.fiinote.editor.topmenu.CommandBar2;
import com.selrara.fiinote.fileops.AlarmScheduler;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.FileAssocDb;
import com.selrara.fiinote.fileops.IntentStack;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.fileops.cache.PageCache;
import com.selrara.fiinote.fileops.cache.PageLoadController;
import com.selrara.fiinote.notes.Alarm;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.backup.BackupRestore;
import com.selrara.fiinote.export.NoteExportDialogs;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.AlarmPanel;
import com.selrara.fiinote.leftmenu.SearchPanel;
import com.selrara.fiinote.leftmenu.ToolbarButtonBinder;
import com.selrara.fiinote.search.FindHelper;
import com.selrara.fiinote.text.BoldStyleSpan;
import com.selrara.fiinote.text.FiiUnderlineSpan;
import com.selrara.fiinote.text.FontStyleSpan;
import com.selrara.fiinote.text.MarkerSpan;
import com.selrara.fiinote.transfer.SyncThread;
import com.selrara.fiinote.widget.WidgetConfigure;
import com.selrara.fiinote.widget.WidgetUpdateService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Set;

public class FiiNote extends FiiNoteBase {
	/**
	 * Snapshot of the book path and page storage id taken by resetBookState; promptBookChange
	 * compares them with the current values to decide whether to offer a return to the earlier
	 * page.
	 */
	String savedNoteKey, savedPageId;
	/**
	 * Key of a page to report once after a load; showPage clears it before showing the trash
	 * prompt, and restoreOrCreateNote skips its empty-book toast while it is set.
	 */
	public String pendingTrashKey;
	/**
	 * True from onCreate until the first onResume gets past setup, so that first resume does not
	 * call NoteManager.prepare again; onCreate clears it when it stops early with an error mode.
	 */
	public boolean starting;
	/**
	 * Set together with currentMode 2 in onCreate's catch block; onResume shows its stack trace in
	 * an alert.
	 */
	public Throwable startupError;
	/**
	 * Set by rememberCurrentPage and cleared by resetBookState; while set, a change of page inside
	 * the same book also raises the return prompt.
	 */
	boolean pendingRefresh;
	public AudioBar sidePanel;
	public VideoOverlay bottomBar;
	public RecordHelper tipManager;
	/**
	 * Created lazily by showAds(true). It is null until then, and again after onDestroy.
	 */
	private AdView ad;
	private BroadcastReceiver screenOffReceiver;
	public CategoryBar categoryHelper = new CategoryBar(this);
	/**
	 * True when NoteManager.prepare returned -1 in onCreate; the next onResume then creates the
	 * template directory, may import sample notes and clears the intent data. onResume's finally
	 * block always resets it.
	 */
	private boolean needsDataSetup;
	/**
	 * Keeps at most one alarm dialog open: scheduleAlarm dismisses the previous one, and onPause
	 * dismisses it when not editing.
	 */
	private AlarmDialog alarmScheduler;

	public final GuideWindow tipHelper = new GuideWindow(this);

	public Handler handler = new NoteHandler(this);

	public final PageLoadController pageLoader = new PageLoadController(this);

	public final AlarmServiceController alarmCenter = new AlarmServiceController(this);

	/**
	 * Runs only when isBackAllowed holds, so only on a readable, non-trash page in normal view. A
	 * clipboard URL is skipped when it starts with either of the two excluded link prefixes or
	 * equals the stored clipUrl. Storing it before insertUrl means the same URL is not offered
	 * again on the next resume.
	 */
	private void syncRemoteUrl() {
		if (isBackAllowed()) {
			String url = UrlDialog.getClipboardUrl(this, true);
			if (url != null && !url.startsWith("https://www.asuswebstorage.com")
					&& !url.startsWith("https://db.tt/") && !url.equals(AppSettings.load(this).clipUrl)) {
				AppSettings.setClipUrl(url);
				UrlDialog.insertUrl(this);
			}
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the banner's place in the layout, so showAds only has to
	 * flip the visibility back.
	 */
	private void hideAds() {
		if (ad != null && ad.getVisibility() == View.VISIBLE)
			ad.setVisibility(View.INVISIBLE);
	}

	/**
	 * Used by showPage and changeMode when hardware acceleration is detected and the
	 * hardwareCompatible setting is off; the two buttons go to their own listeners.
	 */
	private void showGpuWarning() {
		topMenu.show(getString(R.string.disable_gpu), getString(R.string.compatible),
				new EnableEditClickListener(this), getString(R.string.preference),
				new DeveloperSettingsClickListener(this), null, true, true, false, 0, true);
	}

	/**
	 * Called before a link opens another page, so promptBookChange offers the way back to this one.
	 */
	final void rememberCurrentPage() {
		pendingRefresh = true;
	}

	/**
	 * Takes a fresh snapshot so the next promptBookChange compares against the page now shown.
	 * showPage calls it after every prompt it raises, so the book-change prompt does not stack on
	 * top of another prompt.
	 */
	void resetBookState() {
		pendingRefresh = false;
		savedNoteKey = AppSettings.currentPath;
		savedPageId = AppSettings.currentHint == null ? null : AppSettings.currentHint.storage;
	}

	/**
	 * Three cases. With no snapshot yet it only records one. With the same book and either no
	 * pending link jump, no saved page or the same page, it records a new snapshot quietly.
	 * Otherwise the user has landed somewhere else: the saved book and page go to the prompt's
	 * listener. Example: saved "##notes/a" and page "p1", rememberCurrentPage called, now showing
	 * page "p2" of "##notes/a", so the prompt offers the way back to p1.
	 */
	final void promptBookChange() {
		if (savedNoteKey == null)
			resetBookState();
		else if (savedNoteKey.equals(AppSettings.currentPath)
				&& (!pendingRefresh
						|| savedPageId == null
						|| savedPageId
								.equals(AppSettings.currentHint == null ? null : AppSettings.currentHint.storage)))
			resetBookState();
		else {
			// Local copies are needed because resetBookState on the next lines overwrites both
			// fields.
			String book = savedNoteKey;
			String page = savedPageId;
			resetBookState();
			// The prompt text replaces %s with the folder name of the current book, and the last
			// argument is true when that book is the trash folder.
			topMenu.show(
					getString(R.string.prompt_cur_book).replace("%s",
							NoteManager.folderDir(this, AppSettings.currentPath)), null, null, topMenu.okLabel,
					new NoteActionClickListener(this, book, page), null, true, true, true, 0,
					NoteManager.isTrashFolder(AppSettings.currentPath));
		}
	}

	/**
	 * Makes sure currentPath points at a notes folder, switching it to the saved current book when
	 * it does not, and then creates a new note in that category. The launch shortcuts that need a
	 * fresh page use this.
	 */
	private NoteEntry getDefaultNote() {
		String pageKey = NoteManager.stripFolder(AppSettings.currentPath);
		if (!NoteManager.isNotesFolder(AppSettings.currentPath)) {
			pageKey = AppSettings.load(null).getCurrentBook();
			AppSettings.currentPath = "##notes/" + pageKey;
		}
		return NoteManager.findStore(AppSettings.currentPath).createNoteInCategory(this, pageKey, null);
	}

	/**
	 * Returns null when the store for path has no such category. Otherwise it tries, in order: the
	 * named page (or the saved curPage when named is null), the saved curPage when named failed,
	 * the first page of the series, and finally a new page, but only for a notes folder whose
	 * stripped key is not a note key. Each step rejects pages deleted remotely or lying outside
	 * path.
	 */
	NoteEntry findNote(String path, String named) {
		NoteEntry page = null;
		NoteIndex entries = NoteManager.findStore(path);
		String target = NoteManager.stripFolder(path);

		if (entries.hasCategory(target)) {
			// This lookup searches the store of currentPath, not the store of path; matchesFolder
			// below discards hits that lie outside path.
			page = NoteManager.findNote(named == null ? AppSettings.load(null).curPage : named,
					NoteManager.findStore(AppSettings.currentPath));
			if (page != null
					&& (page.isDeletedRemotely() || !NoteManager.matchesFolder(page, path)))
				page = null;
			// Skipped when named already equals curPage, so the same key is not looked up twice.
			if (page == null && named != null && !named.equals(AppSettings.load(null).curPage)) {
				page = NoteManager.findNote(AppSettings.load(null).curPage,
						NoteManager.findStore(AppSettings.currentPath));
				if (page != null
						&& (page.isDeletedRemotely() || !NoteManager.matchesFolder(page, path)))
					page = null;
			}
			if (page == null)
				page = entries.findFirstInSeries(target);
			if (page == null && NoteManager.isNotesFolder(path) && !NoteManager.isNoteKey(target))
				page = entries.createNoteInCategory(this, target, null);
		}
		return page;
	}

	public void promptEmptyTrash() {
		NoteManager.confirmEmptyTrash(this, null);
	}

	/**
	 * Turns a text offset inside a drawn element into editor coordinates and moves there. The
	 * layout is built at scale 1, so x and y are divided by scaleFactor before the element matrix
	 * is applied and multiplied back afterwards. Example: an offset at layout (100, 40) with
	 * scaleFactor 2 maps (50, 20) through the matrix, and the mapped point is doubled.
	 */
	private void scrollToSpanOffset(Element target, int position, float scaleFactor) {
		Layout layout;
		if (target instanceof TextBox2) {
			layout = ((TextBox2) target).getLayout(1.0f, AppSettings.currentHint.rtl,
					AppSettings.currentHint.getLineSpacingIndex());
			if (layout != null) {
				int line = layout.getLineForOffset(position);
				// getPrimaryHorizontal returns a float, and the int cast drops the fraction, as
				// the PolyShape branch below does.
				float xPos = (int) layout.getPrimaryHorizontal(position);
				float yPos = layout.getLineTop(line);

				float[] points = new float[] { xPos / scaleFactor, yPos / scaleFactor };
				if (((TextBox2) target).mirrored) {
					Matrix matrix = new Matrix();
					matrix.set(((TextBox2) target).transform);
					// A mirrored box is laid out from its right edge, so it is shifted left by
					// its width before the box matrix is applied.
					matrix.preTranslate(-((TextBox2) target).width, 0);
					matrix.mapPoints(points);
				} else
					((TextBox2) target).transform.mapPoints(points);
				editor.move((int) (points[0] * scaleFactor), (int) (points[1] * scaleFactor), true);
			}
		} else {
			// Callers pass only elements for which Brush.getTextBuilder returned text; anything
			// that is not a TextBox2 is cast to PolyShape here.
			layout = ((PolyShape) target).text.getLayout(1.0f, AppSettings.currentHint.rtl,
					AppSettings.currentHint.getLineSpacingIndex());
			if (layout != null) {
				int line = layout.getLineForOffset(position);
				int xPos = (int) layout.getPrimaryHorizontal(position);
				int yPos = layout.getLineTop(line);

				float[] points = new float[] { xPos / scaleFactor, yPos / scaleFactor };
				Matrix matrix = new Matrix();
				matrix.set(((PolyShape) target).matrix);
				// The shape's text is drawn from its left edge and centred vertically, so the
				// layout origin moves to minX and to centerY minus half the layout height before
				// the shape matrix is applied.
				matrix.preTranslate(((PolyShape) target).minX(),
						((PolyShape) target).centerY() - layout.getHeight() / 2);
				matrix.mapPoints(points);
				editor.move((int) (points[0] * scaleFactor), (int) (points[1] * scaleFactor), true);
			}
		}
	}

	/**
	 * spanIndex counts FontStyleSpans across the whole page in a fixed order: the page's own text
	 * first, then each element of the document list, with a group's children after the group
	 * itself. index adds up the counts seen so far, and once spanIndex < index the span lies in
	 * the current builder at fss.length - index + spanIndex. Example: the body holds 3 spans and
	 * the first element 4; spanIndex 5 misses the body (index 3), then index becomes 7 and the
	 * position is 4 - 7 + 5 = 2.
	 */
	private void moveToSpan(NoteFile pageNote, int spanIndex) {
		int index = 0;
		if (pageNote.text != null) {
			FontStyleSpan[] fss = pageNote.text.getSpans(0, pageNote.text.length(),
					FontStyleSpan.class);
			index += fss.length;
			if (spanIndex < index) {
				int position = pageNote.text
						.getSpanEnd(fss[fss.length - index + spanIndex]);
				// The caret goes just before the span's last character; a span that ends at 0 is
				// skipped.
				if (position > 0) {
					// An exception from setSelection is ignored and leaves the selection
					// unchanged.
					try {
						editor.setSelection(position - 1);
					} catch (Exception e) {
					}
				}
				return;
			}
		}

		Element target = (Element) pageNote.document.head;
		while (target != null) {
			FiiSpannableStringBuilder ssb = Brush.getTextBuilder(target);
			if (ssb != null) {
				FontStyleSpan[] fss = ssb.getSpans(0, ssb.length(),
						FontStyleSpan.class);
				index += fss.length;
				if (spanIndex < index) {
					int position = ssb.getSpanEnd(fss[fss.length - index
							+ spanIndex]);
					if (position > 0)
						scrollToSpanOffset(target, position,
								pageNote.getScale(selectionEnd));
					// A hit on a top-level element leaves the loop, and a hit on a group child
					// returns; either way the search ends at the first match.
					break;
				}
			}
			if (target instanceof GroupElement) {
				for (Element child : ((GroupElement) target).children) {
					ssb = Brush.getTextBuilder(child);
					if (ssb != null) {
						FontStyleSpan[] fss = ssb.getSpans(0,
								ssb.length(), FontStyleSpan.class);
						index += fss.length;
						if (spanIndex < index) {
							int position = ssb.getSpanEnd(fss[fss.length - index + spanIndex]);
							if (position > 0)
								scrollToSpanOffset(child, position, pageNote.getScale(selectionEnd));
							return;
						}
					}
				}
			}
			target = (Element) target.next;
		}
	}

	/**
	 * When the requested page (or, for null, the current or default note) is already the loaded
	 * page, up to date and readable, only the views are refreshed and nothing is loaded. Otherwise
	 * currentHint is cleared and readPage loads the page with the one-shot pendingIndex, tempName
	 * and pendingDate. saveFirst, passed as true only from onResume, also lets the DPI notice or
	 * the clipboard URL appear.
	 */
	private void openNoteAfterSave(NoteEntry page, boolean saveFirst) {
		if (page == null)
			page = getCurrentOrDefaultNote();
		// Readable means either not encrypted, or a versionName is set and the page's
		// pendingSource is unset or equal to it.
		if (AppSettings.currentHint != null && AppSettings.currentHint.storage.equals(page.fileName)
				&& AppSettings.currentHint.noteId.equals(page.folder) && AppSettings.currentHint.isUpToDate()
				&& (!AppSettings.currentHint.encrypted || AppSettings.versionName != null
						&& (AppSettings.currentHint.pendingSource == null || AppSettings.versionName
								.equals(AppSettings.currentHint.pendingSource)))) {
			// A page that lies outside the current book makes its own folder the current book.
			if (!NoteManager.matchesFolder(page, AppSettings.currentPath))
				AppSettings.setCurrentBook(page.folder);
			refreshPageViews();
			toolbarMenu.switchMenuMode(false, AppSettings.currentHint.isDarkMode());
			editor.invalidate();
			promptBookChange();

			if (saveFirst && !showDpiNotice())
				syncRemoteUrl();
			AppSettings.checkTrial(this);
			showAds(false);
		} else {
			AppSettings.currentHint = null;
			readPage(page, 0, 0, AppSettings.pendingIndex, AppSettings.tempName,
					AppSettings.pendingDate, false, true);
			// The pending values go back to their empty markers (-1 and null) right after readPage
			// receives them, so they apply to one load only.
			AppSettings.pendingIndex = -1;
			AppSettings.tempName = null;
			AppSettings.pendingDate = -1;
			if (saveFirst && !showDpiNotice())
				syncRemoteUrl();
			AppSettings.checkTrial(this);
		}
	}

	/**
	 * Does nothing unless adVisible is set. An existing banner is shown again only in modes 0 and
	 * -1, or when forced. A new banner is built only when forced and Play services reports
	 * SUCCESS, and the first creation records lastShowAdv once.
	 */
	private void showAds(boolean forceShow) {
		if (AppSettings.adVisible) {
			if (ad != null) {
				if ((activeTarget == 0 || activeTarget == -1 || forceShow) && ad.getVisibility() != View.VISIBLE) {
					ad.setVisibility(View.VISIBLE);
					ad.resume();
				}
			} else if (forceShow
					&& GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
				if (AppSettings.load(this).lastShowAdv == 0)
					AppSettings.setLastShowAdv(System.currentTimeMillis());

				ad = new AdView(this);
				ad.setAdUnitId("ad-unit-id-placeholder");
				ad.setAdSize(AdSize.BANNER);
				FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.editorContainer);
				FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// With the left-hand setting the banner goes to the bottom right, otherwise to the
				// bottom left.
				if (AppSettings.load(this).leftHand)
					l.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				else
					l.gravity = Gravity.BOTTOM | Gravity.LEFT;
				ad.setLayoutParams(l);
				mFrameLayout.addView(ad);
				// The load runs with AdLoadedListener attached; the banner is already in the
				// layout before loadAd is called.
				ad.setAdListener(new AdLoadedListener(this));
				ad.loadAd(new AdRequest.Builder().build());

			}
		}
	}

	/**
	 * Requires a loaded page. The old zoom percent is read before setZoom overwrites it and is
	 * returned, so a caller can restore it later. It is recorded in toolHandler only while
	 * isZoomed is false, which showPage keeps true during setText.
	 */
	public final int applyPageOffset(int offset) {
		int oldOffset = AppSettings.currentHint.calcZoomPercent(0);
		if (!isZoomed)
			toolHandler.recordNoteIndex(oldOffset);
		AppSettings.currentHint.setZoom(offset);
		// The new zoom is applied right away, and historyHolder.scheduleSave saves it later.
		applyFontSize(AppSettings.currentHint.calcZoomPercent(selectionEnd));
		historyHolder.scheduleSave();
		return oldOffset;
	}

	/**
	 * Receives a page that has finished loading. Inside the SyncState lock it either adopts the
	 * page as currentHint or, when the page is stale and no error is to be shown, reloads it
	 * through readPage and returns. It then resets the editor from the page settings, sets the
	 * text (or a locked placeholder), restores the mode and starts the zoom-in. At most one prompt
	 * follows, in priority order: corrupt page, GPU warning, pending activity result, recovery,
	 * undo restore, trash notice, playback offer, book change. searchLimit and tempOffset choose
	 * between a search and a jump to a span.
	 */
	public final void showPage(NoteFile pageNote, boolean showError, int searchLimit,
			String searchKey, int tempOffset, boolean showMobileSave) {
		Log.d("FreeNote", "showPage: " + pageNote);
		// Message 1 is the delayed loading-page display that readPage posts; removing it keeps the
		// loading page from appearing after the page is already shown.
		handler.removeMessages(1);
		SyncState ss = SyncState.getInstance();
		// When SyncState has no instance, nothing is shown at all.
		if (ss != null) {
			synchronized (ss.lock) {
				// A page flagged with showError is taken even when stale, so the corrupt-page
				// prompt refers to it.
				if (showError || pageNote.isUpToDate()) {
					AppSettings.currentHint = pageNote;
				} else {
					AppSettings.currentHint = null;
					// The stale page is looked up again by storage id in its own store; when it is
					// gone the current or default note is loaded instead.
					NoteEntry page = NoteManager.findNote(pageNote.storage,
							NoteManager.findStore(pageNote.noteId));
					readPage(page == null ? getCurrentOrDefaultNote() : page, 0, 0,
							AppSettings.pendingIndex, AppSettings.tempName,
							AppSettings.pendingDate, false, true);
					AppSettings.pendingIndex = -1;
					AppSettings.tempName = null;
					AppSettings.pendingDate = -1;
					return;
				}
			}
			if (!NoteManager.isSameFolder(pageNote.noteId, AppSettings.currentPath)) {
				AppSettings.setCurrentBook(pageNote.noteId);
			}
			toolHandler.clear();
			HandwriteCache.getInstance().setZoom(this, AppSettings.currentHint.calcZoomPercent(selectionEnd));

			refreshPageViews();
			editor.resetPressedState();
			editor.setRTL(AppSettings.currentHint.rtl);
			editor.textBoxManager.textBox.setRTL(AppSettings.currentHint.rtl);
			applyTypeface(AppSettings.getTypeface(AppSettings.currentHint.getTypefaceName()));
			editor.keyNavigator.setCurrentIndex(-1);
			// Base text size is 22 times the page scale times the global scale; for example page
			// scale 1.5 and AppSettings.scale 2 give 66.
			editor.getPaint().setTextSize(22 * AppSettings.currentHint.getScale(selectionEnd) * AppSettings.scale);
			editor.textBoxManager.textBox.getPaint().setTextSize(
					22 * AppSettings.currentHint.getScale(selectionEnd) * AppSettings.scale);

			editor.decorationRenderer.clearMatch();
			editor.drawManager.reset();
			editor.pageView.resetTouch();
			editor.zoom = 1.0f;
			editor.scrollTo(0, 0);

			// isZoomed stays true while the text is being set and is set back to false afterwards,
			// so applyPageOffset records no zoom during that stretch.
			isZoomed = true;
			editor.setLineSpacing(0, AppSettings.lineScales[AppSettings.currentHint.getLineSpacingIndex()]);
			editor.textBoxManager.textBox.setLineSpacing(0,
					AppSettings.lineScales[AppSettings.currentHint.getLineSpacingIndex()]);
			// Left padding is 14 plus the layout mode times the page scale, all multiplied by
			// AppSettings.scale; layout mode 10, page scale 1 and global scale 2 give (14 + 10) *
			// 2 = 48. Right padding is 14 * scale, and top and bottom are 0.
			editor.setPadding(
					(int) ((14 + AppSettings.currentHint.getLayoutMode() * AppSettings.currentHint.getScale(selectionEnd))
							* AppSettings.scale), (int) (0 * AppSettings.scale),
					(int) (14 * AppSettings.scale), 0);

			// A pendingSource that no longer matches versionName, or any pendingSource when no
			// versionName is set, is dropped. Otherwise an encrypted page without pendingSource is
			// decrypted with versionName, and a failed attempt is ignored, so the page counts as
			// locked below.
			if (AppSettings.versionName == null
					|| ((AppSettings.currentHint.pendingSource != null) && !AppSettings.versionName
							.equals(AppSettings.currentHint.pendingSource))) {
				AppSettings.currentHint.pendingSource = null;
			} else if (AppSettings.currentHint.encrypted && AppSettings.currentHint.pendingSource == null) {
				try {
					AppSettings.currentHint.decryptContent(AppSettings.versionName);
				} catch (Exception e) {
				}
			}
			// After that attempt, encrypted with no pendingSource still means the page is locked.
			if (AppSettings.currentHint.encrypted && AppSettings.currentHint.pendingSource == null) {
				// Locked page: show only the title and a link that opens it
				AppSettings.currentHint.text = null;
				AppSettings.currentHint.document.clear();
				FiiSpannableStringBuilder sb = new FiiSpannableStringBuilder(
						AppSettings.currentHint.getTitle(true) + '\n');
				// Bold covers the title only, not the newline that ends it.
				sb.setSpan(new BoldStyleSpan(), 0, sb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				String clickhere = getString(R.string.clickhere2opensecret);
				sb.append(clickhere);
				// U+FFFC, the object replacement character, is appended as the anchor for the
				// MarkerSpan; start is the first character of the link text, which sits just
				// before it.
				sb.append((char) 0xFFFC);
				int start = sb.length() - clickhere.length() - 1;
				sb.setSpan(new MarkerSpan(15, 0, null), sb.length() - 1, sb.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The link span covers the link text and the marker, while the underline stops
				// before the marker character.
				SpanUtils.applyLinkSpan(sb, start, sb.length(), 1,
						"0_" + clickhere.trim().toLowerCase());

				sb.setSpan(new FiiUnderlineSpan(), start, sb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				editor.setText(sb);

				// Every open panel and bar is closed so none keeps showing the locked page.
				// pendingAction is cleared unless it is 0 or 6, so the page does not reopen in an
				// input mode.
				if (scrollLayout.isContentShown())
					scrollLayout.hideContent(true);
				if (editor.selectionController.isVisible())
					editor.selectionController.hide();
				if (sidePanel.isShowing())
					sidePanel.hide(true);
				if (editor.keyNavigator.isBarShowing())
					editor.keyNavigator.setBarVisible(true);
				if (editor.decorationRenderer.isShowing())
					editor.decorationRenderer.hide(true);
				if (bottomBar.isVisible())
					bottomBar.pauseAndHide();
				topMenu.dismissIfClosable();
				if (pendingAction != 0 && pendingAction != 6)
					pendingAction = 0;
			} else {
				// A null page text is replaced by an empty builder, and currentHint.text is then
				// reassigned from editor.getText().
				editor.setText(AppSettings.currentHint.text == null ? new FiiSpannableStringBuilder()
						: AppSettings.currentHint.text);
				AppSettings.currentHint.text = (FiiSpannableStringBuilder) editor.getText();
			}
			isZoomed = false;

			// The caret goes to the end of the text; a locked page has null text, so it goes to 0.
			editor.setSelection(AppSettings.currentHint.text == null ? 0
					: AppSettings.currentHint.text.length());

			scrollLayout.hideContent(true);
			// pendingAction 6 fits the page, and the fit scale is pulled toward 1 by 0.92: divided
			// when below 1, multiplied otherwise. A fit of 0.5 gives about 0.543, a fit of 1.2
			// gives 1.104.
			if (pendingAction == 6) {
				float z = editor.keyNavigator.fitScale();
				if (z < 1)
					editor.zoom = z / 0.92f;
				else
					editor.zoom = z * 0.92f;
			}

			// pendingAction is restored only when it is 6, or when no error is shown, NoteManager
			// reports no change, and the current path exists and is not the trash; otherwise the
			// page opens in mode 0.
			onModeChanged(
					(pendingAction == 6 || (!showError && !NoteManager.isChanged() && (AppSettings.currentPath != null && !NoteManager
							.isTrashFolder(AppSettings.currentPath)))) ? pendingAction : 0, false);

			// Outside mode 6, an editor still at zoom 1 is set to 0.92 and given to
			// mScroller.startScaledScroll with 0.92, 1 - 0.92 and a 1200 ms duration;
			// lastActionTime records when it started.
			if (activeTarget != 6) {
				if (editor.zoom == 1.0f) {
					lastActionTime = System.currentTimeMillis();
					editor.zoom = 0.92f;
					editor.mScroller.startScaledScroll(0.0f, 0.0f, 0.92f, //
							0.0f, 0.0f, 1.0f - 0.92f, //
							1200);
					editor.invalidate();
				}
			}
			toolbarMenu.switchMenuMode(false, AppSettings.currentHint.isDarkMode());
			// In mode 1 the input method is restarted on the editor; any failure is ignored.
			if (activeTarget == 1) {
				try {
					inputMethodManager.restartInput(editor);
				} catch (Exception ex) {
				}
			}
			if (showError) {
				menuHandler.clearPendingResult();
				topMenu.show(getString(R.string.corrupt_page), getString(R.string.exit),
						new ExitClickListener(this), getString(R.string.delete),
						new RefreshClickListener(this), null, true, true, true, 0, true);
				resetBookState();
			} else {
				AppSettings.currentHint.loadInto(editor);
				// isToolbarVisible is the starting value. On API 14 through 17 the WindowManager's
				// isHardwareAccelerated method is called through reflection, and any failure
				// leaves the starting value.
				boolean hardwareAccelerated = this.isToolbarVisible;
				if (!hardwareAccelerated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
						&& Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
					WindowManager w = this.getWindowManager();
					try {
						Method isHardwareAccelerated = w.getClass().getDeclaredMethod(
								"isHardwareAccelerated");
						isHardwareAccelerated.setAccessible(true);
						if ((Boolean) isHardwareAccelerated.invoke(w))
							hardwareAccelerated = true;
					} catch (Exception e) {
					}
				}
				if (hardwareAccelerated && !AppSettings.load(this).hardwareCompatible) {
					this.showGpuWarning();
					resetBookState();
				} else {
					// When a pending activity result is delivered, it takes the place of every
					// later prompt.
					if (menuHandler.dispatchPendingResult()) {
						resetBookState();
					} else {
						// Reached only when no earlier prompt intervened, so only such shows add
						// the page to the recent list.
						AppSettings.addRecentPage(pageNote.storage);

						if (NoteManager.isChanged()) {
							topMenu.show(getString(R.string.need_recover), null,
									new ConfirmClickListener(this), null, new ActionClickListener(this),
									null, true, true, true, 0, true);
							resetBookState();
						} else {
							// After a restore, the undo prompt appears as long as a last backup
							// exists; restoreDone is cleared here only when there is no backup.
							if (BackupRestore.restoreDone) {
								if (BackupRestore.hasLastBackup()) {
									topMenu.show(getString(R.string.undo_last_restore),
											null, new FlagResetClickListener(this), null, new FlagClearClickListener(this),
											null, true, true, true, 0, true);
									resetBookState();
									return;
								}
								BackupRestore.restoreDone = false;
							}
							if (pendingTrashKey != null) {
								String key = pendingTrashKey;
								pendingTrashKey = null;
								topMenu.show(getString(R.string.prompt_lastpage2trash), null, null,
										getString(R.string.trashbox_db),
										new OpenNoteClickListener(this, key), null, true,
										true, true, 0, true);
								resetBookState();
							} else {
								// searchLimit -1 means a jump to span tempOffset, unless that is
								// -1; 5 means no search; 0 and 8 always search from offset 0, and
								// any other limit starts from tempOffset when it is positive.
								// showMobileSave picks search mode 3 instead of 0.
								if (searchLimit == -1) {
									if (tempOffset != -1)
										moveToSpan(AppSettings.currentHint, tempOffset);
								} else if (searchLimit != 5) {
									if (searchLimit != 0 && searchLimit != 8 && tempOffset > 0)
										FindHelper.search(this, tempOffset, searchLimit, searchKey,
												showMobileSave ? 3 : 0, true);
									else
										FindHelper.search(this, 0, searchLimit, searchKey,
												showMobileSave ? 3 : 0, true);
								}
								if (tipManager != null && tipManager.refreshState()) {
									resetBookState();
								} else if (AppSettings.currentHint.document.marks.count > 0 && activeTarget != 6) {
									topMenu.show(getString(R.string.it_is_fpt),
											getString(R.string.play), new ShowModeClickListener(this), null, null,
											null, true, true, true, 0, false);
									resetBookState();
								} else {
									// The book-change prompt runs only when neither a search nor a
									// jump was requested.
									if (searchLimit == -1 && tempOffset == -1)
										promptBookChange();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * ScrollInRunnable runs with the progress indicator of AppUtils.runWithProgress.
	 */
	public final void scheduleAlarmOpen(NoteEntry pageNote) {
		AppUtils.runWithProgress(this, new ScrollInRunnable(this, pageNote), true);
	}

	/**
	 * markRead -1 stores the page as pendingNoteAlt and any other value as pendingNoteMain.
	 * markRead also becomes the scroll direction. deleteDelay 0 shows the loading page at once. Any
	 * other value defers it through message 1 after 200 ms.
	 */
	public final void readPage(final NoteEntry pageNote, final int markRead,
			final long deleteDelay, final int searchLimit, final String searchKey,
			final int tempOffset, final boolean showError, final boolean cachePage) {
		// With homeTag cleared, the previous, next and share menu items fall back to the current
		// page's storage id.
		if (cachePage)
			editor.keyNavigator.homeTag = null;
		// The editor content is saved into the outgoing page before currentHint is cleared below.
		if (AppSettings.currentHint != null)
			AppSettings.currentHint.saveFrom(editor);
		if (markRead == -1)
			AppSettings.toolGestures = pageNote;
		else
			AppSettings.pageGestures = pageNote;
		if (!NoteManager.matchesFolder(pageNote, AppSettings.currentPath))
			AppSettings.setCurrentBook(pageNote.folder);
		scrollLayout.offset = markRead;
		// Mode -1 holds while the page loads; isBackAllowed and canEdit both treat it as not
		// ready.
		onModeChanged(-1, true);
		scrollLayout.setPendingPage(pageNote);
		if (deleteDelay == 0) {
			scrollLayout.scroller.abortAnimation();
			scrollLayout.showLoadingPage();
		} else
			handler.sendMessageDelayed(handler.obtainMessage(1), 200);
		Log.d("FreeNote", "readPage ");

		// Until the load finishes currentHint stays null, so every check that needs a loaded page
		// fails.
		AppSettings.currentHint = null;

		// The loader takes over from here; the page it loads is later passed to showPage.
		pageLoader.dispatchLoad(selectionEnd, pageNote, deleteDelay, searchLimit, searchKey, tempOffset, showError);
	}

	/**
	 * Tries findNote first, and creates a page for a "$$" folder key that has none. When nothing
	 * is found, the current page is reopened and the empty-book toast is shown. Otherwise the book
	 * and page become the current settings and openNoteAfterSave(null) reopens from them; a book
	 * outside the notes folder also clears IntentStack.
	 */
	public final void openBook(String bookPath) {
		NoteEntry page = findNote(bookPath, null);
		if (page == null) {
			String folder = NoteManager.stripFolder(bookPath);
			if (folder.startsWith("$$"))
				page = NoteManager.findStore(bookPath).createNoteInCategory(this, folder, null);
		}
		if (page == null) {
			openNoteAfterSave(null, false);
			showToast(R.string.prompt_book_empty, Toast.LENGTH_LONG);
		} else {
			AppSettings.setCurrentBook(bookPath);
			AppSettings.setCurrentPage(page.fileName);

			if (!NoteManager.isNotesFolder(AppSettings.currentPath))
				IntentStack.clearStack();

			openNoteAfterSave(null, false);
		}
	}

	/**
	 * OpenNoteRunnable runs with a progress indicator and gets the key, markRead, search key and
	 * cachePage flag.
	 */
	public final void openNoteAt(String key, int markRead, String searchKey, boolean cachePage) {
		AppUtils.runWithProgress(this, new OpenNoteRunnable(this, key, markRead, searchKey, cachePage), true);
	}

	/**
	 * Same pattern as openNoteAt; the menu's previous and next items use it with showError and
	 * saveFirst both true.
	 */
	public final void openNoteLater(String key, boolean showError, boolean saveFirst) {
		AppUtils.runWithProgress(this, new OpenNoteByNameRunnable(this, key, showError, saveFirst), true);
	}

	/**
	 * Ignored during a drag. In mode 5 with the text box visible, its changes are committed and
	 * the box is reset. Otherwise, when not idle and the keyboard is shown, a confirm dialog asks
	 * about deleting the current page.
	 */
	@Override
	public final void onKeyboardStateChanged(boolean showKeyboard) {
		if (!editor.drawManager.isDragging()) {
			if (activeTarget == 5 && editor.textBoxManager.textBox.getVisibility() == View.VISIBLE) {
				editor.textBoxManager.commitTextChanges();
				editor.textBoxManager.reset();
			} else if (!isIdle && showKeyboard) {
				Dialogs.showConfirmDialog(this, R.string.prompt,
						getString(R.string.prompt_delete_current_page2), R.string.delete,
						new DialogConfirmListener(this));
			}
		}
	}

	@Override
	public final boolean onModeChanged(int newMode, boolean mayAnimate) {
		return changeMode(newMode, mayAnimate, true);
	}

	/**
	 * When resetDropdown is set, the closable top menu is dismissed; the prompt bar is always
	 * hidden, and ads are shown for modes 0 and -1 and hidden for the rest. An unchanged mode
	 * returns true there. Otherwise the old input mode is stored in inputType and pendingAction,
	 * editor input is turned on or off, and the toolbars are set up for the target mode. It
	 * returns false only when mode 4 is requested on a page with no elements.
	 */
	public final boolean changeMode(int newMode, boolean mayAnimate, boolean resetDropdown) {
		if (resetDropdown)
			topMenu.dismissIfClosable();
		promptBar.hideBar();

		if (newMode == 0 || newMode == -1)
			showAds(true);
		else
			hideAds();

		if (newMode == activeTarget)
			return true;

		if (newMode != activeTarget)
			hideKeyboard(true);
		// Handwriting starts the palm-rejection period that MenuScrollView.updateSpacing counts.
		if (newMode == 2 && AppSettings.load(this).lastDrawTime == 0)
			AppSettings.setLastDrawTime(System.currentTimeMillis());

		int oldMode = activeTarget;

		// The page's dark-mode flag, passed to every toolbar call below.
		boolean landscapeZoom = AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode();
		// When leaving mode 5 with its text box visible for mode 1 or 2 (and that is not already
		// inputType), mayAnimate keeps mode 5 and only changes the box's input; in every other
		// case the text box is reset.
		if (oldMode == 5) {
			if (editor.textBoxManager.textBox.getVisibility() == View.VISIBLE && inputType != newMode) {
				if (newMode == 1 || newMode == 2) {
					if (mayAnimate) {
						inputType = newMode;
						toolbarMenu.switchMenuMode(mayAnimate, landscapeZoom);
						editor.invalidate();
						applyInputTypeMode(inputType, editor.textBoxManager.textBox);

						if (newMode == 2) {
							editor.selectionController.show();
						} else
							inputMethodManager.showSoftInput(editor.textBoxManager.textBox, 0);
						return true;
					}
				}
			}
			editor.textBoxManager.reset();
		}
		// Mode 4 needs a loaded page with at least one element.
		if (newMode == 4 && (AppSettings.currentHint == null || AppSettings.currentHint.document.size == 0))
			return false;
		// Leaving mode 0 always animates.
		if (oldMode == 0)
			mayAnimate = true;
		// Modes 1 to 3 are stored as both inputType and pendingAction; 0 and 6 only as
		// pendingAction, which showPage uses to restore the mode after a load. Other modes change
		// neither.
		if (oldMode == 3 || oldMode == 1 || oldMode == 2) {
			inputType = oldMode;
			pendingAction = oldMode;
		} else if (oldMode == 0 || oldMode == 6)
			pendingAction = oldMode;
		activeTarget = newMode;

		// Input modes turn editor input on, reset zoom to 1 and scroll to the bottom of the
		// layout. Other modes collapse a range selection to its end and turn input off when the
		// editor is attached.
		if (newMode == 1 || newMode == 2) {
			editor.enableInput(true);
			if (editor.zoom != 1.0f) {
				editor.zoom = 1.0f;
			}
			editor.scrollToY(editor.getLayoutHeight(), true);
		} else {
			int se = editor.getSelectionEnd();
			int ss = editor.getSelectionStart();
			if (se >= 0 && se != ss)
				try {
					editor.setSelection(se);
				} catch (Exception e) {
				}

			if (editor.isAttached)
				editor.enableInput(false);
		}
		applyInputTypeMode(newMode, editor);
		if (oldMode == -1) {
			scrollLayout.hideFrame();
		}

		if (newMode == -1)
			;
		else {
			if (isToolbarVisible && !AppSettings.load(this).hardwareCompatible) {
				this.showGpuWarning();
			}
			// True only when entering mode 1 or 2 from another mode and either updateStyleState
			// reports an active style at the caret or a tool is selected.
			boolean spanActive = (oldMode != 1 && oldMode != 2) && //
					(newMode == 1 || newMode == 2) && //
					(editor.textInput.updateStyleState(
							(FiiSpannableStringBuilder) editor.getText(), editor.getSelectionStart(), false)
							|| toolbarMenu.menuGroup.selectedTool != null);

			// Going back from mode 5 or 4 to the remembered input mode only restores the toolbar
			// and returns early.
			if (newMode == inputType && (newMode == 1 || newMode == 2 || newMode == 3)) {
				if (oldMode == 5) {
					if (!spanActive && toolbarMenu.menuGroup.selectedTool != null) {
						toolbarMenu.menuGroup.selectedTool.setSelected(false);
						toolbarMenu.menuGroup.selectedTool.setChecked(false);
						if (newMode == 3)
							toolbarMenu.updateToolState(true, landscapeZoom);
						toolbarMenu
								.setMenuScrollPosition(landscapeZoom);
					} else {
						toolbarMenu
								.setMenuScrollPosition(landscapeZoom);
						toolbarMenu.setMenuScrollPosition(landscapeZoom);
					}
					editor.invalidate();
					return true;
				} else if (oldMode == 4) {
					if (mayAnimate) {
						toolbarMenu.switchMenuMode(true,
								landscapeZoom);
					} else {
						toolbarMenu
								.setMenuScrollPosition(landscapeZoom);
						toolbarMenu.menuGroup.scrollTo(0, 0);
						toolbarMenu.setMenuScrollPosition(landscapeZoom);
					}
					editor.invalidate();
					return true;
				}
			}
			// Mode 4 selects the last item. Coming from mode 0, inputType comes from the page's
			// background index, with 1 used for anything outside 1 to 3.
			if (newMode == 4) {
				editor.drawManager.selectLastItem();
				if (oldMode == 0) {
					inputType = AppSettings.currentHint.getBackgroundIndex();
					if (inputType != 1 && inputType != 2 && inputType != 3)
						inputType = 1;
					toolbarMenu.switchMenuMode(true, landscapeZoom);
				} else {
					toolbarMenu.updateToolState(false, landscapeZoom);
					toolbarMenu.menuGroup.scrollTo(0, 0);
					toolbarMenu.setMenuScrollPosition(landscapeZoom);
					editor.drawManager.recountSelection();
				}
				editor.invalidate();
			} else if (newMode == 5) {
				// In mode 5 the text box's input follows the previous mode: from 0, 4 or 3 it
				// depends on handwriteFirst, and from any other mode it takes oldMode itself. The
				// flag returned by setAlignment picks the toolbar path in that last case.
				if (AppSettings.currentHint != null) {
					boolean xml = AppSettings.setAlignment(false, true);
					if (oldMode == 0) {
						inputType = AppSettings.currentHint.getBackgroundIndex();
						if (inputType != 1 && inputType != 2 && inputType != 3)
							inputType = 1;
						applyInputTypeMode(AppSettings.load(null).handwriteFirst ? 2 : 1,
								editor.textBoxManager.textBox);
						toolbarMenu.switchMenuMode(true, landscapeZoom);
						editor.invalidate();
					} else if (oldMode == 4) {
						applyInputTypeMode(!AppSettings.load(null).handwriteFirst ? 1 : 2,
								editor.textBoxManager.textBox);
						Element el = editor.drawManager.findActiveItem();
						if (el != null)
							editor.textBoxManager.select(el, false);

						toolbarMenu.updateToolState(false, landscapeZoom);
						toolbarMenu.menuGroup.scrollTo(0, 0);
						toolbarMenu.setMenuScrollPosition(landscapeZoom);
						editor.invalidate();
					} else if (oldMode == 3) {
						applyInputTypeMode(!AppSettings.load(null).handwriteFirst ? 1 : 2,
								editor.textBoxManager.textBox);
						if (toolbarMenu.menuGroup.selectedTool != null)
							toolbarMenu.menuGroup.selectedTool.setSelected(false);

						toolbarMenu.updateToolState(false, landscapeZoom);
						if (toolbarMenu.menuGroup.selectedTool != null) {
							toolbarMenu.menuGroup.selectedTool.setSelected(true);
							toolbarMenu.menuGroup.selectedTool.setChecked(false);
						}
					} else {
						applyInputTypeMode(oldMode, editor.textBoxManager.textBox);
						if (xml) {
							toolbarMenu.updateToolState(false, landscapeZoom);
							toolbarMenu.setMenuScrollPosition(landscapeZoom);
						} else {
							toolbarMenu.updateToolState(false, landscapeZoom);
							if (toolbarMenu.menuGroup.selectedTool != null) {
								toolbarMenu.menuGroup.selectedTool.setSelected(true);
								toolbarMenu.menuGroup.selectedTool.setChecked(false);
							}
						}
					}
				}
			} else {
				// Entering mode 0 saves history. Coming from mode 6 it resets zoom and position;
				// otherwise it clears the drawing selection.
				if (newMode == 0) {
					historyHolder.reset();
					historyHolder.saveIfDirty(false, true);
					if (oldMode == 6) {
						editor.zoom = 1.0f;
						editor.move(0, 0, true);
					} else
						editor.drawManager.clearSelection();
				}
				if (oldMode == 6)
					editor.keyNavigator.exit();
				// Mode 6 saves history, closes panels and the keyboard, and shows the key
				// navigator, but only with a page loaded; all other modes rebuild the toolbar.
				if (newMode == 6) {
					if (AppSettings.currentHint != null) {
						historyHolder.reset();
						historyHolder.saveIfDirty(false, true);
						sidePanel.hide(false);
						editor.decorationRenderer.hide(false);
						bottomBar.pauseAndHide();
						topMenu.dismissIfClosable();
						promptBar.hideBar();
						hideKeyboard(true);
						editor.keyNavigator.show();
					}
				} else {
					toolbarMenu.switchMenuMode(mayAnimate, landscapeZoom);
					editor.invalidate();
				}
			}
		}
		return true;
	}

	/**
	 * Returns true when there is no editor or currentMode is not 0. It also returns true when the
	 * area is wider than AppSettings.strokeWidth while any panel is animating or showing, or the
	 * scroll layout is hidden, off its closed offset or still scrolling. Otherwise it returns
	 * false.
	 */
	@Override
	public final boolean onVisibleAreaChanged(Rect visibleArea) {
		if (editor == null || currentMode != 0)
			return true;
		if (visibleArea.right - visibleArea.left > AppSettings.strokeWidth
				&& (categoryHelper.isAnimating() || editor.keyNavigator.isBarShowing() || editor.decorationRenderer.isShowing()
						|| sidePanel.isShowing()
						|| scrollLayout.getVisibility() != View.VISIBLE
						|| scrollLayout.getScrollX() != scrollLayout.getClosedOffset()
						|| !scrollLayout.scroller.isFinished())) {
			return true;
		}

		return false;

	}

	/**
	 * Sets the handwriting zoom and text sizes for the current page and needs a loaded page.
	 * setTextSize gets the pixel value divided by AppSettings.sp here, whereas showPage sets the
	 * paint size in pixels without that division. The padding uses the same formula as showPage.
	 */
	public final void applyFontSize(int fontIndex) {
		HandwriteCache.getInstance().setZoom(this, fontIndex);
		editor.setTextSize(22 * AppSettings.currentHint.getScale(selectionEnd) * AppSettings.scale
				/ AppSettings.sp);
		editor.textBoxManager.textBox.setTextSize(22 * AppSettings.currentHint.getScale(selectionEnd)
				* AppSettings.scale / AppSettings.sp);
		editor.setPadding(
				(int) ((14 + AppSettings.currentHint.getLayoutMode() * AppSettings.currentHint.getScale(selectionEnd))
						* AppSettings.scale), (int) (0 * AppSettings.scale),
				(int) (14 * AppSettings.scale), 0);
		editor.layoutCache.setMode(0);
	}

	/**
	 * Counterpart of scheduleAlarmOpen that runs ScrollOutRunnable.
	 */
	public final void scheduleAlarmDialog(NoteEntry pageNote) {
		AppUtils.runWithProgress(this, new ScrollOutRunnable(this, pageNote), true);
	}

	/**
	 * Any open alarm dialog is dismissed before the new one for this id is shown.
	 */
	public final void scheduleAlarm(String id) {
		if (alarmScheduler != null)
			alarmScheduler.dismiss();
		alarmScheduler = new AlarmDialog(this, id);
		alarmScheduler.show2();
	}

	/**
	 * Does nothing without a loaded page, or when deleteCurrentNote returns false. The chosen page
	 * is loaded with markRead 1.
	 */
	public final void restoreOrCreateNote(boolean isBackgroundRestore) {
		if (AppSettings.currentHint != null) {
			NoteIndex store = NoteManager.findStore(AppSettings.currentPath);
			String pageKey = NoteManager.stripFolder(AppSettings.currentPath);
			// The next page is looked up while the page to delete is still in its book.
			NoteEntry page = store.findNextInSeries(pageKey, AppSettings.currentHint.storage);
			if (NoteManager.deleteCurrentNote(this, isBackgroundRestore)) {
				// Fallback when the deleted page was the last of its book: the first page of its
				// book, then the default book (searched only when the current path is not a notes
				// folder), then a new page. The empty-book toast is skipped while a trash prompt
				// is pending.
				if (page == null) {
					page = store.findFirstInSeries(pageKey);
					if (page == null) {
						store = NoteManager.getNotes();
						pageKey = AppSettings.load(null).getCurrentBook();
						if (!NoteManager.isNotesFolder(AppSettings.currentPath))
							page = store.findFirstInSeries(pageKey);
						if (page == null) {
							// A note key cannot serve as a book for the new page, so "##all" is
							// used instead.
							if (NoteManager.isNoteKey(pageKey))
								pageKey = "##all";
							else if (pendingTrashKey == null)
								showToast(R.string.prompt_book_empty, Toast.LENGTH_SHORT);
							page = store.createNoteInCategory(this, pageKey, null);
						}
						// currentPath moves to the book used here even when the page came from the
						// saved book.
						AppSettings.currentPath = "##notes/" + pageKey;
					}
				}
				readPage(page, 1, 0, -1, null, -1, false, true);
			}
		}
	}

	/**
	 * Acts only when not editing and key is the page now shown. If the page is gone, or sits in
	 * the trash root while the current store is not the trash, the first page of the current book
	 * is opened with the same fallback chain as restoreOrCreateNote and markRead 1. A trashed page
	 * viewed from the trash, or any other page, is reloaded with markRead 0.
	 */
	public final void reloadIfCurrent(String key) {
		if (!isEditing && AppSettings.currentHint != null && AppSettings.currentHint.storage.equals(key)) {
			NoteEntry page = NoteManager.findNote(key,
					NoteManager.findStore(AppSettings.currentHint.noteId));
			if (page == null || NoteManager.rootFolder(page.folder) == "##trashbox/") {
				NoteIndex store = NoteManager.findStore(AppSettings.currentPath);

				if (page == null || store != NoteManager.getTrash()) {
					String pageKey = NoteManager.stripFolder(AppSettings.currentPath);
					page = store.findFirstInSeries(pageKey);
					if (page == null) {
						store = NoteManager.getNotes();
						pageKey = AppSettings.load(null).getCurrentBook();
						if (!NoteManager.isNotesFolder(AppSettings.currentPath))
							page = store.findFirstInSeries(pageKey);
						if (page == null) {
							if (NoteManager.isNoteKey(pageKey))
								pageKey = "##all";
							page = store.createNoteInCategory(this, pageKey, null);
						}
						AppSettings.currentPath = "##notes/" + pageKey;
					}
					readPage(page, 1, 0, -1, null, -1, false, true);
				} else {
					readPage(page, 0, 0, -1, null, -1, false, true);
				}
			} else
				readPage(page, 0, 0, -1, null, -1, false, true);
		}
	}

	/**
	 * Steps out of special modes for the back key. Mode 5 commits any open handwriting and returns
	 * to inputType; mode 4 returns to inputType; mode 3 with the highlighter, or with the eraser
	 * while the text-style brush size is negative, only refreshes the tool state. Any other
	 * non-zero mode goes to 0. It returns false in modes 0 and -1, so onBackPressed carries on.
	 */
	@Override
	public final boolean canEdit() {
		if (activeTarget != -1) {
			if (activeTarget == 5) {
				if (editor.textBoxManager.textBox.getVisibility() == View.VISIBLE
						&& editor.selectionController.isVisible())
					editor.selectionController.writeArea.commitWriting();
				onModeChanged(inputType, true);
				return true;
			} else if (activeTarget == 4) {
				onModeChanged(inputType, true);
				return true;
			} else if (activeTarget == 3) {
				if (editor.pageView.getCurrentTool() == Brush.highlighter
						|| (toolbarMenu.menuGroup.isEraserSelected() && (BrushRegistry.NONE.textStyleBrush
								.getSize() < 0))) {
					toolbarMenu.updateToolState(true, AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
					return true;
				}
			}
			if (activeTarget != 0) {
				onModeChanged(0, true);
				return true;
			}
		}
		return false;
	}

	public final boolean showHandwriteHint() {
		// backgroundIndex -1 means the page has no input mode of its own. The hint is only offered
		// for a typed page that already holds handwriting, and it stays for 2500 ms.
		if (AppSettings.currentHint != null && AppSettings.currentHint.backgroundIndex == -1
				&& AppSettings.currentHint.document.size > 0 && AppSettings.currentHint.getBackgroundIndex() == 1) {
			promptBar.show(getString(R.string.set_handwrite_as_default), new SkinMenuClickListener(this),
					2500);
			return true;
		}
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Search and menu keys act only when isBackAllowed holds; in every other state the key
		// goes straight to the base handling.
		if (!isBackAllowed())
			return super.dispatchKeyEvent(event);
		int keyCode = event.getKeyCode();
		// Both keys are consumed on ACTION_DOWN only; their ACTION_UP events pass on below.
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN) {
			showSearchMenu();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollLayout.showContent(R.layout.nest_menu_layout, true, true, scrollLayout.closeCallback);
			new ToolbarButtonBinder(this);
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Two one-shot flags: helpDpi shows a tip, otherwise helpDpiChanged shows a dialog, and each
	 * is cleared before it is shown. The return value is true when something was shown, and
	 * callers then skip the clipboard URL.
	 */
	public final boolean showDpiNotice() {
		if (AppSettings.load(FiiNote.this).helpDpi) {
			AppSettings.setHelpDpi(false);
			tipHelper.showResource(R.string.help_dpi, true);
			return true;
		} else if (AppSettings.load(FiiNote.this).helpDpiChanged) {
			AppSettings.clearDpiChanged();
			new AlertDialog.Builder(FiiNote.this)
					.setPositiveButton(android.R.string.ok, new HelpDpiDialogListener(FiiNote.this))
					.setNegativeButton(android.R.string.cancel,
							new CancelDialogListener2(FiiNote.this))
					.setOnCancelListener(new EmptyCancelListener(FiiNote.this)).setCancelable(true)

					.setTitle(R.string.dpi_changed).setMessage(R.string.dpi_changed_prompt)
					.show();

			return true;
		} else
			return false;
	}

	@Override
	public final boolean isBackAllowed() {
		return currentMode == 0 && (AppSettings.currentPath == null || !NoteManager
				.isTrashFolder(AppSettings.currentPath)) && activeTarget != -1 &&
				AppSettings.currentHint != null && (!AppSettings.currentHint.encrypted ||
						AppSettings.currentHint.pendingSource != null);
	}

	/**
	 * Works only while the trash store is shown; SaveTask runs on the current page key inside a
	 * progress dialog.
	 */
	public final void showProcessDialog() {
		NoteIndex store = NoteManager.findStore(AppSettings.currentPath);
		if (AppSettings.currentHint != null && store == NoteManager.getTrash()) {
			String[] keys = new String[] { AppSettings.currentHint.storage };
			new ProgressTaskDialog(this, R.string.prompt_processing, -1, new SaveTask(
					this, keys, store)).show();
		}
	}

	/**
	 * Switches the current book to the same key under the notes folder, then loads the same page
	 * by id from the notes store, or else the first page of the saved book, or else a new page.
	 * currentPath changes here only in the "##all" case, and the page is loaded with markRead 1.
	 */
	public final void openDefaultPage() {
		if (AppSettings.currentHint != null) {
			AppSettings.setCurrentBook("##notes/" + NoteManager.stripFolder(AppSettings.currentPath));

			NoteIndex store = NoteManager.getNotes();
			NoteEntry page = store.findNoteById(AppSettings.currentHint.storage);
			if (page == null) {
				String pageKey = AppSettings.load(null).getCurrentBook();
				page = store.findFirstInSeries(pageKey);
				if (page == null) {
					if (NoteManager.isNoteKey(pageKey)) {
						pageKey = "##all";
						AppSettings.currentPath = "##notes/" + pageKey;
					}
					page = store.createNoteInCategory(this, pageKey, null);

				}
			}
			readPage(page, 1, 0, -1, null, -1, false, true);
		}
	}

	/**
	 * The dialog has three buttons, each routed to its own listener, and can be cancelled.
	 */
	public final void showDeletePrompt() {
		new AlertDialog.Builder(this)
				.setNeutralButton(R.string.empty_trash, new DeleteConfirmListener2(this))
				.setPositiveButton(R.string.delete, new SaveDialogListener(this))
				.setNegativeButton(android.R.string.cancel, new RestoreDialogListener(this))
				.setCancelable(true).setTitle(R.string.prompt)
				.setMessage(R.string.prompt_delete_current_page).show();
	}

	/**
	 * An empty current page is deleted before the reopen.
	 */
	public final void refreshCurrentPage() {
		if (AppSettings.currentHint != null) {
			if (AppSettings.currentHint.isEmptyNote())
				NoteManager.deleteNote(this,
						AppSettings.currentHint.noteId, AppSettings.currentHint.storage, true);
		}
		openNoteAfterSave(null, false);
	}

	public final void reloadPage() {
		openNoteAfterSave(null, false);
	}

	public final void openDefaultNote() {
		scheduleAlarmOpen(getDefaultNote());
	}

	@Override
	public final void onScrollSettled() {
		// Page cache slots and the current page are cleared before the base class handles the
		// settled scroll.
		PageCache.getInstance().clearSlots();
		AppSettings.clearCurrentHint();
		super.onScrollSettled();
	}

	/**
	 * OpenCalendarRunnable runs with a progress indicator.
	 */
	public final void showSecurityPrompt() {
		AppUtils.runWithProgress(this, new OpenCalendarRunnable(this), true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// The category helper gets the first chance; request codes 16, 17 and 18 go to
			// AlarmPanel and every other code to menuHandler. Any throwable is shown as a stack
			// trace instead of ending the activity.
			if (!categoryHelper.handleActivityResult(requestCode, resultCode, data))
				if (requestCode != 17 && requestCode != 16 && requestCode != 18)
					menuHandler.onActivityResult(requestCode, resultCode, data);
				else
					AlarmPanel.onActivityResult(this, requestCode, resultCode, data);
		} catch (Throwable e) {
			Dialogs.showMessageDialog(this, R.string.prompt_error, Log.getStackTraceString(e));
		}
	}

	@Override
	public void onBackPressed() {
		// Each press closes only the topmost visible layer, checked in the order written.
		if (tipHelper.isVisible())
			tipHelper.hide();
		else if (scrollLayout.isContentShown())
			scrollLayout.hideContent(true);
		else if (categoryHelper.isPanelShown())
			categoryHelper.hideBar(true);
		else if (editor.selectionController.isVisible())
			editor.selectionController.hide();
		else if (sidePanel.isShowing())
			sidePanel.hide(true);
		else if (editor.keyNavigator.isBarShowing())
			editor.keyNavigator.setBarVisible(true);
		else if (editor.decorationRenderer.isShowing())
			editor.decorationRenderer.hide(true);
		else if (bottomBar.isVisible())
			bottomBar.pauseAndHide();
		else {
			// Only a visible top menu id of 0 is passed to handleBack.
			int back = topMenu.getVisibleId();
			if (back == 0) {
				topMenu.handleBack(back);
				return;
			}
			// A special mode is left first, and the press stops there.
			if (canEdit())
				return;

			// In loading mode, with no path or inside a notes folder, IntentStack goes back. In
			// other books, when goBack returns false, ResetRunnable runs.
			if (activeTarget == -1 || AppSettings.currentPath == null
					|| NoteManager.isNotesFolder(AppSettings.currentPath)) {
				IntentStack.goBack(this);
			} else if (!IntentStack.goBack(this, true))
				AppUtils.runWithProgress(this, new ResetRunnable(this), true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A GET_CONTENT or PICK launch carrying the "FiiNote" extra sets mode 3 with a blank view,
		// and onResume then finishes the activity.
		if (Intent.ACTION_GET_CONTENT.equals(getIntent().getAction())
				|| Intent.ACTION_PICK.equals(getIntent().getAction())) {
			if (getIntent().getBooleanExtra("FiiNote", false)) {
				currentMode = 3;
				setContentView(new View(this));
				return;
			}
		}

		// A null currentPath sets pageChanged, so a later onPause refreshes the widgets.
		if (AppSettings.currentPath == null)
			AppSettings.pageChanged = true;
		AppSettings.load(this);

		starting = true;
		int prepared = NoteManager.prepare(this, true);
		// -1 asks for data setup in onResume. Any other non-zero value is an error mode that
		// onResume reports. An expired SyncState turns into mode 14, which sends onResume to the
		// login screen.
		if (prepared == -1) {
			needsDataSetup = true;
		} else {
			needsDataSetup = false;
			if (prepared != 0) {
				starting = false;
				currentMode = prepared;
				setContentView(new View(this));
				return;
			}
			// 30 days
			if (SyncState.getInstance().isExpired(2592000000L)) {
				starting = false;
				currentMode = 14;
				setContentView(new View(this));
				return;
			}
		}
		long currentTime = System.currentTimeMillis();
		// 1000 * 60 * 60 * 24 is 86,400,000 ms, one day. A failure in updateAlarms is ignored, and
		// checkAlarm is still updated, so the next try comes a day later.
		if (currentTime - AppSettings.load(null).checkAlarm > 1000 * 60 * 60 * 24) {
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			try {
				AlarmScheduler.getInstance().updateAlarms(this, am, false, true);
			} catch (Exception ex) {
			}
			AppSettings.setCheckAlarm(currentTime);
		}

		getApplicationContext();
		ButtonEventDispatcher.getInstance();
		if (AppSettings.load(null).fullScreen)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		settingsHolder = new FileAssocDb(this);
		gestureHandler = new GestureActions(this);
		tipManager = new RecordHelper(this);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		if (p != null) {
			// The custom window animation is used only when the launch intent lacks
			// FLAG_ACTIVITY_NEW_TASK.
			if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != Intent.FLAG_ACTIVITY_NEW_TASK)
				p.windowAnimations = R.style.FiiNoteAnimation;
		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Width is stored in keyboardHeight and height in navBarHeight; isPenMode is true when the
		// width is larger, so a 1280 x 800 display gives true.
		AppSettings.keyboardHeight = dm.widthPixels;
		AppSettings.navBarHeight = dm.heightPixels;

		isPenMode = AppSettings.keyboardHeight > AppSettings.navBarHeight;

		Log.d("FreeNote", "FiiNote onCreate");
		colorPicker = new ColorPrefs(this);
		BrushRegistry.NONE.applyColors(this, colorPicker);

		try {
			keyHandler.applySettings();

			isHardKeyboard = getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;

			setContentView(ViewInflater.inflate3(this, R.layout.note_layout));

			// These lookups have to come after setContentView, and the editor must exist before
			// the gesture controller, dispatcher registration and text box attach below.
			scrollLayout = (ScrollFrameLayout) findViewById(R.id.scroll_page_view);
			scrollLayout.setFrame((FrameLayout) findViewById(R.id.thumbnail_view));
			editor = (Editor) findViewById(R.id.editor);
			touchHandler = new GestureController(this,
					(GestureOverlayView) findViewById(R.id.gestures_overlay));

			scrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(this));

			// setOnDragListener only exists from API 11 (Honeycomb), hence the version guard.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				editor.setOnDragListener(new DragListener(this));
			ButtonEventDispatcher dispatcher = ButtonEventDispatcher.getInstance();
			ButtonEventDispatcher.attach((ViewGroup) editor.getParent());
			dispatcher.register(editor);
			editor.selectionController.initViews();
			toolbarMenu.bindViews();

			topMenu = new CommandBar(this);
			promptBar = new CommandBar2(this);
			bottomBar = new VideoOverlay(this);
			sidePanel = new AudioBar(this);
			backgroundView = (BgView) findViewById(R.id.editNoteLayout);
			editor.attachTextBox((TextBox) findViewById(R.id.textbox));
			editor.setLinkTextColor(AppSettings.load(null).linkColor);
			editor.textBoxManager.textBox.setLinkTextColor(AppSettings.load(null).linkColor);
			// The editor and the text box share the same link colour in their views and their
			// paints.
			editor.textBoxManager.textBox.getPaint().linkColor = editor.getPaint().linkColor = AppSettings
					.load(null).linkColor;
			editor.getPaint().setTextSize(22 * AppSettings.scale);

			// onDestroy unregisters this receiver.
			screenOffReceiver = new ScreenOffReceiver(this);
			registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		} catch (Throwable e) {
			currentMode = 2;
			startupError = e;
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.clear();
		// Menu anchor items: 20, 21 and 22 (the last two enabled only when a sibling page exists),
		// 23, 26 (hidden while the key bar shows) and 24. Another button builds the highlight
		// list.
		if (v == toolbarMenu.menuAnchor) {
			if (activeTarget != -1 && AppSettings.currentHint != null) {
				menu.add(0, 20, 0, R.string.replay);
				NoteIndex store = NoteManager.findStore(AppSettings.currentPath);
				menu.add(0, 21, 0, getString(R.string.previous) + "(FPT)").setEnabled(
						store.findPrevSibling(AppSettings.currentHint.storage) != null);
				menu.add(0, 22, 0, getString(R.string.next) + "(FPT)").setEnabled(
						store.findNextSibling(AppSettings.currentHint.storage) != null);
				menu.add(0, 23, 0, R.string.share_to);
				if (!editor.keyNavigator.isBarShowing())
					menu.add(0, 26, 0, R.string.preference);
				menu.add(0, 24, 0, R.string.exit);
			}
		} else if (v == toolbarMenu.otherMenuButton) {
			if (activeTarget != -1 && AppSettings.currentHint != null) {

				NoteEntry page = NoteManager.findStore(AppSettings.currentHint.noteId)
						.findNoteById(AppSettings.currentHint.storage);
				if (page != null) {
					menu.setHeaderTitle(R.string.highlight);
					// colorIndex 0 means no highlight, and n means colour n - 1. The remove item
					// has id 28 + penColors.length and appears only when a highlight is set; the
					// current colour is left out of the list.
					if (page.colorIndex != 0)
						menu.add(0, AppSettings.penColors.length + 28, 0, R.string.remove_highlight);
					for (int i = 0; i < AppSettings.penColors.length; i++) {
						if (i == page.colorIndex - 1)
							continue;
						SpannableStringBuilder ssb = new SpannableStringBuilder(AppSettings.colorNames[i]);
						ssb.setSpan(new BackgroundColorSpan(AppSettings.penColors[i]), 0,
								ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						menu.add(0, i + 28, 0, ssb);
					}

				}
			}
		} else
			categoryHelper.buildContextMenu(menu);
	}

	@Override
	protected void onDestroy() {
		if (screenOffReceiver != null) {
			unregisterReceiver(screenOffReceiver);
			screenOffReceiver = null;
		}
		if (ad != null) {
			ad.destroy();
			ad = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Items the category helper handles come first; without a loaded page, or while loading,
		// every item is consumed and nothing happens.
		if (categoryHelper.handleMenuItem(item))
			return true;
		if (activeTarget == -1 || AppSettings.currentHint == null)
			return true;
		int id = item.getItemId();
		switch (id) {
			case 20: {
				editor.keyNavigator.returnToHome();
				return true;
			}
			case 26: {
				editor.keyNavigator.showPreference();
				return true;
			}
			case 21: {
				// Previous and next work from homeTag when set, otherwise from the current page,
				// and open through openNoteLater.
				String key = editor.keyNavigator.homeTag == null ? AppSettings.currentHint.storage
						: editor.keyNavigator.homeTag;
				NoteEntry page = NoteManager.findStore(AppSettings.currentPath)
						.findPrevSibling(key);
				if (page != null)
					openNoteLater(page.fileName, true, true);
				return true;
			}
			case 22: {
				String key = editor.keyNavigator.homeTag == null ? AppSettings.currentHint.storage
						: editor.keyNavigator.homeTag;
				NoteEntry page = NoteManager.findStore(AppSettings.currentPath)
						.findNextSibling(key);
				if (page != null)
					openNoteLater(page.fileName, true, true);
				return true;
			}
			case 23: {
				if (editor.keyNavigator.homeTag != null) {
					NoteEntry page = NoteManager.findStore(AppSettings.currentPath)
							.findNoteById(editor.keyNavigator.homeTag);
					if (page != null)
						NoteExportDialogs.showExportModeDialog(this,
								AppUtils.sanitizeFileName(page.getTitle(true)), true);
				} else
					NoteExportDialogs.showExportModeDialog(this,
							AppUtils.sanitizeFileName(AppSettings.currentHint.getTitle(true)), true);
				return true;
			}
			case 24: {
				onModeChanged(0, true);
				return true;
			}
			default: {
				// Colour items start at 28. id 0 to length - 1 sets colorIndex to id + 1, and id
				// == length removes the highlight, which is allowed only for registered users.
				// With 6 colours, item 30 gives colorIndex 3 and item 34 removes the highlight.
				id -= 28;
				if (id >= 0 && id <= AppSettings.penColors.length) {
					NoteIndex store = NoteManager.findStore(AppSettings.currentHint.noteId);
					NoteEntry page = store.findNoteById(AppSettings.currentHint.storage);
					if (page != null) {
						if (id == AppSettings.penColors.length
								&& !AppSettings.isRegistered(this)) {
							ActivityResultHandler.launchKeyAction(this, true);
							return true;
						}
						// colorIndex and lastModified change under NoteManager.lock together with
						// the index save.
						synchronized (NoteManager.lock) {
							page.colorIndex = id == AppSettings.penColors.length ? 0 : id + 1;
							page.lastModified = System.currentTimeMillis();
							store.saveIndex(this);
						}
						backgroundView.invalidate();
					}
					return true;
				}
			}
				// Ids outside these ranges go to the base context-item handling.
				break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		{
			// The sync thread is detached from the activity while paused; onResume attaches it
			// again.
			SyncThread syncThread = SyncThread.instance;
			if (syncThread != null)
				syncThread.setActivity((FiiNote) null);
		}
		hideAds();
		if (ad != null)
			ad.pause();
		if (AppSettings.load(this).layout != null) {
			AppSettings.load(this).layout.observer.stopWatching();
		}

		// In mode 0 panels are hidden and services unbound. When not editing, the alarm dialog is
		// dismissed, the wake lock released and pending history saved, and if the page changed the
		// widgets are refreshed.
		if (currentMode == 0) {
			sidePanel.hide(false);
			bottomBar.pauseAndHide();
			alarmCenter.unbind();

			if (tipManager != null) {
				tipManager.unbindRecordService();
			}
			if (!isEditing) {
				if (alarmScheduler != null) {
					alarmScheduler.dismiss();
					alarmScheduler = null;
				}
				keyHandler.releaseWakeLock();
				if (activeTarget != -1) {
					if (AppSettings.currentHint != null) {
						topMenu.dismissIfClosable();
						promptBar.hideBar();
						hideKeyboard(true);

						historyHolder.cancelPending();
						historyHolder.reset();
						historyHolder.saveIfDirty(true, false);
					}

					if (AppSettings.pageChanged) {
						AppSettings.pageChanged = false;
						// Widget ids come from keys shaped "widget_<id>_note...": the substring
						// from index 7 (the length of "widget_") to "_note". "widget_42_note"
						// gives 42. Keys without "_note" are skipped, and the array is trimmed to
						// the number found.
						Set<String> ss = WidgetConfigure.getWidgetIds(this);
						if (ss != null) {
							int[] widgets = new int[ss.size()];
							int o = 0;
							for (String s : ss) {
								if (s.startsWith("widget_")) {
									int i = s.indexOf("_note", 7);
									if (i == -1)
										continue;
									widgets[o++] = Integer.parseInt(s.substring(7, i));
								}
							}
							if (o > 0) {
								int[] num;
								if (o < widgets.length) {
									num = new int[o];
									System.arraycopy(widgets, 0, num, 0, o);
								} else
									num = widgets;
								Intent intent = new Intent(this,
										WidgetUpdateService.class);
								intent.putExtra("widget_ids", num);
								this.startService(intent);
							}
						}

					}
				}

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// While editing, only the record and alarm services are bound again. Mode 14 sends the
		// user to LoginActivity and finishes. The normal path checks setup, then picks and opens a
		// page.
		if (isEditing) {
			if (tipManager != null)
				tipManager.bindRecordService();
			alarmCenter.bind();
		} else if (currentMode == 14) {
			alarmCenter.bind();
			AlarmScheduler.dismissAlarm(this);
			onScrollSettled();
			IntentStack.clearStack();
			Intent logIntent = new Intent(this, LoginActivity.class);
			logIntent.addFlags(69763072);
			this.startActivity(logIntent);
			finish();
		} else {
			try {
				// A mode already set by onCreate, or a prepare failure on a later resume (starting
				// skips the first), resets NoteManager and either finishes (mode 3), shows the
				// startup error (mode 2) or shows a permission error.
				if (currentMode != 0 || (!starting && (currentMode = NoteManager.prepare(this, false)) != 0)) {
					NoteManager.reset(false);

					if (currentMode == 3) {
						onScrollSettled();
						finish();
					} else if (currentMode == 2) {
						Dialogs.showAlert(this, getString(R.string.prompt_error),
								Log.getStackTraceString(startupError));
					} else
						Dialogs.showPermissionError(this, currentMode);
					return;
				}

				SyncThread.getInstance().setActivity(this);

				if (tipManager != null)
					tipManager.bindRecordService();

				starting = false;
				isKeyboardVisible = false;

				keyHandler.applySettings();

				// The stored value minus one is the requested orientation, so a stored 0 gives -1,
				// the platform's unspecified orientation.
				if (AppSettings.load(null).getOrientationValue() - 1 != getRequestedOrientation())
					setRequestedOrientation(AppSettings.load(null).getOrientationValue() - 1);

				topMenu.dismissIfClosable();
				promptBar.hideBar();
				alarmCenter.bind();
				Intent intent = getIntent();
				if (needsDataSetup) {
					new File(AppSettings.templateDir).mkdirs();
					if (AppSettings.load(this).curPage == null) {
						String[] files = new File(AppSettings.templateDir).list();
						// On a first start with an empty template directory, the sample zip for
						// the device language is imported, with en.zip as the fallback, and the
						// return skips opening a page.
						if (files != null && files.length == 0) {
							// First start: import the sample notes for the device language
							InputStream is = null;
							try {
								is = getAssets().open(
										getResources().getConfiguration().locale.getLanguage()
												+ ".zip");
							} catch (Exception e) {
								try {
									is = getAssets().open("en.zip");
								} catch (Exception e1) {
								}
							}

							if (is != null) {
								BackupRestore.restoreFromStream(this, is, true);
								return;
							}
						}
					}
					// Cleared so the URI handling below sees no launch data on this setup pass.
					intent.setData(null);

					AlarmScheduler.dismissAlarm(this);
				}
				Uri uri = intent.getData();

				NoteEntry target = null;
				try {
					// The URI host is a command. browse sends the URL-encoded host to
					// BrowserActivity as a fiinote_find URI; "1" opens the browser and "2" the
					// calendar; "0" opens a new default page, and "3" to "7" do the same before
					// starting a recording, a capture or an attachment insert. Any other host is a
					// page key in the current store, and exceptions leave target as it was.
					if (uri != null && ("fiinote_open".equals(uri.getScheme()) || ("fiinote_browse".equals(uri.getScheme())))) {
						String data = uri.getHost();
						if ("fiinote_browse".equals(uri.getScheme())) {
							AlarmScheduler.dismissAlarm(this);
							isKeyboardVisible = true;
							IntentStack.pendingCount = 1;
							onScrollSettled();
							IntentStack.clearStack();
							try {
								data = URLEncoder.encode(data, "UTF-8");
							} catch (Exception ex) {
							}
							Intent intentRef = new Intent(this, BrowserActivity.class);

							intentRef.setData(Uri.parse("fiinote_find://" + data));
							intentRef.addFlags(69763072);
							this.startActivity(intentRef);
							finish();
							return;

						} else if ("0".equals(data)) {
							target = getDefaultNote();
						} else if ("1".equals(data)) {
							AlarmScheduler.dismissAlarm(this);
							isKeyboardVisible = true;
							IntentStack.pendingCount = 1;
							onScrollSettled();
							IntentStack.clearStack();
							Intent intentRef = new Intent(this, BrowserActivity.class);
							intentRef.addFlags(69763072);
							this.startActivity(intentRef);
							finish();
							return;
						} else if ("2".equals(data)) {
							AlarmScheduler.dismissAlarm(this);
							isKeyboardVisible = true;
							IntentStack.pendingCount = 3;
							onScrollSettled();
							IntentStack.clearStack();
							Intent intentRef = new Intent(this, CalendarActivity.class);
							intentRef.addFlags(69763072);
							this.startActivity(intentRef);
							finish();
							return;
						} else if ("3".equals(data)) {
							target = getDefaultNote();
							tipManager.startRecord();
						} else if ("4".equals(data)) {
							target = getDefaultNote();
							FiiNote.this.menuHandler.launchCapture(0x00000004, true);
						} else if ("5".equals(data)) {
							target = getDefaultNote();
							FiiNote.this.menuHandler.launchCapture(15, true);
						} else if ("6".equals(data)) {
							target = getDefaultNote();
							FiiNote.this.menuHandler.insertAttachmentWithFlags(0x0000000C, true, false, true);
						} else if ("7".equals(data)) {
							target = getDefaultNote();
							FiiNote.this.menuHandler.insertAttachmentWithFlags(0x0000000C, false, true, true);
						} else {
							target = NoteManager.findNote(data, NoteManager.findStore(AppSettings.currentPath));
						}
					}
				} catch (Exception ex) {
				}

				// For alarm URIs, the page comes from the alarm's file and is dropped when deleted
				// remotely; the intent stack is cleared and the alarm dialog shown. Any other URI
				// dismisses the alarm.
				if (uri != null && ("fiinote_alarm".equals(uri.getScheme()) || ("fiinote_snooze_alarm".equals(uri.getScheme())))) {
					String data = uri.getHost();
					Alarm alarm = AlarmScheduler.getInstance().findById(data);
					if (alarm != null && alarm.file != null) {
						target = NoteManager.findNote(alarm.file, (NoteIndex) null);
						if (target != null && target.isDeletedRemotely()) {
							target = null;
						}
					} else
						target = null;
					IntentStack.clearStack();
					scheduleAlarm(data);
				} else
					AlarmScheduler.dismissAlarm(this);
				// A null target falls back, inside openNoteAfterSave, to the current or default
				// note.
				openNoteAfterSave(target, true);

			} catch (Throwable e) {
				currentMode = 2;
				Dialogs.showAlert(this, getString(R.string.prompt_error), Log.getStackTraceString(e));
			} finally {
				// Runs on every path out of the try, including the early return after the sample
				// import.
				needsDataSetup = false;
			}
		}
	}

	/**
	 * OpenBrowserRunnable runs with a progress indicator.
	 */
	public final void openBrowser() {
		AppUtils.runWithProgress(this, new OpenBrowserRunnable(this), true);
	}

	public final void openPendingNote() {
		AppUtils.runWithProgress(this, new RefreshRunnable(this), true);
	}

	/**
	 * Clearing currentHint first makes openNoteAfterSave load the page again instead of only
	 * refreshing.
	 */
	public final void reopenPage() {
		AppSettings.currentHint = null;
		openNoteAfterSave(null, false);
	}

	public final void showSearchMenu() {
		new SearchPanel(this, scrollLayout.showContent(R.layout.search, true, true, scrollLayout.closeCallback),
				0, null, 0, 0, null);
	}

	/**
	 * The saved curPage is looked up in the current store and dropped when deleted remotely.
	 * Otherwise the first page of the saved book in the notes store is used, or else a new page,
	 * with "##all" in place of a note key. currentPath is set to that book only on this fallback.
	 */
	public final NoteEntry getCurrentOrDefaultNote() {
		NoteEntry pageNote = NoteManager.findNote(AppSettings.load(null).curPage,
				NoteManager.findStore(AppSettings.currentPath));
		if (pageNote != null && pageNote.isDeletedRemotely())
			pageNote = null;
		if (pageNote == null) {
			String pageKey = AppSettings.load(null).getCurrentBook();
			NoteIndex store = NoteManager.getNotes();
			pageNote = store.findFirstInSeries(pageKey);
			if (pageNote == null) {
				if (NoteManager.isNoteKey(pageKey))
					pageKey = "##all";

				pageNote = store.createNoteInCategory(this, pageKey, null);
			}
			AppSettings.currentPath = "##notes/" + pageKey;
		}
		return pageNote;
	}

	public final void refreshPageViews() {
		if (AppSettings.currentHint != null) {
			// fontSize 0 means the page takes its background from its template settings.
			if (AppSettings.currentHint.fontSize == 0) {
				NoteHeader header = AppSettings.currentHint.getCurrentSettings();
				backgroundView.applyBackground(header.cursorPos, header.subtitle, header.position, header.indent);
			} else
				backgroundView.applyBackground(AppSettings.currentHint.textColor, AppSettings.currentHint.fontName,
						AppSettings.currentHint.fontStyle, AppSettings.currentHint.fontSize);
			PaintPool.applyTheme(AppSettings.currentHint.isDarkMode());
			AppSettings.setPageColor(AppSettings.currentPath);

			NoteEntry page = NoteManager.findNote(AppSettings.currentHint.storage,
					NoteManager.findStore(AppSettings.currentHint.noteId));

			String title = AppSettings.currentHint.getTitle(true);

			toolbarMenu.categoryView.setText(NoteManager.folderDir(this, AppSettings.currentPath) + "/" + title);
			toolbarMenu.categoryView.invalidate();
			// Uses the index entry's sortTime, or the page's createdTime when no entry exists; a
			// date of 0 leaves the calendar at the current time.
			long date = page == null ? AppSettings.currentHint.createdTime : page.sortTime;
			Calendar cal = Calendar.getInstance();
			if (date != 0)
				cal.setTimeInMillis(date);

			String pageBody = AppSettings.currentHint.getTitle(false);
			// Normal books use the first toolbar and the trash uses the second; a null
			// getTitle(false) shows the grey placeholder, otherwise the full title.
			if (!NoteManager.isTrashFolder(AppSettings.currentPath)) {
				if (pageBody == null) {
					toolbarMenu.pageTitle.setTextColor(0xFF808080);
					toolbarMenu.pageTitle.setText(R.string.prompt_title);
				} else {
					toolbarMenu.pageTitle.setTextColor(PaintPool.blackColor);
					toolbarMenu.pageTitle.setText(title);
				}
				toolbarMenu.dateView.setDate(cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
				toolbarMenu.toolbar.setVisibility(View.VISIBLE);
				toolbarMenu.toolbar2.setVisibility(View.INVISIBLE);
			} else {
				toolbarMenu.toolbar.setVisibility(View.INVISIBLE);
				toolbarMenu.toolbar2.setVisibility(View.VISIBLE);
				if (pageBody == null) {
					toolbarMenu.pageTitle2.setTextColor(0xFF808080);
					toolbarMenu.pageTitle2.setText(R.string.prompt_title);
				} else {
					toolbarMenu.pageTitle2.setTextColor(PaintPool.blackColor);
					toolbarMenu.pageTitle2.setText(title);
				}
				toolbarMenu.dateView2.setDate(cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
			}
		}
	}
}
