package com.cyleno.filtering.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketBatch;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.ui.impl.Utilities;

import java.io.IOException;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * Task that runs a ticket filter over a ticket stream and only counts the
 * processed and passed tickets, nothing is written. Several runners may
 * share one input stream.
 *
 */
public class PreviewFilterRunner implements Runnable {
	private final TicketFilter ticketFilter;
	private final BatchTicketInputStream input;
	private final TicketFilter streamFilter;
	private final FilterProgress progress;
	private final TicketBatch batch;
	private final TicketConfig config;

	public PreviewFilterRunner(TicketFilter ticketFilter, BatchTicketInputStream input,
			TicketFilter streamFilter, FilterProgress progress) {
		this(ticketFilter, input, streamFilter, progress, Lottery.getCurrent().getTicketFactory());
	}

	/**
	 * @param ticketFilter filter to use
	 * @param input ticket source, shared with other runners
	 * @param streamFilter additional filter of the ticket source, or null
	 * @param progress to report the counts to
	 * @param ticketFactory factory of the tickets in the input
	 */
	public PreviewFilterRunner(TicketFilter ticketFilter, BatchTicketInputStream input,
			TicketFilter streamFilter, FilterProgress progress, TicketFactory ticketFactory) {
		this.ticketFilter = ticketFilter;
		this.input = input;
		this.streamFilter = streamFilter;
		this.progress = progress;
		this.batch = ticketFactory.createTicketBatch(Utilities.getDefaultTicketBufferSize());
		this.config = ticketFactory.getTicketConfig();
	}

	@Override
	public void run() {
		try {
			final Lookup lkp = new ProxyLookup(Lookups.fixed(progress), Lottery.getCurrent().getLookup());

			if (null != streamFilter) {
				streamFilter.prepare(config, lkp);
			}

			ticketFilter.prepare(config, lkp);

			while (!progress.isCancelRequested() && read()) {
				int passed = 0, processed = 0;

				for (final TicketBatch.Iterator t = batch.iterator(); t.moveNext() && !progress.isCancelRequested();) {
					if (!(null == streamFilter || streamFilter.accept(t))) continue;

					processed++;

					if (ticketFilter.accept(t)) passed++;
				}

				progress.increment(processed, passed);
			}
		}
		catch (ThreadDeath td) {
			throw td;
		}
		catch (Throwable ex) {
			progress.report(ex);
		}
		finally {
			if (null != streamFilter) {
				streamFilter.finish();
			}

			ticketFilter.finish();
		}
	}

	/**
	 * Reads the next batch from the shared input.
	 *
	 * @return false at the end of the input
	 */
	private boolean read() throws IOException {
		synchronized (input) {
			return input.read(batch) > 0;
		}
	}
}
