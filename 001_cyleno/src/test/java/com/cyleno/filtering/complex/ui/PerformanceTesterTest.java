/*
 * Runs PerformanceTester with a filter that keeps the even first numbers over 20 Sportka tickets
 * against two draws, then checks each draw's totals, match counts, winnings and cost. Payouts for
 * the classes "6" and "5" and the ticket price are set first, so every expected sum follows from
 * the tickets alone.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.TaskRunnable;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.core.api.wn.DrawFactory;
import com.cyleno.core.api.wn.DrawMatcher;
import com.cyleno.core.impl.Payouts;
import com.cyleno.filtering.SportkaTickets;
import com.cyleno.filtering.SportkaTickets.Leaf;
import com.cyleno.ui.UiTestLottery;

import java.util.List;

import javax.swing.JPanel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The Performance tab's counts: 20 Sportka tickets {i, 21..25}, the filter keeps
 * the 10 with an even first number; checked against two draws with known payouts.
 */
public class PerformanceTesterTest {

    @Rule
    public UiTestLottery lottery = new UiTestLottery();

    private TicketNumbers[] tickets;

    @Before
    public void setUp() throws Exception {
        tickets = SportkaTickets.open(lottery);
    }

    @Test
    public void countsWinClassesWinningsAndCostPerDraw() throws Exception {
        Lottery lottery = Lottery.getCurrent();
        DrawFactory df = lottery.getLookup().lookup(DrawFactory.class);
        // Against this draw, ticket {2, 21..25} matches all six numbers, and the other nine kept
        // tickets match 21..25, five numbers each.
        Draw hit = df.createDraw(date(1), new int[] {2, 21, 22, 23, 24, 25}, new int[] {7});
        // The kept tickets share at most one number with this draw, so no winning class is hit.
        Draw miss = df.createDraw(date(2), new int[] {1, 2, 3, 4, 5, 6}, new int[] {30});
        List<? extends MatchResult> win = DrawMatcher.createDefault(lottery.getDrawConfig()).getWinningMatchResults();
        // Index 0 is class "6" and index 2 is class "5", as the two asserts below confirm.
        MatchResult six = win.get(0), five = win.get(2);
        assertEquals("6", six.toString());
        assertEquals("5", five.toString());
        Payouts payouts = Payouts.getDefault();
        payouts.setPayout(six, 1000);
        payouts.setPayout(five, 10);
        payouts.setSingleTicketCost(2);

        // Leaf(0, true) keeps the 10 tickets with an even first number.
        PerformanceTester tester = PerformanceTester.create(new Leaf(0, true), null, new Draw[] {hit, miss}, new JPanel());
        TaskRunnable.create(tester, SportkaTickets.provider(tickets), null).run();
        PerformanceResult[] results = tester.getResults();

        assertEquals(2, results.length);
        for (PerformanceResult r : results) {
            assertEquals(20, r.getTotalTicketCount());
            assertEquals(10, r.getAcceptedTicketCount());
            // The cost is the 10 accepted tickets at 2 each, which is 20 per draw.
            assertEquals(20, r.getTotalCost(), 0);
        }
        assertEquals(1, results[0].getMatchCount(0));
        assertEquals(9, results[0].getMatchCount(2));
        // One ticket in class six at 1000 plus nine in class five at 10 gives 1090.
        assertEquals(1090, results[0].getTotalWinnings(), 0);
        assertEquals(0, results[1].getMatchCount(0) + results[1].getMatchCount(2));
        assertEquals(0, results[1].getTotalWinnings(), 0);
    }

    /**
     * Draw dates that order by their text "draw n", which is enough to tell the two draws apart.
     */
    private static DrawDate date(final int n) {
        return new DrawDate() {
            @Override
            public int compareTo(DrawDate o) {
                return toString().compareTo(o.toString());
            }

            @Override
            public String toString() {
                return "draw " + n;
            }
        };
    }
}
