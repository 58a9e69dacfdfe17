/*
 * Builds DrawDate values for a draw schedule, either from a calendar date or from a year, week and
 * weekday, after checking that the call matches the schedule's date type and draw-number rule. The
 * public createDrawDate overloads do those checks and then hand off to createWeekDrawDate or
 * createDateDrawDate. Those two methods find the day's position among the draw days, build the
 * display string and wrap everything in a DrawDateImpl. iterator() walks every scheduled draw from
 * the schedule's first draw date up to and including today, using inner iterators that call the
 * same builders. getToday gives a DrawDate for the current day, to compare against draws.
 */
package com.cyleno.wn;

import com.cyleno.core.api.wn.DrawDate;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DrawDateFactory {

    private final DrawSchedule schedule;

    DrawDateFactory(DrawSchedule schedule) {
        this.schedule = schedule;
    }

    /**
     * For date schedules without draw numbers. It passes 0 as the number, so DrawDateImpl compares
     * and hashes these by date instead of by number.
     */
    public DrawDate createDrawDate(Date calendarDate, int drawId) throws IllegalArgumentException {
        if (schedule.getDateType() == DateType.YearAndWeek) {
            throw new IllegalStateException("Year/Week must be specified.");
        }
        if (schedule.isDrawNumberUsed()) {
            throw new IllegalStateException("Draw number must be specified.");
        }
        return createDateDrawDate(0, calendarDate, drawId);
    }

    /**
     * The number must be at least 1. If the schedule does not use numbers, the number is left out
     * of the label but still stored, and DrawDateImpl.compareTo and equals then order and match by
     * it.
     */
    public DrawDate createDrawDate(int drawNumber, Date calendarDate, int drawId) throws IllegalArgumentException {
        if (schedule.getDateType() == DateType.YearAndWeek) {
            throw new IllegalStateException("Year/Week must be specified.");
        }
        if (drawNumber < 1) {
            throw new IllegalArgumentException("Invalid draw number: " + drawNumber);
        }
        return createDateDrawDate(drawNumber, calendarDate, drawId);
    }

    /**
     * Week-based counterpart of the unnumbered date overload. Any schedule type other than
     * YearAndMonthAndDay is accepted.
     */
    public DrawDate createDrawDate(int year, int weekOfYear, DayOfWeek dayOfWeek, int drawId) {
        if (schedule.getDateType() == DateType.YearAndMonthAndDay) {
            throw new IllegalStateException("Year/Month/Day must be specified.");
        }
        if (schedule.isDrawNumberUsed()) {
            throw new IllegalStateException("Draw number must be specified.");
        }
        return createWeekDrawDate(0, year, weekOfYear, dayOfWeek, drawId);
    }

    public DrawDate createDrawDate(int drawNumber, int year, int weekOfYear, DayOfWeek dayOfWeek, int drawId) {
        if (schedule.getDateType() == DateType.YearAndMonthAndDay) {
            throw new IllegalStateException("Year/Month/Day must be specified.");
        }
        if (drawNumber < 1) {
            throw new IllegalArgumentException("Invalid draw number: " + drawNumber);
        }
        return createWeekDrawDate(drawNumber, year, weekOfYear, dayOfWeek, drawId);
    }

    /**
     * Only YearAndWeek schedules get the week iterator; every other date type walks real dates.
     */
    public Iterator<DrawDate> iterator() {
        if (schedule.getDateType() == DateType.YearAndWeek) {
            return new WeekIterator(schedule.getFirstDrawDate());
        } else {
            return new DateIterator(schedule.getFirstDrawDate());
        }
    }

    /**
     * Walks draws week by week. dayIndex picks the schedule's draw day and drawIndex the draw
     * within that day. currentDate stays on a week anchor that only moves in steps of 7 days, and
     * next() finds the actual weekday from it.
     */
    private class WeekIterator implements Iterator<DrawDate> {

        private final Calendar currentDate;
        private final Calendar toDay;
        /**
         * Both indexes start at -1 to mark "not started", so the first hasNext lands on day 0
         * without adding a week.
         */
        private int dayIndex = -1;
        private int drawIndex = -1;
        private int drawNumber = 0;
        private boolean moveToNextDraw = true;

        /**
         * toDay keeps only year, month and day, set again after clear(), so it is midnight and the
         * range check includes the whole of today.
         */
        private WeekIterator(Date firstDate) {
            currentDate = Calendar.getInstance();
            currentDate.clear();
            currentDate.setLenient(false);
            currentDate.setTime(firstDate);
            toDay = Calendar.getInstance();
            int year = toDay.get(Calendar.YEAR);
            int month = toDay.get(Calendar.MONTH);
            int dayOfMonth = toDay.get(Calendar.DAY_OF_MONTH);
            toDay.clear();
            toDay.set(year, month, dayOfMonth);
        }

        @Override
        public boolean hasNext() {
            // The moveToNextDraw flag makes hasNext advance only once per next() call, so calling
            // it repeatedly does not skip draws.
            if (moveToNextDraw) {
                moveToNextDraw = false;
                drawNumber++;
                // First call: drawIndex -1 makes drawIndex 0 (or -1 when there are no labels), and
                // dayIndex -1 becomes 0 with no week added. Later, once drawIndex reaches
                // countDrawsInDrawDay, the day advances. Once dayIndex reaches getDrawDayCount,
                // the anchor moves 7 days and dayIndex resets to 0. When there are no labels,
                // drawIndex stays -1, so every call moves to the next day.
                if (drawIndex < 0 || ++drawIndex >= schedule.countDrawsInDrawDay(dayIndex)) {  //sljedeçi dan u tjednu
                    drawIndex = (schedule.getDrawLabelCount() == 0) ? -1 : 0;
                    if (dayIndex < 0 || ++dayIndex >= schedule.getDrawDayCount()) { //sljedeçi tjedan
                        if (dayIndex >= 0) {
                            currentDate.add(Calendar.DAY_OF_YEAR, 7);
                        }
                        dayIndex = 0;
                    }
                }
            }
            // Only the week anchor is checked against today, not the weekday that next() resolves.
            return !currentDate.after(toDay);
        }

        @Override
        public DrawDate next() {
            moveToNextDraw = true;
            int year = currentDate.get(Calendar.YEAR);
            int week = currentDate.get(Calendar.WEEK_OF_YEAR);
            Calendar nextDate = Calendar.getInstance();
            nextDate.setTime(currentDate.getTime());
            // Scans forward from the anchor at most six days until it reaches the scheduled
            // weekday.
            int dayOfWeek = schedule.getDaysOfWeek()[dayIndex].getCalendarIndex();
            while (nextDate.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
                nextDate.add(Calendar.DAY_OF_YEAR, 1);
            }
            int nextYear = nextDate.get(Calendar.YEAR);
            // When that scan crosses New Year, the draw is reported as week 1 of the new year. For
            // example, an anchor on 29 December with a draw day on 2 January gives year + 1, week
            // 1.
            if (nextYear == year + 1) {
                year = nextYear;
                week = 1;
            }
            return createWeekDrawDate((schedule.isDrawNumberUsed()) ? drawNumber : 0, year, week, schedule.getDaysOfWeek()[dayIndex], drawIndex);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Walks real dates: currentDate moves forward to each scheduled weekday in turn.
     * drawLabelIndex counts draws within the day, and drawIndex turns that count into the
     * schedule's draw id through getDrawsFor.
     */
    private class DateIterator implements Iterator<DrawDate> {

        private final Calendar currentDate;
        private final Calendar toDay;
        private int dayIndex = -1;
        private int drawIndex = -1;
        private int drawLabelIndex = -1;
        private int drawNumber = 0;
        private boolean moveToNextDraw = true;

        private DateIterator(Date firstDate) {
            currentDate = Calendar.getInstance();
            currentDate.clear();
            currentDate.setLenient(false);
            currentDate.setTime(firstDate);
            toDay = Calendar.getInstance();
            int year = toDay.get(Calendar.YEAR);
            int month = toDay.get(Calendar.MONTH);
            int dayOfMonth = toDay.get(Calendar.DAY_OF_MONTH);
            toDay.clear();
            toDay.set(year, month, dayOfMonth);
        }

        @Override
        public boolean hasNext() {
            if (moveToNextDraw) {
                moveToNextDraw = false;
                drawNumber++;
                // On the first call both indexes go from -1 to 0, and the loop below moves the
                // first draw date forward to draw day 0 unless it already falls on that day.
                if (drawLabelIndex < 0 || ++drawLabelIndex >= schedule.countDrawsInDrawDay(dayIndex)) {
                    drawLabelIndex = 0;
                    if (++dayIndex >= schedule.getDrawDayCount()) {  //sljedeça nedjelja
                        dayIndex = 0;
                        // With a single draw day, the date already sits on that weekday, so the
                        // loop would not move. Adding one day first makes it roll on to the same
                        // weekday 7 days later.
                        if (schedule.getDrawDayCount() == 1) {//svaki dan
                            currentDate.add(Calendar.DAY_OF_MONTH, 1);
                        }
                    }
                    DayOfWeek dayOfWeek = schedule.getDaysOfWeek()[dayIndex];
                    while (currentDate.get(Calendar.DAY_OF_WEEK) != dayOfWeek.getCalendarIndex()) {
                        currentDate.add(Calendar.DAY_OF_MONTH, 1);
                    }
                }
                // Without labels the id is -1. Otherwise it is the id listed for this position on
                // that weekday, or 0 when the day lists none or fewer entries.
                if (schedule.getDrawLabelCount() == 0) {
                    drawIndex = -1;
                } else {
                    DayOfWeek dayOfWeek = schedule.getDaysOfWeek()[dayIndex];
                    int[] indexes = schedule.getDrawsFor(dayOfWeek);
                    if (null == indexes || drawLabelIndex >= indexes.length) {
                        drawIndex = 0;
                    } else {
                        drawIndex = indexes[drawLabelIndex];
                    }

                }
            }
            return !currentDate.after(toDay);
        }

        @Override
        public DrawDate next() {
            moveToNextDraw = true;
            // The Date read here is the iterator's current position; DrawDateImpl rebuilds its own
            // value from it.
            return createDateDrawDate((schedule.isDrawNumberUsed()) ? drawNumber : 0, currentDate.getTime(), drawIndex);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Checks that the year is in 1900–3000 and the week in 1–53, then finds the weekday's position
     * among the draw days. If the weekday is not a draw day, dayIndex becomes the negated calendar
     * index of the schedule's first weekday, which DrawDateImpl.compareTo reads back to order days
     * within a week.
     */
    DrawDate createWeekDrawDate(int drawNumber, int year, int weekOfYear, DayOfWeek dayOfWeek, int drawId) throws IllegalArgumentException {
        if (year < 1900 || year > 3000) {
            throw new IllegalArgumentException("Invalid year of draw: " + year);
        }
        if (weekOfYear < 1 || weekOfYear > 53) {
            throw new IllegalArgumentException("Invalid week of draw: " + weekOfYear);
        }

        int dayIndex = -1;
        DayOfWeek[] drawDays = schedule.getDaysOfWeek();
        for (int i = 0; i < drawDays.length; i++) {
            if (dayOfWeek == drawDays[i]) {
                dayIndex = i;
                break;
            }
        }
        if (dayIndex < 0) {
            dayIndex = -1 * schedule.getFirstDayOfWeek().getCalendarIndex();
        }
        // Only the upper bound is checked, so -1, as passed by getToday and by the iterators
        // without labels, gets through.
        if (drawId >= schedule.getDrawLabelCount()) {
            throw new IllegalArgumentException("Invalid draw id: " + drawId);
        }

        // The label is built as: "number. " when numbers are used, then year/week, then the
        // weekday name only when there are several draw days, then the label only when there are
        // several labels and it is not empty.
        StringBuilder buffer = new StringBuilder();
        if (schedule.isDrawNumberUsed()) {
            buffer.append(drawNumber);
            buffer.append('.');
            buffer.append(' ');
        }
        buffer.append(year);
        buffer.append('/');
        buffer.append(weekOfYear);
        if (drawDays.length > 1) {  //dodaj dan
            buffer.append(' ');
            buffer.append(dayOfWeek.toString());
        }
        if (schedule.getDrawLabelCount() > 1) { //dodaj label
            String label = schedule.getDrawLabel(drawId);
            if (label.length() > 0) {
                buffer.append(' ');
                buffer.append(label);
            }
        }

        return new DrawDateImpl(drawNumber, year, weekOfYear, dayOfWeek, dayIndex, drawId, buffer.toString());
    }

    /**
     * Unlike the week form, a weekday that is not a draw day leaves dayIndex at -1.
     */
    DrawDate createDateDrawDate(int drawNumber, Date calendarDate, int drawId) throws IllegalArgumentException {
        if (drawId >= schedule.getDrawLabelCount()) {
            throw new IllegalArgumentException("Invalid draw id: " + drawId);
        }

        StringBuilder buffer = new StringBuilder();
        if (schedule.isDrawNumberUsed()) {
            buffer.append(drawNumber);
            buffer.append('.');
            buffer.append(' ');
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setLenient(true);
        c.setTime(calendarDate);
        String strDate = "n/a";

        // If the schedule's pattern fails to format, the error is logged at INFO and "n/a" stays
        // in the label; ThreadDeath is rethrown so the thread can still stop.
        try {
            strDate = schedule.getDatePattern().format(c.getTime());
        } catch (ThreadDeath td) {
            throw td;
        } catch (Throwable ex) {
            Logger.getLogger(DrawDateFactory.class.getName()).log(Level.INFO, "Error while reading draw date: " + calendarDate, ex);
        }
        buffer.append(strDate);
        int dayIndex = -1;
        DayOfWeek dayOfWeek = DayOfWeek.fromInt(c.get(Calendar.DAY_OF_WEEK));
        DayOfWeek[] drawDays = schedule.getDaysOfWeek();
        for (int i = 0; i < drawDays.length; i++) {
            if (dayOfWeek == drawDays[i]) {
                dayIndex = i;
                break;
            }
        }
        if (schedule.getDrawLabelCount() > 1) { //dodaj label
            String label = schedule.getDrawLabel(drawId);
            if (label.length() > 0) {
                buffer.append(' ');
                buffer.append(label);
            }
        }
        return new DrawDateImpl(drawNumber, calendarDate, dayIndex, drawId, buffer.toString());
    }

    public DateType getDateType() {
        return schedule.getDateType();
    }

    /**
     * For numbered schedules the returned stub answers 1 from compareTo, and DrawDateImpl answers
     * -1 against it, so every draw sorts before "today".
     */
    public DrawDate getToday() {
        if (schedule.isDrawNumberUsed()) {
            //iz drawnumbera se ne može ustanoviti kad je danas
            DrawDate rv = new DrawDate() {

                @Override
                public int compareTo(DrawDate o) {
                    return 1;
                }
            };
            return rv;
        }

        // Date schedules use the current date and time with draw id -1; DrawDateImpl drops the
        // time part.
        if (getDateType() == DateType.YearAndMonthAndDay) {
            return createDrawDate(new Date(), -1);
        }
        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int week = c.get(Calendar.WEEK_OF_YEAR);
        DayOfWeek dayOfWeek = DayOfWeek.fromInt(c.get(Calendar.DAY_OF_WEEK));
        c.add(Calendar.DAY_OF_YEAR, -7);
        int prevWeek = c.get(Calendar.WEEK_OF_YEAR);
        int prevYear = c.get(Calendar.YEAR);
        // Example: Calendar puts 30 December in week 1, while 7 days earlier is week 52 of the
        // same year. The gap of 51 is over 10, so the week becomes 53. The prevWeek < 53 check
        // keeps the result within 53.
        if (prevYear == year && prevWeek - week > 10 && prevWeek < 53) {
            // late December already counted as week 1: keep the week within the current year
            week = prevWeek + 1;
        }

        return createDrawDate(year, week, dayOfWeek, -1);
    }
}
