package com.cyleno.core.api;

import java.io.IOException;

import org.openide.util.Lookup;

/**
 * Accepts or rejects tickets. One instance is used by one thread:
 * {@link #prepare} once, {@link #accept} for each ticket, {@link #finish} at the end.
 */
public interface TicketFilter {

    /**
     * Called before the first ticket.
     *
     * @param config the config of the tickets to come
     * @param lkp the context of the run (e.g. the draws of a back-test)
     */
    void prepare(TicketConfig config, Lookup lkp) throws IOException;

    boolean accept(TicketNumbers ticket) throws IOException;

    /** Called after the last ticket. */
    void finish();
}
