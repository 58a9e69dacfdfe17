package com.cyleno.core.api;

/**
 * Creates ticket filters, one per thread of a filtering run.
 */
public interface TicketFilterFactory {

    /** Creates <code>count</code> filters of equal settings. */
    TicketFilter[] createFilters(int count);
}
