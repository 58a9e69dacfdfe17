/*
 * Holds one draw date in one of two forms: a calendar date trimmed to midnight, or a year, week
 * and weekday. Each form also carries a draw number, draw-day index, draw id and a ready-made
 * display string. Each public constructor works out the other form through Calendar, so getMonth,
 * getDayOfMonth and getCalendarDate answer for either. compareTo, equals and hashCode use the draw
 * number when it is positive; otherwise they use the date fields and then the draw id.
 */
package com.cyleno.wn;

import com.cyleno.core.api.wn.DrawDate;

import java.util.Calendar;
import java.util.Date;

public final class DrawDateImpl extends DrawDate {

    private final DateType dateType;
    private final int drawNumber;
    private final Date calendarDate;
    private final int year;
    private final int weekOfYear;
    private final DayOfWeek dayOfWeek;
    private final int dayIndex;
    private final int drawId;
    private final String asString;

    /**
     * Reads year, week and weekday from the given date in the default calendar, then rebuilds the
     * date from year, month and day so the stored time is midnight. That way comparisons and
     * equals ignore the time of day.
     */
    public DrawDateImpl(int drawNumber, Date calendarDate, int dayIndex, int drawId, String asString) {
        this.dateType = DateType.YearAndMonthAndDay;
        Calendar c = Calendar.getInstance();
        c.setLenient(false);
        c.setTime(calendarDate);
        year = c.get(Calendar.YEAR);
        weekOfYear = c.get(Calendar.WEEK_OF_YEAR);
        int month = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        dayOfWeek = DayOfWeek.fromInt(c.get(Calendar.DAY_OF_WEEK));

        c.clear();
        c.set(year, month, dayOfMonth);
        this.calendarDate = c.getTime();
        this.dayIndex = dayIndex;
        this.drawId = drawId;
        this.drawNumber = drawNumber;
        this.asString = asString;
    }

