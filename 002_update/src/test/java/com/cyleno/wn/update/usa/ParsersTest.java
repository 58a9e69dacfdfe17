/*
 * Checks that the date parsers and the pick-N line processor accept good split lines and give null
 * for wrong dates, short lines or bad numbers, and that HtmlReader turns a small HTML page into
 * the expected text lines.
 */
package com.cyleno.wn.update.usa;

import com.cyleno.wn.update.HtmlReader;
import com.cyleno.wn.update.PickNSplitLineProcessor;
import com.cyleno.wn.update.europe.uk.DateParserImpl;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

import static com.cyleno.wn.update.DownloadTest.ACCESSOR;
import static org.junit.Assert.*;

/**
 * The readers' rules for wrong dates and bad lines: they give null, and the
 * line is left out.
 */
public class ParsersTest {

    // the way DefaultCalendarDateReader splits a line
    private static String[] split(String line) {
        // Slash, whitespace runs, colon, semicolon, comma, hyphen, double quote and percent each
        // end a field, so "20-Jan-2021,1" gives "20", "Jan", "2021", "1".
        return line.split("/|\\s+|:|;|,|-|\"|%");
    }

    @Test
    public void wrongDatesGiveNull() {
        DateParserImpl uk = new DateParserImpl();
        assertEquals(new GregorianCalendar(2021, 0, 20).getTime(), uk.toDate(split("20-Jan-2021,1,2,3,4,5,6")));
        // The format is not lenient, so 31 February gives null rather than rolling over to March;
        // the two-digit year fails the length check, and "DrawDate" gives fewer than three fields.
        assertNull(uk.toDate(split("31-Feb-2021,1,2,3,4,5,6")));
        assertNull(uk.toDate(split("20-Foo-2021,1,2,3,4,5,6")));
        assertNull(uk.toDate(split("20-Jan-21,1,2,3,4,5,6")));
        assertNull(uk.toDate(split("DrawDate")));

        CADateParserImpl ca = new CADateParserImpl();
        // The comma and the space after it leave an empty field 4, so the year is field 5; the
        // hyphen line splits into empty fields only, which String.split drops, so it is too short.
        assertEquals(new GregorianCalendar(2016, 0, 22).getTime(), ca.toDate(split("14123   Fri. Jan 22, 2016      3  1  7")));
        assertNull(ca.toDate(split("14124   Sat. Feb 30, 2016      3  1  7")));
        assertNull(ca.toDate(split("------  --------------------  ---------------")));
        assertNull(ca.toDate(split("Daily 3")));
    }

    @Test
    public void badLinesGiveNull() throws Exception {
        // The draw is in field 3 with three digits, and fields 0 to 2 are kept; "1x3", "1234" and
        // a line without field 3 give null.
        PickNSplitLineProcessor pick3 = new PickNSplitLineProcessor(3, 3, 0, 2);
        assertArrayEquals(new String[]{"09", "27", "2023", "1", "2", "3"}, pick3.processSplitLine(split("09/27/2023,123,6")));
        assertArrayEquals(new String[]{"09", "27", "2023", "0", "0", "7"}, pick3.processSplitLine(split("09/27/2023,7,7")));
        assertNull(pick3.processSplitLine(split("09/27/2023,1x3,6")));
        assertNull(pick3.processSplitLine(split("09/27/2023,1234,6")));
        assertNull(pick3.processSplitLine(split("09/27/2023")));

        // Style text, comments, a cell holding only a non-breaking space and an empty row give no
        // text, and entities are decoded; with rows on, a row's cells join by tabs, or by spaces
        // when asked.
        String page = "<html><head><style>td { color: red }</style></head><body><!-- 1 2 3 -->\n"
                + "<p>Results &amp; dates</p><table><tr><th>Date</th><th>Numbers</th></tr>\n"
                + "<tr><td>27.9.2023</td>\n<td>1</td><td>&#50;</td><td>&nbsp;</td></tr><tr></tr></table></body></html>";
        assertEquals(Arrays.asList("Results & dates", "Date", "Numbers", "27.9.2023", "1", "2"), lines(page, false, false));
        assertEquals(Arrays.asList("Results & dates", "Date\tNumbers", "27.9.2023\t1\t2"), lines(page, true, false));
        assertEquals(Arrays.asList("Results & dates", "Date Numbers", "27.9.2023 1 2"), lines(page, true, true));
    }

    private static List<String> lines(String page, boolean rows, boolean spaces) throws Exception {
        HtmlReader reader = new HtmlReader(new BufferedReader(new StringReader(page)));
        reader.setTranslateTableRows2NewLines(rows);
        reader.setTranslateTableDelimiter2SpaceChar(spaces);
        List<String> res = new ArrayList<String>();
        String line;
        while (null != (line = reader.readLine(ACCESSOR))) {
            res.add(line);
        }
        reader.close();
        return res;
    }
}
