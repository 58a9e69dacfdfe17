package com.cyleno.wn.update;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.ui.UiTestLottery;
import com.cyleno.wn.WinningNumbersImpl;
import com.cyleno.wn.update.api.WinningNumbersSource;
import com.cyleno.wn.update.canada.Quebec49Source;
import com.cyleno.wn.update.europe.cz.SportkaSource;
import com.cyleno.wn.update.usa.MultiStatePowerballSource;
import com.cyleno.wn.update.usa.NY_LottoSource;
import com.cyleno.wn.update.usa.NY_Numbers;
import com.cyleno.wn.update.usa.TX_Cash5Source;
import com.cyleno.wn.update.usa.TX_Pick3Source;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.util.Lookup;

import static org.junit.Assert.*;

/**
 * One download per kind of source, from tiny samples in the sites' formats
 * served by the stand-in web server (stubs/webserver) through the setting
 * cyleno.update.server; and one download merged into the winning numbers.
 * Each sample has a broken line, which the reader leaves out.
 */
public class DownloadTest {

    /**
     * One temporary folder and one server serve every test in the class.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public UiTestLottery lottery = new UiTestLottery();

    private static Process server;
    private static File www;

    /**
     * Never cancels; ParsersTest uses it too.
     */
    public static final TaskAccessor ACCESSOR = new TaskAccessor() {
        @Override
        public boolean isCancelRequested() {
            return false;
        }

        @Override
        public void progress(String message) {
        }

        @Override
        public void abort() {
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        www = tmp.newFolder("www");
        File script = new File("../stubs/webserver/StandInWebServer.java");
        assertTrue("stand-in web server at " + script.getAbsolutePath(), script.isFile());
        // Runs the server's single source file with the JDK running the tests; its root is www,
        // and its address is read from the first output line.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                script.getPath(), www.getPath(), "0").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        String first = out.readLine(); // "Serving <root> on http://127.0.0.1:<port>"
        assertNotNull(first);
        System.setProperty(WinningNumbersSource.SERVER_PROPERTY, first.substring(first.lastIndexOf(' ') + 1));
        // The server's output must keep being read, or its pipe fills and the server blocks.
        Thread drain = new Thread(() -> {
            try {
                while (null != out.readLine()) {
                    // the server's request log
                }
            } catch (java.io.IOException ex) {
                // server stopped
            }
        });
        // A daemon, so it never keeps the test JVM alive.
        drain.setDaemon(true);
        drain.start();
    }

    @AfterClass
    public static void stopServer() {
        // Cleared so later test classes don't point at a stopped server.
        System.clearProperty(WinningNumbersSource.SERVER_PROPERTY);
        if (null != server) {
            server.destroy();
        }
    }

    // puts a file at <www>/<host>/<path>, the address without its scheme
    static void serve(String address, String content) throws Exception {
        // A query such as "?accessType=DOWNLOAD" stays part of the file name.
        File file = new File(www, address);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    static Draw draw(WinningNumbersImpl wn, DrawDate date, int[] numbers, int... bonuses) {
        // The expected draw goes through the same sorter as downloaded ones, so Sportka's unsorted
        // numbers still compare equal.
        return wn.getDrawSorter().sort(wn.getDrawFactory().createDraw(date, numbers, bonuses));
    }

    static DrawDate day(WinningNumbersImpl wn, int year, int month, int day, int drawIndex) {
        // month is 1-based here; GregorianCalendar's month is 0-based.
        return DrawDate.create(wn, new GregorianCalendar(year, month - 1, day).getTime(), (short) drawIndex);
    }

    @Test
    public void everySourceHasItsLottery() throws Exception {
        List<String> mismatches = new ArrayList<String>();
        int count = 0;
        for (WinningNumbersSource s : Lookup.getDefault().lookupAll(WinningNumbersSource.class)) {
            // Every registered source must extend AbstractWinningNumbersSource, or this cast
            // fails.
            AbstractWinningNumbersSource source = (AbstractWinningNumbersSource) s;
            Lottery opened = lottery.open(source.getId());
            assertNotNull(source.getId(), opened);
            assertTrue(source.getId(), source.isSupported(opened.getLotteryDir()));
            // Mismatches are collected, so one failure names every source whose lottery differs.
            String mismatch = source.checkLottery(WinningNumbersImpl.getInstance());
            if (null != mismatch) {
                mismatches.add(source.getClass().getSimpleName());
            }
            count++;
        }
        // The number of registered sources; adding or removing one changes it.
        assertEquals(62, count);
        assertEquals(Collections.emptyList(), mismatches);
    }

    @Test
    public void jackpotCsv() throws Exception {
        serve("data.ny.gov/api/views/6nbc-h7bj/rows.csv?accessType=DOWNLOAD",
                "Draw Date,Winning Numbers,Bonus #,Extra #\n"
                + "09/27/2023,03 11 27 36 41 57,08,\n"
                + "09/30/2023,05 12 19 33 44 59,21,\n"
                + "10/04/2023,01 02 03 04 05,06,\n"); // one number short: left out
        lottery.open("_usa/NY_lotto");
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        NY_LottoSource source = new NY_LottoSource();
        assertNull(source.checkLottery(wn));
        assertEquals(Arrays.asList(
                draw(wn, day(wn, 2023, 9, 27, 0), new int[]{3, 11, 27, 36, 41, 57}, 8),
                draw(wn, day(wn, 2023, 9, 30, 0), new int[]{5, 12, 19, 33, 44, 59}, 21)),
                source.download(ACCESSOR));
    }

    @Test
    public void powerballText() throws Exception {
        serve("www.powerball.com/powerball/winnums-text.txt",
                "Draw Date   WB1 WB2 WB3 WB4 WB5 PB  PP\n"
                + "09/30/2023  19  30  37  44  46  22  2\n"
                + "09/27/2023  01  07  10  21  69  27  3\n"); // Powerball 27 is out of 1-26: left out
        lottery.open("_usa/MULTISTATE_powerball");
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        List<Draw> draws = new MultiStatePowerballSource().download(ACCESSOR);
        // Only 30 Sep is left.
        assertEquals(Arrays.asList(draw(wn, day(wn, 2023, 9, 30, 0), new int[]{19, 30, 37, 44, 46}, 22)), draws);
    }

    @Test
    public void pickXSplitNumbers() throws Exception {
        serve("data.ny.gov/api/views/hsys-3def/rows.csv?accessType=DOWNLOAD",
                "Draw Date,Midday Daily #,Midday Daily Sum,Evening Daily #,Evening Daily Sum,Midday Win 4 #,Midday Win 4 Sum,Evening Win 4 #,Evening Win 4 Sum\n"
                + "09/27/2023,123,6,045,9,1234,10,0007,7\n"
                + "09/28/2023,1x3,4,99,18,5555,20,6789,30\n"); // midday "1x3" is not a number: only the evening draw 099
        lottery.open("_usa/NY_numbers");
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        List<Draw> draws = new NY_Numbers().download(ACCESSOR);
        // Each line gives the midday draw (index 0) and the evening draw (index 1); "045" is 0 4
        // 5, "99" is 0 9 9, and the Win 4 columns are not read.
        assertEquals(Arrays.asList(
                draw(wn, day(wn, 2023, 9, 27, 0), new int[]{1, 2, 3}),
                draw(wn, day(wn, 2023, 9, 27, 1), new int[]{0, 4, 5}),
                draw(wn, day(wn, 2023, 9, 28, 1), new int[]{0, 9, 9})), draws);
    }

    @Test
    public void pickXNumberFieldsWithABadOneAreLeftOut() throws Exception {
        String csv = "txlottery.org/export/sites/lottery/Games/Pick_3/Winning_Numbers/pick3";
        // Only the morning file has lines; the day, evening and night files are served empty.
        serve(csv + "morning.csv", "Pick 3 Morning,9,27,2023,1,2,3\n"
                + "Pick 3 Morning,9,28,2023,4,x,6\n"); // "x" is not a number: the draw is not 4 0 0
        for (String draw : new String[]{"day", "evening", "night"}) {
            serve(csv + draw + ".csv", "");
        }
        lottery.open("_usa/TX_pick3");
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        assertEquals(Arrays.asList(draw(wn, day(wn, 2023, 9, 27, 0), new int[]{1, 2, 3})),
                new TX_Pick3Source().download(ACCESSOR));
    }

    @Test
    public void sazkaPostBack() throws Exception {
        serve("www.sazka.cz/loterie/sportka/statistiky",
                "<html><body><form method=\"post\" action=\"./statistiky\" id=\"form\">\n"
                + "<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"dDwtMTA4=\" />\n"
                + "<input type=\"submit\" name=\"p$lt$ctl06$pageplaceholder$p$lt$ctl03$GameHistoryCSVGenerator$btnGetCSV\" value=\"CSV\" />\n"
                + "</form></body></html>\n");
        serve("www.sazka.cz/loterie/sportka/statistiky.post",
                "datum;rok;tyden;den;1. tah 1;1. tah 2;1. tah 3;1. tah 4;1. tah 5;1. tah 6;1. tah dodatkove;2. tah 1;2. tah 2;2. tah 3;2. tah 4;2. tah 5;2. tah 6;2. tah dodatkove\n"
                + "2023-09-27;2023;39;3;5;1;33;17;49;20;8;2;4;6;8;10;12;14\n"
                + "2023-10-01;2023;39;7;1;2;3;4;5;6;7;11;12;13;14;15;16;17\n"
                + "2023-10-04;2023;60;3;1;2;3;4;5;6;7;11;12;13;14;15;16;17\n"); // week 60: left out
        lottery.open("_europe/_cz/sportka");
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        List<Draw> draws = new SportkaSource().download(ACCESSOR);
        // Each line holds two draws, "1. tah" (index 0) and "2. tah" (index 1); day 3 is Wednesday
        // and 7 Sunday. All first draws come before all second draws.
        short wed = Calendar.WEDNESDAY, sun = Calendar.SUNDAY, y = 2023, w = 39;
        assertEquals(Arrays.asList(
                draw(wn, DrawDate.create(wn, y, w, wed, (short) 0), new int[]{5, 1, 33, 17, 49, 20}, 8),
                draw(wn, DrawDate.create(wn, y, w, sun, (short) 0), new int[]{1, 2, 3, 4, 5, 6}, 7),
                draw(wn, DrawDate.create(wn, y, w, wed, (short) 1), new int[]{2, 4, 6, 8, 10, 12}, 14),
                draw(wn, DrawDate.create(wn, y, w, sun, (short) 1), new int[]{11, 12, 13, 14, 15, 16}, 17)), draws);
    }

    @Test
    public void htmlPage() throws Exception {
        // The script's date is skipped; numbers are split by <br>, and the one in parentheses is
        // the bonus wherever it stands, as 34 after 20.
        serve("diffusion.loto-quebec.com/sw3/res/asp/hr_5_AN.asp",
                "<html><head><script>var x = '2000-01-01';</script></head><body><table>\n"
                + "<tr><td>2023-09-27</td><td>1<br>5<br>12<br>20 (34)<br>33<br>41</td></tr>\n"
                + "<tr><td>2023-09-30</td><td>2<br>4<br>&nbsp;<br>x<br>8<br>10<br>12 (13)</td></tr>\n" // "x" is not a number: left out
                + "<tr><td>2023-10-04</td><td>3<br>6<br>9<br>27<br>36<br>45 (48)</td></tr>\n"
                + "</table></body></html>\n");
        lottery.open("_canada/CA_quebec49");
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        List<Draw> draws = new Quebec49Source().download(ACCESSOR);
        assertEquals(Arrays.asList(
                draw(wn, day(wn, 2023, 9, 27, 0), new int[]{1, 5, 12, 20, 33, 41}, 34),
                draw(wn, day(wn, 2023, 10, 4, 0), new int[]{3, 6, 9, 27, 36, 45}, 48)), draws);
    }

    @Test
    public void downloadIsMergedIntoWinningNumbers() throws Exception {
        serve("www.powerball.com/powerball/winnums-text.txt",
                "Draw Date   WB1 WB2 WB3 WB4 WB5 PB  PP\n"
                + "09/30/2023  19  30  37  44  46  22  2\n"
                + "09/27/2023  01  07  10  21  69  17  3\n");
        lottery.open("_usa/MULTISTATE_powerball");
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        Draw old = draw(wn, day(wn, 2023, 9, 27, 0), new int[]{1, 2, 3, 4, 5}, 6);
        wn.addDraws(Collections.singletonList(old));

        DownloadWinningNumbersAction.DownloadTask task = new DownloadWinningNumbersAction.DownloadTask(new MultiStatePowerballSource(), wn);
        task.run(ACCESSOR);
        assertFalse(task.getResult(), task.isFailed());
        // 1 of 2: 27 Sep is stored already, and the stored numbers stay even though the page has
        // others.
        assertTrue(task.getResult(), task.getResult().startsWith("New draws added to the winning numbers: 1 (of 2 read"));
        // as the import wizard's "add new draws": the stored draw of 27 Sep stays
        assertEquals(Arrays.asList(old, draw(wn, day(wn, 2023, 9, 30, 0), new int[]{19, 30, 37, 44, 46}, 22)), wn.getDraws());

        // failures change nothing: a missing page, a lottery that isn't the source's
        List<Draw> before = new ArrayList<Draw>(wn.getDraws());
        // With the file gone the page is missing.
        new File(www, "www.powerball.com/powerball/winnums-text.txt").delete();
        task.run(ACCESSOR);
        assertTrue(task.isFailed());
        assertTrue(task.getResult(), task.getResult().startsWith("The download from Powerball (multi-state, USA) failed"));
        assertEquals(before, wn.getDraws());
        // A lottery whose draw days differ from the source's: the task fails and nothing is
        // stored.
        lottery.open("_usa/TX_cash5pretest");
        WinningNumbersImpl cash5 = WinningNumbersImpl.getInstance();
        task = new DownloadWinningNumbersAction.DownloadTask(new TX_Cash5Source(), cash5);
        task.run(ACCESSOR);
        assertTrue(task.isFailed());
        assertTrue(task.getResult(), task.getResult().contains("draw days"));
        assertTrue(cash5.getDraws().isEmpty());
    }
}
