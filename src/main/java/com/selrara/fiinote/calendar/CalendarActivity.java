/*
 * Hosts the calendar screen: it checks note storage with NoteManager.prepare, builds the month
 * layout around today, and routes month changes, alarms, search, context menus and activity
 * results to its presenter and panels. The presenter, page view, task list and runnables reach
 * back through the public fields here, so most of them need controller and pageView to exist
 * before they run. onResume binds the alarm service and onPause unbinds it, with the date page
 * saved through the auto-saver in between. Leaving for the editor or the browser first calls
 * onScrollSettled to free the page cache and bitmaps, then finishes this activity.
 */
package com.selrara.fiinote.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.alarm.AlarmDialog;
import com.selrara.fiinote.alarm.AlarmServiceController;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.undo.EditHistory;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.colorpicker.ColorPrefs;
import com.selrara.fiinote.commonviews.GuideWindow;
import com.selrara.fiinote.commonviews.ScrollSettleListener;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.draw.AbstractBrush;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.write.HandwriteCache;
import com.selrara.fiinote.fileops.AlarmScheduler;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.IntentStack;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.NtpPrefs;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.backup.BackupRestore;
import com.selrara.fiinote.io.AutoSaveHost;
import com.selrara.fiinote.io.AutoSaver;
import com.selrara.fiinote.io.CalendarUtil;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.AlarmPanel;
import com.selrara.fiinote.leftmenu.PreferencesPanel;
import com.selrara.fiinote.leftmenu.SearchPanel;
import com.selrara.fiinote.search.PageCache;

import java.util.Calendar;

public class CalendarActivity extends Activity implements ScrollSettleListener, AutoSaveHost {

	// State fields
	public boolean nightMode;
	/**
	 * Result of NoteManager.prepare, where 0 means storage is ready. In onResume, negative values
	 * and 6 restart into the editor, and any other nonzero value shows a permission error.
	 */
	private int launchState;
	/**
	 * Square work bitmap, 198 times AppSettings.scale pixels per side. It is created in onCreate
	 * and recycled by onScrollSettled.
	 */
	public Bitmap bitmap;
	public CalendarPageView pageView;
	public FrameLayout container;
	/**
	 * True until the first onResume, which skips the second prepare call and the page save that
	 * later resumes perform.
	 */
	private boolean firstResume;
	/**
	 * Static, so it keeps the last orientation seen. onCreate sets it from the display size, and
	 * onConfigurationChanged flips it only when the new orientation differs.
	 */
	public static boolean isLandscape;
	public int colorIndex;
	public int lastMode=0;
	public ColorPrefs colorPicker;

	// Shared infrastructure
	private BroadcastReceiver screenOffReceiver;
	private AlarmDialog alarmReminder;
	public final BitmapCache bitmapCache = new BitmapCache();
	public AbstractBrush theme = BrushRegistry.NONE.highlightBrush;

	// Components
	public final EditHistory viewModel = new EditHistory(this);
	public final AlarmServiceController alarmScheduler = new AlarmServiceController(this);
	public final PageCache dataStore = new PageCache();
	public CategoryBar categoryMenu = new CategoryBar(this);
	public final GuideWindow contextMenuHelper = new GuideWindow(this);
	/**
	 * Auto-saver whose callbacks save the presenter's date page; onPause drives it.
	 */
	public final AutoSaver scrollController = new AutoSaver(new CalendarCallbacks(this));

