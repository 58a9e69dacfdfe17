package com.cyleno.wn;

/**
 * Types of draw dates.
 */
public enum DateType {
	/**
	 * Year and week.
	 */
	YearAndWeek,
	/**
	 * Year and month and day.
	 */
	YearAndMonthAndDay
}
