/*
 * The tests run ImportData from loading to draws, then move the draws into WinningNumbersImpl and
 * the settings into preferences. The Powerball test loads a page from a local HttpServer through
 * UrlInputSource and joins its lines. It steps FieldMapping through its error messages, converts,
 * adds and replaces the draws, then stores and reloads the settings as a profile. The Sportka test
 * reads clipboard text with a header, week dates and a NumberSet column. It checks how the draw
 * labels become draw ids and how those ids fit the schedule.
 */
package com.cyleno.wn.importer;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.ui.UiTestLottery;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.DrawDateImpl;
import com.cyleno.wn.WinningNumbersImpl;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

import static org.junit.Assert.*;

/**
 * Import of winning numbers, the wizard's rules: a Powerball page read from a web
 * address on this machine with two lines per draw joined, fields mapped, bad
 * lines left out, new draws added or replaced, the settings kept as a profile;
 * Sportka's week dates with the draw of the day named in the text.
 */
public class ImporterTest {

    @Rule
    public UiTestLottery lottery = new UiTestLottery();

    @Test
    public void powerballFromWebJoinedMappedAddedReplacedAndKeptAsProfile() throws Exception {
        lottery.open("_usa/MULTISTATE_powerball");
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        // Two lines per draw, a date line then five main numbers and the Powerball, giving the six
        // lines asserted at 142.
        byte[] page = ("10/28/2026\n5 12 23 44 61 14\n11/14/2026\n2 7 30 45 58 70\n11/18/2026\n6 16 28 50 63 1\n").getBytes("UTF-8");
        // Port 0 lets the system choose a free port, read back at 132.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pb.txt", ex -> {
            // The length is sent before the body so the client reads exactly the page bytes; close
            // ends the exchange.
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        server.start();
        UrlInputSource url = new UrlInputSource(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/pb.txt");
        // The server stops in finally, and the lines are read from url after that, so doLoad must
        // already hold the whole page.
        try {
            assertTrue(url.doLoad());
        } finally {
            server.stop(0);
        }

        ImportData data = new ImportData();
        ImportSettings settings = data.getImportSettings();
        data.setInput(url);
        assertEquals(6, data.getLines().length);
        // Joining two lines gives three rows; "10/28/2026" splits into three fields, and with the
        // six numbers the first row has the nine fields asserted at 145.
        settings.setLinesToJoin(2);
        String[][] fields = data.toFields(data.join(), false);
        assertEquals("[10, 28, 2026, 5, 12, 23, 44, 61, 14]", Arrays.toString(fields[0]));

        FieldMapping fm = settings.getFieldMapping();
        FieldType main = fm.getFields()[1];
        FieldType powerball = fm.getFields()[2];
        // With nothing mapped, and again with only four main columns, the error asks for five main
        // columns. With five it moves on to the missing Powerball column, and adding it at index 8
        // clears the error.
        assertEquals(NbBundle.getMessage(FieldMapping.class, "Err_SelectXColumnsFor", 5, main.getDisplayName()), fm.checkMapping());
        fm.map(new FieldType[]{FieldType.Date_Month, FieldType.Date_DayOfMonth, FieldType.Date_Year, main, main, main, main});
        assertEquals(NbBundle.getMessage(FieldMapping.class, "Err_SelectXColumnsFor", 5, main.getDisplayName()), fm.checkMapping());
        fm.map(new FieldType[]{FieldType.Date_Month, FieldType.Date_DayOfMonth, FieldType.Date_Year, main, main, main, main, main});
        assertEquals(NbBundle.getMessage(FieldMapping.class, "Err_SelectAColFor", "Powerball"), fm.checkMapping());
        fm.map(new FieldType[]{FieldType.Date_Month, FieldType.Date_DayOfMonth, FieldType.Date_Year, main, main, main, main, main, powerball});
        assertNull(fm.checkMapping());
        // The date and all numbers come from columns, so no defaults are needed.
        assertFalse(fm.isDefaultsRequired());

        assertTrue(data.toDraws());
        List<Draw> draws = data.getDraws(); // the Powerball 70 is out of range: left out
        assertEquals(2, draws.size());
        DrawDateImpl first = (DrawDateImpl) draws.get(0).getDate();
        // Calendar months count from 0, hence Calendar.OCTOBER rather than 10.
        assertEquals(Arrays.asList(2026, Calendar.OCTOBER, 28), Arrays.asList(first.getYear(), first.getMonth(), first.getDayOfMonth()));
        // Index 1 is the 11/18 draw, because the 11/14 draw was left out.
        assertEquals("[6, 16, 28, 50, 63] [1]", Arrays.toString(draws.get(1).getNumbers(null)) + " " + Arrays.toString(draws.get(1).getBonuses(null)));
        assertFalse(data.hasOutOfSequenceDraws());

        // The second add returns 0 because both dates are already stored; addOrReplaceDraws counts
        // the one replaced Oct 28 draw, which keeps its place before the other.
        assertEquals(2, wn.addDraws(draws));
        assertEquals("add new draws only", 0, wn.addDraws(draws));
        Draw changed = wn.getDrawFactory().createDraw(first, new int[]{1, 2, 3, 4, 5}, new int[]{6});
        assertEquals(1, wn.addOrReplaceDraws(Collections.singletonList(changed)));
        assertEquals(Arrays.asList(changed, draws.get(1)), wn.getDraws());

        // The profile goes under the NbPreferences node "profiles/1.0" and is removed in finally,
        // so later runs start without it.
        settings.storeAs("vwn test profile");
        try {
            ImportSettings loaded = new ImportSettings().list().get("vwn test profile");
            assertEquals(2, loaded.getLinesToJoin());
            assertEquals(FieldType.Date_Month, loaded.getFieldMapping().getFieldTypeAt(0));
            // After reloading, column 8 still maps to the Powerball type.
            assertEquals(powerball, loaded.getFieldMapping().getFieldTypeAt(8));
            assertNull(loaded.getFieldMapping().checkMapping());
        } finally {
            NbPreferences.forModule(ImportSettings.class).node("profiles").node("1.0").remove("vwn test profile");
        }
    }

    @Test
    public void sportkaWeekDatesAndNamedDrawsOfTheDay() throws Exception {
        lottery.open("_europe/_cz/sportka");
        ImportData data = new ImportData();
        // Draw labels in the text are 1, 3, 2 and 1; the last line, with 50, is dropped, which
        // leaves three draws.
        data.setInput(new ClipboardInputSource(null, "Year Week Day Draw Numbers\n"
                + "2026 47 Wed 1 3 11 19 25 38 44 7\n"
                + "2026 47 Wed 3 2 8 15 27 33 49 21\n"
                + "2026 47 Sun 2 6 17 22 29 35 43 12\n"
                + "2026 47 Sun 1 5 9 13 31 40 50 1\n"));
        data.toFields(data.getLines(), false);
        assertEquals("the header has no numbers", 4, data.getFields().length);
        FieldMapping fm = data.getImportSettings().getFieldMapping();
        FieldType main = fm.getFields()[1];
        FieldType bonus = fm.getFields()[2];
        fm.map(new FieldType[]{FieldType.Date_Year, FieldType.Date_WeekOfYear, FieldType.Date_DayOfWeek, FieldType.NumberSet,
            main, main, main, main, main, main, bonus});
        assertNull(fm.checkMapping());
        // A NumberSet column without labels fails checkDefaults; label "1" becomes drawId 0 and
        // "2" becomes drawId 1.
        assertNotNull("the draws of a day need their names", fm.checkDefaults(null));
        fm.setDrawLabel(0, "1");
        fm.setDrawLabel(1, "2");
        assertNull(fm.checkDefaults(null));

        assertTrue(data.toDraws());
        List<Draw> draws = data.getDraws(); // 50 is out of range: left out
        assertEquals(3, draws.size());
        DrawDateImpl wed1 = (DrawDateImpl) draws.get(0).getDate();
        assertEquals(Arrays.asList(2026, 47, 0), Arrays.asList(wed1.getYear(), wed1.getWeekOfYear(), wed1.getDrawId()));
        assertEquals(DayOfWeek.Wed, wed1.getDayOfWeek());
        // "Wed 3" matches no label, so its drawId is -1 and the schedule treats the date as out of
        // schedule.
        DrawDateImpl unknown = (DrawDateImpl) draws.get(1).getDate(); // "Wed 3": no such draw of the day
        assertEquals(-1, unknown.getDrawId());
        assertTrue(data.hasOutOfSequenceDraws()); // the wizard leaves it out unless draws out of sequence are included
        assertTrue(WinningNumbersImpl.getInstance().getDrawSchedule().isOutOfSchedule(unknown));
        DrawDateImpl sun2 = (DrawDateImpl) draws.get(2).getDate();
        // "Sun 2" has label "2", set for drawId 1, so its date is in the schedule.
        assertEquals(Arrays.asList(DayOfWeek.Sun, 1), Arrays.asList(sun2.getDayOfWeek(), sun2.getDrawId()));
        assertFalse(WinningNumbersImpl.getInstance().getDrawSchedule().isOutOfSchedule(sun2));
    }
}
