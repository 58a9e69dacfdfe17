/*
 * Builds a Sportka package of eight tickets before each test and checks the views built on it: the
 * number matrix layout with its highlights, the panel that counts tickets by highlight matches,
 * the filter that keeps or drops tickets by that count, the colouring of numbers no ticket uses,
 * and the winnings summary and window. All tests share the package through the pkg field, whose
 * indexes follow the rows of TICKETS. Most views compute in the background, so the tests poll with
 * short sleeps or wait on a latch, then flush the event queue before reading Swing tables.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.core.api.wn.DrawMatcher;
import com.cyleno.core.impl.Payouts;
import com.cyleno.ui.UiTestLottery;
import com.cyleno.ui.api.NumberHighlightProvider;
import com.cyleno.ui.api.NumberMatrixLayout;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.openide.util.NbBundle;

import static org.junit.Assert.*;

/**
 * The package matrix and the package winnings on Sportka with 8 tickets: the package matrix (layout, highlights, match summary, highlight filter)
 * and the summary of the package winnings.
 */
public class PackageViewsTest {

    /**
     * Eight six-number tickets, compared below with ticket 1 = {1,2,3,10,20,30}. Shared numbers
     * per ticket: t0 3 (1,2,3), t1 6, t2 0, t3 2 (2,10), t4 0, t5 1 (1), t6 0, t7 1 (3). That
     * gives 3 tickets with 0 matches, 2 with 1, and 1 each with 2, 3 and 6.
     */
    private static final int[][] TICKETS = {
        {1, 2, 3, 4, 5, 6}, {1, 2, 3, 10, 20, 30}, {5, 11, 17, 23, 29, 35}, {2, 4, 6, 8, 10, 12},
        {7, 14, 21, 28, 35, 42}, {1, 9, 17, 25, 33, 41}, {43, 44, 45, 46, 47, 48}, {3, 13, 23, 33, 43, 49}};

    @Rule
    public final UiTestLottery lottery = new UiTestLottery();
    /**
     * Filled in setUp, then read back and shrunk by the tests; ticket(index) reads from it.
     */
    private TicketPackage pkg;

    @Before
    public void setUp() throws Exception {
        Lottery sportka = lottery.openSportka();
        TicketFactory f = sportka.getTicketFactory();
        pkg = TicketPackage.getCurrent();
        // Tickets are added in array order, so package index i holds TICKETS[i]; ticket(i) and the
        // expected indexes in the asserts depend on this.
        for (int[] t : TICKETS) {
            pkg.addTicket(f.createTicket(t, new int[0], 0));
        }
    }

    @Test
    public void matrixHighlightSummaryAndFilter() throws Exception {
        TicketConfig config = Lottery.getCurrent().getTicketConfig();
        NumberMatrixLayout layout = NumberMatrixLayout.getDefault(config);
        // Shape indexes are 0-based, so shape 48 holds the last number, 49.
        assertEquals(49, layout.getShapeCount());
        assertEquals(49, layout.getNumberAt(48));
        assertEquals("[main]", Arrays.toString(layout.getPoolsAt(48)));
        // Since shape 48 holds 49, shape 9 is taken to be number 10, which ticket 1 contains.
        assertTrue(layout.isShapeFilled(9, ticket(1)));

        NumberHighlightProvider highlights = Lottery.getCurrent().getLookup().lookup(NumberHighlightProvider.class);
        for (int n : TICKETS[1]) {
            highlights.setHighlighted(n, "main", true);
        }
        // All six highlighted numbers are counted on their own, and three of them (1, 2, 3) lie on
        // ticket 0.
        assertEquals(6, layout.countHighlights(highlights));
        assertEquals(3, layout.countHighlights(ticket(0), highlights));

        NumberHighlightMatchSummaryPanel summary = new NumberHighlightMatchSummaryPanel(layout, highlights);
        summary.execute();
        JTable counts = find(summary, JTable.class);
        // Waits at most 100 × 50 ms = 5 s until row 6, the last non-zero row, reads "1". A timeout
        // does not fail here; the string assert below does.
        for (int i = 0; i < 100 && !"1".equals(String.valueOf(counts.getValueAt(6, 1))); i++) {
            Thread.sleep(50);
        }
        StringBuilder matches = new StringBuilder();
        for (int r = 0; r < counts.getRowCount(); r++) {
            matches.append(counts.getValueAt(r, 1)).append(' ');
        }
        // Row r holds the number of tickets sharing r numbers with the highlights, as worked out
        // at TICKETS: 3, 2, 1, 1, 0, 0, 1.
        assertEquals("3 2 1 1 0 0 1 ", matches.toString());

        NumberHighlightFilterPanel filter = new NumberHighlightFilterPanel(layout, highlights);
        List<JCheckBox> checks = findAll(filter, JCheckBox.class, new ArrayList<JCheckBox>());
        // One box for each match count from 0 to 6.
        assertEquals(7, checks.size());
        // Boxes 0 and 6 pick the tickets with 0 or 6 matches (t1, t2, t4, t6). That is four of the
        // eight, so the package is expected to end at 4 tickets.
        checks.get(0).setSelected(true);
        checks.get(6).setSelected(true);
        filter.filter();
        for (int i = 0; i < 100 && pkg.getTicketCount() != 4; i++) {
            Thread.sleep(50);
        }
        assertEquals(4, pkg.getTicketCount());
        // The first ticket left must start with 1 and have 3 in third place, as both t0 and t1 do.
        assertEquals(1, ticket(0).getNumberAt(0));
        assertEquals(3, ticket(0).getNumberAt(2));
    }

