/*
 * Builds WinningNumbersImpl from a small lottery XML for a Wednesday and Sunday lottery and checks
 * draw dates by day and by week, and draw sorting and validation. It also checks the date iterator
 * and saving to winningnumbers.db in a folder, then loading from it. Each open parses the XML into
 * a fresh lookup holding the folder and a draw factory, so each test gets its own instance.
 */
package com.cyleno.wn;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.core.api.wn.DrawFactory;
import com.cyleno.core.impl.Accessor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.w3c.dom.Document;

import static org.junit.Assert.*;

/**
 * Winning numbers of a Sportka-like lottery (draws on Wednesday and Sunday,
 * weeks start on Monday): dates, sorting, and the winningnumbers.db round trip.
 */
public class WinningNumbersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Config of the test draws: numbers 1–49, six main numbers.
     */
    private static final TicketConfig DRAW_CONFIG = Accessor.DEFAULT.createTicketConfig(1, 49, 6, true,
            new int[]{1}, new int[]{49}, new String[]{TicketConfig.MAIN_POOL}, null, true, true);

    /**
     * The parser reads the winning-numbers element and adds its objects to content. The folder and
     * draw factory put in first are there for it to find. dateType picks how dates are built and
     * compared, "date" or "week".
     */
    private static WinningNumbersImpl open(File dir, String dateType) throws Exception {
        String xml = "<lottery><winning-numbers first-draw=\"20000105\" first-day-of-week=\"mon\">"
                + "<display type=\"" + dateType + "\" draw-number=\"false\" date-pattern=\"dd.MM.yyyy\"/>"
                + "<draw day-of-week=\"wed\"/><draw day-of-week=\"sun\"/></winning-numbers></lottery>";
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        InstanceContent content = new InstanceContent();
        Lookup lookup = new AbstractLookup(content);
        content.add(dir);
        content.add(Accessor.DEFAULT.createDrawFactory(DRAW_CONFIG));
        WinningNumbersLotteryParser.create().parse(doc, lookup, content);
        return lookup.lookup(WinningNumbersImpl.class);
    }

    private static DrawDate day(WinningNumbersImpl wn, int year, int month, int dayOfMonth) {
        // A calendar day with 0 as the second argument.
        return DrawDate.create(wn, new GregorianCalendar(year, month, dayOfMonth).getTime(), (short) 0);
    }

    @Test
    public void dayAndWeekDatesCompare() throws Exception {
        WinningNumbersImpl byDay = open(tmp.newFolder(), "date");
        DrawDate wed = day(byDay, 2010, Calendar.MARCH, 3);
        DrawDate sun = day(byDay, 2010, Calendar.MARCH, 7);
        assertTrue(wed.compareTo(sun) < 0);
        assertEquals(0, wed.compareTo(day(byDay, 2010, Calendar.MARCH, 3)));
        assertEquals(wed, day(byDay, 2010, Calendar.MARCH, 3));

        WinningNumbersImpl byWeek = open(tmp.newFolder(), "week");
        // Calendar day constants as short, the type DrawDate.create takes.
        short sunday = Calendar.SUNDAY, wednesday = Calendar.WEDNESDAY;
        DrawDate w10sun = DrawDate.create(byWeek, (short) 2010, (short) 10, sunday, (short) 0);
        DrawDate w10wed = DrawDate.create(byWeek, (short) 2010, (short) 10, wednesday, (short) 0);
        DrawDate w11wed = DrawDate.create(byWeek, (short) 2010, (short) 11, wednesday, (short) 0);
        assertTrue(w10wed.compareTo(w10sun) < 0); // Sunday ends a week that starts on Monday
        assertTrue(w10sun.compareTo(w11wed) < 0);
        try {
            DrawDate.create(byWeek, (short) 2010, (short) 60, wednesday, (short) 0);
            fail("week 60");
        } catch (IllegalArgumentException e) {
            // expected: callers skip such lines
        }

        DrawFactory f = byWeek.getDrawFactory();
        // Created in reverse date order, so the sort below has to reorder them.
        Draw later = f.createDraw(w11wed, new int[]{1, 2, 3, 4, 5, 6}, new int[]{7});
        Draw earlier = f.createDraw(w10sun, new int[]{9, 8, 7, 6, 5, 4}, new int[]{3});
        List<Draw> draws = new ArrayList<Draw>(Arrays.asList(later, earlier));
        Collections.sort(draws);
        assertSame(earlier, draws.get(0));
        // The sorter orders the numbers ascending, 9…4 becoming 4…9, and keeps the date.
        Draw sorted = byWeek.getDrawSorter().sort(earlier);
        assertEquals("[4, 5, 6, 7, 8, 9]", Arrays.toString(sorted.getNumbers(null)));
        assertEquals(w10sun, sorted.getDate());
        assertTrue(byWeek.getDrawValidator().isValid(sorted));
        // Rejected because the bonus 6 repeats a main number.
        assertFalse(byWeek.getDrawValidator().isValid(f.createDraw(w10sun, new int[]{1, 2, 3, 4, 5, 6}, new int[]{6})));
        // Rejected because 0 is below the range 1–49.
        assertFalse(byWeek.getDrawValidator().isValid(f.createDraw(w10sun, new int[]{0, 2, 3, 4, 5, 6}, new int[]{7})));

        // the dates of the draws (e.g. Add missing draws) start with the first draw, Wednesday 5 January 2000
        Iterator<DrawDate> dates = byWeek.getDrawDateFactory().iterator();
        assertTrue(dates.hasNext());
        DrawDateImpl first = (DrawDateImpl) dates.next();
        // The expected week number comes from a default-locale Calendar set to 5 January 2000.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2000, Calendar.JANUARY, 5);
        assertEquals(2000, first.getYear());
        assertEquals(c.get(Calendar.WEEK_OF_YEAR), first.getWeekOfYear());
    }

    @Test
    public void drawsAreSavedAndLoaded() throws Exception {
        File dir = tmp.newFolder();
        WinningNumbersImpl wn = open(dir, "date");
        DrawFactory f = wn.getDrawFactory();
        Draw d1 = f.createDraw(day(wn, 2010, Calendar.MARCH, 7), new int[]{1, 12, 23, 34, 45, 46}, new int[]{2});
        Draw d2 = f.createDraw(day(wn, 2010, Calendar.MARCH, 3), new int[]{5, 6, 7, 8, 9, 10}, new int[]{49});
        // waitFinished blocks until the set is done, so the file check below sees the written
        // file.
        wn.set(Arrays.asList(d1, d2), Collections.<Draw>emptyList(), Collections.<DrawDate>emptyList()).waitFinished();
        assertTrue(new File(dir, "winningnumbers.db").isFile());

        WinningNumbersImpl reopened = open(dir, "date");
        final CountDownLatch loaded = new CountDownLatch(1);
        // Added before initialize so the load event can't fire unseen.
        reopened.addPropertyChangeListener(e -> {
            if ("wn_DrawsModified".equals(e.getPropertyName())) {
                loaded.countDown();
            }
        });
        reopened.initialize();
        // Draws are read only after the modified event, or 10 s at most.
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        // Passed as Mar 7 then Mar 3, the draws come back in date order.
        assertEquals(Arrays.asList(d2, d1), reopened.getDraws());
        assertFalse(reopened.isEmpty());
    }
}
