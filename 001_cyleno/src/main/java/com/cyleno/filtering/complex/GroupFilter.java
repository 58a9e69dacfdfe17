/*
 * Combines several ticket filters into one. The factory methods choose the rule: every filter must
 * accept, at least a minimum must accept, or the count of accepting filters must fall within a
 * range. prepare must run before accept, because it stores the TaskController that every accept
 * checks after each child filter; prepare and finish pass through to the child filters in array
 * order. A cancel request makes accept return false.
 */
package com.cyleno.filtering.complex;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketNumbers;

import java.io.IOException;

import org.openide.util.Lookup;
import org.openide.util.Parameters;

abstract class GroupFilter implements TicketFilter {

    /**
     * Holds a copy of the caller's array, so later changes to that array do not change this group.
     */
    protected final TicketFilter[] filters;
    /**
     * Stays null until prepare runs; accept dereferences it without a check.
     */
    protected TaskController controller;

    protected GroupFilter(TicketFilter[] filters) {
        Parameters.notNull("filters", filters);
        // An empty group is rejected with IllegalArgumentException, as is any null element below.
        if (filters.length == 0) {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < filters.length; i++) {
            Parameters.notNull("filters[" + i + "]", filters[i]);
        }
        this.filters = new TicketFilter[filters.length];
        System.arraycopy(filters, 0, this.filters, 0, filters.length);
    }

    public static TicketFilter create(TicketFilter[] filters) {
        return new All(filters);
    }

    public static TicketFilter create(TicketFilter[] filters, int minToPass) {
        return new Min(filters, minToPass);
    }

    public static TicketFilter create(TicketFilter[] filters, int minToPass, int maxToPass) {
        return new Range(filters, minToPass, maxToPass);
    }

    @Override
    public void prepare(TicketConfig config, Lookup lkp) throws IOException {
        this.controller = lkp.lookup(TaskController.class);
        if (null == this.controller) {
            // The fallback never reports a cancel, so without a controller in the lookup every
            // filter is prepared and evaluated.
            this.controller = new TaskController () {

                @Override
                public boolean isCancelRequested() {
                    return false;
                }

                @Override
                public void progress(String message) {
                    // nothing to do
                }                
            };
        }        
        for (TicketFilter f : filters) {
            f.prepare(config, lkp);
            // Checked after each child is prepared, so a cancel leaves the filters that come later
            // unprepared.
            if (this.controller.isCancelRequested()) {
                break;
            }
        }
    }

    @Override
    public void finish() {
        for (TicketFilter f : filters) {
            f.finish();
        }
    }

    private static class All extends GroupFilter {

        public All(TicketFilter[] filters) {
            super(filters);
        }

        @Override
        public boolean accept(TicketNumbers t) throws IOException {
            // Stops at the first filter that rejects, so the filters after it are not evaluated
            // for this ticket.
            for (TicketFilter f : filters) {
                if (!f.accept(t)) {
                    return false;
                }
                if (this.controller.isCancelRequested()) {
                    return false;
                }                
            }
            return true;
        }
    }

    private static class Min extends GroupFilter {

        private final int minToPass;

        public Min(TicketFilter[] filters, int minToPass) {
            super(filters);
            this.minToPass = minToPass;
        }

        @Override
        public boolean accept(TicketNumbers t) throws IOException {
            int counter = 0;
            for (TicketFilter f : filters) {
                if (f.accept(t)) {
                    counter++;
                    // Returns as soon as the minimum is met. With minToPass 2 and results reject,
                    // accept, accept, it returns true at the third filter. A minToPass of zero or
                    // less accepts a ticket that every filter rejects, unless a cancel is
                    // requested.
                    if (counter >= minToPass) {
                        return true;
                    }
                }
                if (this.controller.isCancelRequested()) {
                    return false;
                }                
            }
            return counter >= minToPass;
        }
    }

    private static class Range extends GroupFilter {

        private final int minToPass;
        private final int maxToPass;

        public Range(TicketFilter[] filters, int minToPass, int maxToPass) {
            super(filters);
            this.minToPass = minToPass;
            this.maxToPass = maxToPass;
        }

        @Override
        public boolean accept(TicketNumbers t) throws IOException {
            int counter = 0;
            for (TicketFilter f : filters) {
                if (f.accept(t)) {
                    counter++;
                    // Unlike Min, an early success is not possible, because a later accept could
                    // pass the maximum. With min 1, max 2 and three accepting filters, the count
                    // reaches 3 and the ticket is rejected.
                    if (counter > maxToPass) {
                        return false;
                    }
                }
                if (this.controller.isCancelRequested()) {
                    return false;
                }                
            }
            return counter >= minToPass;
        }
    }
}
