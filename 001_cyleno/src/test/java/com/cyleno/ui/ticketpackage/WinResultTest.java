package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.core.api.wn.DrawFactory;
import com.cyleno.core.impl.Accessor;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A ticket's winnings count each match result over the draws and keep the last draw of each; no match counts nothing.
 */
public class WinResultTest {

    @Test
    public void countsMatchesPerResult() {
        TicketConfig cfg = Accessor.DEFAULT.createTicketConfig(1, 49, 6, true, new int[0], new int[0], new String[0],
                Collections.<String, String>emptyMap(), true, true);
        DrawFactory df = Accessor.DEFAULT.createDrawFactory(cfg);
        Draw d1 = df.createDraw(new TestDate(), new int[]{1, 2, 3, 4, 5, 6}, new int[0]);
        Draw d2 = df.createDraw(new TestDate(), new int[]{7, 8, 9, 10, 11, 12}, new int[0]);
        MatchResult three = Accessor.DEFAULT.createMatchResult(3, 0);
        MatchResult four = Accessor.DEFAULT.createMatchResult(4, 0);

        WinResult wr = new WinResult();
        wr.add(three, d1);
        wr.add(null, d1);
        wr.add(Accessor.DEFAULT.createMatchResult(3, 0), d2);
        wr.add(four, d1);

        assertEquals(2, wr.getCount(three));
        assertEquals(1, wr.getCount(four));
        assertEquals(0, wr.getCount(Accessor.DEFAULT.createMatchResult(6, 0)));
        assertSame(d2, wr.getDraw(three));
        assertSame(d1, wr.getDraw(four));
        assertNull(wr.getDraw(Accessor.DEFAULT.createMatchResult(5, 0)));
    }

    private static class TestDate extends DrawDate {
        @Override
        public int compareTo(DrawDate o) {
            return 0;
        }
    }
}
