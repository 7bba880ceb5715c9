/*
 * Holds the page's view references, filled by the CalendarPagePresenter constructor and read by
 * the presenter and its listeners. Only one of headSubtitle and headSubtitleText is set, depending
 * on which view type the layout provides, so code using either checks for null.
 */
package com.selrara.fiinote.calendar;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.CustomDateView;
import com.selrara.fiinote.commonviews.SimpleTextView;
import com.selrara.fiinote.commonviews.UnderlineTextView;

public final class CalendarViews {

    SimpleTextView headTitle;
    SimpleTextView headSubtitle;
    public TextView headSubtitleText;
    SimpleTextView monthButton;
    View titleShadow;

    public CalendarView calendarView;
    public LinearLayout header;
    public LinearLayout landHeader;

    public ImageView menuButton;
    public ImageView addButton;
    public ImageView addAnotherButton;
    public ImageView paintButton;
    public ImageView undoButton;
    public ImageView redoButton;

    public View shadowView;

    public BgView pageStyleRoot;

    public CustomDateView dateView;

    public TextView eraserButton;
    public TextView zoomButton;
    public UnderlineTextView brushButton;

    public LinearLayout rightPanel;
    public YearView todoPanel;
    public TaskListView todoList;

}
