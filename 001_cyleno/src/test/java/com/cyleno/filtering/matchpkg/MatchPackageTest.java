/*
 * Drives FilterImpl over the filled package through a write task and checks how many tickets pass,
 * counted from the FilterProgress increments. settings builds a filter for one match result with a
 * single min/max range, and run wraps FilterImpl in a TaskExecutor and returns the summed passed
 * count. A preview run leaves the package untouched. An applied run keeps the passing tickets when
 * accept is true and removes them when it is false.
 */
package com.cyleno.filtering.matchpkg;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TicketMatcher;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.ticketpackage.WritePackageAccessor;
import com.cyleno.filtering.SportkaTickets;
import com.cyleno.filtering.impl.FilterProgress;
import com.cyleno.ui.UiTestLottery;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.netbeans.api.progress.ProgressHandle;

import static org.junit.Assert.*;

/**
 * Match package over 20 tickets {i..i+5}, i = 1..20: a ticket is compared
 * with the tickets after it; ticket i matches ticket j in 6 - (j - i) numbers.
 */
public class MatchPackageTest {

    @Rule
    public UiTestLottery lottery = new UiTestLottery();

    @Test
    public void previewAndApplyCounts() throws Exception {
        TicketPackage pkg = SportkaTickets.fillPackage(lottery);
        // a "5" with a later ticket: all but the last
        assertEquals(19, run(settings("5", -1, Integer.MAX_VALUE), true, true));
        // 10 to 12 later tickets with no common number (j >= i + 6): tickets 3, 4, 5
        Settings zero = settings("0", 10, 12);
        // Worked numbers: ticket 3 shares nothing with tickets 9..20 (12 of them), ticket 4 with
        // 10..20 (11), ticket 5 with 11..20 (10). Ticket 2 has 13 such tickets and ticket 6 has 9,
        // both outside 10..12.
        assertEquals(3, run(zero, true, true));
        // The preview run only counted; the package still holds all 20 tickets.
        assertEquals(20, pkg.getTicketCount());
        // Applied with accept true: only the three passing tickets remain.
        assertEquals(3, run(zero, false, true));
        assertEquals("3 4 5", UiTestLottery.content(pkg, Lottery.getCurrent().getTicketFactory()));

        // Refilled, since the applied run above rewrote the package.
        pkg = SportkaTickets.fillPackage(lottery);
        // Accept false removes the three passing tickets and keeps the other seventeen.
        assertEquals(3, run(zero, false, false));
        assertEquals("1 2 6 7 8 9 10 11 12 13 14 15 16 17 18 19 20", UiTestLottery.content(pkg, Lottery.getCurrent().getTicketFactory()));
    }

    /**
     * Looks up the match result whose text equals match in the default matcher's list and gives it
     * one range, min to max. If several match, the last wins; if none does, the Settings is
     * returned as constructed.
     */
    private static Settings settings(String match, int min, int max) {
        Settings s = new Settings();
        for (MatchResult mr : TicketMatcher.createDefault().getAllMatchResults()) {
            if (match.equals(mr.toString())) {
                List<MatchResult> one = Collections.singletonList(mr);
                s.setMatch(one, new int[] {min}, new int[] {max});
            }
        }
        return s;
    }

    /** Runs the filter over the package; returns the count of matching tickets. */
    private static int run(final Settings s, final boolean previewOnly, final boolean accept) throws Exception {
        // A final holder, so the anonymous classes can add to it and the sum can be read after
        // write returns.
        final AtomicInteger passed = new AtomicInteger();
        UiTestLottery.write(TicketPackage.getCurrent(), new TaskExecutor<WritePackageAccessor>("match") {
            @Override
            public void execute(final WritePackageAccessor accessor, ProgressHandle progress) throws IOException {
                FilterProgress fp = new FilterProgress() {
                    @Override
                    public boolean isCancelRequested() {
                        return accessor.isCancelRequested();
                    }

                    @Override
                    public void progress(String message) {
                    }

                    @Override
                    public void increment(int processedCount, int passedCount) {
                        // Sums the passed count of each increment; the processed count is not
                        // needed here.
                        passed.addAndGet(passedCount);
                    }

                    @Override
                    public void report(Throwable error) {
                        // Any error the filter reports fails the test instead of being dropped.
                        throw new AssertionError(error);
                    }
                };
                // The accessor is both the filter's target and the source of the ticket stream it
                // reads.
                new FilterImpl(s, previewOnly, accept, accessor, fp).execute(accessor.createStream(accessor));
            }
        });
        return passed.get();
    }
}