    /**
     * The stored date is derived from year, week and weekday on a cleared Calendar, so which day
     * that is depends on the default locale's week rules.
     */
    public DrawDateImpl(int drawNumber, int year, int weekOfYear, DayOfWeek dayOfWeek, int dayIndex, int drawId, String asString) {
        this.dateType = DateType.YearAndWeek;
        this.year = year;
        this.weekOfYear = weekOfYear;
        this.dayOfWeek = dayOfWeek;
        this.dayIndex = dayIndex;
        this.drawId = drawId;
        this.drawNumber = drawNumber;
        this.asString = asString;

        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.WEEK_OF_YEAR, weekOfYear);
        c.set(Calendar.DAY_OF_WEEK, dayOfWeek.getCalendarIndex());
        calendarDate = c.getTime();
    }

    /**
     * Takes the weekday as a Calendar day number and stores the Date as given.
     */
    private DrawDateImpl(DateType dateType, int drawNumber, Date calendarDate, int year, int weekOfYear, int dayOfWeek, int dayOrder, int drawId, String asString) {
        this.dateType = dateType;
        this.drawNumber = drawNumber;
        this.calendarDate = calendarDate;
        this.year = year;
        this.weekOfYear = weekOfYear;
        this.dayOfWeek = DayOfWeek.fromInt(dayOfWeek);
        this.dayIndex = dayOrder;
        this.drawId = drawId;
        this.asString = asString;
    }

    /**
     * Calendar months are zero-based, so January returns 0.
     */
    public int getMonth() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTime(calendarDate);
        return c.get(Calendar.MONTH);

    }

    public int getDayOfMonth() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTime(calendarDate);
        return c.get(Calendar.DAY_OF_MONTH);

    }

    public int getDayIndex() {
        return dayIndex;
    }

    public int getDrawId() {
        return drawId;
    }

    public DayOfWeek getDayOfWeek() {
        return dayOfWeek;
    }

    public int getWeekOfYear() {
        return weekOfYear;
    }

    public int getYear() {
        return year;
    }

    public int getDrawNumber() {
        return drawNumber;
    }

    /**
     * Returns a copy, so callers cannot change the stored date.
     */
    public Date getCalendarDate() {
        return new Date(calendarDate.getTime());
    }

    @Override
    public String toString() {
        return asString;
    }

    /**
     * Anything that is not a DrawDateImpl counts as later, which matches the getToday stub
     * answering 1.
     */
    @Override
    public int compareTo(DrawDate o) {
        if (!(o instanceof DrawDateImpl)) {
            return -1;
        }
        DrawDateImpl other = (DrawDateImpl) o;
        if (drawNumber > 0 && other.drawNumber > 0) {
            return drawNumber - other.drawNumber;
        }

        int res = 0;
        if (dateType == DateType.YearAndWeek) {
            res = year - other.year;
            if (res == 0) {
                res = weekOfYear - other.weekOfYear;
                if (res == 0) { //ako je dayIndex pozitivan znaèe usporediti datume
                    //u suprotnom znaèi u kojem je danu poèet tj bio u tj
                    if (dayIndex >= 0 && other.dayIndex >= 0) {
                        res = dayIndex - other.dayIndex;
                    } else {
                        // A negative dayIndex holds the negated first weekday set by
                        // createWeekDrawDate. When Monday is first, Sunday (1) is raised to 8 so
                        // that it sorts after Saturday (7).
                        int firstDayOfWeek = (dayIndex < 0) ? dayIndex * -1 : other.dayIndex * -1;
                        assert firstDayOfWeek >= 0;

                        int myIndex = dayOfWeek.getCalendarIndex();
                        int otherIndex = other.dayOfWeek.getCalendarIndex();
                        if (firstDayOfWeek == Calendar.MONDAY) { //stanje: 1, 2... 8
                            if (myIndex == Calendar.SUNDAY) {
                                myIndex += Calendar.SATURDAY;
                            }
                            if (otherIndex == Calendar.SUNDAY) {
                                otherIndex += Calendar.SATURDAY;
                            }
                        }
                        res = myIndex - otherIndex;
                    }
                }
            }
        } else if (calendarDate.before(other.calendarDate)) {
            res = -1;
        } else if (calendarDate.after(other.calendarDate)) {
            res = 1;
        }
        if (res == 0) { //ako su na istom datumu onda usporedi drawid
            // Draw id -1 (unspecified) becomes Integer.MAX_VALUE, so on the same day it sorts
            // after every real draw. For example, getToday's -1 comes after draws 0 and 1.
            int myDrawId = drawId < 0 ? Integer.MAX_VALUE : drawId;
            int otherDrawId = other.drawId < 0 ? Integer.MAX_VALUE : other.drawId;
            res = myDrawId - otherDrawId;
        }
        return res;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DrawDateImpl other = (DrawDateImpl) obj;
        // If either side has a draw number, only the numbers decide, which matches the
        // number-first rule of compareTo and hashCode.
        if (this.drawNumber > 0 || other.drawNumber > 0) {
            return this.drawNumber == other.drawNumber;
        }

        if (this.calendarDate.getTime() != other.calendarDate.getTime()) {
            return false;
        }
        if (this.year != other.year) {
            return false;
        }
        if (this.weekOfYear != other.weekOfYear) {
            return false;
        }
        if (this.dayIndex != other.dayIndex) {
            return false;
        }
        if (this.drawId != other.drawId) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Unnumbered dates hash the stored time in whole minutes, cut to int, together with the
        // same fields equals compares.
        if (drawNumber > 0) {
            return drawNumber;
        }

        int hash = 7;
        hash = 23 * hash + this.year;
        hash = 23 * hash + (int) (this.calendarDate.getTime() / 1000 / 60);
        hash = 23 * hash + this.weekOfYear;
        hash = 23 * hash + this.dayIndex;
        hash = 23 * hash + this.drawId;
        return hash;
    }
}
