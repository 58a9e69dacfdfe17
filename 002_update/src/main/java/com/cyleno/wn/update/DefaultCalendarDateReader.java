package com.cyleno.wn.update;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.core.api.wn.DrawFactory;
import com.cyleno.core.api.wn.DrawSorter;
import com.cyleno.core.api.wn.DrawValidator;
import com.cyleno.wn.WinningNumbersImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.openide.util.NbBundle;

// Reads draws from delimited text lines, one draw per line.
public class DefaultCalendarDateReader {
    public static interface DateParser {
        public Date toDate(String[] splitLine);
    }

    public static DateParser createDateParser(final String datePattern, final int fieldIndex) {
        // The returned parser shares this one SimpleDateFormat, which is not thread-safe.
        final DateFormat dateFormat = new SimpleDateFormat(datePattern);
        return new DateParser() {
            public Date toDate(String[] splitLine) {
                if (null == splitLine)
                    return null;
                if (splitLine.length <= fieldIndex)
                    return null;
                try {
                    return dateFormat.parse(splitLine[fieldIndex]);
                } catch (ParseException ex) {
                    return null;
                }
            }
        };
    }

    public static interface DrawDateParser {
        public DrawDate toDrawDate(String[] splitLine);
    }

    /**
     * A negative index drops the line.
     */
    public static interface DrawIndexParser {
        public short toDrawIndex(String[] splitLine);
    }

    public static interface DrawIndexParserEx extends DrawIndexParser {
        public short toDrawIndex(String[] splitLine, Date calendarDate);
    }

    public static interface DrawNumberParser {
        public int toDrawNumber(String[] splitLine);
    }

    /**
     * Returning null skips the line. The result is trimmed afterwards.
     */
    public static interface LineProcessor {
        public String processLine(String line);
    }

    /**
     * Returning null skips the line. The returned array must still meet the minimum field count.
     */
    public static interface SplitLineProcessor {
        public String[] processSplitLine(String[] line);
    }

    private final TaskAccessor taskAccessor;
    private int firstDateFieldIndex = 0;
    private int firstMainNumberFieldIndex = 3;
    private int firstBonusNumberFieldIndex = -1;
    private String requiredLineToken;
    private String rejectionLineToken;
    private int drawCounter = 0;
    private int[] dateFieldOrder;
    private DateParser dateParser;
    private DrawDateParser drawDateParser;
    private LineProcessor lineProcessor;
    private SplitLineProcessor splitLineProcessor;
    private short drawIndex;
    private DrawIndexParser drawIndexParser;
    private DrawNumberParser drawNumberParser;
    private boolean stripQuotes = false;
    private boolean keepInputStreamOpened = false;

    public DefaultCalendarDateReader(TaskAccessor taskAccessor) {
        this.taskAccessor = taskAccessor;
    }

    public void setFirstDateFieldIndex(int firstDateFieldIndex) {
        this.firstDateFieldIndex = firstDateFieldIndex;
    }

    public void setFirstMainNumberFieldIndex(int firstMainNumberFieldIndex) {
        this.firstMainNumberFieldIndex = firstMainNumberFieldIndex;
    }

    public void setFirstBonusNumberFieldIndex(int firstBonusNumberFieldIndex) {
        this.firstBonusNumberFieldIndex = firstBonusNumberFieldIndex;
    }

    public void setRejectionLineToken(String token) {
        this.rejectionLineToken = token;
    }

    public void setRequiredLineToken(String token) {
        this.requiredLineToken = token;
    }

    public void setDateFieldOrder(int[] calendarFields) {
        this.dateFieldOrder = calendarFields;
    }

    public void setDateParser(DateParser parser) {
        this.dateParser = parser;
    }

    public void setDrawDateParser(DrawDateParser parser) {
        this.drawDateParser = parser;
    }

    public void setDrawIndex(short drawIndex) {
        this.drawIndex = drawIndex;
    }

    public void setDrawIndexParser(DrawIndexParser parser) {
        this.drawIndexParser = parser;
    }

    public void setDrawNumberParser(DrawNumberParser parser) {
        this.drawNumberParser = parser;
    }

