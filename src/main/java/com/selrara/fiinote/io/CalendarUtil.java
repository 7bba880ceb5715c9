/*
 * Static Gregorian date helpers for month lengths, today checks, weekday numbers and the months on
 * either side of a given month.
 */
package com.selrara.fiinote.io;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public final class CalendarUtil
{
	public static int daysInMonth(int year,int month)
	{
		int[] monthLength={31,28,31,30,31,30,31,31,30,31,30,31};
		// A year is leap when divisible by 400, or by 4 but not by 100: 2000 and 2024 qualify,
		// 1900 does not.
		boolean isLeap=year%400==0||year%100!=0&&year%4==0;
		if(isLeap)
		{
			monthLength[1]=29;
		}
		else
		{
			monthLength[1]=28;
		}
		return monthLength[month-1];
	}
	public static boolean isToday(int year,int month,int day)
	{
		Calendar calendar=Calendar.getInstance();
		int y=calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so the month argument must be 0 to 11 to match.
		int m=calendar.get(Calendar.MONTH);
		int d=calendar.get(Calendar.DAY_OF_MONTH);
		if(y==year&&m==month&&d==day)
		{
			return true;
		}
		return false;
	}
	public static int dayOfWeek(int y,int m,int d)
	{
		int weekday=0;
		if(m>0&&m<=12)
		{
			for(int i=1;i<m;i++)
			{
				d+=CalendarUtil.daysInMonth(y, i);
			}
		}
		y-=1;
		// Weekday 0 is Sunday; e.g. (2024,1,1): d=1, y=2023, 2023+505-20+5+1=2514, and 2514%7=1, a
		// Monday.
		weekday=(y+y/4-y/100+y/400+d)%7;
		return weekday;
	}
	
	/**
	 * Keys 0, 1 and 2 map to [year, month, day] lists for the previous, current and next month,
	 * with day 1 for the neighbours; (2024,1,15) gives prev [2023,12,1].
	 */
	public static HashMap getAdjacentMonths(int year,int month,int day)
	{
		HashMap months=new HashMap();
		ArrayList prev=new ArrayList();
		ArrayList next=new ArrayList();
		ArrayList now=new ArrayList();
		now.add(year);
		now.add(month);
		now.add(day);
		if(month==1)
		{
			prev.add(year-1);
			prev.add(12);
			next.add(year);
			next.add(month+1);
		}
		else if(month==12)
		{
			prev.add(year);
			prev.add(month-1);
			next.add(year+1);
			next.add(1);
		}
		else
		{
			prev.add(year);
			prev.add(month-1);
			next.add(year);
			next.add(month+1);
		}
		prev.add(1);
		next.add(1);
		months.put(0, prev);
		months.put(1, now);
		months.put(2, next);
		return months;
	}
}
