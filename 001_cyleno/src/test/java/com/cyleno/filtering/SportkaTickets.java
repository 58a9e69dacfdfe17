/*
 * Builds the inputs of the filtering tests on top of the Sportka lottery opened by the test rule.
 * open returns loose tickets, fillPackage fills the current package, and provider wraps a ticket
 * array as the input of a task. Leaf is a filter setting whose filters test only the first number
 * of a ticket.
 */
package com.cyleno.filtering;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketBatch;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketFilterFactory;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.Cache;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.io.TicketInputStreamProvider;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.filtering.api.FilterCustomizer;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.ui.UiTestLottery;

import java.io.IOException;

import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

/**
 * The input of the filtering tests: Sportka opened from the shipped lotteries
 * and 20 tickets {i, 21..25}, i = 1..20, or a package of 20 tickets {i..i+5};
 * a filter on the first number.
 */
public final class SportkaTickets {

    private SportkaTickets() {
    }

    /** Opens Sportka and makes the 20 tickets. */
    public static TicketNumbers[] open(UiTestLottery lottery) throws Exception {
        Lottery sportka = lottery.openSportka();
        TicketNumbers[] tickets = new TicketNumbers[20];
        for (int i = 0; i < tickets.length; i++) {
            // Only the first number varies, from 1 to 20; the other five are always 21 to 25.
            tickets[i] = sportka.getTicketFactory().createTicket(new int[] {i + 1, 21, 22, 23, 24, 25}, new int[0]);
        }
        return tickets;
    }

    /** Opens Sportka, which starts with an empty package, and adds the 20 tickets {i..i+5}, i = 1..20. */
    public static TicketPackage fillPackage(UiTestLottery lottery) throws Exception {
        Lottery sportka = lottery.openSportka();
        TicketPackage pkg = TicketPackage.getCurrent();
        for (int i = 1; i <= 20; i++) {
            // Each addTicket appends to the package that opening Sportka made current.
            pkg.addTicket(sportka.getTicketFactory().createTicket(new int[] {i, i + 1, i + 2, i + 3, i + 4, i + 5}, new int[0]));
        }
        return pkg;
    }

    /** The tickets as the input of a task, read in batches. */
    public static TicketInputStreamProvider provider(final TicketNumbers[] tickets) {
        // The controller is not used, and each call streams the same array from its start.
        return new TicketInputStreamProvider() {
            @Override
            public TicketInputStream createStream(TaskController controller) {
                return Cache.createStream(tickets, false);
            }

            @Override
            public boolean isBatchInputSupported() {
                return true;
            }

            @Override
            public BatchTicketInputStream createBatchStream(final TaskController controller) {
                final TicketInputStream in = createStream(controller);
                // The batch stream refills this one buffer for every ticket it adds, using the
                // factory of the current lottery.
                final TicketBuffer buf = Lottery.getCurrent().getTicketFactory().createTicketBuffer();
                return new BatchTicketInputStream() {
                    @Override
                    public int read(TicketBatch batch) throws IOException {
                        // The batch is cleared first and filled until it is full or the input
                        // ends. The returned size is 0 once the tickets are used up, as with 20
                        // tickets and a batch of 8: 8, 8, 4, then 0.
                        batch.clear();
                        while (!batch.isFull() && in.read(buf)) {
                            batch.add(buf);
                        }
                        return batch.size();
                    }

                    @Override
                    public boolean read(TicketBuffer b) throws IOException {
                        return in.read(b);
                    }

                    @Override
                    public long skip(long count) throws IOException {
                        return in.skip(count);
                    }

                    @Override
                    public void close() throws IOException {
                        in.close();
                    }
                };
            }

            @Override
            public TicketFilterFactory getTicketFilterFactory() {
                // No filter factory is supplied by this provider.
                return null;
            }

            @Override
            public long getTicketCount() {
                return tickets.length;
            }

            @Override
            public String getDescription() {
                return "20 tickets";
            }
        };
    }

    /** Accepts the tickets whose first number is even, or at most max. */
    public static final class Leaf extends FilterSettings {
        private int max;
        private boolean even;

        /**
         * Sets the name "leaf" with the default help; the public constructor calls it before
         * storing its values.
         */
        Leaf() {
            super("leaf", HelpCtx.DEFAULT_HELP);
        }

        public Leaf(int max, boolean even) {
            this();
            this.max = max;
            this.even = even;
        }

        @Override
        protected void initialize(TicketConfig config) {
        }

        @Override
        public String describe() {
            return even ? "even" : "up to " + max;
        }

        @Override
        public void validate(FilterValidationResult validationResult) {
        }

        @Override
        public FilterCustomizer createCustomizer() {
            return null;
        }

        @Override
        public TicketFilter[] createFilters(int count) {
            // Makes count separate filters that apply the same rule to the first number of a
            // ticket.
            TicketFilter[] res = new TicketFilter[count];
            for (int i = 0; i < count; i++) {
                res[i] = new TicketFilter() {
                    @Override
                    public void prepare(TicketConfig config, Lookup lkp) {
                    }

                    @Override
                    public boolean accept(TicketNumbers t) {
                        int first = t.getNumberAt(0);
                        return even ? first % 2 == 0 : first <= max;
                    }

                    @Override
                    public void finish() {
                    }
                };
            }
            return res;
        }
    }
}
