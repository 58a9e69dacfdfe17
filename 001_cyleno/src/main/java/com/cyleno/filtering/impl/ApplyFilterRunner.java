package com.cyleno.filtering.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketBatch;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.ui.impl.Utilities;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * Task that executes ticket filter with ticket source and destination.
 * Ticket source and destination are implementation of interfaces 
 * {@link TicketBatchReader} and {@link TicketBatchWriter}.
 *
 */
public class ApplyFilterRunner implements Runnable {
	private final TicketFilter ticketFilter;
	private final TicketBatchReader reader;
	private final TicketFilter streamFilter;
	private final FilterProgress progress;
	private final TicketBatch inBatch;
	private TicketBatch outBatch;
	private final TicketBatchWriter writer;
	private final boolean acceptMatchingTickets;
	
	public ApplyFilterRunner (final TicketFilter ticketFilter,  //filter to use
			final boolean acceptMatchingTickets,                //true will accept matching tickets, false will reject
			final TicketBatchReader reader,                     //ticket source
			final TicketFilter streamFilter,                    //additional filter for ticket source
			final FilterProgress progress,                      //to report progress in apply filter task
			final TicketBatchWriter writer                      //ticket destination
	) {
		this.ticketFilter = ticketFilter;
		this.reader = reader;
		this.streamFilter = streamFilter;
		this.writer = writer;
		this.acceptMatchingTickets = acceptMatchingTickets;
		this.progress = progress;
		final TicketFactory factory = Lottery.getCurrent().getTicketFactory();
		this.inBatch = factory.createTicketBatch(Utilities.getDefaultTicketBufferSize());
		this.outBatch = factory.createTicketBatch(Utilities.getDefaultTicketBufferSize());
	}

	@Override
	public void run() {
		try {
			final Lookup lkp = createFilterLookup();
			
			if(null != streamFilter) {
				streamFilter.prepare(Lottery.getCurrent().getTicketConfig(), lkp);
			}
			
			ticketFilter.prepare(Lottery.getCurrent().getTicketConfig(), lkp);
			
			long batchIndex; //value returned by the reader, negative when there is nothing left
			
			while (0 <= (batchIndex = reader.read (inBatch)) && ! progress.isCancelRequested()) {
				int passed = 0, processed = 0;
				
				for (final TicketBatch.Iterator t = inBatch.iterator(); t.moveNext() && !progress.isCancelRequested();) {
					if ( ! (null == streamFilter || streamFilter.accept(t))) continue;
					
					processed++;
					
					final boolean accepted = ticketFilter.accept (t);

					if(accepted) passed++;
					
					if (accepted && acceptMatchingTickets || ! accepted && ! acceptMatchingTickets) {
						outBatch.add(t);
					}

				}
				
				outBatch = writer.store (outBatch, batchIndex);
				progress.increment(processed, passed);
			}
		}
		catch (ThreadDeath td) {
			throw td; // proper death
		}
		catch (Throwable ex) {
			progress.report(ex);
		}
		finally {
			writer.finished();
			
			if (null != streamFilter) {
				streamFilter.finish();
			}
			
			ticketFilter.finish();
		}
	}
	
	/**
	 * Creates a lookup to be passed to the filter implementation
	 * 
	 * @return a lookup - a sum of the filter progress and the current 
	 *  lottery lookup
	 */
	private Lookup createFilterLookup() {
		return new ProxyLookup(
			Lookups.fixed(progress),
			Lottery.getCurrent().getLookup()
		);
	}
}
