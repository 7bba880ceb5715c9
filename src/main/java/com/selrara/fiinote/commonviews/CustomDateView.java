/*
 * Paints a short day-dash-month label near the right edge, day first when AppSettings
 * dateFormatIndex is 1 and month first otherwise, with the day colored by whether
 * CalendarUtil.isToday holds. The date comes from AppSettings.noteGestures' time when set, else
 * from the year, month and day array AppSettings.pageSizes. When neither is set, it falls back to
 * the values of the last setDate call. The paint, measured rectangles, text height and setDate's
 * strings are static, so setDate affects every instance. measureTextBounds must run after a
 * typeface change before positions are right.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.CalendarUtil;

import java.util.Calendar;

public class CustomDateView extends View {

    private static final TextPaint textPaint;
    public static boolean holiday;
    private int textColor;

    private boolean isHolidayDate;
    private long lastDateMillis;

    public int year, month, day;

    private static Rect dayRect;
    private static Rect dashRect;
    private static String dayText;
    private static String monthText;
    private String dayLabel;
    private String monthLabel;
    private static float textHeight;

    static {
        dayText = "12";
        monthText = "12";
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        dayRect = new Rect();
        dashRect = new Rect();
    }

    public CustomDateView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.textColor = -16777216;
        this.dayLabel = "12";
        this.monthLabel = "12";
        // Every constructor resets the shared paint's text size to 16 scaled units, which also
        // affects views built earlier.
        textPaint.setTextSize(16.0f * AppSettings.scale);
    }

    public static void measureTextBounds() {
        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
        textPaint.getTextBounds("22", 0, 2, dayRect);
        textPaint.getTextBounds("-", 0, 1, dashRect);
        textPaint.getFontMetrics(fontMetrics);
        // ascent is negative, so this is the ascent height minus the descent: ascent -15 and
        // descent 4 give 11.
        textHeight = (-fontMetrics.descent) - fontMetrics.ascent;
    }

    private void drawText(Canvas canvas, float x, float y, String text) {
        textPaint.setColor(this.textColor);
        canvas.drawText(text, x, y, textPaint);
    }

    private static void drawDayText(Canvas canvas, float x, float y, String text, boolean isHoliday) {
        if (isHoliday) {
            // AppSettings.load(null) is asked for the day color on each draw: gridColor when the
            // day is today, linkColor otherwise.
            textPaint.setColor(AppSettings.load((Context) null).gridColor);
        } else {
            textPaint.setColor(AppSettings.load((Context) null).linkColor);
        }
        canvas.drawText(text, x, y, textPaint);
    }

    public final void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    public final void setDate(int y, int m, int d) {
        this.year = y;
        this.month = m;
        this.day = d;
        // The day is zero-padded below 10; the month is zero-based, so it is padded below 9 and
        // shown plus one: m 8 gives "09", m 9 gives "10".
        String p = d < 10 ? "0" : "";
        StringBuilder sb = new StringBuilder(String.valueOf(p));
        CustomDateView.dayText = sb.append(d).toString();
        String s = m < 9 ? "0" : "";
        sb = new StringBuilder(String.valueOf(s));
        CustomDateView.monthText = sb.append(m + 1).toString();
        // Stored in the static flag that onDraw reads in its fallback branch.
        holiday = CalendarUtil.isToday(y, m, d);
        this.invalidate();
    }

    public final void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        measureTextBounds();
        invalidate();
    }

    public final boolean isHolidayDay(int day) {
        return CalendarUtil.isToday(this.year, this.month, day);
    }

    public final void setDay(int day) {
        setDate(this.year, this.month, day);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String dayText;
        String monthText;

        boolean holiday;
        long millis;

        // setDate's static values are used only when neither AppSettings source is set.
        if (AppSettings.noteGestures == null && AppSettings.pageSizes == null) {
            holiday = CustomDateView.holiday;
            dayText = CustomDateView.dayText;
            monthText = CustomDateView.monthText;
        } else {
            if (AppSettings.noteGestures != null) {
                millis = AppSettings.noteGestures.getTime();
            } else {
                int[] date = AppSettings.pageSizes;
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(1);
                int month = calendar.get(2);
                // date[1] is one-based, hence the minus one. When year and month match today, the
                // current time is used and date[2] is ignored. Otherwise the calendar moves to the
                // stored date, keeping the current time of day.
                if (year == date[0] && month == date[1] - 1) {
                    millis = calendar.getTimeInMillis();
                } else {
                    calendar.set(date[0], date[1] - 1, date[2]);
                    millis = calendar.getTimeInMillis();
                }
            }
            // Labels are rebuilt only when the millisecond value changes, so draws at an unchanged
            // time reuse the cached strings and flag.
            if (this.lastDateMillis != millis) {
                this.lastDateMillis = millis;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(this.lastDateMillis);
                // Calendar fields 1, 2 and 5 are year, zero-based month and day of month, matching
                // setDate's arguments.
                int year = calendar.get(1);
                int month = calendar.get(2);
                int day = calendar.get(5);
                String prefix = day < 10 ? "0" : "";
                StringBuilder sb = new StringBuilder(String.valueOf(prefix));
                this.dayLabel = sb.append(day).toString();
                prefix = month < 9 ? "0" : "";
                sb = new StringBuilder(String.valueOf(prefix));
                this.monthLabel = sb.append(month + 1).toString();
                this.isHolidayDate = CalendarUtil.isToday(year, month, day);
            }
            holiday = this.isHolidayDate;
            dayText = this.dayLabel;
            monthText = this.monthLabel;
        }
        if (monthText != null) {
            // Room for two "22" widths, a dash and 3 scaled units, capped at 53 units: scale 1,
            // dash 6 and "22" 18 give 3 + 6 + 36 = 45.
            int width = (int) (3.0f * AppSettings.scale + ((float) (dashRect.right + dayRect.right * 2)));
            if (((float) width) > AppSettings.scale * 53.0f) {
                width = (int) (53.0f * AppSettings.scale);
            }
            // With scale 1, height 60 and textHeight 11, the baseline is 18 + (60 - 29 + 11) / 2 =
            // 39; the text starts width plus right padding from the right edge.
            float centerY = AppSettings.scale * 18.0f + (((float) getHeight()) - (AppSettings.scale * 29.0f) + textHeight) / 2.0f;
            float centerX = ((float) (getWidth() - width)) - ((float) getPaddingRight());
            // Each part is offset by the measured widths of "22" and "-", not by its own text's
            // width.
            if (AppSettings.load((Context) null).dateFormatIndex == 1) {
                drawDayText(canvas, centerX, centerY, dayText, holiday);
                drawText(canvas, ((float) dayRect.right) + centerX, centerY, "-");
                drawText(canvas, centerX + ((float) dayRect.right) + ((float) dashRect.right), centerY, monthText);
                return;
            }
            drawText(canvas, centerX, centerY, monthText);
            drawText(canvas, ((float) dayRect.right) + centerX, centerY, "-");
            drawDayText(canvas, centerX + ((float) dayRect.right) + ((float) dashRect.right), centerY, dayText, holiday);
        }
    }
}
