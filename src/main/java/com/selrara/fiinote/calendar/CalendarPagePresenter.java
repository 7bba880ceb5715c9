/*
 * Drives one calendar page: it wires the page's views to a shared touch listener, loads a chosen
 * date, builds that day's task list, and switches between mode 0 (header shown) and modes 1 and 2,
 * which share a second header and differ only in the zoom label. Date selection flows from
 * loadDate or selectDay through the date view into buildListItems, which also sets the scroll
 * position the list jumps to. Theme, page colour and typeface are read from the current template
 * and preferences in applyTheme, and that must run before the first setViewMode, which reads the
 * night flag and page colour. Most state lives on the hosting activity (lastMode, theme,
 * nightMode, scroll controller), so every method here reads and writes it in place.
 */
package com.selrara.fiinote.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.category.CategoryCard;
import com.selrara.fiinote.colorpicker.ColorPickerPanel;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.BrowserItem;
import com.selrara.fiinote.commonviews.CustomDateView;
import com.selrara.fiinote.commonviews.ListMenu;
import com.selrara.fiinote.commonviews.SimpleTextView;
import com.selrara.fiinote.commonviews.UnderlineTextView;
import com.selrara.fiinote.dialog.TemplateSpinnerDialog;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.fileops.AlarmScheduler;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.CalendarPage;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.NtpPrefs;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.notes.Alarm;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.AutoListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public final class CalendarPagePresenter {

    /**
     * Host activity; the constructor casts the given context to it, so the presenter only works
     * inside a CalendarActivity.
     */
    final CalendarActivity activity;

    public CalendarViews views;

    /**
     * Non-null only while the colour picker is open; PopupMenuListener sets it and
     * ColorPickerCallback clears it.
     */
    ColorPickerPanel colorPicker;

    /**
     * Page for the loaded month, keyed "year-month" with a 1-based month; replaced on each
     * loadDate.
     */
    public CalendarPage datePage;

    /**
     * Receives the delayed messages posted by scheduleRefresh.
     */
    private final Handler handler = new RefreshHandler( this );

    /**
     * Returns early while the buttons are unbound. Undo is enabled by hasState and redo by
     * canGoBack on the activity's view model.
     */
    void updateUndoRedoIcons() {
        if ( views.undoButton == null || views.redoButton == null ) return;
        AppUtils.setEnabledAlpha( views.undoButton, activity.viewModel.hasState() );
        AppUtils.setEnabledAlpha( views.redoButton, activity.viewModel.canGoBack() );
    }

    /**
     * Makes the highlight brush the active tool and sizes it from the saved bold width, e.g. a
     * bold width of 3.4 gives a brush size of 2.
     */
    private void applyBrushSize() {
        activity.theme = BrushRegistry.NONE.highlightBrush;
        float bwidth = AppSettings.load( null ).boldWidth;
        BrushRegistry.NONE.highlightBrush.setSize( bwidth / 1.7f );
    }

    /**
     * Reacts only to the menu button. Item order here must match the indices handled in
     * PopupMenuListener.onItemSelected.
     */
    final void showOverflowMenu(View view) {
        if ( view == views.menuButton ) {
            int menuWidth = (int) ( 130 * AppSettings.scale );
            String[] items = { activity.getString( R.string.create_shortcut ), activity.getString( R.string.change_color ),
                    activity.getString( R.string.template ) + "...",
                    activity.getString( android.R.string.search_go ), activity.getString( R.string.preference ) };
            PopupMenuListener listener = new PopupMenuListener( this, view );
            int anchorWidth = view.getWidth();
            // The popup is never narrower than 130 scaled pixels or than its anchor.
            if ( menuWidth < anchorWidth ) {
                menuWidth = anchorWidth;
            }
            AutoListAdapter adapter = new AutoListAdapter( activity, R.layout.popup_menu_list_item2,
                    R.id.list_item_tv, items );
            ListMenu menu = new ListMenu( activity, adapter, -1, menuWidth );
            menu.setListener( listener );
            // Centres the popup under the anchor: an anchor 100 wide and a menu 130 wide give an
            // offset of -15. It is shown 10 scaled pixels up so it overlaps the anchor's bottom
            // edge.
            int offsetX = anchorWidth > 0 ? ( anchorWidth - menuWidth ) / 2 : 0;
            menu.popup.showAsDropDown( view, offsetX, (int) ( -10 * AppSettings.scale ) );
        }
    }

    /**
     * Builds the day's rows: notes from the active and archive stores first, then 24 hourly slots
     * in which each hour that has alarms is replaced by those alarms. It also sets pos, the row
     * the list scrolls to, so callers must read pos only after calling this.
     */
    private BrowserItem[] buildListItems() {
        NoteEntry[] tarr = NoteManager.getNotes().notesOnDate( views.dateView.year, views.dateView.month, views.dateView.day );
        NoteEntry[] uarr = NoteManager.getArchive().notesOnDate( views.dateView.year, views.dateView.month, views.dateView.day );

        // Reset so a stale position from an earlier day is not reused.
        pos = 0;
        Alarm[] alarmArr = AlarmScheduler.getInstance().getAlarmsOnDate( views.dateView.year,views.dateView.month,views.dateView.day );
        int holidayHour = -1;
        if ( CustomDateView.holiday) {
            holidayHour=Calendar.getInstance().get( Calendar.HOUR_OF_DAY );
        }
        // ab is a bitmask with bit h set for each hour that has an alarm; hourCount counts
        // distinct hours, so two alarms at the same hour count once. Hours of 24 or more set no
        // bit.
        int hourCount = 0;
        int ab = 0;
        for(Alarm a : alarmArr){
            int h=a.adjustedHour();
            if(h<24){
                int st = 1<<h;
                if((ab&st)!=st){
                    ab|=st;
                    hourCount++;
                }
            }
        }
        // One slot per alarm-free hour plus one per alarm. Alarms at 9, 9 and 14 give 22 hour rows
        // plus 3 alarm rows, 25 in all.
        BrowserItem[] bal = new BrowserItem[(24 - hourCount)+alarmArr.length];
        int abc = 0;
        int aid = 0;
        for(int i=0;i<24;i++){
            // With the holiday flag set, pos points at the row where the current hour begins.
            if(holidayHour!=-1&&holidayHour==i) {
                pos=abc;
            }
            int st = 1<<i;
            if((ab&st)==st){
                // Consumes consecutive alarms whose adjusted hour equals i. Without the holiday
                // flag, pos becomes the index of the first alarm placed. In the 9, 9, 14 example
                // hours 0 to 8 take rows 0 to 8, so pos becomes 9.
                while(aid<alarmArr.length&&alarmArr[aid].adjustedHour()==i){
                    if(holidayHour==-1&&pos==0) pos=abc;
                    bal[abc++]=new BrowserItem(alarmArr[aid++]);
                }
            }else{
                bal[abc++]=new BrowserItem(i);
            }
        }
        // Alarms not consumed in the hour loop, including any with an adjusted hour of 24 or more,
        // are appended after the hour rows.
        while(aid<alarmArr.length){
            if(holidayHour==-1&&pos==0) pos=abc;
            bal[abc++]=new BrowserItem(alarmArr[aid++]);
        }

        // With no notes the hour and alarm rows are returned as they are and pos keeps its
        // computed value.
        int c = tarr.length + uarr.length;
        if ( c == 0 ) {
            return bal;
        }

        c+=bal.length;

        BrowserItem[] arr = new BrowserItem[ c ];
        int index;
        for ( index = 0; index < tarr.length; index++ )
            arr[ index ] = new BrowserItem( tarr[ index ], true );

        for (; index < tarr.length + uarr.length; index++ )
            arr[ index ] = new BrowserItem( uarr[ index - tarr.length ], true );

        if(bal.length>0){
            System.arraycopy( bal,0,arr,index,bal.length );
        }

        // Once notes are prepended the list starts at the top, so the hour-based position is
        // dropped.
        pos=0;
        return arr;
    }

    /**
     * Opens the year panel only when it is not already attached. The list gives up 52 scaled
     * pixels of height to make room, and hideTodoList adds the same amount back.
     */
    private void showTodoList() {
        final ListView list = views.todoList;
        final YearView panel = views.todoPanel;

        if ( panel.getParent() == null ) {
            final LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) list.getLayoutParams();
            params.height = (int) ( list.getHeight() - 52 * AppSettings.scale );
            list.setLayoutParams( params );

            AnimationSet set = new AnimationSet( true );

            float from = views.monthButton.getWidth() / 2f;
            int rightPanelWidth = CalendarActivity.isLandscape ? views.rightPanel.getWidth() : views.pageStyleRoot.getWidth();
            // Scales horizontally from half the month button's width, as a fraction of the target
            // width, up to full width, so the panel appears to grow out of the button.
            Animation animation = new ScaleAnimation( from / rightPanelWidth, 1f, 1f, 1f );
            animation.setDuration( 800 );
            set.addAnimation( animation );

            // The translation starts at the month button's position within the window. In
            // landscape it ends at the right panel; in portrait it ends at the panel's own
            // laid-out position.
            if ( CalendarActivity.isLandscape ) {
                animation = new TranslateAnimation( getAbsoluteLeft( views.monthButton ), getAbsoluteLeft( views.rightPanel )- 5 * AppSettings.scale, getAbsoluteBottom( views.monthButton ), views.pageStyleRoot.getHeight() - AppSettings.scale * 52 );
            } else {
                animation = new TranslateAnimation( getAbsoluteLeft( views.monthButton ), 0, getAbsoluteBottom( views.monthButton ) - views.pageStyleRoot.getHeight() + AppSettings.scale * 52, 0 );
            }
            animation.setDuration( 400 );
            animation.setZAdjustment(Animation.ZORDER_TOP);

            set.addAnimation( animation );
            set.setZAdjustment(Animation.ZORDER_TOP);

            panel.setAnimation( set );
            // In landscape the panel animates inside the activity container with a fixed size, and
            // SlideAnimationListener moves it into the right panel when the animation ends. In
            // portrait it is added to the page root directly.
            if ( CalendarActivity.isLandscape ) {
                set.setAnimationListener( new SlideAnimationListener(this,panel) );
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( (int)( views.rightPanel.getWidth() - 10 * AppSettings.scale ),(int) ( AppSettings.scale * 52 ) );
                panel.setLayoutParams( lp );
                activity.container.addView( panel );
            } else {
                views.pageStyleRoot.addView( panel );
            }
        }
    }

    /**
     * Stops any running open animation, then detaches the panel from whichever parent holds it.
     * The list height is restored only when the panel was attached, which keeps the 52-pixel
     * adjustment balanced with showTodoList.
     */
    private void hideTodoList() {
        final ListView list = views.todoList;
        final YearView todoShowPanel = views.todoPanel;

        Animation animation = todoShowPanel.getAnimation();
        if ( animation != null ) {
            // Animation.cancel() exists only from Froyo.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) animation.cancel();
        }
        ViewParent parent = todoShowPanel.getParent();
        if ( parent != null ) {
            LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) list.getLayoutParams();
            // Adds back the same 52 scaled pixels that showTodoList removed.
            params.height = (int) ( list.getHeight() + 52 * AppSettings.scale );
            list.setLayoutParams( params );

            if ( parent instanceof ViewGroup ) {
                final ViewGroup group = (ViewGroup) parent;
                group.removeView( todoShowPanel );
            }
        }
    }

    /**
     * Adds each ancestor's top to the view's bottom until it reaches a parent that is not a View,
     * giving a window-relative bottom. Scroll offsets are not subtracted.
     */
    private static int getAbsoluteBottom(View view) {
        int result = view.getBottom();
        for ( ViewParent vp = view.getParent(); vp != null; vp = vp.getParent() ) {
            if ( vp instanceof View ) {
                result += ( (View) vp ).getTop();
                view = (View) vp;
            }  else break;
        }
        return result;
    }

    /**
     * Same walk as getAbsoluteBottom, summing left offsets instead.
     */
    private static int getAbsoluteLeft(View view) {
        int result = view.getLeft();
        for ( ViewParent vp = view.getParent(); vp != null; vp = vp.getParent() ) {
            if ( vp instanceof View ) {
                result += ( (View) vp ).getLeft();
                view = (View) vp;
            }  else break;
        }
        return result;
    }

    /**
     * In mode 0 the title sits on the page colour, with text colour picked from that colour's
     * darkness. In other modes it has no background and uses the pool's light colour.
     */
    void updateHeadStyle() {
        if ( activity.lastMode == 0 ) {
            views.titleShadow.setVisibility( View.INVISIBLE );
            views.headTitle.setBackgroundColor( AppSettings.pageColor );
            // In night mode darkness is judged on the page colour blended with opaque black, which
            // matches how the page looks in that mode.
            boolean dark = AppUtils.isDark(activity.nightMode?CategoryCard.blendColors( AppSettings.pageColor, 0xff000000 ): AppSettings.pageColor);
            views.headTitle.setTextColor( dark ? 0xffd5d5d5 : 0xff333333 );
        } else {
            views.titleShadow.setVisibility( View.INVISIBLE );
            views.headTitle.setBackgroundDrawable( null );
            views.headTitle.setTextColor( PaintPool.lightColor );
        }
        // The landscape subtitle always uses the page-colour style, whatever the mode.
        if (CalendarActivity.isLandscape&&views.headSubtitle!=null) {
            views.headSubtitle.setBackgroundColor( AppSettings.pageColor );
            boolean dark = AppUtils.isDark(activity.nightMode?CategoryCard.blendColors( AppSettings.pageColor, 0xff000000 ): AppSettings.pageColor);
            views.headSubtitle.setTextColor( dark ? 0xffd5d5d5 : 0xff333333 );
        }
    }

    /**
     * Date marks passed to loadDate. Keys 0, 1 and 2 each map to a list of year, 1-based month and
     * day: 0 is read by getStartDate, 1 is the date to load and 2 is read by getEndDate.
     */
    private HashMap selectedDates;

    /**
     * Loads the date under key 1 of the marks.
     */
    protected final void loadDate( HashMap marks ) {
        selectedDates = marks;
        ArrayList begPart = (ArrayList)selectedDates.get(1);
        int year = (Integer) begPart.get( 0 );
        int month = (Integer) begPart.get( 1 );
        int day = (Integer) begPart.get( 2 );
        Calendar calendar = Calendar.getInstance();
        int cyear = calendar.get( Calendar.YEAR );
        int dmonth = calendar.get( Calendar.MONTH );
        // When the target month is the current month, the day is replaced by today's day.
        if ( cyear == year && dmonth == month - 1 ) {
            day = calendar.get( Calendar.DAY_OF_MONTH );
        }

        calendar.set( year, month - 1, day );

        activity.bitmapCache.state=0;

        // Pending scroll work is cancelled and unsaved changes are saved before datePage is
        // replaced, so edits to the previous page are written first.
        activity.scrollController.cancelPending();
        activity.scrollController.reset();

        activity.scrollController.saveIfDirty( true, true );

        activity.controller = this;

        datePage = new CalendarPage(year+"-"+month);

        // A toast warns when the page reports it is not stored; loading still continues.
        if(!datePage.isStored(activity)){
            Toast.makeText(activity,R.string.prompt_save_err,Toast.LENGTH_LONG).show();
        }

        // The date view and loadMarks take a 0-based month, while calendarView.setDate and the
        // year panel's selected index take the 1-based value.
        views.dateView.setDate( year, month - 1, day );
        if (views.headSubtitle!=null) views.headSubtitle.setText( AppSettings.dateFormat.format( calendar.getTime() ) );
        if (views.headSubtitleText!=null) views.headSubtitleText.setText( AppSettings.dateFormat.format( calendar.getTime() ) );
        views.headTitle.setText( activity.getString( R.string.calendar ) );

        views.calendarView.setDate( year, month, day );
        views.calendarView.loadMarks( year, month - 1 );

        views.monthButton.setText( DateFormat.format( AppSettings.monthYearFormat, calendar.getTime() ).toString() );

        views.todoPanel.setYear( year );
        views.todoPanel.setSelectedIndex( month );

        // The list is built only after the date view holds the new date, because buildListItems
        // reads the date from it. setSelection then uses the pos that build produced.
        taskAdapter = new CalendarTaskAdapter( activity, buildListItems(), AppSettings.getTypeface(TemplateManager.getInstance().findTemplate( NtpPrefs.getInstance().serverAddress, null ).nameText) );
        views.todoList.setAdapter( taskAdapter );
        views.todoList.setSelection( pos );
    }

    /**
     * The date view keeps a 0-based month, so it can be passed to Calendar.set directly.
     */
    public final Calendar getSelectedCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set( views.dateView.year, views.dateView.month, views.dateView.day );
        return calendar;
    }

    private CalendarTaskAdapter taskAdapter;

    /**
     * Does nothing when the mode is unchanged. Switching between 1 and 2 only swaps the zoom label
     * and animates; any other change also swaps the headers, the title style and the tool state.
     */
    public final void setViewMode(int mode) {

        if ( activity.lastMode == mode  ) return;

        int oldMode = activity.lastMode;
        activity.lastMode =mode;

        // Entering mode 0 saves pending changes, as loadDate does.
        if ( mode == 0 ) {
            activity.scrollController.cancelPending();
            activity.scrollController.reset();
            activity.scrollController.saveIfDirty( false, true );
        }

        if ( oldMode == 2 && mode == 1 || mode == 2 && oldMode == 1 ) {
            if ( mode == 1 ) {
                views.zoomButton.setText( R.string.zoom_out_s );
            } else {
                views.zoomButton.setText( R.string.zoom_in_s );
            }
            views.calendarView.animateToSelected();
        } else {
            // The calendar view animates whenever mode 1 is entered or left and is redrawn in
            // either case.
            if(oldMode==1 || mode==1 ){
                views.calendarView.animateToSelected();
            }
            views.calendarView.invalidate();

            if ( mode == 0 ) {
                views.header.setVisibility( View.VISIBLE );
                views.landHeader.setVisibility( View.INVISIBLE );
                views.titleShadow.setVisibility( View.INVISIBLE );

                views.headTitle.setBackgroundColor( AppSettings.pageColor );
                boolean dark = AppUtils.isDark(activity.nightMode?CategoryCard.blendColors( AppSettings.pageColor, 0xff000000 ): AppSettings.pageColor);
                views.headTitle.setTextColor( dark ? 0xffd5d5d5 : 0xff333333 );

                views.shadowView.setVisibility( View.INVISIBLE );
            } else {
                views.header.setVisibility( View.INVISIBLE );
                views.landHeader.setVisibility( View.VISIBLE );
                views.titleShadow.setVisibility( View.INVISIBLE );

                views.headTitle.setBackgroundDrawable( null );
                views.headTitle.setTextColor( PaintPool.lightColor );

                views.shadowView.setVisibility( View.VISIBLE );

                // Entering mode 1 or 2 from elsewhere always starts with the highlight brush
                // selected, so the eraser label turns black and the brush label grey.
                applyBrushSize();

                views.eraserButton.setTextColor( PaintPool.blackColor );
                views.brushButton.setTextColor( 0x87808080 );

                views.brushButton.setUnderlineColor( activity.colorIndex);

                if ( mode == 1 ) {
                    views.zoomButton.setText( R.string.zoom_out_s );
                } else {
                    views.zoomButton.setText( R.string.zoom_in_s );
                }
                updateUndoRedoIcons();
            }
        }
    }

    /**
     * Opens the template picker; any choice re-reads the template and reapplies the theme through
     * ReloadClickListener.
     */
    public final void showCalendarPicker() {
        final View.OnClickListener listener = new ReloadClickListener( this );
        new TemplateSpinnerDialog( activity, "##calendar/", listener ).show();
    }

    /**
     * Same tool state as entering a drawing mode: brush active, eraser label black, brush label
     * grey and underlined with the current colour index.
     */
    public final void resetBrush() {
        applyBrushSize();
        views.eraserButton.setTextColor( PaintPool.blackColor );
        views.brushButton.setTextColor( 0x87808080 );
        views.brushButton.setUnderlineColor( activity.colorIndex);
    }

    /**
     * Reads key 2 of the marks, so loadDate must have run first. Returns year, 1-based month, day.
     */
    public final int[] getEndDate() {
        int[] endDate = new int[3];
        ArrayList begPart = (ArrayList)selectedDates.get(2);
        endDate[0] = (Integer) begPart.get( 0 );
        endDate[1] = (Integer) begPart.get( 1 );
        endDate[2] = (Integer) begPart.get( 2 );
        return endDate;
    }

    /**
     * Reads key 0 of the marks, with the same precondition and layout as getEndDate.
     */
    public final int[] getStartDate() {
        int[] startDate = new int[3];
        ArrayList begPart = (ArrayList)selectedDates.get(0);
        startDate[0] = (Integer) begPart.get( 0 );
        startDate[1] = (Integer) begPart.get( 1 );
        startDate[2] = (Integer) begPart.get( 2 );
        return startDate;
    }

    /**
     * Debounces: any pending refresh is dropped and a new one is posted for 500 ms later, so a
     * burst of calls produces a single icon update.
     */
    public final void scheduleRefresh() {
        handler.removeMessages( 1 );
        handler.sendMessageDelayed( handler.obtainMessage( 1 ), 500 );
    }

    /**
     * Row index chosen by buildListItems for the list to scroll to.
     */
    private int pos;

    /**
     * Reloads the calendar marks and rebuilds the list for the date already shown.
     */
    public final void refreshList(){
        views.calendarView.loadNextMarks();
        Typeface typeface = AppSettings.getTypeface(TemplateManager.getInstance().findTemplate( NtpPrefs.getInstance().serverAddress, null ).nameText);
        taskAdapter = new CalendarTaskAdapter( activity, buildListItems(),typeface);
        views.todoList.setAdapter( taskAdapter );
        views.todoList.setSelection( pos );
    }


    /**
     * Changes only the day of the shown month, then updates the subtitle and rebuilds the list for
     * that day.
     */
    public final void selectDay(int day ) {
        views.dateView.setDay( day );
        Calendar calendar = Calendar.getInstance();
        calendar.set( views.dateView.year, views.dateView.month, day );
        if (views.headSubtitle!=null) views.headSubtitle.setText( AppSettings.dateFormat.format( calendar.getTime() ) );
        if (views.headSubtitleText!=null) views.headSubtitleText.setText( AppSettings.dateFormat.format( calendar.getTime() ) );
        Typeface typeface = AppSettings.getTypeface(TemplateManager.getInstance().findTemplate( NtpPrefs.getInstance().serverAddress, null ).nameText);
        taskAdapter = new CalendarTaskAdapter( activity, buildListItems(),typeface );
        views.todoList.setAdapter( taskAdapter );
        views.todoList.setSelection( pos );
    }

    /**
     * Binds every view and shares one touch listener across the tappable ones. The layout may hold
     * either a TextView or a SimpleTextView for the subtitle, so exactly one of the two subtitle
     * fields is set and later code null-checks both.
     */
    public CalendarPagePresenter(Context context, CalendarPageView pageView) {
        activity = (CalendarActivity) context;

        views=new CalendarViews();

        YearTouchListener touchListener = new YearTouchListener( this );

        views.dateView = (CustomDateView) pageView.findViewById( R.id.calendar_date_view );
        views.dateView.setTextColor( PaintPool.blackColor );
        views.dateView.setOnTouchListener( touchListener );

        views.headTitle = (SimpleTextView) pageView.findViewById( R.id.head_txt_view );
        views.titleShadow = pageView.findViewById( R.id.title_shadow_b );

        View view = pageView.findViewById(R.id.head_txt_view2);
        if(view instanceof TextView){
            views.headSubtitleText = (TextView)view;
        }else{
            views.headSubtitle = (SimpleTextView)view;
            views.headSubtitle.alignRight();
        }
        if (views.headSubtitleText!=null) views.headSubtitleText.setTextColor( 0xff808080 );


        views.calendarView = (CalendarView) pageView.findViewById( R.id.calendarView );
        views.calendarView.setDateView( views.dateView );
        activity.registerForContextMenu( views.calendarView );

        views.calendarView.setLongClickable( false );

        views.paintButton = (ImageView) pageView.findViewById( R.id.calendar_paint );
        views.paintButton.setOnTouchListener( touchListener );

        views.monthButton = (SimpleTextView) pageView.findViewById( R.id.menu_month );
        views.monthButton.setOnTouchListener( touchListener );

        views.menuButton = (ImageView) pageView.findViewById( R.id.menuOther );
        views.menuButton.setOnTouchListener( touchListener );

        views.rightPanel = (LinearLayout) pageView.findViewById( R.id.right_panel );
        // The year panel is created here but not attached; showTodoList and hideTodoList attach
        // and detach it.
        views.todoPanel = new YearView( activity );

        views.todoList = (TaskListView) pageView.findViewById( R.id.todo_item_list );

        views.header = (LinearLayout) pageView.findViewById( R.id.calendar_head );
        views.landHeader = (LinearLayout) pageView.findViewById( R.id.another_land_head );

        views.addAnotherButton = (ImageView) views.landHeader.findViewById( R.id.calendar_iv_add_another );
        views.addButton = (ImageView) pageView.findViewById( R.id.calendar_iv_add );

        views.addAnotherButton.setOnTouchListener( touchListener );
        views.addButton.setOnTouchListener( touchListener );

        views.brushButton = (UnderlineTextView) pageView.findViewById( R.id.calendar_brush );
        views.brushButton.setUnderlineWidth( 3 * AppSettings.scale );
        views.brushButton.setOnTouchListener( touchListener );

        views.eraserButton = (TextView) pageView.findViewById( R.id.calendar_eraser );
        views.eraserButton.setOnTouchListener( touchListener );

        views.zoomButton = (TextView) pageView.findViewById( R.id.calendar_zoom );
        views.zoomButton.setOnTouchListener( touchListener );

        views.undoButton = (ImageView) pageView.findViewById( R.id.menuUndo );
        views.undoButton.setOnTouchListener( touchListener );

        views.redoButton = (ImageView) pageView.findViewById( R.id.menuRedo );
        views.redoButton.setOnTouchListener( touchListener );

        views.shadowView = pageView.findViewById( R.id.shadow );

        views.pageStyleRoot = (BgView) pageView.findViewById( R.id.calendar_page_style_root );
        // The theme must be applied before setViewMode, which reads the night flag and the page
        // colour that applyTheme sets.
        applyTheme();

        // A saved mode of 1 starts as mode 2. lastMode is set to -2 so the early return in
        // setViewMode cannot skip the first full pass.
        int mode = activity.lastMode;
        if(mode==1) mode++;
        activity.lastMode=-2;

        activity.bitmapCache.state=0;
        setViewMode( mode );
    }


    /**
     * Dispatches every click by the view it came from.
     */
    public final void onViewClicked( View v ) {
        if ( v == views.dateView ) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get( Calendar.YEAR );
            int month = calendar.get( Calendar.MONTH );
            int day = calendar.get( Calendar.DAY_OF_MONTH );

            // Tapping the date jumps to today. Only when changeDate returns false is the day
            // selected here and the year panel toggled.
            if(!activity.changeDate( year, month,day )){

                views.calendarView.selectDay( day );

                if ( views.todoPanel.getParent() == null ) {
                    showTodoList();
                } else {
                    hideTodoList();
                }

            }
        } else if ( v == views.paintButton ) {
            applyBrushSize();
            setViewMode( 2 );
        } else if ( v == views.menuButton ) {
            activity.openBrowser();
        } else if ( v == views.monthButton ) {
            if ( views.todoPanel.getParent() == null ) {
                showTodoList();
            } else {
                hideTodoList();
            }
        } else if ( v == views.addAnotherButton ) {

            setViewMode( 0 );

        } else if ( v == views.addButton ) {
            activity.openContextMenu( views.calendarView );
        } else if ( v == views.brushButton ) {
            // When the eraser is active, tapping the brush switches back to it; otherwise it opens
            // the colour picker for the current colour index.
            if ( activity.theme == BrushRegistry.NONE.selectionBrush ) {
                resetBrush();
            } else {
                activity.pageView.showColorPicker( 0, activity.colorIndex, true, true, 0xff );
            }
        } else if ( v == views.eraserButton ) {
            // The active tool's label is greyed and the other turns black; the brush underline is
            // cleared while erasing.
            activity.theme = BrushRegistry.NONE.selectionBrush;

            views.eraserButton.setTextColor( 0x87808080 );
            views.brushButton.setTextColor( PaintPool.blackColor );

            views.brushButton.setUnderlineColor( 0 );

        } else if ( v == views.zoomButton ) {

            // The zoom button toggles between modes 1 and 2; from mode 0 it enters mode 1.
            if ( activity.lastMode == 1 ) {
                setViewMode( 2 );
            } else {
                setViewMode( 1 );
            }

        } else if (v==views.undoButton) {
            // The undo button calls advance and the redo button calls back, matching the checks in
            // updateUndoRedoIcons.
            activity.viewModel.advance();
        } else if (v==views.redoButton) {
            activity.viewModel.back();
        }
    }

    /**
     * Returns true only when it left mode 1 or 2; in mode 0 it changes nothing.
     */
    public final boolean cancelSelectMode() {
        if ( activity.lastMode == 1 || activity.lastMode == 2 ) {
            setViewMode(0);
            return true;
        }

        return false;
    }

    /**
     * Re-reads the current template and applies its night flag, background, page colour and
     * typeface to every bound view.
     */
    public final void applyTheme() {
        NoteHeader template = TemplateManager.getInstance().findTemplate( NtpPrefs.getInstance().serverAddress, null );

        // Template style 1 means night mode; the paint pool's colours are switched to match before
        // any text colour below is read.
        activity.nightMode = template.style == 1;
        PaintPool.applyTheme( activity.nightMode );

        views.pageStyleRoot.applyBackground( template.cursorPos, template.subtitle, template.position, template.indent );

        // The page colour keeps the low 24 bits of the stored value and forces alpha 0x87:
        // 0x12ABCDEF becomes 0x87ABCDEF. ColorPickerCallback uses the same formula.
        AppSettings.pageColor = 0x87000000 | ( NtpPrefs.getInstance().offsetMillis & 0xffffff );

        Typeface typeface = AppSettings.getTypeface(template.nameText);
        views.headTitle.setTypeface( typeface );
        if (views.headSubtitle != null) views.headSubtitle.setTypeface( typeface );
        if (views.headSubtitleText != null) views.headSubtitleText.setTypeface( typeface );
        views.monthButton.setTypeface( typeface );
        views.brushButton.setTypeface( typeface );
        views.eraserButton.setTypeface( typeface );
        views.zoomButton.setTypeface( typeface );
        views.dateView.setTypeface( typeface );
        views.calendarView.setTypeface( typeface );

        // The list is redrawn only when the adapter reports that its typeface actually changed.
        if ( taskAdapter != null && taskAdapter.updateTypeface( typeface ) ) {
            views.todoList.invalidateViews();
        }

        updateHeadStyle();

        views.monthButton.setTextColor( PaintPool.blackColor );
        views.brushButton.setTextColor( PaintPool.blackColor );
        views.eraserButton.setTextColor( PaintPool.blackColor );
        views.zoomButton.setTextColor( PaintPool.blackColor );
        views.dateView.setTextColor( PaintPool.blackColor );

        // Night mode uses the icon set with the _b suffix, day mode the set with _w.
        if ( activity.nightMode ) {
            views.paintButton.setImageResource( R.drawable.menu_edit_b );
            views.addButton.setImageResource( R.drawable.menu_add_b );

            views.menuButton.setImageResource( R.drawable.menu_browser_b );
            views.undoButton.setImageResource( R.drawable.undo_b );
            views.redoButton.setImageResource( R.drawable.redo_b );

            views.shadowView.setBackgroundResource( R.drawable.shadow_b );
        } else {
            views.paintButton.setImageResource( R.drawable.menu_edit_w );
            views.addButton.setImageResource( R.drawable.menu_add_w );

            views.menuButton.setImageResource( R.drawable.menu_browser_w );
            views.undoButton.setImageResource( R.drawable.undo_w );
            views.redoButton.setImageResource( R.drawable.redo_w );

            views.shadowView.setBackgroundResource( R.drawable.shadow_w );
        }


        AppUtils.refreshImage( views.paintButton );

        AppUtils.refreshImage( views.addButton );
        AppUtils.refreshImage( views.menuButton );

        AppUtils.refreshImage( views.undoButton );
        AppUtils.refreshImage( views.redoButton );

    }

}
