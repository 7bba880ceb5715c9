/*
 * Resizes and pads the views of the calendar container layout in pixels derived from
 * AppSettings.scale, and leaves any other layout id untouched. CalendarActivity.isLandscape is
 * read at call time and picks one of two branches. Both branches first call
 * CalendarHeadSizer.sizeCalendarHead and then size the header, shadows, buttons and calendar view;
 * they differ mainly in how calendarView and head_txt_view2 are handled. The branch work sits
 * inside a try, so the first failing lookup or cast ends that branch quietly. The three container
 * and nest-shadow steps after the try run whatever happened inside it, and they are not guarded.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.calendar.CalendarPageView;
import com.selrara.fiinote.calendar.CalendarView;
import com.selrara.fiinote.commonviews.CustomDateView;
import com.selrara.fiinote.commonviews.SimpleTextView;
import com.selrara.fiinote.fileops.AppSettings;

/**
 * Every size below is a design value times AppSettings.scale, cast to int, and the cast truncates
 * toward zero. With scale 1.5, 7 becomes 10.5 and then 10, so odd values can lose up to one pixel.
 */
public final class CalendarLayoutAdjuster implements ViewInitializer {
	@Override
	public final void initLayout(View view, int layoutResId) {
		// Any other layout id returns at once with the view unchanged.
		if (layoutResId == R.layout.calendar_container_layout) {
			try {
				// //////拆分横屏/竖屏分别处理
				if (CalendarActivity.isLandscape) {
					// sizeCalendarHead receives the whole container view and runs before every
					// per-view setting in this branch; if it throws, none of those settings is
					// applied.
					WideCalendarMarker wideFlag = new WideCalendarMarker();
					new CalendarHeadSizer();
					CalendarHeadSizer.sizeCalendarHead(view);
					{
						// //////////calendar_head_view RelativeLayout
						RelativeLayout v = (RelativeLayout) view.findViewById(R.id.calendar_head_view);
						// The cast only succeeds because calendar_head_view's params are
						// LinearLayout.LayoutParams in this layout. At scale 2.0 its 62 units give
						// a 124-pixel-high header spanning the full width.
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
						layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
						layoutParams.height = (int) (62 * AppSettings.scale);
						v.setLayoutParams(layoutParams);
					}
					{
						// //////////shadow View
						{
							View v = view.findViewById(R.id.shadow);
							// bottomMargin is set through RelativeLayout.LayoutParams. At scale
							// 1.5 the shadow becomes 10 pixels high (7 × 1.5 = 10.5, truncated)
							// and sits 9 pixels above its bottom anchor.
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
									.getLayoutParams();
							// LinearLayout.LayoutParams.MATCH_PARENT is the -1 constant inherited
							// from ViewGroup.LayoutParams, so using it on RelativeLayout params
							// has the same effect.
							layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
							layoutParams.height = (int) (7 * AppSettings.scale);
							layoutParams.bottomMargin = (int) (6 * AppSettings.scale);
							v.setLayoutParams(layoutParams);
						}
					}
					{
						// head_txt_view SimpleTextView
						SimpleTextView v = (SimpleTextView) view.findViewById(R.id.head_txt_view);
						// head_txt_view spans the full width with a fixed 20-unit height.
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
						layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
						layoutParams.height = (int) (20 * AppSettings.scale);
						v.setLayoutParams(layoutParams);
					}
					{
						// //////////title_shadow_b View
						View v = view.findViewById(R.id.title_shadow_b);
						// title_shadow_b is a full-width strip 10 units high.
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
						layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
						layoutParams.height = (int) (10 * AppSettings.scale);
						v.setLayoutParams(layoutParams);
					}
					{
						// //////////////calendar_iv_add ImageView
						ImageView v = (ImageView) view.findViewById(R.id.calendar_iv_add);
						// Padding runs left, top, right, bottom. At scale 1.0 the 53-pixel-wide
						// cell leaves 53 − 13 − 24 = 16 pixels of width for the icon.
						v.setPadding((int) (13 * AppSettings.scale), (int) (18 * AppSettings.scale),
								(int) (24 * AppSettings.scale), (int) (11 * AppSettings.scale));
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
						layoutParams.width = (int) (53 * AppSettings.scale);
						layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
						v.setLayoutParams(layoutParams);
					}
					{
						// //////////menu_month SimpleTextView
						SimpleTextView v = (SimpleTextView) view.findViewById(R.id.menu_month);
						// This uses the same top 18 / bottom 11 vertical padding as
						// calendar_iv_add, with no horizontal padding; calendar_paint and
						// menuOther below use the same values.
						v.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
					}
					{
						// //////////calendar_paint ImageView
						ImageView v = (ImageView) view.findViewById(R.id.calendar_paint);
						v.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
					}
					{
						// /////////menuOther ImageView
						ImageView v = (ImageView) view.findViewById(R.id.menuOther);
						v.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
					}
					{
						// //////////calendar_date_view CustomDateView
						CustomDateView v = (CustomDateView) view.findViewById(R.id.calendar_date_view);
						// The date view takes the same 53-unit width as calendar_iv_add, with a
						// 4-unit right and 21-unit bottom inset.
						v.setPadding(0, 0, (int) (4 * AppSettings.scale), (int) (21 * AppSettings.scale));
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
						layoutParams.width = (int) (53 * AppSettings.scale);
						layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
						v.setLayoutParams(layoutParams);
					}
					{
						// /////////calendarView
						CalendarView v = (CalendarView) view.findViewById(R.id.calendarView);
						// In landscape the calendar fills its parent in both directions, with
						// 4-unit side margins. The portrait branch instead lets its height wrap
						// the content.
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
						layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
						layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
						layoutParams.leftMargin = (int) (4 * AppSettings.scale);
						layoutParams.rightMargin = (int) (4 * AppSettings.scale);
						v.setLayoutParams(layoutParams);
					}
					{
						// id8055 View
						View v = view.findViewById(R.id.id8055);
						// id8055 is read as plain ViewGroup.LayoutParams, so this step does not
						// depend on its parent's type. Only the landscape branch gives it a
						// 13-unit width.
						ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
						layoutParams.width = (int) (13 * AppSettings.scale);
						layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
						v.setLayoutParams(layoutParams);
					}
					{
						// head_txt_view2 SimpleTextView
						SimpleTextView v = (SimpleTextView) view.findViewById(R.id.head_txt_view2);
						// In landscape head_txt_view2 is sized through LinearLayout params at 20
						// units high. The portrait branch leaves its params alone and changes
						// padding and text size instead.
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
						layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
						layoutParams.height = (int) (20 * AppSettings.scale);
						v.setLayoutParams(layoutParams);
					}
				} else {
					// The portrait branch starts the same way: the head sizer runs on the whole
					// view before any per-view setting.
					NarrowCalendarMarker wideFlag = new NarrowCalendarMarker();
					new CalendarHeadSizer();
					CalendarHeadSizer.sizeCalendarHead(view);
					{
						// //////////calendar_head_view RelativeLayout
						RelativeLayout v = (RelativeLayout) view.findViewById(R.id.calendar_head_view);
						// Here the header's params are treated only as base
						// ViewGroup.LayoutParams, so this cast works whatever parent type the
						// portrait layout gives the header.
						ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) v.getLayoutParams();
						layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
						layoutParams.height = (int) (62 * AppSettings.scale);
						v.setLayoutParams(layoutParams);
					}
					{
						// //////////shadow View
						{
							// From the shadow through calendar_date_view, this branch sets exactly
							// the same values as the landscape branch.
							View v = view.findViewById(R.id.shadow);
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
									.getLayoutParams();
							layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
							layoutParams.height = (int) (7 * AppSettings.scale);
							layoutParams.bottomMargin = (int) (6 * AppSettings.scale);
							v.setLayoutParams(layoutParams);
						}
					}
					{
						// head_txt_view SimpleTextView
						SimpleTextView v = (SimpleTextView) view.findViewById(R.id.head_txt_view);
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
						layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
						layoutParams.height = (int) (20 * AppSettings.scale);
						v.setLayoutParams(layoutParams);
					}
					{
						// //////////title_shadow_b View
						View v = view.findViewById(R.id.title_shadow_b);
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
						layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
						layoutParams.height = (int) (10 * AppSettings.scale);
						v.setLayoutParams(layoutParams);
					}
					{
						// //////////////calendar_iv_add ImageView
						ImageView v = (ImageView) view.findViewById(R.id.calendar_iv_add);
						v.setPadding((int) (13 * AppSettings.scale), (int) (18 * AppSettings.scale),
								(int) (24 * AppSettings.scale), (int) (11 * AppSettings.scale));
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
						layoutParams.width = (int) (53 * AppSettings.scale);
						layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
						v.setLayoutParams(layoutParams);
					}
					{
						// //////////menu_month SimpleTextView
						SimpleTextView v = (SimpleTextView) view.findViewById(R.id.menu_month);
						v.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
					}
					{
						// //////////calendar_paint ImageView
						ImageView v = (ImageView) view.findViewById(R.id.calendar_paint);
						v.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
					}
					{
						// /////////menuOther ImageView
						ImageView v = (ImageView) view.findViewById(R.id.menuOther);
						v.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
					}
					{
						// //////////calendar_date_view CustomDateView
						CustomDateView v = (CustomDateView) view.findViewById(R.id.calendar_date_view);
						v.setPadding(0, 0, (int) (4 * AppSettings.scale), (int) (21 * AppSettings.scale));
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
						layoutParams.width = (int) (53 * AppSettings.scale);
						layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
						v.setLayoutParams(layoutParams);
					}
					{
						// /////////calendarView
						{
							CalendarView v = (CalendarView) view.findViewById(R.id.calendarView);
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
							layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
							// WRAP_CONTENT lets the calendar's own measured height decide its size
							// in portrait.
							layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
							layoutParams.leftMargin = (int) (4 * AppSettings.scale);
							layoutParams.rightMargin = (int) (4 * AppSettings.scale);
							v.setLayoutParams(layoutParams);
						}
					}
					{
						// head_txt_view2 TextView
						TextView v = (TextView) view.findViewById(R.id.head_txt_view2);
						// This sets an 8-unit left padding and a 13-unit text size. At scale 2.0
						// the padding is 16 pixels, and setTextSize, which reads its float
						// argument as sp, receives 26 divided by AppSettings.sp.
						v.setPadding((int) (8 * AppSettings.scale), 0, 0, 0);
						v.setTextSize(13 * AppSettings.scale / AppSettings.sp);
					}
				}
			} catch (Exception ex) {
				// a missing or mismatched view skips the remaining adjustments
			}
			{
				// /////////calendar_container
				CalendarPageView v = (CalendarPageView) view.findViewById(R.id.calendar_container);
				// This sets the container's horizontal scroll offset to 5 units, so at scale 1.5
				// its leftmost 7 pixels of content scroll out of view. A missing
				// calendar_container here throws out of initLayout, because this step is outside
				// the try.
				v.scrollTo((int) (5 * AppSettings.scale), 0);
			}
			{
				// nest_shadow_l ImageView/////////////////
				ImageView v = (ImageView) view.findViewById(R.id.nest_shadow_l);
				ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
				// Both nest shadows are 15 units wide.
				layoutParams.width = (int) (15 * AppSettings.scale);
				layoutParams.height = (int) (-10 * AppSettings.scale);
				v.setLayoutParams(layoutParams);
			}
			{
				// nest_shadow_r ImageView/////////////////
				ImageView v = (ImageView) view.findViewById(R.id.nest_shadow_r);
				ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
				layoutParams.width = (int) (15 * AppSettings.scale);
				// 0 times any scale is 0, so the right shadow gets zero height.
				layoutParams.height = (int) (0 * AppSettings.scale);
				v.setLayoutParams(layoutParams);
			}
		}
	}
}
