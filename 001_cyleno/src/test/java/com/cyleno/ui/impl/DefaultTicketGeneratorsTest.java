/*
 * Checks the generators of DefaultTicketGenerators on configs built through Accessor. For the full
 * wheel it compares countFullWheel with the tickets WheelStream yields; it also checks that
 * RandomStream gives unique tickets on request and that a stream stops once cancel is requested.
 * readAll is the shared checker: it validates each ticket read and uses its text to detect
 * repeats.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.TicketValidator;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.impl.Accessor;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The full wheel gives every valid ticket exactly once; random tickets are valid, unique on request.
 */
public class DefaultTicketGeneratorsTest {

    /**
     * The bonus arrays and pools run in parallel, one entry per bonus pool; the remaining
     * arguments are fixed for all these tests.
     */
    private static TicketConfig config(int min, int max, int count, boolean singlePool, int[] minB, int[] maxB, String[] pools) {
        return Accessor.DEFAULT.createTicketConfig(min, max, count, singlePool, minB, maxB, pools, null, true, false);
    }

    /**
     * A single-pool lotto with no bonus numbers.
     */
    private static TicketConfig lotto(int min, int max, int count) {
        return config(min, max, count, true, new int[0], new int[0], new String[0]);
    }

    /** reads the whole stream; checks each ticket is valid and new; returns the count */
    private static int readAll(TicketInputStream in, TicketConfig cfg) throws IOException {
        TicketFactory factory = Accessor.DEFAULT.createTicketFactory(cfg);
        TicketValidator validator = Accessor.DEFAULT.createTicketValidator(cfg);
        TicketBuffer buf = factory.createTicketBuffer();
        // Tickets are compared by their toString, so two tickets that print alike count as one.
        Set<String> seen = new HashSet<>();
        while (in.read(buf)) {
            assertTrue(buf.toString(), validator.isValid(buf));
            assertTrue("repeated " + buf, seen.add(buf.toString()));
        }
        in.close();
        // Any repeat fails the assert above, so this equals the number of tickets read.
        return seen.size();
    }

    @Test
    public void fullWheelGivesAllTicketsOnce() throws IOException {
        TicketConfig[] configs = {
            lotto(1, 6, 3),                                                                      // C(6,3)
            config(0, 9, 3, false, new int[0], new int[0], new String[0]),                       // pick-3: 10^3
            config(1, 4, 2, true, new int[]{1}, new int[]{3}, new String[]{"pb"}),               // C(4,2) * 3
            config(1, 4, 2, true, new int[]{1}, new int[]{4}, new String[]{TicketConfig.MAIN_POOL}) // C(4,2) * C(2,1)
        };
        // Worked numbers: C(6,3) = 20; pick-3 is not single-pool, so 10 * 10 * 10 = 1000; 6 main
        // pairs times 3 bonus values = 18; with the bonus from the main pool, 6 pairs times the 2
        // numbers left = 12.
        long[] expected = {20, 1000, 18, 12};
        for (int i = 0; i < configs.length; i++) {
            assertEquals(expected[i], DefaultTicketGenerators.countFullWheel(configs[i]));
            TicketFactory factory = Accessor.DEFAULT.createTicketFactory(configs[i]);
            // A null controller, so nothing can cancel the stream.
            assertEquals(expected[i], readAll(new DefaultTicketGenerators.WheelStream(factory, null), configs[i]));
        }
        // C(49,6) is only counted; generating it would read nearly 14 million tickets.
        assertEquals(13983816L, DefaultTicketGenerators.countFullWheel(lotto(1, 49, 6)));
    }

    @Test
    public void randomTicketsAreValidAndUniqueOnRequest() throws IOException {
        // C(6,5) = 6, so asking for 6 unique tickets must yield each possible ticket exactly once.
        TicketConfig cfg = lotto(1, 6, 5); // only 6 different tickets
        TicketFactory factory = Accessor.DEFAULT.createTicketFactory(cfg);
        assertEquals(6, readAll(new DefaultTicketGenerators.RandomStream(factory, null, 6, true), cfg));

        TicketConfig pb = config(1, 10, 3, true, new int[]{1, 1}, new int[]{10, 5}, new String[]{TicketConfig.MAIN_POOL, "pb"});
        TicketFactory pbFactory = Accessor.DEFAULT.createTicketFactory(pb);
        // 200 unique tickets must each be valid across both the main and the "pb" pool.
        assertEquals(200, readAll(new DefaultTicketGenerators.RandomStream(pbFactory, null, 200, true), pb));
    }

    @Test
    public void generatorStopsWhenCancelled() throws IOException {
        TicketConfig cfg = lotto(1, 49, 6);
        TicketFactory factory = Accessor.DEFAULT.createTicketFactory(cfg);
        final boolean[] cancel = {false};
        TaskController controller = new TaskController() {
            @Override
            public boolean isCancelRequested() {
                // The stream polls this flag, so flipping it between reads stops the stream at the
                // next read.
                return cancel[0];
            }

            @Override
            public void progress(String message) {
            }
        };
        TicketInputStream in = new DefaultTicketGenerators.WheelStream(factory, controller);
        TicketBuffer buf = factory.createTicketBuffer();
        // The wheel starts at 1 2 3 4 5 6 and raises the last number through 7, 8, 9 and 10; after
        // skipping those five, the next ticket ends in 11.
        assertEquals(5, in.skip(5));
        assertTrue(in.read(buf));
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 11}, buf.getMainNumbers());
        cancel[0] = true;
        // After the cancel, read reports the end of the stream instead of the next ticket.
        assertFalse(in.read(buf));
    }
}
