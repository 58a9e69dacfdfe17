/*
 * Downloads the history of a game with 20 numbers drawn from 80, drawn twice daily, from four
 * published spreadsheet pages. Each page is read as HTML and flattened into plain text lines.
 * Those lines go through a DefaultCalendarDateReader whose line processor, date parser and
 * draw-index parser are all one stateful DateParser. The DateParser tracks the year and month from
 * heading lines as it sees them, then builds each draw's date from that state plus the day field.
 */
package com.cyleno.wn.update.europe;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.HtmlReader;
import com.cyleno.wn.update.JackpotWinningNumbersSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PL_MultiMulti extends JackpotWinningNumbersSource {

    public PL_MultiMulti() {
        super("_europe/PL_multimulti", "Multi Multi", "Poland");
    }

    @Override
    protected int getMaxNumber() {
        return 80;
    }

    @Override
    protected int getMainNumberCount() {
        return 20;
    }

    @Override
    protected int getBonusNumberCount() {
        return 0;
    }

    @Override
    protected DateType getDrawDateType() {
        return DateType.YearAndMonthAndDay;
    }

    @Override
    protected DayOfWeek[] getDrawDays() {
        // Every weekday appears twice, which matches the two draw indices, 0 and 1, that
        // DateParser hands out per day.
        return new DayOfWeek[]{DayOfWeek.Mon, DayOfWeek.Mon, DayOfWeek.Tue, DayOfWeek.Tue, DayOfWeek.Wed, DayOfWeek.Wed, DayOfWeek.Thu, DayOfWeek.Thu, DayOfWeek.Fri, DayOfWeek.Fri, DayOfWeek.Sat, DayOfWeek.Sat, DayOfWeek.Sun, DayOfWeek.Sun};
    }

    @Override
    public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
        // All four pages are added to one list in a fixed order. Cancellation is checked at the
        // start of each page, so a cancelled task returns whatever has been gathered so far.
        ArrayList<Draw> res = new ArrayList<Draw>(5000);
        download(URL1, taskAccessor, res);
        download(URL2, taskAccessor, res);
        download(URL3, taskAccessor, res);
        download(URL4, taskAccessor, res);
        return res;
    }

    /**
     * Loads the whole page into memory before parsing. Table rows become lines and cell borders
     * become spaces, so each table row turns into a single space-separated line. Reading stops
     * early if cancellation is requested. A new DateParser is made for each page, so the year and
     * month state from one page never carries over to the next.
     */
    private void download(String url, TaskAccessor taskAccessor, List<Draw> draws) throws IOException {
        if (taskAccessor.isCancelRequested()) {
            return;
        }
        StringBuilder buffer = new StringBuilder();
        HtmlReader htmlReader = new HtmlReader(new BufferedReader(new InputStreamReader(openURL(url))));
        htmlReader.setTranslateTableRows2NewLines(true);
        htmlReader.setTranslateTableDelimiter2SpaceChar(true);
        String line;
        while ((line = htmlReader.readLine(taskAccessor)) != null && !taskAccessor.isCancelRequested()) {
            buffer.append(line);
            buffer.append("\n");
        }
        DateParser parser = new DateParser();
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
        reader.setFirstMainNumberFieldIndex(2);
        reader.setDrawIndexParser(parser);
        reader.setLineProcessor(parser);
        reader.setDateParser(parser);
        StringReader sr = new StringReader(buffer.toString());
        draws.addAll(reader.download(new BufferedReader(sr)));
    }

    /**
     * The reader calls processLine on each raw line, then toDate and toDrawIndex on its split
     * fields. The parser's state therefore depends on lines arriving in page order.
     */
    private static class DateParser implements DefaultCalendarDateReader.DrawIndexParser, DefaultCalendarDateReader.DateParser, DefaultCalendarDateReader.LineProcessor {

        @Override
        public short toDrawIndex(String[] splitLine) {
            if (splitLine.length < 2) {
                return -1;
            }
            String id = splitLine[1];
            if (id.equals(previousDrawId)) {
                previousDrawId = id;
                return 1;
            } else {
                previousDrawId = id;
                return 0;
            }
        }
        private String previousDrawId;
        private int currentYear = -1;
        private int currentMonth;
        private boolean validDate = false;

        @Override
        public Date toDate(String[] splitLine) {
            if (!validDate) {
                return null;
            }
            if (splitLine.length < 3 || splitLine.length > 50) {
                validDate = false;
                return null;
            }
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(Calendar.YEAR, currentYear);
            c.set(Calendar.MONTH, currentMonth);
            int dayOfMonth = DefaultCalendarDateReader.parseInt(splitLine, 1, 1, 31);
            if (dayOfMonth < 0) {
                return null;
            } else {
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                return c.getTime();
            }
        }

        @Override
        public String processLine(String inputLine) {
            inputLine = inputLine.replaceAll("\\s+", " ");
            // a January heading starts a new year; later lines holding the year start the following months
            if (inputLine.contains(JANUARY)) {
                validDate = false;
                previousDrawId = null;
                currentMonth = 0;
                String text = inputLine.substring(inputLine.lastIndexOf(JANUARY));
                int index = text.indexOf(".");
                if (index > 0) {
                    text = text.substring(index + 1);
                    text = text.trim();
                    try {
                        currentYear = Integer.parseInt(text);
                        if (currentYear >= 2011) {
                            validDate = true;
                        }
                    } catch (NumberFormatException nfe) {
                    }
                }
            } else if (currentYear > 0 && inputLine.contains(String.valueOf(currentYear))) {
                currentMonth++;
                validDate = true;
            }
            return inputLine;
        }
        private static final String JANUARY = "IANUARIE";
    }
    private final static String URL1 = "https://docs.google.com/spreadsheet/pub?key=0AhqFNdTrtj6udGU5OEc2dmxCQko5X0Vtamh4RDgzcFE&gid=8";
    private final static String URL2 = "https://docs.google.com/spreadsheet/pub?key=0AhqFNdTrtj6udGU5OEc2dmxCQko5X0Vtamh4RDgzcFE&gid=5";
    private final static String URL3 = "https://docs.google.com/spreadsheet/pub?key=0AhqFNdTrtj6udGU5OEc2dmxCQko5X0Vtamh4RDgzcFE&gid=0";
    private final static String URL4 = "https://docs.google.com/spreadsheet/pub?key=0AhqFNdTrtj6udGU5OEc2dmxCQko5X0Vtamh4RDgzcFE&gid=11";
}
