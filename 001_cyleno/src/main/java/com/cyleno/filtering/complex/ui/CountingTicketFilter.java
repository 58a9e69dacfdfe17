/*
 * Wraps each filter returned by InvertedTicketFilter.create so that every accept call is tallied.
 * prepare delegates and then resets both counters, accept counts each call and each acceptance,
 * and the getters report the totals since the last prepare.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.filtering.complex.InvertedTicketFilter;

import java.io.IOException;

import org.openide.util.Lookup;

/**
 * Wrapper around {@code TicketFilter} that counts how many tickets were
 * accepted and how many rejected.
 */
class CountingTicketFilter implements TicketFilter {
    private final TicketFilter original;
    private long counterAccepted;
    private long counterTotal;

    private CountingTicketFilter(TicketFilter original) {
        this.original = original;
    }

    public static CountingTicketFilter[] create(TicketFilter[] filters, boolean acceptMatchingTickets) {
        // Wrapping happens after InvertedTicketFilter.create has taken acceptMatchingTickets, so
        // the counts reflect the final decision and not the raw filter's.
        filters = InvertedTicketFilter.create(filters, acceptMatchingTickets);
        CountingTicketFilter[] res = new CountingTicketFilter[filters.length];
        for (int i = 0; i < filters.length; i++) {
            res[i] = new CountingTicketFilter(filters[i]);
        }
        return res;
    }

    @Override
    public void prepare(TicketConfig config, Lookup lkp) throws IOException {
        original.prepare(config, lkp);
        // Counters reset only after original.prepare returns, so if it throws, the previous counts
        // remain.
        counterAccepted = 0;
        counterTotal = 0;
    }

    @Override
    public boolean accept(TicketNumbers t) throws IOException {
        // The total is counted before delegating, so a call whose filter throws counts as
        // rejected.
        counterTotal++;
        boolean res = original.accept(t);
        if (res) {
            counterAccepted++;
        }
        return res;
    }

    @Override
    public void finish() {
        original.finish();
    }

    public long getAcceptedCount() {
        return counterAccepted;
    }

    public long getRejectedCount() {
        // For example, 10 calls with 4 accepted gives 6; the max with zero keeps the result from
        // going negative.
        return Math.max(0, counterTotal - counterAccepted);
    }
}
