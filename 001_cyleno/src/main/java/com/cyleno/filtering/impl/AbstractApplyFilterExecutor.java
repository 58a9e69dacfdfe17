package com.cyleno.filtering.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.StreamTaskAccessor;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketFilterFactory;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.BatchTicketOutputStream;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketFileManager;

import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A filter task that writes the tickets it keeps to a new temporary ticket
 * file and hands the file over in {@link #finished(TicketFileDescriptor)}.
 *
 * @param <T> the accessor of the task
 */
public abstract class AbstractApplyFilterExecutor<T extends StreamTaskAccessor> extends AbstractFilterExecutor<T> {

	private BatchTicketOutputStream output;

	public AbstractApplyFilterExecutor(String displayName, String description, TicketFilter[] filters,
			JPanel progressHolder, JLabel lblAccepted, JLabel lblRejected, JLabel lblTotal, boolean cancelable) {
		super(displayName, description, filters, progressHolder, lblAccepted, lblRejected, lblTotal, cancelable);
	}

	@Override
	protected void execute(BatchTicketInputStream input, TicketFilterFactory streamFilterFactory) throws IOException {
		TicketFileManager fileManager = Lottery.getCurrent().getLookup().lookup(TicketFileManager.class);
		TicketFileDescriptor resultFile = fileManager.createTempFile();
		output = resultFile.getBatchOutputStream();
		try {
			super.execute(input, streamFilterFactory);
		} finally {
			output.close();
			output = null;
		}
		if (!isFailed()) {
			finished(resultFile);
		}
	}

	@Override
	protected final Thread[] createThreads(TicketFilter[] filters, BatchTicketInputStream input,
			TicketFilter[] streamFilters) throws IOException {
		return createThreads(filters, input, streamFilters, output);
	}

	/**
	 * Creates the threads that run the filters and write the kept tickets.
	 *
	 * @param filters one filter for each filter thread
	 * @param input the tickets to filter, shared by the threads
	 * @param streamFilters filters of the input stream, an element may be null
	 * @param output the result file
	 * @return the threads, not started
	 */
	protected abstract Thread[] createThreads(TicketFilter[] filters, BatchTicketInputStream input,
			TicketFilter[] streamFilters, BatchTicketOutputStream output) throws IOException;

	/**
	 * Called after all threads finished without an error, also when the task
	 * was cancelled.
	 *
	 * @param resultFile the file with the kept tickets
	 */
	protected abstract void finished(TicketFileDescriptor resultFile) throws IOException;
}