    @Test
    public void numbersMissingFromPackage() throws Exception {
        FilteredOutNumberColoring coloring = new FilteredOutNumberColoring();
        // Package numbers: 1–14, 17, 20, 21, 23, 25, 28, 29, 30, 33, 35, 41, 42 and 43–49, which
        // is 33 numbers. The other 16 of 1–49, such as 15, are the ones expected to get a colour.
        assertTrue(coloring.onActivate());
        // The colours come in later, so this polls for up to 5 s until number 15 has one.
        for (int i = 0; i < 100 && null == coloring.getColor(15, "main"); i++) {
            Thread.sleep(50);
        }
        assertNotNull(coloring.getColor(15, "main"));
        assertNull(coloring.getColor(1, "main"));
        assertNull(coloring.getColor(49, "main"));
        // The description must mention the 16 missing numbers. It is also the assert message, so a
        // failure shows it.
        assertTrue(coloring.getDescription(), coloring.getDescription().contains("16"));
        coloring.onDeactivate();
    }

    @Test
    public void winningsSummary() throws Exception {
        WinningNumbersImpl wn = Lottery.getCurrent().getLookup().lookup(WinningNumbersImpl.class);
        Draw d1 = wn.getDrawFactory().createDraw(DrawDate.create(wn, (short) 2026, (short) 50, (short) Calendar.WEDNESDAY, (short) 0), new int[]{1, 2, 3, 4, 5, 6}, new int[]{7});
        Draw d2 = wn.getDrawFactory().createDraw(DrawDate.create(wn, (short) 2026, (short) 50, (short) Calendar.WEDNESDAY, (short) 1), new int[]{1, 2, 3, 10, 20, 49}, new int[]{30});
        Payouts payouts = Payouts.getDefault();
        MatchResult three = null;
        // Picks the winning match result printed as "3". If none prints that way, three stays null
        // and is handed to setPayout as null.
        for (MatchResult mr : DrawMatcher.createDefault(wn.getDrawConfig()).getWinningMatchResults()) {
            if ("3".equals(mr.toString())) {
                three = mr;
            }
        }
        // Only three matches pay, 100 each. A ticket costs 20 per draw, so 8 tickets × 2 draws =
        // 16 pairs cost 320.
        payouts.setPayout(three, 100);
        payouts.setSingleTicketCost(20);
        payouts.setCurrency("CZK");

        SummaryWinningsPanel panel = new SummaryWinningsPanel(wn.getDrawConfig(), Arrays.asList(d1, d2));
        final CountDownLatch done = new CountDownLatch(1);
        // Runs the summary under the package's read access. The latch opens in taskFinished
        // whether or not the task was aborted.
        pkg.readAccess(panel.new SummaryTask(), new TaskListener() {
            @Override
            public void taskStarted() {
            }

            @Override
            public void taskFinished(boolean aborted) {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // invokeAndWait with an empty runnable returns only after the events queued before it have
        // run. This lets table updates posted by the task land before the table is read.
        SwingUtilities.invokeAndWait(() -> { });

        JTable table = find(panel, JTable.class);
        StringBuilder rows = new StringBuilder();
        for (int r = 0; r < table.getRowCount(); r++) {
            rows.append(table.getValueAt(r, 0)).append('=').append(table.getValueAt(r, 1)).append(' ');
        }
        // 6 and 3 from ticket 1, 5+1 and 3 from ticket 2, 3 from ticket 4; 11 of the 16 ticket-draw pairs win nothing
        assertEquals("6=1 5+1=1 5= 4= 3=3 No win=11 ", rows.toString());
        String totals = find(panel, JLabel.class).getText();
        // Three 3-match wins × 100 = 300 in winnings, and 300 − 320 = −20. The 6 and 5+1 wins add
        // nothing because no payout is set for them.
        assertTrue(totals, totals.matches("Winnings: 300 CZK +Costs: 320 CZK +Balance: -20 CZK"));
    }

    @Test
    public void winningsWindowListsTheTicketsThatWinInTheDraw() throws Exception {
        // the package winnings window: "show winning at least" lists the tickets that win in the selected draw
        WinningNumbersImpl wn = Lottery.getCurrent().getLookup().lookup(WinningNumbersImpl.class);
        wn.addDraws(Arrays.asList(wn.getDrawFactory().createDraw(DrawDate.create(wn, (short) 2026, (short) 50, (short) Calendar.WEDNESDAY, (short) 0),
                new int[]{1, 2, 3, 4, 5, 6}, new int[]{7})));
        final PkgWinningsTopComponent tc = new PkgWinningsTopComponent();
        // A one-element array, so the lambda run on the event thread can hand the table out.
        final JTable[] table = new JTable[1];
        SwingUtilities.invokeAndWait(() -> {
            tc.componentOpened();
            // Opened and shown on the event thread, as Swing expects for component changes.
            tc.addNotify(); // shown: the draw selector selects the latest draws
            table[0] = find(tc, MultiEditTicketTable.class);
            for (JCheckBox check : findAll(tc, JCheckBox.class, new ArrayList<JCheckBox>())) {
                if (check.getText().equals(NbBundle.getMessage(PkgWinningsTopComponent.class, "LBL_ShowWinningAtLeast"))) {
                    check.setSelected(true);
                }
            }
        });
        try {
            String winning = null;
            // Re-reads the listed package indexes every 50 ms, for up to 100 tries, until they are
            // 0, 1 and 3. The draw 1–6 gives t0 six matches and t1 and t3 three each.
            for (int i = 0; i < 100 && !"[0, 1, 3]".equals(winning); i++) {
                Thread.sleep(50);
                final List<Integer> rows = new ArrayList<Integer>();
                // The table model is read on the event thread; toPackageIndex maps a view row back
                // to its index in the package.
                SwingUtilities.invokeAndWait(() -> {
                    for (int r = 0; r < table[0].getRowCount(); r++) {
                        rows.add(((AbstractPkgWinningsTableModel) table[0].getModel()).toPackageIndex(r));
                    }
                });
                winning = rows.toString();
            }
            assertEquals("6, 3 and 3 numbers", "[0, 1, 3]", winning);
        } finally {
            // Closes in the reverse order of opening, even when the assert fails.
            SwingUtilities.invokeAndWait(() -> {
                tc.removeNotify();
                tc.componentClosed();
            });
        }
    }

    /**
     * Reads a package ticket into a fresh buffer. The assert fails if nothing is read at that
     * index.
     */
    private Ticket ticket(long index) throws Exception {
        TicketBuffer buf = Lottery.getCurrent().getTicketFactory().createTicketBuffer();
        assertTrue(pkg.readTicketAt(index, buf));
        return buf.toTicket();
    }

    /**
     * Depth-first collection into res, which is also returned. A child that matches the type is
     * added but not searched further; only non-matching containers are descended into.
     */
    private static <T> List<T> findAll(Container c, Class<T> type, List<T> res) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                res.add(type.cast(child));
            } else if (child instanceof Container) {
                findAll((Container) child, type, res);
            }
        }
        return res;
    }

    /**
     * Depth-first search that returns the first component of the type, looking at a child before
     * the containers inside it. Returns null when nothing matches.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T res = find((Container) child, type);
                if (null != res) {
                    return res;
                }
            }
        }
        return null;
    }
}
