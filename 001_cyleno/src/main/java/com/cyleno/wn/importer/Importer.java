/*
 * Turns pasted or loaded draw text into validated draws and stores them in the shared
 * winning-numbers model. doImport(InputSource) runs a fixed pipeline: toLines drops blank lines,
 * join merges groups of lines into records, toFields cleans each record and splits it into fields,
 * and toDraws maps the fields to dates and numbers through the FieldMapping from ImportSettings.
 * Parsing helpers signal failure with a negative value or null, so toDraws skips that row instead
 * of stopping the import. The game rules (ticket config, schedule, factories, sorter, validator)
 * are read once from the WinningNumbersImpl singleton when the importer is built.
 */
package com.cyleno.wn.importer;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.core.api.wn.DrawFactory;
import com.cyleno.core.api.wn.DrawSorter;
import com.cyleno.core.api.wn.DrawValidator;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.DrawDateFactory;
import com.cyleno.wn.DrawSchedule;
import com.cyleno.wn.WinningNumbersImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

class Importer {

    private final TicketConfig config;
    private final WinningNumbersImpl wn;
    private final DrawFactory drawFactory;
    private final DrawDateFactory dateFactory;
    private final DrawSchedule schedule;
    private final DrawSorter sorter;
    private final DrawValidator validator;
    private final ImportSettings settings;
    /**
     * Captured once at construction and used as the upper bound for four-digit years, so a year
     * later than the construction year is rejected.
     */
    private final int currentYear;

    private Importer(ImportSettings settings) {
        this.settings = settings;
        this.config = WinningNumbersImpl.getInstance().getDrawConfig();
        this.wn = WinningNumbersImpl.getInstance();
        this.drawFactory = wn.getDrawFactory();
        this.dateFactory = wn.getDrawDateFactory();
        this.schedule = wn.getDrawSchedule();
        this.sorter = wn.getDrawSorter();
        this.validator = wn.getDrawValidator();

        Calendar c = Calendar.getInstance();
        this.currentYear = c.get(Calendar.YEAR);
    }

    public static Importer create() {
        return create(new ImportSettings());
    }

    public static Importer create(ImportSettings settings) {
        return new Importer(settings);
    }

    /**
     * Order matters: join counts records in non-blank lines, so blank lines are removed first.
     * toFields is called with includeShortLines false, so only rows with enough numeric fields
     * reach toDraws.
     */
    void doImport(InputSource input) {
        String rawData = input.getRawData();

        // go through preprocessing
        String[] lines = toLines(rawData);
        lines = join(lines);
        String[][] fields = toFields(lines, false);
        List<Draw> draws = toDraws(fields);
        doImport(draws);
    }

