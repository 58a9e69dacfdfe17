package com.cyleno.filtering.complex;

import com.cyleno.core.api.TicketFilter;

/**
 * Clients can define their own implementations for creating previews of how many tickets
 * are accepted by a filter.
 */
public interface PreviewTicketCounter {
	public TicketFilter[] createFilters(int filterCount, boolean acceptMatchingTickets);

	public void clear();
}
