package com.cyleno.wn;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Defines the days of the week in Gregorian calendars.
 * <p>
 * Instances of this enum class exposes constants defined in
 * {@link Calendar#DAY_OF_WEEK}, <code>Calendar.SUNDAY</code> for instance
 * can be referenced as <code>DayOfWeek.Sun</code>.
 *
 */
public enum DayOfWeek {

	/**
	 * Monday
	 */
	Mon(Calendar.MONDAY),
	/**
	 * Tuesday
	 */
	Tue(Calendar.TUESDAY),
	/**
	 * Wednesday
	 */
	Wed(Calendar.WEDNESDAY),
	/**
	 * Thursday
	 */
	Thu(Calendar.THURSDAY),
	/**
	 * Friday
	 */
	Fri(Calendar.FRIDAY),
	/**
	 * Saturday
	 */
	Sat(Calendar.SATURDAY),
	/**
	 * Sunday
	 */
	Sun(Calendar.SUNDAY);

	// The Calendar.DAY_OF_WEEK value.
	private final int calendarIndex;
	// Localized short name of the day.
	private final String asString;

	private DayOfWeek(int calendarIndex) {
		this.calendarIndex = calendarIndex;
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_WEEK, calendarIndex);
		asString = new SimpleDateFormat("EE").format(c.getTime());
	}

	@Override
	public String toString() {
		return asString;
	}

	int getCalendarIndex() {
		return calendarIndex;
	}

	/**
	 * Converts this day of week to an internationalizable string, e.g. "mon".
	 *
	 * @return An internationalizable string representing the week day.
	 */
	public String toId() {
		switch (calendarIndex) {
			case Calendar.SUNDAY:
				return "sun";
			case Calendar.MONDAY:
				return "mon";
			case Calendar.TUESDAY:
				return "tue";
			case Calendar.WEDNESDAY:
				return "wed";
			case Calendar.THURSDAY:
				return "thu";
			case Calendar.FRIDAY:
				return "fri";
			case Calendar.SATURDAY:
				return "sat";
		}

		return "sun"; // Will never happen.
	}

	/**
	 * Creates a DayOfWeek as denoted by the string.
	 *
	 * @param strEnglishDayOfWeek One of mon, tue, wed, thu, fri, sat or sun.
	 * Other value is interpreted as <code>sun</code>.
	 * @return The DayOfWeek denoted by the string.
	 */
	static DayOfWeek fromString(String strEnglishDayOfWeek) {
		if ("mon".equals(strEnglishDayOfWeek)) {
			return Mon;
		}
		if ("tue".equals(strEnglishDayOfWeek)) {
			return Tue;
		}
		if ("wed".equals(strEnglishDayOfWeek)) {
			return Wed;
		}
		if ("thu".equals(strEnglishDayOfWeek)) {
			return Thu;
		}
		if ("fri".equals(strEnglishDayOfWeek)) {
			return Fri;
		}
		if ("sat".equals(strEnglishDayOfWeek)) {
			return Sat;
		}
		// All unknown values are interpreted as sunday.
		return Sun;
	}

	/**
	 * Creates a day of week from calendar day of week value.
	 *
	 * @param calendarDayOfWeek one of the values in {@link Calendar#DAY_OF_WEEK}
	 * @return The corresponding day of week.
	 */
	public static DayOfWeek fromInt(int calendarDayOfWeek) {
		switch (calendarDayOfWeek) {
			case Calendar.SUNDAY:
				return Sun;
			case Calendar.MONDAY:
				return Mon;
			case Calendar.TUESDAY:
				return Tue;
			case Calendar.WEDNESDAY:
				return Wed;
			case Calendar.THURSDAY:
				return Thu;
			case Calendar.FRIDAY:
				return Fri;
			case Calendar.SATURDAY:
				return Sat;
			default:
				throw new IllegalArgumentException("Invalid day of draw: " + calendarDayOfWeek);
		}
	}

	/**
	 * Gets an array of days beginning with Sunday or Monday.
	 */
	public static DayOfWeek[] week(DayOfWeek firstDayOfWeek) {
		assert firstDayOfWeek == Sun || firstDayOfWeek == Mon;

		DayOfWeek[] res = new DayOfWeek[7];

		int index = 0;

		if (firstDayOfWeek.equals(Sun)) {
			res[index++] = Sun;
		}
		for (int day = Calendar.MONDAY; day <= Calendar.SATURDAY; day++) {
			res[index++] = fromInt(day);
		}
		if (firstDayOfWeek.equals(Mon)) {
			res[index++] = Sun;
		}

		return res;
	}
}