    void doImport(List<Draw> drawsToImport) {
        String message = null;

        // With the add-new-only setting, the count returned by addDraws is reported under Lbl_NEW.
        // Otherwise addOrReplaceDraws is used and its count is reported as imported. notifyLater
        // shows the message without blocking the caller.
        if (settings.isAddNewDrawsOnly()) {
            int count = WinningNumbersImpl.getInstance().addDraws(drawsToImport);
            message = NbBundle.getMessage(Importer.class, "Lbl_NEW", count);
        } else {
            int count = WinningNumbersImpl.getInstance().addOrReplaceDraws(drawsToImport);
            message = NbBundle.getMessage(Importer.class, "Lbl_DRAWS_IMPORTED", count);
        }
        DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(message));
    }

    public String[] toLines(String text) {
        if (null == text) {
            text = "";
        }
        ArrayList<String> lines = new ArrayList<String>();
        // Splits on LF or CRLF. Every line is trimmed and blank ones are skipped, so a null or
        // all-blank text yields an empty array.
        String[] split = text.split("\n|\r\n");
        for (String line : split) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            lines.add(line);
        }

        return lines.toArray(new String[lines.size()]);
    }

    /**
     * Rebuilds text from lines, trimming each one and ending every non-blank one with a newline;
     * blank entries disappear.
     */
    public String toText(String[] lines) {
        StringBuilder res = new StringBuilder();

        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            } else {
                res.append(line);
                res.append("\n");
            }
        }

        return res.toString();
    }

    public String[] join(String[] lines) {
        // Values below 2 return the input array unchanged.
        int linesToJoin = settings.getLinesToJoin();
        if (linesToJoin < 2) {
            return lines;
        }

        int lineCount = lines.length / linesToJoin;
        if (lines.length % linesToJoin > 0) {
            lineCount++;
        }
        ArrayList<String> res = new ArrayList<String>(lines.length / linesToJoin + 1);

        for (int i = 0; i < lines.length; i++) {
            String newLine = lines[i];
            for (int j = 1; j < linesToJoin; j++) {
                if (i + j >= lines.length) {
                    break;
                }
                newLine += " " + lines[i + j];
            }
            i += (linesToJoin - 1);

            res.add(newLine);
        }

        return res.toArray(new String[res.size()]);
    }

    public String[][] toFields(final String[] lines, boolean includeShortLines) {
        ArrayList<String[]> res = new ArrayList<String[]>();

        String separators = settings.getSeparators();

        for (String line : lines) {
            // remove quotes and brackets:
            line = line.replaceAll("\"", " ");
            line = line.replaceAll("\\(", " ");
            line = line.replaceAll("\\)", " ");
            line = line.replaceAll("\\[", " ");
            line = line.replaceAll("\\]", " ");
            line = line.replaceAll("'", " ");

            // Quotes and brackets became spaces above; runs of whitespace now collapse to one
            // space before the line is split on the configured separator regex.
            line = line.replaceAll("\\s+", " ");
            String[] split = line.split(separators);
            // Otherwise a row needs at least two fields and at least as many non-negative integer
            // fields as main plus bonus numbers. With 6 main numbers and 1 bonus number, 7 numeric
            // fields are required.
            if (includeShortLines) {
                res.add(split);
            } else if (split.length < 2) {
                continue;
            } else {
                // exclude lines which don't have minimum # of number fields
                int numberCount = countNumberFields(split);
                if (numberCount >= getMinNumberFieldsCount()) {
                    res.add(split);
                }
            }
        }

        return res.toArray(new String[res.size()][]);
    }

    public List<Draw> toDraws(String[][] rawData) {
        // Tracks dates already taken, so only the first valid draw per date is kept. A date is
        // recorded only after its draw validates, so a later row with the same date can still
        // replace an invalid earlier one.
        Set<DrawDate> usedDates = new HashSet<DrawDate>(rawData.length);
        ArrayList<Draw> res = new ArrayList<Draw>(rawData.length);
        for (int i = 0; i < rawData.length; i++) {
            DrawDate date = null;
            // Any exception thrown while reading the date, such as one for an impossible calendar
            // date, skips the row.
            try {
                date = parseDate(rawData[i]);
            } catch (Exception e) {
            }

            if (null == date) {
                continue;
            }

            if (usedDates.contains(date)) {
                continue;
            }

            int[] mainNumbers = parseMainNumbers(rawData[i]);
            if (null == mainNumbers) {
                continue;
            }
            int[] bonusNumbers = parseBonusNumbers(rawData[i]);
            if (null == bonusNumbers) {
                continue;
            }
            // The draw is passed through the configured sorter before validation, so it is
            // validated and stored in the sorter's order.
            Draw d = drawFactory.createDraw(date, mainNumbers, bonusNumbers);
            d = sorter.sort(d);
            if (validator.isValid(d)) {
                res.add(d);
                usedDates.add(date);
            }
        }

        return res;
    }

    private DrawDate parseDate(String[] fields) {
        DrawDate res = null;
        FieldMapping fm = settings.getFieldMapping();

        // default draw id (for games with 1 draw per date):
        int drawId = 0;
        // A draw id is parsed only when the schedule has more than one draw label; otherwise every
        // draw uses 0.
        if (schedule.getDrawLabelCount() > 1) {
            drawId = parseDrawId(fields);
        }

        int drawNumber = -1;
        // When the schedule uses draw numbers, a missing, non-numeric or non-positive draw number
        // makes the row unusable.
        if (schedule.isDrawNumberUsed()) {
            drawNumber = toInteger(fields, FieldType.DrawNumber, 1, Integer.MAX_VALUE);
            if (drawNumber < 0) {
                return null;
            }
        }

        if (schedule.getDateType() == DateType.YearAndMonthAndDay) {
            // first try to derive full date from single string
            Date calendarDate = null;
            int fullDateIndex = fm.getDateIndex(FieldType.Date_YearMonthDay);
            if (fullDateIndex < 0) {
                // no full date field mapped - combine year, month and day fields:
                int year = parseYear(fields);
                int month = parseMonth(fields);
                int day = toInteger(fields, FieldType.Date_DayOfMonth, 1, 31);

                // The calendar is non-lenient, so getTime throws for an impossible combination
                // such as day 31 in a 30-day month or a -1 from a failed field, and toDraws then
                // skips the row. The month is zero-based here, matching parseMonth.
                Calendar c = Calendar.getInstance();
                c.clear();
                c.setLenient(false);
                c.set(year, month, day);
                calendarDate = c.getTime();
            } else if ((fullDateIndex >= 0) && (fullDateIndex < fields.length)) {
                // A full date is parsed with the user's pattern. A parse failure leaves the date
                // null, and the row is skipped.
                SimpleDateFormat sdf = new SimpleDateFormat(settings.getFullDatePattern());
                try {
                    calendarDate = sdf.parse(fields[fullDateIndex]);
                } catch (ParseException ex) {
                }
            }
            if (null == calendarDate) {
                return null;
            }

            if (schedule.isDrawNumberUsed()) {
                res = dateFactory.createDrawDate(drawNumber, calendarDate, drawId);
            } else {
                res = dateFactory.createDrawDate(calendarDate, drawId);
            }
        } else {
            // year-week-dow date type:
            int year = toInteger(fields, FieldType.Date_Year, 1900, currentYear);
            int week = toInteger(fields, FieldType.Date_WeekOfYear, 1, 53);
            DayOfWeek dayOfWeek = parseDayOfWeek(fields);

            if (schedule.isDrawNumberUsed()) {
                res = dateFactory.createDrawDate(drawNumber, year, week, dayOfWeek, drawId);
            } else {
                res = dateFactory.createDrawDate(year, week, dayOfWeek, drawId);
            }
        }

        return res;
    }

    private int[] parseMainNumbers(String[] fields) {
        FieldMapping fm = settings.getFieldMapping();
        int[] res = new int[config.getMainNumberCount()];

        // The pick-N path reads one digit per number from a single field. It applies only to games
        // without a single main pool that have that field mapped. For three numbers, "3705" gives
        // 3, 7 and 0, each checked against the number range. If the string is too short or any
        // digit fails, the per-field mapping below is used instead.
        if (!config.isSingleMainPool()
                && (fm.getPickNNumbersIndex() >= 0)) {
            // try to pick one digit per number from a single string
            int pickNIndex = fm.getPickNNumbersIndex();
            if ((pickNIndex >= 0)
                    && (pickNIndex < fields.length)) {
                String numbers = fields[pickNIndex];
                numbers = numbers.trim();
                if (numbers.length() >= res.length) {
                    boolean valid = true;
                    for (int i = 0; i < res.length; i++) {
                        int num = toInteger(numbers.substring(i, i + 1), config.getMinNumber(), config.getMaxNumber());
                        if (num < 0) {
                            valid = false;
                            break;
                        }
                        res[i] = num;
                    }
                    if (valid) {
                        return res;
                    }
                }
            }
        }

        // Each main number needs its own mapped field inside the row. Any missing index or
        // out-of-range value rejects the whole row with null.
        for (int i = 0; i < res.length; i++) {
            int fieldIndex = fm.getMainNumberIndex(i);
            if (fieldIndex < 0 || fieldIndex >= fields.length) {
                return null;
            }
            int num = toInteger(fields[fieldIndex], config.getMinNumber(), config.getMaxNumber());
            if (num < 0) {
                return null;
            }
            res[i] = num;
        }

        return res;
    }

    private int[] parseBonusNumbers(String[] fields) {
        FieldMapping fm = settings.getFieldMapping();
        int[] res = new int[config.getBonusNumberCount()];

        for (int i = 0; i < res.length; i++) {
            int fieldIndex = fm.getBonusNumberIndex(i);
            if (fieldIndex < 0 || fieldIndex >= fields.length) {
                return null;
            }
            // Each bonus position is checked against its own range from the ticket config.
            int num = toInteger(fields[fieldIndex], config.getMinBonus(i), config.getMaxBonus(i));
            if (num < 0) {
                return null;
            }
            res[i] = num;
        }

        return res;
    }

    /**
     * Convert string to integer.
     *
     * @param value The string value to parse
     * @param minValue The min value allowed (otherwise -1 is returned)
     * @param maxValue The max value allowed (otherwise -1 is returned)
     * @return the parsed integer if valid, otherwise -1
     */
    private int toInteger(String value, int minValue, int maxValue) {
        int res = -1;
        if (null == value) {
            return res;
        }
        // Surrounding whitespace is ignored. With the range 1..49, " 7 " gives 7, while "50" or
        // "x" give -1.
        value = value.trim();
        try {
            res = Integer.parseInt(value);
            if (res < minValue || res > maxValue) {
                res = -1;
            }
        } catch (java.lang.NumberFormatException nfE) {
        }

        return res;
    }

    private int toInteger(String[] fields, FieldType field, int minValue, int maxValue) {
        FieldMapping fm = settings.getFieldMapping();
        String value = null;

        // Field positions for every field type come from getDateIndex. An unmapped field falls
        // back to the mapping's default value. A mapped index beyond this row's length leaves the
        // value null, which gives -1.
        int fieldIndex = fm.getDateIndex(field);
        if (fieldIndex < 0) {
            value = fm.getDefaultValue(field);
        } else if (fieldIndex < fields.length) {
            value = fields[fieldIndex];
        }

        return toInteger(value, minValue, maxValue);
    }

    private int parseYear(String[] fields) {
        // try to parse 4-digit year:
        int year = toInteger(fields, FieldType.Date_Year, 1900, currentYear);
        if (year < 0) {
            // try to parse 2-digit year:
            year = toInteger(fields, FieldType.Date_Year, 0, 99);
            // "85" fails the four-digit range, passes 0..99 and becomes 1985; "12" becomes 2012.
            if (year >= 0) {
                // Assume all 2-digit years 30 and above are 19xx
                // and all years below 30 are 20xx
                if (year >= 30) {
                    year = year + 1900;
                } else {
                    year = year + 2000;
                }
            }
        }

        return year;
    }

    private int parseMonth(String[] fields) {
        FieldMapping fm = settings.getFieldMapping();
        String value = null;

        // An unmapped or out-of-range index falls back to the default month value.
        int fieldIndex = fm.getDateIndex(FieldType.Date_Month);
        if (fieldIndex < 0 || fieldIndex >= fields.length) {
            value = fm.getDefaultValue(FieldType.Date_Month);
        } else if (fieldIndex < fields.length) {
            value = fields[fieldIndex];
        }
        if (null == value) {
            return -1;
        }

        // abbreviated month name?
        Date date = null;
        try {
            // An abbreviated month name is tried in the default locale first and then in English.
            date = new SimpleDateFormat("MMM").parse(value);
        } catch (ParseException e) {
            // maybe not in default locale then?
            try {
                date = new SimpleDateFormat("MMM", Locale.ENGLISH).parse(value);
            } catch (ParseException e2) {
            }
        }

        int month = -1;
        // Calendar months are zero-based, so "Mar" and "3" both give 2. A value that is neither a
        // name nor a number gives a negative month, which the non-lenient calendar in parseDate
        // rejects.
        if (null != date) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.setTime(date);
            month = c.get(Calendar.MONTH);
        } else {
            // assume numeric month
            month = toInteger(value, 1, 12) - 1;
        }

        return month;
    }

    /**
     * Parses an integer draw id which identifies the draw if multiple draws are stored per date.
     *
     * @param fields All input fields to search draw id in
     * @return 0 if no draw id value is present, -1 if the value is not a known draw label
     */
    private int parseDrawId(String[] fields) {
        FieldMapping fm = settings.getFieldMapping();
        String value = null;

        // The draw label is read from the NumberSet field position or its default value.
        int fieldIndex = fm.getDateIndex(FieldType.NumberSet);
        if (fieldIndex < 0) {
            value = fm.getDefaultValue(FieldType.NumberSet);
        } else if (fieldIndex < fields.length) {
            value = fields[fieldIndex];
        }
        if (null == value) {
            return 0;
        }
        Integer id = fm.translateDrawLabel(value);
        if (null == id) {
            return -1;
        }

        return id;
    }

    private DayOfWeek parseDayOfWeek(String[] fields) {
        FieldMapping fm = settings.getFieldMapping();
        String value = null;

        int fieldIndex = fm.getDateIndex(FieldType.Date_DayOfWeek);
        if (fieldIndex < 0) {
            value = fm.getDefaultValue(FieldType.Date_DayOfWeek);
        } else if (fieldIndex < fields.length) {
            value = fields[fieldIndex];
        }
        if (null == value) {
            return null;
        }

        // abbreviated day of week name?
        Date date = null;
        try {
            // A day name is tried in the default locale first and then in English. A value that
            // matches neither gives null.
            date = new SimpleDateFormat("EEE").parse(value);
        } catch (ParseException e) {
            // maybe not in default locale then?
            try {
                date = new SimpleDateFormat("EEE", Locale.ENGLISH).parse(value);
            } catch (ParseException e2) {
            }
        }
        if (null == date) {
            return null;
        }

        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTime(date);
        // The value follows Calendar.DAY_OF_WEEK numbering, which starts at 1 for Sunday, and is
        // passed as is to DayOfWeek.fromInt.
        int day = c.get(Calendar.DAY_OF_WEEK);
        DayOfWeek dayOfWeek = DayOfWeek.fromInt(day);

        return dayOfWeek;
    }

    private int getMinNumberFieldsCount() {
        // The sum of the main and bonus counts is the minimum number of numeric fields toFields
        // requires of a row.
        TicketConfig tc = WinningNumbersImpl.getInstance().getDrawConfig();
        int count = tc.getMainNumberCount();
        count += tc.getBonusNumberCount();

        return count;
    }

    private int countNumberFields(String[] fields) {
        int count = 0;
        // Counts fields that parse as non-negative integers after trimming. Null, blank and
        // non-numeric fields are ignored, so "12", " 07" and "0" count, but "-3" and "May" do not.
        for (String s : fields) {
            if (null == s) {
                continue;
            }
            s = s.trim();
            if (s.isEmpty()) {
                continue;
            }

            try {
                int num = Integer.parseInt(s);
                if (num >= 0) {
                    count++;
                }
            } catch (java.lang.NumberFormatException nfE) {
                // no prob, not a number field
            }
        }

        return count;
    }

    ImportSettings getSettings() {
        return settings;
    }
}
