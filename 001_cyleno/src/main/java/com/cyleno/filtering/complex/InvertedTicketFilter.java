/*
 * Turns an array of ticket filters into negated ones. prepare and finish pass straight to the
 * wrapped filter, while accept returns the opposite answer.
 */
package com.cyleno.filtering.complex;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketNumbers;

import java.io.IOException;

import org.openide.util.Lookup;

/**
 * Wraps around a TicketFilter object and inverts its semantics - accepts
 * everything that the original filter rejects.
 */
public class InvertedTicketFilter implements TicketFilter {
	private final TicketFilter original;

	private InvertedTicketFilter(TicketFilter original) {
		this.original = original;
	}

	/**
	 * With acceptMatchingTickets true, the caller's own array comes back unchanged. With false,
	 * three filters give a new array of three wrappers.
	 */
	public static TicketFilter[] create(TicketFilter[] filters, boolean acceptMatchingTickets) {
		if (acceptMatchingTickets) {
			return filters;
		}
		InvertedTicketFilter[] res = new InvertedTicketFilter[filters.length];
		for (int i = 0; i < filters.length; i++) {
			res[i] = new InvertedTicketFilter(filters[i]);
		}
		return res;
	}

	@Override
	public void prepare(TicketConfig config, Lookup lkp) throws IOException {
		original.prepare(config, lkp);
	}

	@Override
	public boolean accept(TicketNumbers t) throws IOException {
		// Exceptions from the wrapped filter propagate as they are, without any inversion.
		return !original.accept(t);
	}

	@Override
	public void finish() {
		original.finish();
	}
}