    public void setLineProcessor(LineProcessor lineProcessor) {
        this.lineProcessor = lineProcessor;
    }

    public void setSplitLineProcessor(SplitLineProcessor splitLineProcessor) {
        this.splitLineProcessor = splitLineProcessor;
    }

    public void setStripQuotes(boolean strip) {
        stripQuotes = strip;
    }

    public List<Draw> download(InputStream input) throws IOException {
        return download(new BufferedReader(new InputStreamReader(input)));
    }

    public List<Draw> download(BufferedReader reader) throws IOException {
        ArrayList<Draw> res = new ArrayList<Draw>(4000);
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        DrawSorter sorter = wn.getDrawSorter();
        DrawValidator validator = wn.getDrawValidator();
        DrawFactory factory = wn.getDrawFactory();
        TicketConfig config = Lottery.getCurrent().getDrawConfig();
        Draw d;
        String line;
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int year, month, day;
        // A line needs enough fields for the date and every main and bonus number. Example: date
        // index 0 needs 3 fields; main index 3 with 6 main numbers needs 9; bonus index -1 with 1
        // bonus needs 0. The result is 9.
        int minRequiredFieldCount = 3 + firstDateFieldIndex;
        minRequiredFieldCount = Math.max(minRequiredFieldCount, firstMainNumberFieldIndex + config.getMainNumberCount());
        minRequiredFieldCount = Math.max(minRequiredFieldCount, firstBonusNumberFieldIndex + config.getBonusNumberCount());
        int minNumber = config.getMinNumber();
        int maxNumber = config.getMaxNumber();
        // Only the range of bonus slot 0 is read. It is applied to every bonus number.
        int minBonus = config.getBonusNumberCount() > 0 ? config.getMinBonus(0) : 0;
        int maxBonus = config.getBonusNumberCount() > 0 ? config.getMaxBonus(0) : 0;
        // Cancelling stops the reading but still returns the draws read so far.
        while ((line = reader.readLine()) != null && !taskAccessor.isCancelRequested()) {
            if (null != lineProcessor) {
                line = lineProcessor.processLine(line);
                if (null == line)
                    continue;
            }
            line = trim(line);
            if (line.isEmpty())
                continue;
            if (null != requiredLineToken && !line.contains(requiredLineToken))
                continue;
            if (null != rejectionLineToken && line.contains(rejectionLineToken))
                continue;
            // Quotes are removed only after the token checks, so the tokens are matched against
            // the quoted text.
            if (stripQuotes)
                line = line.replaceAll("\"", "");
            // The split fields are what every index setting counts. Runs of whitespace count as
            // one separator, but the other separators do not merge. "12/31/2004" gives three
            // fields. A leading separator or a minus sign gives an empty field, which parseInt
            // rejects.
            String[] split = line.split("/|\\s+|:|;|,|-|\"|%");
            if (null != splitLineProcessor) {
                split = splitLineProcessor.processSplitLine(split);
                if (null == split)
                    continue;
            }
            if (split.length < minRequiredFieldCount)
                continue;
            DrawDate date = null;
            Date calendarDate = null;
            // A DrawDateParser takes priority over a DateParser, which takes priority over the
            // date fields. A full DrawDate from the first one also skips the draw index and draw
            // number parsing.
            if (null != drawDateParser) {
                date = drawDateParser.toDrawDate(split);
                if (null == date)
                    continue;
            } else if (null != dateParser) {
                calendarDate = dateParser.toDate(split);
                if (null == calendarDate)
                    continue;
            } else {
                // parseInt gives -1 for a missing, non-numeric or out-of-range field. Year must be
                // from 1900 to the current year.
                year = parseInt(split, getDateFieldIndex(Calendar.YEAR), 1900, currentYear);
                month = parseInt(split, getDateFieldIndex(Calendar.MONTH), 1, 12);
                day = parseInt(split, getDateFieldIndex(Calendar.DATE), 1, 31);
                if (day < 0 || year < 0 || month < 0)
                    continue;
                // clear() drops the current time, so the date is local midnight. Calendar is
                // lenient by default, so day 31 of a 30-day month rolls into the next month.
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.DATE, day);
                // Calendar months start at 0, and the file's months start at 1.
                c.set(Calendar.MONTH, month - 1);
                calendarDate = c.getTime();
            }
            if (null == date) {
                short dIndex = this.drawIndex;
                if (null != drawIndexParser) {
                    if (drawIndexParser instanceof DrawIndexParserEx)
                        dIndex = ((DrawIndexParserEx) drawIndexParser).toDrawIndex(split, calendarDate);
                    else
                        dIndex = drawIndexParser.toDrawIndex(split);
                    if (dIndex < 0)
                        continue;
                }

                // -1 selects the overload without a draw number. A parser result below 1 drops the
                // line.
                int drawNumber = -1;
                if (null != drawNumberParser) {
                    drawNumber = drawNumberParser.toDrawNumber(split);
                    if (drawNumber < 1)
                        continue;
                }
                try {
                    if (drawNumber > 0)
                        date = DrawDate.create(wn, drawNumber, calendarDate, dIndex);
                    else
                        date = DrawDate.create(wn, calendarDate, dIndex);
                } catch (IllegalArgumentException ex) {
                    continue;
                }
            }
            int[] mainNumbers = new int[config.getMainNumberCount()];
            int num;
            int read = 0;
            for (int i = 0; i < mainNumbers.length; i++) {
                num = parseInt(split, firstMainNumberFieldIndex + i, minNumber, maxNumber);
                if (num < 0) {
                    break;
                }
                mainNumbers[i] = num;
                read++;
            }
            if (read < mainNumbers.length)
                continue;
            int[] bonusNumbers = new int[config.getBonusNumberCount()];
            // Unlike main numbers, a bonus field that is missing or out of range does not reject
            // the line. That slot and all later ones stay 0.
            for (int i = 0; i < bonusNumbers.length; i++) {
                num = parseInt(split, firstBonusNumberFieldIndex + i, minBonus, maxBonus);
                if (num < 0) {
                    break;
                }
                bonusNumbers[i] = num;
            }
            d = factory.createDraw(date, mainNumbers, bonusNumbers);
            // Sorting happens before validation, so the validator sees the sorted draw.
            d = sorter.sort(d);
            if (validator.isValid(d)) {
                res.add(d);
                // drawCounter is kept on the instance, so the count carries over between download
                // calls.
                taskAccessor.progress(NbBundle.getMessage(DefaultCalendarDateReader.class, "Progress_DOWNLOADING_DRAWS", ++drawCounter));
            }
        }
        // Closing the BufferedReader also closes the wrapped stream.
        if (!keepInputStreamOpened)
            reader.close();
        return res;
    }

    public void setKeepInputStreamOpened(boolean keepOpened) {
        keepInputStreamOpened = keepOpened;
    }

    /**
     * Overridable so subclasses can change how lines are trimmed before filtering.
     */
    protected String trim(String line) {
        return line.trim();
    }

    /**
     * -1 is the only failure signal, so min must be 0 or more for the result to be unambiguous.
     */
    public static int parseInt(String[] fields, int pos, int min, int max) {
        if (pos >= fields.length || pos < 0)
            return -1;

        String value = fields[pos];
        int res = -1;
        try {
            res = Integer.parseInt(value);
        } catch (NumberFormatException nfE) {
        }
        if (res < min || res > max) {
            res = -1;
        }
        return res;
    }

    /**
     * Returns the position of the field in dateFieldOrder, shifted by firstDateFieldIndex. With no
     * order set, fields are month, day, year. A field type absent from the order throws, and
     * download does not catch this.
     */
    private int getDateFieldIndex(int fieldType) {
        int res = -1;
        if (null != dateFieldOrder) {
            for (int i = 0; i < dateFieldOrder.length; i++)
                if (dateFieldOrder[i] == fieldType) {
                    res = i;
                    break;
                }
        } else {
            switch (fieldType) {
            case Calendar.YEAR:
                res = 2;
                break;
            case Calendar.MONTH:
                res = 0;
                break;
            case Calendar.DATE:
                res = 1;
                break;

            }
        }
        if (res < 0)
            throw new IllegalArgumentException("Invalid date field type: " + fieldType);

        return res + firstDateFieldIndex;
    }
}
