/*
 * Checks the draw matcher's winning results for two draw configs and the Payouts sums for a set of
 * counted match results. A Payouts object keeps its settings in a preferences node under a
 * temporary folder. Its counter collects match results, and the totals are read back through
 * Payouts.
 */
package com.cyleno.core.impl;

import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.core.api.wn.DrawMatcher;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Win classes of Sportka-like (6 of 49, bonus from the main pool) and
 * Powerball-like (5 of 69 + 1 of 26) draws, and the payouts of checked tickets.
 */
public class PayoutsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Compares equal to every date, so every draw here has the same date.
     */
    private static final DrawDate DATE = new DrawDate() {
        @Override
        public int compareTo(DrawDate o) {
            return 0;
        }
    };

    /**
     * Only the maximum, the main count, the bonus setup and the last flag change between the
     * configs built here.
     */
    private static TicketConfig config(int max, int main, int[] minBonus, int[] maxBonus, String[] pools, boolean draw) {
        return Accessor.DEFAULT.createTicketConfig(1, max, main, true, minBonus, maxBonus, pools, null, true, draw);
    }

    @Test
    public void sportkaWinClassesAndPayouts() throws Exception {
        // The draw takes its one bonus from the main pool of 1 to 49, while tickets made by tf
        // have no bonus numbers.
        TicketConfig drawCfg = config(49, 6, new int[]{1}, new int[]{49}, new String[]{TicketConfig.MAIN_POOL}, true);
        TicketFactory tf = Accessor.DEFAULT.createTicketFactory(config(49, 6, new int[0], new int[0], new String[0], false));
        Draw draw = Accessor.DEFAULT.createDrawFactory(drawCfg).createDraw(DATE, new int[]{1, 2, 3, 4, 5, 6}, new int[]{7});
        DrawMatcher dm = DrawMatcher.createDefault(drawCfg);
        List<MatchResult> win = dm.getWinningMatchResults();
        assertEquals("[6, 5+1, 5, 4, 3]", win.toString());

        MatchResult six = dm.match(draw, tf.createTicket(new int[]{6, 5, 4, 3, 2, 1}, new int[0]));
        MatchResult fivePlus = dm.match(draw, tf.createTicket(new int[]{1, 2, 3, 4, 5, 7}, new int[0]));
        MatchResult four = dm.match(draw, tf.createTicket(new int[]{1, 2, 3, 4, 7, 40}, new int[0]));
        MatchResult two = dm.match(draw, tf.createTicket(new int[]{1, 2, 30, 31, 32, 33}, new int[0]));
        assertEquals("6", six.toString());
        assertEquals("5+1", fivePlus.toString());
        // Ticket 1 2 3 4 7 40 hits four main numbers and the bonus 7, yet the result is "4".
        assertEquals("4", four.toString()); // the bonus counts only next to 5 numbers
        assertTrue(dm.isWinning(four));
        assertFalse(dm.isWinning(two));

        // The payouts are stored in a preferences node inside the temporary folder, so they do not
        // outlive the test.
        Payouts p = new Payouts(new LotteryPreferences(tmp.newFolder()).node("payouts"));
        p.setPayout(win.get(0), 1000000);
        p.setPayout(fivePlus, 50000);
        p.setPayout(four, 500);
        p.setSingleTicketCost(2);
        Payouts.Counter c = p.createCounter();
        // Six increments, including a losing "2" and a null.
        for (MatchResult mr : new MatchResult[]{six, fivePlus, four, four, two, null}) {
            c.increment(mr);
        }
        // Two "4" results at 500 each give 1000; results with no payout set, and null, pay 0.
        assertEquals(1000, p.getPayout(c, four), 0);
        assertEquals(0, p.getPayout(two), 0);
        assertEquals(0, p.getPayout(null), 0);
        // Total payout is 1,000,000 + 50,000 + 1,000 = 1,051,000. The cost counts all six
        // increments at 2 each, null included, giving 12, so the balance is 1,050,988.
        assertEquals(1051000, p.getTotalPayout(c), 0);
        assertEquals(12, p.getTotalCost(c), 0);
        assertEquals(1050988, p.getTotalBalance(c), 0);
        // Clearing the counter drops all counts, so the cost returns to 0.
        c.clear();
        assertEquals(0, p.getTotalCost(c), 0);
    }

    @Test
    public void powerballWinClasses() {
        TicketConfig cfg = config(69, 5, new int[]{1}, new int[]{26}, new String[]{"pb"}, true);
        TicketFactory tf = Accessor.DEFAULT.createTicketFactory(config(69, 5, new int[]{1}, new int[]{26}, new String[]{"pb"}, false));
        Draw draw = Accessor.DEFAULT.createDrawFactory(cfg).createDraw(DATE, new int[]{10, 20, 30, 40, 50}, new int[]{7});
        DrawMatcher dm = DrawMatcher.createDefault(cfg);
        // A main count of 2 or less wins only with the Powerball, so "2", "1" and "0" are not in
        // the list.
        assertEquals("[5+1, 5, 4+1, 4, 3+1, 3, 2+1, 1+1, 0+1]", dm.getWinningMatchResults().toString());
        assertEquals("0+1", dm.match(draw, tf.createTicket(new int[]{1, 2, 3, 4, 5}, new int[]{7})).toString());
        // Two main hits, and the bonus 8 misses the drawn 7, so the result is "2" and does not
        // win.
        MatchResult two = dm.match(draw, tf.createTicket(new int[]{10, 20, 3, 4, 5}, new int[]{8}));
        assertEquals("2", two.toString());
        assertFalse(dm.isWinning(two));
    }
}
