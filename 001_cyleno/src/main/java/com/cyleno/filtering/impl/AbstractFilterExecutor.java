package com.cyleno.filtering.impl;

import com.cyleno.core.api.StreamTaskAccessor;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketFilterFactory;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.ui.api.ExtendedTaskExecutor;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/**
 * A task that runs ticket filters over the ticket stream of its accessor.
 * Each filter runs in its own thread (see {@link #createThreads}); the runners
 * report the processed and passed tickets through {@link FilterProgress} and
 * the executor shows the accepted, rejected and total counts in the given labels.
 *
 * @param <T> the accessor of the task
 */
public abstract class AbstractFilterExecutor<T extends StreamTaskAccessor> extends ExtendedTaskExecutor<T>
		implements FilterProgress {

	/** Description of the filter that runs. */
	protected final String description;

	private final TicketFilter[] filters;
	private final JLabel lblAccepted;
	private final JLabel lblRejected;
	private final JLabel lblTotal;

	private T accessor;
	private boolean progressReady;
	private long processedCount;
	private long passedCount;
	private boolean labelsUpdatePending;
	private Throwable error;

	/**
	 * Creates the executor.
	 *
	 * @param displayName name of the task
	 * @param description description of the filter
	 * @param filters one filter for each filter thread
	 * @param progressHolder panel that shows the progress
	 * @param lblAccepted label for the count of accepted tickets
	 * @param lblRejected label for the count of rejected tickets
	 * @param lblTotal label for the count of processed tickets
	 * @param cancelable true to show the abort button with the progress
	 */
	public AbstractFilterExecutor(String displayName, String description, TicketFilter[] filters,
			JPanel progressHolder, JLabel lblAccepted, JLabel lblRejected, JLabel lblTotal, boolean cancelable) {
		super(displayName, progressHolder, cancelable,
				NbBundle.getMessage(AbstractFilterExecutor.class, "FILTERING TICKETS..."));
		this.description = description;
		this.filters = filters;
		this.lblAccepted = lblAccepted;
		this.lblRejected = lblRejected;
		this.lblTotal = lblTotal;
	}

	/**
	 * @return the accessor of the running task
	 */
	protected final T getAccessor() {
		return accessor;
	}

	@Override
	protected final void execute(T accessor) throws IOException {
		this.accessor = accessor;
		synchronized (this) {
			processedCount = 0;
			passedCount = 0;
			error = null;
		}
		updateLabels();
		logActivityStarted(accessor.getDescription());

		initProgress(accessor.getTicketCount());
		progressReady = !accessor.isCancelRequested();

		BatchTicketInputStream input = accessor.createBatchStream(accessor);
		try {
			execute(input, accessor.getTicketFilterFactory());
		} finally {
			input.close();
			updateLabels();
		}
	}

	/**
	 * Runs the filters over the input: the threads from {@link #createThreads}
	 * are started and awaited.
	 *
	 * @param input the tickets to filter
	 * @param streamFilterFactory the filters of the input stream, or null
	 */
	protected void execute(BatchTicketInputStream input, TicketFilterFactory streamFilterFactory) throws IOException {
		TicketFilter[] streamFilters = null == streamFilterFactory
				? new TicketFilter[filters.length]
				: streamFilterFactory.createFilters(filters.length);

		Thread[] threads = createThreads(filters, input, streamFilters);
		for (Thread t : threads) {
			t.start();
		}
		for (Thread t : threads) {
			try {
				t.join();
			} catch (InterruptedException ex) {
				Logger.getLogger(AbstractFilterExecutor.class.getName()).log(Level.FINE, null, ex);
				accessor.abort();
			}
		}

		Throwable failure = getError();
		if (null != failure) {
			Exceptions.printStackTrace(failure);
			return;
		}
		if (!isCancelRequested()) {
			long passed = getPassedCount();
			logActivityFinished(passed);
			success(NbBundle.getMessage(AbstractFilterExecutor.class, "MSG_FilterFinished",
					NumberFormat.getIntegerInstance().format(passed),
					NumberFormat.getIntegerInstance().format(getProcessedCount())));
		}
	}

	/**
	 * Creates the threads that run the filters.
	 *
	 * @param filters one filter for each thread
	 * @param input the tickets to filter, shared by the threads
	 * @param streamFilters filters of the input stream, an element may be null
	 * @return the threads, not started
	 */
	protected abstract Thread[] createThreads(TicketFilter[] filters, BatchTicketInputStream input,
			TicketFilter[] streamFilters) throws IOException;

	/**
	 * Called before the filtering starts.
	 *
	 * @param inputTicketsDescription description of the input tickets
	 */
	protected void logActivityStarted(String inputTicketsDescription) {
	}

	/**
	 * Called when the filtering finished and was not cancelled.
	 *
	 * @param acceptedTicketCount number of accepted tickets
	 */
	protected void logActivityFinished(long acceptedTicketCount) {
	}

	private synchronized long getProcessedCount() {
		return processedCount;
	}

	private synchronized long getPassedCount() {
		return passedCount;
	}

	private synchronized Throwable getError() {
		return error;
	}

	/**
	 * @return true when a filter runner reported an error
	 */
	final boolean isFailed() {
		return null != getError();
	}

	@Override
	public boolean isCancelRequested() {
		return null != accessor && accessor.isCancelRequested();
	}

	@Override
	public void progress(String message) {
		if (null != accessor) {
			accessor.progress(message);
		}
	}

	@Override
	public void increment(int processed, int passed) {
		boolean update;
		synchronized (this) {
			processedCount += processed;
			passedCount += passed;
			if (progressReady) {
				incrementProgress(processed, null);
			}
			update = !labelsUpdatePending;
			labelsUpdatePending = true;
		}
		if (update) {
			updateLabels();
		}
	}

	@Override
	public void report(Throwable error) {
		synchronized (this) {
			if (null == this.error) {
				this.error = error;
			}
		}
		if (null != accessor) {
			accessor.abort();
		}
	}

	private void updateLabels() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				long processed, passed;
				synchronized (AbstractFilterExecutor.this) {
					labelsUpdatePending = false;
					processed = processedCount;
					passed = passedCount;
				}
				NumberFormat format = NumberFormat.getIntegerInstance();
				lblAccepted.setText(format.format(passed));
				lblRejected.setText(format.format(processed - passed));
				lblTotal.setText(format.format(processed));
			}
		});
	}
}
