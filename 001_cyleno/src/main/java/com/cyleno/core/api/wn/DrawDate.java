package com.cyleno.core.api.wn;

import java.util.Date;

/**
 * The date of a draw. Dates are created by the lottery's winning numbers
 * (which know the draw schedule) through the static <code>create</code>
 * methods, and sort in the order of the draws.
 * <p>
 * <code>dayOfWeek</code> arguments are <code>java.util.Calendar.DAY_OF_WEEK</code>
 * values, <code>drawIndex</code> is the index of the draw's label in the
 * schedule. The methods throw <code>IllegalArgumentException</code> when the
 * arguments don't fit the lottery's schedule.
 */
public abstract class DrawDate implements Comparable<DrawDate> {

    protected DrawDate() {
    }

    public static DrawDate create(WinningNumbers wn, Date calendarDate, short drawIndex) {
        return wn.createDate(calendarDate, drawIndex);
    }

    public static DrawDate create(WinningNumbers wn, int drawNumber, Date calendarDate, short drawIndex) {
        return wn.createDate(drawNumber, calendarDate, drawIndex);
    }

    public static DrawDate create(WinningNumbers wn, short year, short weekOfYear, short dayOfWeek, short drawIndex) {
        return wn.createDate(year, weekOfYear, dayOfWeek, drawIndex);
    }

    public static DrawDate create(WinningNumbers wn, int drawNumber, short year, short weekOfYear, short dayOfWeek, short drawIndex) {
        return wn.createDate(drawNumber, year, weekOfYear, dayOfWeek, drawIndex);
    }
}
