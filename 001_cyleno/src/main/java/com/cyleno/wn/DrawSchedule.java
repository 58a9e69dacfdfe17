/*
 * Builds a lottery draw schedule from an XML document and answers questions about it. The static
 * create method reads the first winning-numbers element and its display child for date settings,
 * then walks every draw element to collect labels per weekday. Those per-day label strings become
 * index lists into one shared label array, and the draw days are ordered from the configured first
 * day of the week. The accessors, isOutOfSchedule and countDrawsInDrawDay read that index map, and
 * compareTo ranks two schedules by their shape rather than by any date.
 */
package com.cyleno.wn;

import com.cyleno.core.api.UnsupportedLotteryException;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.ui.impl.Utilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.NbBundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class DrawSchedule implements Comparable {

    public static final int MIN_YEAR = 1900;
    public static final int MAX_YEAR = 3000;
    public static final int MIN_WEEK = 1;
    public static final int MAX_WEEK = 53;
    /**
     * Label that getDrawLabel returns for any negative draw id, meaning a draw outside the regular
     * labels.
     */
    static final String EXTRA_DRAW_LABEL = NbBundle.getMessage(DrawDateFactory.class, "Lbl_NotAvailable");
    //xml-tag metadata
    private static final String TAG_WINNING_NUMBERS = "winning-numbers";
    private static final String TAG_DISPLAY = "display";
    private static final String TAG_DRAW = "draw";
    private static final String ATTR_FIRST_DRAW = "first-draw";
    private static final String ATTR_FIRST_DAY_OF_WEEK = "first-day-of-week";
    private static final String ATTR_TYPE = "type";
    private static final String ATTR_DRAW_NUMBER = "draw-number";
    private static final String ATTR_DAY_OF_WEEK = "day-of-week";
    private static final String ATTR_LABEL = "label";
    private static final String ATTR_DATE_PATTERN = "date-pattern";
    /**
     * Label given to a draw day whose draw elements all have empty labels; it is appended last to
     * the label array.
     */
    private static final String DEFAULT_DRAW_LABEL = "1.";
    private final DateType dateType;
    private final boolean useDrawNumber;
    private final DayOfWeek firstDayOfWeek;
    /**
     * Days that have at least one draw, in week order starting at firstDayOfWeek, so positions
     * here are the day indexes used by countDrawsInDrawDay and compareTo.
     */
    private final DayOfWeek[] drawDays;
    private final String[] drawLabels;
    //map from DayOfWeek to the ids (indexes in drawLabels[]) of its draw labels
    private final Map<DayOfWeek, List<Integer>> drawDay2drawLabel;
    private final Date firstDrawDate;
    private final transient DateFormat datePattern;

    DrawSchedule(DateType dateType, boolean useDrawNumber, DayOfWeek firstDayOfWeek,
            DayOfWeek[] drawDays, String[] drawLabels, Map<DayOfWeek, List<Integer>> drawDay2drawLabel, Date firstDrawDate, DateFormat dateFormat) {

        this.dateType = dateType;
        this.useDrawNumber = useDrawNumber;
        this.drawDays = drawDays;
        this.drawLabels = drawLabels;
        this.drawDay2drawLabel = drawDay2drawLabel;
        this.firstDrawDate = firstDrawDate;
        this.firstDayOfWeek = firstDayOfWeek;
        this.datePattern = dateFormat;
    }

    /**
     * Expects at least one winning-numbers element containing a display element; only the first of
     * each is read. Any invalid first-draw date or inconsistent draw label raises
     * UnsupportedLotteryException instead of returning a partial schedule.
     */
    static DrawSchedule create(final Document doc) throws UnsupportedLotteryException {

        Element root = doc.getDocumentElement();
        NodeList nodes = root.getElementsByTagName(TAG_WINNING_NUMBERS);
        Element wn = (Element) nodes.item(0);

        String strFirstDrawDate = wn.getAttribute(ATTR_FIRST_DRAW);

        Date firstDrawDate = parseFirstDrawDate(strFirstDrawDate);
        if (null == firstDrawDate) {
            throw new UnsupportedLotteryException("Invalid date of the first draw: " + strFirstDrawDate);
        }
        String strFirstDayOfWeek = wn.getAttribute(ATTR_FIRST_DAY_OF_WEEK);
        // Any attribute value other than exactly "sun" keeps Monday as the start of the week.
        DayOfWeek firstDayOfWeek = DayOfWeek.Mon;
        if ("sun".equals(strFirstDayOfWeek)) {
            firstDayOfWeek = DayOfWeek.Sun;
        }
        nodes = wn.getElementsByTagName(TAG_DISPLAY);
        Element display = (Element) nodes.item(0);
        DateFormat dateFormat = null;
        String datePattern = display.getAttribute(ATTR_DATE_PATTERN);
        if (null != datePattern && !datePattern.trim().isEmpty()) {
            // SimpleDateFormat throws for a malformed pattern; the error is only logged, and the
            // medium-style date format of the default locale is used instead.
            try {
                dateFormat = new SimpleDateFormat(datePattern);
            } catch (Exception e) {
                Logger.getLogger(DrawSchedule.class.getName()).log(Level.INFO, "Invalid date pattern: " + datePattern, e);
            }
        }
        if (null == dateFormat) {
            dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
        }

        String strType = display.getAttribute(ATTR_TYPE);
        DateType dateType = DateType.YearAndMonthAndDay; //default value
        // Only the exact value "week" selects year-and-week dates; anything else keeps year, month
        // and day.
        if ("week".equals(strType)) {
            dateType = DateType.YearAndWeek;
        }
        String strDrawNumber = display.getAttribute(ATTR_DRAW_NUMBER);
        boolean useDrawNumber = false;
        if ("true".equals(strDrawNumber)) {
            useDrawNumber = true;
        }

        List<String> labels = new ArrayList<>(30);
        Map<DayOfWeek, List<String>> day2labels = new HashMap<>(7);
        NodeList draws = wn.getElementsByTagName(TAG_DRAW);
        int drawCount = draws.getLength();

        // Each label enters the global list once, in order of first appearance, and enters its
        // day's list at most once. An empty label is accepted only while its day has no labels
        // yet: "" followed by "A" on one day passes, but "A" followed by "" throws.
        for (int i = 0; i < drawCount; i++) {
            Element d = (Element) draws.item(i);
            String strDayOfWeek = d.getAttribute(ATTR_DAY_OF_WEEK);
            DayOfWeek dayOfWeek = DayOfWeek.fromString(strDayOfWeek);
            String strLabel = d.getAttribute(ATTR_LABEL).trim();

            List<String> dayLabels = day2labels.get(dayOfWeek);
            if (null == dayLabels) {
                dayLabels = new ArrayList<>(10);
                day2labels.put(dayOfWeek, dayLabels);
            }
            if (strLabel.length() > 0) {
                if (!labels.contains(strLabel)) {
                    labels.add(strLabel);
                }
                if (dayLabels.contains(strLabel)) {
                    throw new UnsupportedLotteryException("Duplicate draw label: [" + strLabel + "]");
                }
                dayLabels.add(strLabel);
            } else if (!dayLabels.isEmpty()) {
                throw new UnsupportedLotteryException("Undefined draw label for: " + dayOfWeek.toString());
            }
        }

        // add the default draw label "1." if a day of draw is defined w/o a label
        boolean isDefaultDrawLabelUsed = false;
        // Days listed only with empty labels still have empty lists here; giving them the default
        // label makes every day in the map own at least one draw.
        for (DayOfWeek day : day2labels.keySet()) {
            List<String> dayLabels = day2labels.get(day);
            if (dayLabels.isEmpty()) {
                dayLabels.add(DEFAULT_DRAW_LABEL);
                isDefaultDrawLabelUsed = true;
            }
        }
        // Sized by the number of distinct draw days and filled by walking the week from
        // firstDayOfWeek, so the order does not depend on the order of the XML elements.
        DayOfWeek[] drawDays = new DayOfWeek[day2labels.size()];
        int index = 0;
        for (DayOfWeek day : DayOfWeek.week(firstDayOfWeek)) {
            if (null != day2labels.get(day)) {
                drawDays[index++] = day;
            }
        }
        if (isDefaultDrawLabelUsed) {
            labels.add(DEFAULT_DRAW_LABEL);
        }
        String[] arrLabels = labels.toArray(new String[labels.size()]);
        // Replaces each day's label strings with their positions in arrLabels; with labels ["A",
        // "B"], a day listing only "B" maps to [1].
        Map<DayOfWeek, List<Integer>> day2labelIndex = new HashMap<DayOfWeek, List<Integer>>(day2labels.size());
        for (DayOfWeek day : day2labels.keySet()) {
            List<String> dayLabels = day2labels.get(day);
            ArrayList<Integer> indexes = new ArrayList<Integer>(dayLabels.size());
            for (String label : dayLabels) {
                indexes.add(labels.indexOf(label));
            }
            day2labelIndex.put(day, indexes);
        }

        return new DrawSchedule(dateType, useDrawNumber, firstDayOfWeek, drawDays, arrLabels, day2labelIndex, firstDrawDate, dateFormat);
    }

    public DayOfWeek getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    // Returns non-empty string, may return a special value EXTRA_DRAW_LABEL if drawId < 0
    public String getDrawLabel(final int drawId) {
        // Valid ids run from 0 to drawLabels.length - 1; an id that is too large throws, while a
        // negative id is accepted as an extra draw.
        if (drawId >= drawLabels.length) {
            throw new IllegalArgumentException("Invalid draw id: " + drawId);
        }
        if (drawId < 0) {
            return EXTRA_DRAW_LABEL;
        }
        return drawLabels[drawId];
    }

    public int getDrawDayCount() {
        return drawDays.length;
    }

    public DayOfWeek[] getDaysOfWeek() {
        DayOfWeek[] res = new DayOfWeek[drawDays.length];
        System.arraycopy(drawDays, 0, res, 0, drawDays.length);
        return res;
    }

    /**
     * Returns null for a day without draws; otherwise a new array of label ids in the order the
     * labels appeared for that day.
     */
    public int[] getDrawsFor(DayOfWeek day) {
        List<Integer> ids = drawDay2drawLabel.get(day);
        if (null == ids) {
            return null;
        }
        int[] res = new int[ids.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = ids.get(i);
        }
        return res;
    }

    public String[] getDrawLabels() {
        return Utilities.copyArray(drawLabels);
    }

    public int getDrawLabelCount() {
        return drawLabels.length;
    }

    public DateType getDateType() {
        return dateType;
    }

    public boolean isDrawNumberUsed() {
        return useDrawNumber;
    }

    /**
     * Only a DrawDateImpl can fit the schedule. It fits when its day index is non-negative, its
     * day has an entry in the map, and its draw id is either one of that day's ids or negative on
     * a day whose id list is empty.
     */
    public boolean isOutOfSchedule(DrawDate date) {
        if (date instanceof DrawDateImpl) {
            DrawDateImpl dateImpl = (DrawDateImpl) date;
            if (dateImpl.getDayIndex() < 0) {
                return true;
            }
            DayOfWeek dayOfWeek = dateImpl.getDayOfWeek();
            List<Integer> drawsPerDay = drawDay2drawLabel.get(dayOfWeek);
            if (null == drawsPerDay) {
                return true;
            }
            int drawId = dateImpl.getDrawId();
            if (drawId < 0 && !drawsPerDay.isEmpty()) {
                return true;
            }
            if (drawId < 0 || drawsPerDay.contains(drawId)) {
                return false;
            }
            return true;
        }
        return true;
    }

    public Date getFirstDrawDate() {
        return new Date(firstDrawDate.getTime()); //defensive copy
    }

    public DateFormat getDatePattern() {
        // Returns the stored DateFormat instance itself, so every caller shares the same formatter
        // object.
        return datePattern;
    }

    /**
     * dayIndex is a position in drawDays, from 0 to getDrawDayCount() - 1, not a weekday ordinal;
     * a value outside that range throws ArrayIndexOutOfBoundsException.
     */
    int countDrawsInDrawDay(final int dayIndex) {
        DayOfWeek dayOfWeek = drawDays[dayIndex];
        return drawDay2drawLabel.get(dayOfWeek).size();
    }

    /**
     * Expects exactly eight digits: four for the year, then two for the month and two for the day.
     * The range checks reject obvious nonsense early, and the non-lenient Calendar rejects
     * impossible combinations such as day 31 in a 30-day month, because getTime then throws.
     */
    private static Date parseFirstDrawDate(String strFirstDrawDate) {
        if (strFirstDrawDate.length() != 8) {
            return null;
        }
        int firstYear;
        int firstMonth;
        int firstDay;
        try {
            firstYear = Integer.parseInt(strFirstDrawDate.substring(0, 4));
            firstMonth = Integer.parseInt(strFirstDrawDate.substring(4, 6));
            firstDay = Integer.parseInt(strFirstDrawDate.substring(6, 8));
        } catch (NumberFormatException nfE) {
            return null;
        }
        if (firstYear < MIN_YEAR || firstYear > MAX_YEAR) {
            return null;
        }
        if (firstMonth < 1 || firstMonth > 12) {
            return null;
        }
        if (firstDay < 1 || firstDay > 31) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setLenient(false);
        // Clearing first sets the time-of-day fields to zero, so the result is midnight in the
        // default time zone rather than the current time.
        c.clear();
        c.set(firstYear, firstMonth - 1, firstDay);
        try {
            return c.getTime();
        } catch (IllegalArgumentException iaE) {
            return null;
        }
    }

    // Returns 0 if both schedules have the same shape, 1 if this schedule has more
    // draw days, labels or draws per day than the other one, and -1 otherwise
    @Override
    public int compareTo(Object o) {

        if (!(o instanceof DrawSchedule)) {
            return 1;
        }
        DrawSchedule other = (DrawSchedule) o;
        // A different date type counts as larger, whatever the sizes of the two schedules.
        if (!this.dateType.equals(other.dateType)) {
            return 1;
        }
        if (drawDays.length > other.drawDays.length) {
            return 1;
        }
        boolean equal = (drawDays.length == other.drawDays.length);
        if (drawLabels.length > other.drawLabels.length) {
            return 1;
        }
        equal &= (drawLabels.length == other.drawLabels.length);
        // This loop runs only when the other schedule has at least as many draw days, because of
        // the earlier return, so other.drawDays[i] is always in range. Days are compared by
        // position, not by weekday.
        for (int i = 0; i < drawDays.length; i++) {
            int myDrawCount = drawDay2drawLabel.get(drawDays[i]).size();
            int otherDrawCount = other.drawDay2drawLabel.get(other.drawDays[i]).size();
            if (myDrawCount > otherDrawCount) {
                return 1;
            }
            equal &= (myDrawCount == otherDrawCount);
        }
        // The first day of the week affects only equality: two schedules with identical counts but
        // different start days give -1 in both directions.
        equal &= (firstDayOfWeek.equals(other.firstDayOfWeek));
        return equal ? 0 : -1;
    }
}