	public CalendarPagePresenter controller;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// The category bar gets first pick of the item. Ids 20 and 21 are the two entries added in
    	// onCreateContextMenu.
    	if(categoryMenu.handleMenuItem(item))
    		return true;
    	switch(item.getItemId()){
    		case 20:
    			controller.views.calendarView.showAlarmDialog(true);
    			return true;
    		case 21:
    			controller.views.calendarView.openNote();
    			return true;
    	}
        return super.onContextItemSelected(item);
    }
    
	@Override
	protected void onNewIntent(Intent intent){
		// This line is the key to fix getIntent() always return initiate intent.
	    this.setIntent(intent);         
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Only the key-down is consumed, so the matching key-up still reaches super.
		if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN){
			new SearchPanel(this, pageView.showContent(R.layout.search, true, true, pageView.closeCallback), 0, null, 0, 0, null);
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN){
			// The preferences layout is shown in the page's content area before the panel that
			// fills it is created.
			pageView.showContent(R.layout.nest_menu_set_layout, true, true, null);
			new PreferencesPanel(this);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	private void setupLayout()
	{
		// setContentView replaces the whole hierarchy, so the category bar is detached first. This
		// method runs again on each orientation flip.
		categoryMenu.detachView();
		setContentView(ViewInflater.inflate3(this,R.layout.calendar_container_layout));
		if(isLandscape){
			View leftView = findViewById(R.id.calendar_left_view);
			if(leftView!=null){
				LinearLayout.LayoutParams pl = (LinearLayout.LayoutParams)leftView.getLayoutParams();
				// In landscape the left pane is as wide as the display's height, which is the
				// shorter side.
				pl.width = getResources().getDisplayMetrics().heightPixels;
				leftView.setLayoutParams(pl);
			}
		}
		container = (FrameLayout) findViewById(R.id.container);
		pageView = (CalendarPageView) findViewById(R.id.calendar_container);
		final Calendar calendar = Calendar.getInstance();
		// Loads the months around today. Calendar.MONTH is zero-based, so a MONTH of 2 is passed
		// as 3.
		new CalendarPagePresenter(this, pageView).loadDate(CalendarUtil.getAdjacentMonths(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH)));
	}

	public final void refreshCalendar(){
		controller.refreshList();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pending auto-save work is cancelled and reset before the forced save, so the date page
		// is written here through CalendarCallbacks.saveIfDirty.
		scrollController.cancelPending();
		scrollController.reset();
        scrollController.saveIfDirty(true,false);
		// Pairs with bind in onResume.
		alarmScheduler.unbind();
		// The reminder dialog is dropped so that a later showAlarm builds a fresh one.
		if(alarmReminder!=null){
			alarmReminder.dismiss();
			alarmReminder=null;
		}
	}

	/**
	 * Returns true while no page or presenter exists. Otherwise the target rect must be wider than
	 * AppSettings.strokeWidth, and the screen must not be at rest: the bar is busy, the page is
	 * hidden or off its closed offset, or a scroll is still running.
	 */
	public final boolean canSwipePage(Rect targetVisibleRect){
		if(pageView==null || controller==null){
			return true;
		}
		return (targetVisibleRect.right-targetVisibleRect.left)>AppSettings.strokeWidth
				&& (categoryMenu.isAnimating()
					|| pageView.getVisibility()!=View.VISIBLE
					|| pageView.getScrollX()!=pageView.getClosedOffset()
					|| !pageView.scroller.isFinished());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Later resumes run prepare again and store its result, while the first resume reuses the
		// value from onCreate. If onCreate already got a nonzero code, prepare is not retried, and
		// the else branch handles the stored code.
		if(launchState == 0 && (firstResume || (launchState = NoteManager.prepare(this, false)) == 0)){
			// The current date page is saved only on later resumes. A failed save shows a toast,
			// but the resume goes on.
			if(controller.datePage != null && (!firstResume && (!controller.datePage.save(this)))){
				Toast.makeText(this, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
			}
			firstResume=false;
			alarmScheduler.bind();
			Intent intent = getIntent();
			Uri data = intent.getData(); 
			// An alarm or snooze link carries the alarm path as its URI host; the intent stack is
			// cleared and the reminder shown. Any other intent reloads the scheduled alarms.
			// onNewIntent keeps getIntent current for this check.
			if (data!=null && ("fiinote_alarm".equals(data.getScheme())||"fiinote_snooze_alarm".equals(data.getScheme()))) {
				String path = data.getHost();
				IntentStack.clearStack();
				showAlarm(path);
			} else AlarmScheduler.reload(this);
		}else{
			// Negative codes and 6 free the bitmaps and restart into the editor with a cleared
			// task. Any other nonzero code only shows the permission error.
			if(launchState < 0 || launchState == 6 ){
				Intent intent=new Intent(this,FiiNote.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				this.startActivity(intent);
				onScrollSettled();
				this.finish();
			}else{
				Dialogs.showPermissionError(this, launchState);
			}
		}
	}
	
	public final void showAlarm(String path){
		// Any open reminder is dismissed first, so at most one is shown.
		if(alarmReminder!=null){
			alarmReminder.dismiss();
		}
		alarmReminder = new AlarmDialog(this,path);
		alarmReminder.show2();
	}

	public final void movePrevious(){
		// The previous range is built around the presenter's end date, and moveNext builds the
		// next range around its start date.
		int[] date = controller.getEndDate();
		controller.loadDate(CalendarUtil.getAdjacentMonths(date[0], date[1], date[2]));
	}
	
	public final void moveNext(){
		int[] date = controller.getStartDate();
		controller.loadDate(CalendarUtil.getAdjacentMonths(date[0], date[1], date[2]));
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// Items added by super are cleared, so the menu holds only the category entries or the two
		// date entries.
		menu.clear();
		if(v==categoryMenu.bookGroup){
			categoryMenu.buildContextMenu(menu);
		}
		else{
			// The header shows the selected day in AppSettings.dateFormat. Ids 20 and 21 are
			// handled in onContextItemSelected.
			menu.setHeaderTitle(AppSettings.dateFormat.format(controller.getSelectedCalendar().getTime()));
			menu.add(0, 20, 0, R.string.new_task);
			menu.add(0, 21, 0, R.string.new_page);
		}
	}
	
	public final boolean changeDate(final int targetYear,final int targetMonth,final int targetDay){
		final int sourceYear=controller.views.dateView.year;
		final int sourceMonth=controller.views.dateView.month;
		// Only a change of year or month posts a slide; a target inside the shown month returns
		// false and posts nothing. The 180 ms delay matches the delay in showPreviousPage and
		// showNextPage.
		if((sourceYear != targetYear || sourceMonth != targetMonth)){
			pageView.postDelayed(new SlideRunnable(this, targetYear, targetMonth, targetDay, sourceYear, sourceMonth),180);
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Log.d("FreeNote", "CalendarActivity onCreate");
	    firstResume = true;
        launchState = NoteManager.prepare(this, false);
		// A nonzero prepare result leaves a blank view, with no layout, pageView or presenter.
		// onResume then redirects or shows the error.
		if(launchState != 0){
			View view = new View(this);
			setContentView(view);
		}else{
			WindowManager.LayoutParams params=getWindow().getAttributes();
			// The calendar window animation is used only when the activity was not launched with
			// FLAG_ACTIVITY_NEW_TASK.
			if(params!=null && (getIntent().getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK)!=Intent.FLAG_ACTIVITY_NEW_TASK){
				params.windowAnimations = R.style.CalendarAnimation;
			}
			if(AppSettings.load((Context) null).fullScreen){
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			bitmap = Bitmap.createBitmap((int)(AppSettings.scale*198.0F), (int)(AppSettings.scale*198.0F), Bitmap.Config.ARGB_8888);
			HandwriteCache.getInstance().setZoom(this, 100);
			colorPicker=new ColorPrefs(this);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// Android requires requestWindowFeature before setContentView, which setupLayout calls
			// below.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// nightMode comes from the style of the template found for NtpPrefs' serverAddress.
			// PaintPool is themed to match before any view is built.
			nightMode = TemplateManager.getInstance().findTemplate(NtpPrefs.getInstance().serverAddress, null).style==1;
			PaintPool.applyTheme(nightMode);
			colorIndex = colorPicker.getCurrentColor();
			final DisplayMetrics displayMetrics=this.getResources().getDisplayMetrics();
			// The orientation must be known before setupLayout, which sizes the left pane from it.
			isLandscape=(displayMetrics.widthPixels>displayMetrics.heightPixels);
			setupLayout();
    		// Unregistered in onDestroy. The field stays null when prepare failed, so onDestroy
    		// skips it.
    		screenOffReceiver = new ScreenOffReceiver(this);
    		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(screenOffReceiver != null){
			unregisterReceiver(screenOffReceiver);
			screenOffReceiver = null;
		}
		// The page cache and bitmaps are freed whether or not a layout was built, because
		// onScrollSettled checks each one for null.
		onScrollSettled();
		Log.d("FreeNote", "CalendarActivity onDestroy");
	}

	public final void openBrowser() {
		Intent intent = getIntent();
		// The current intent's filter is pushed on IntentStack with arguments 3 and 2, where
		// openNote uses 3 and 1. The pending count is then set to 3.
		if(intent != null) IntentStack.push(intent.cloneFilter(), 3, 2);
		IntentStack.pendingCount = 3;
        // The caches are freed before the browser starts, because this activity finishes right
        // after.
        onScrollSettled();
        final Intent intentBrowser=new Intent(this,BrowserActivity.class);
		intentBrowser.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		this.startActivity(intentBrowser);
		this.finish();
	}

	public final void openNote(final String path){
		Intent intent = getIntent();
		if(intent != null) IntentStack.push(intent.cloneFilter(), 3, 1);
        onScrollSettled();
        // The note path becomes AppSettings' current page before the editor starts.
        AppSettings.setCurrentPage(path);
		final Intent intentFiiNote=new Intent(this,FiiNote.class);
		intentFiiNote.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		this.startActivity(intentFiiNote);
		this.finish();
	}
	
	public final void openRootFolder(){
        this.categoryMenu.showBar("##calendar/");
	}

	public final void showSearch(){
	   	View view=pageView.showContent(R.layout.search, true,true,pageView.closeCallback);
	    new SearchPanel(this,view,0,null,0,0,null);
	}
	
	public final void openPath(final String path){
		// Null and the calendar's own root path are ignored. Any other path becomes the current
		// book and opens the browser.
		if(path!=null && !"##calendar/".equals(path)){
			AppSettings.setCurrentBook(path);
			this.openBrowser();
		}
	}
	
	public final void showPreviousPage(){
		// The page slides out first, and 180 ms later the runnable swaps the month range and
		// resets the scroll.
		pageView.animateOutRight();
		pageView.postDelayed(new RefreshPreviousRunnable(this),180);
	}

	public final void showNextPage(){
		pageView.animateOutLeft();
		pageView.postDelayed(new RefreshNextRunnable(this),180);
	}

	@Override
	public final void onScrollSettled() {
		// Frees the page cache, then recycles and nulls each bitmap this activity holds. It runs
		// before finishing for another activity and in onDestroy, so bitmap and the cache bitmaps
		// are null afterwards.
		dataStore.release();
		if(bitmap != null){
			bitmap.recycle();
			bitmap = null;
		}
		final BitmapCache cache = bitmapCache;
		if(cache.mainBitmap != null){
			cache.mainBitmap.recycle();
			cache.mainBitmap = null;
		}
		if(cache.strokeBitmap != null){
			cache.strokeBitmap.recycle();
			cache.strokeBitmap = null;
		}
	}

	@Override
	public final AutoSaver getAutoSaver() { return scrollController; }

	@Override
	public void onBackPressed() {
		// Back closes the innermost layer first: the content panel, then the category bar, then
		// select mode. Only when none of these is open does IntentStack navigate away.
		if(pageView.isContentShown()){
			pageView.hideContent(true);
		}else if(categoryMenu.isPanelShown()){
			categoryMenu.currentPath=null;
			categoryMenu.hideBar(true);
		}else if(!controller.cancelSelectMode()){
			IntentStack.goBack(this);
		}
	}

	public final void redrawView() {
		// redrawView and redrawPages both just reapply the presenter's theme.
		controller.applyTheme();
	}	

	public final void redrawPages() {
		controller.applyTheme();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Results the category bar handles stop here. Codes 16 to 18 go to the alarm panel.
		if(!categoryMenu.handleActivityResult(requestCode, resultCode, data)){
			if(requestCode==17 ||
					requestCode==16 ||
					requestCode==18 ){
				AlarmPanel.onActivityResult(this, requestCode, resultCode, data);
			}else if(20 == requestCode || 22 == requestCode || 21==requestCode){
				if(resultCode == Activity.RESULT_OK && data != null){
					final String path = data.getStringExtra("RESULT_PATH");
					if(path != null){
						AppSettings.setExportDir(path);
						BackupRestore.showBackupDialog(this, path, requestCode - 20 + 1);
					}
				}
			}else if(19==requestCode){
				if(resultCode == Activity.RESULT_OK && data != null){
					final String path = data.getStringExtra("RESULT_PATH");
					if(path != null){
						BackupRestore.restoreFromFile(this, path);
					}
				}
			}
		}		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("FreeNote", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
        // Only a real orientation flip rebuilds the layout. The category bar is closed without
        // animation first, because setupLayout detaches it.
        if( isLandscape != (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) ){
    		categoryMenu.currentPath=null;
    		categoryMenu.hideBar(false);
    		isLandscape = !isLandscape;
    		setupLayout();
        }
	}
}
