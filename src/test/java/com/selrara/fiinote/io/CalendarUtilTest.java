/*
 * Compares CalendarUtil.dayOfWeek with GregorianCalendar for dates 13 days apart from late 1899 to
 * early 2101. Since 13 mod 7 is 6, the steps cycle through every weekday, and the range covers
 * 1900 and 2100, which are not leap years, and 2000, which is. February's length is checked for
 * 2000 and 1900.
 */
package com.selrara.fiinote.io;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilTest {
	@Test
	public void weekdayOfWeeklyAlarmsMatchesTheCalendarAcrossLeapYears() {
		GregorianCalendar day = new GregorianCalendar(1899, 11, 25);
		GregorianCalendar end = new GregorianCalendar(2101, 0, 5);
		for (; day.before(end); day.add(GregorianCalendar.DAY_OF_MONTH, 13)) {
			// Calendar months are zero-based, so 1 is added to give the 1 to 12 month that
			// dayOfWeek is called with.
			int y = day.get(GregorianCalendar.YEAR), m = day.get(GregorianCalendar.MONTH) + 1, d = day.get(GregorianCalendar.DAY_OF_MONTH);
			// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives 0 for Sunday through 6 for
			// Saturday, the range dayOfWeek must return.
			assertEquals(y + "-" + m + "-" + d, day.get(GregorianCalendar.DAY_OF_WEEK) - 1, CalendarUtil.dayOfWeek(y, m, d));
		}
		assertEquals(29, CalendarUtil.daysInMonth(2000, 2));
		assertEquals(28, CalendarUtil.daysInMonth(1900, 2));
	}
}
