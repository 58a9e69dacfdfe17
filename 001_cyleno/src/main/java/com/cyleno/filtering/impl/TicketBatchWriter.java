/*
 * Writes batches of filtered tickets to one output stream in batch-index order, whatever order
 * worker threads hand them over in. Workers call store with a numbered batch and get back an empty
 * one to fill, and each calls finished once; run, on its own thread, writes batches as their turn
 * comes and closes the output at the end. A blocking queue serves as a pool of reusable batches.
 */
package com.cyleno.filtering.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketBatch;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.io.BatchTicketOutputStream;
import com.cyleno.ui.impl.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;
import org.openide.util.Parameters;

public final class TicketBatchWriter implements Runnable {

	private final BatchTicketOutputStream output;
	private final TicketFactory factory;
	/**
	 * This map keeps batches that arrive before their turn, keyed by index and guarded by LOCK.
	 */
	private Map<Long, TicketBatch> waitingToStore;
	private final BlockingQueue<TicketBatch> availableToRead;
	private final int threadCount;
	private final AtomicInteger finishedThreads = new AtomicInteger(0);
	private final FilterProgress controller;
	private final Object LOCK = new Object();
	private long currentIndex = 0;

	/**
	 * Creates a new instance of TicketBatchWriter
	 */
	public TicketBatchWriter(BatchTicketOutputStream output, int threadCount, FilterProgress controller) {
		Parameters.notNull("output", output);
		Parameters.notNull("controller", controller);
		if (threadCount < 1) {
			throw new IllegalArgumentException("Invalid thread count: " + threadCount);
		}
		factory = Lottery.getCurrent().getTicketFactory();
		this.output = output;
		this.threadCount = threadCount;
		this.controller = controller;
		waitingToStore = new HashMap<Long, TicketBatch>(threadCount * 2);
		// With threadCount 4, for example, the pool starts with 4 batches and holds at most 12,
		// and offer drops a batch when the pool is full.
		availableToRead = new ArrayBlockingQueue<TicketBatch>(
				threadCount*3);
		for (int i=0; i<threadCount; i++) {
			TicketBatch batch = factory.createTicketBatch(Utilities.getDefaultTicketBufferSize());
			availableToRead.add(batch);
		}
	}

	@Override
	public void run() {
		try {
			mainloop: while (finishedThreads.get() < threadCount) {
				if (controller.isCancelRequested()) {
					break mainloop;
				}
				TicketBatch batch = null;
				synchronized (LOCK) {
					// If the next index has not arrived, run waits up to one second for a notify,
					// then checks the cancel flag and the finished count again.
					batch = waitingToStore.remove(currentIndex);
					if (null == batch) {
						try {
							LOCK.wait(1000);
						} catch (InterruptedException e) {
							Logger.getLogger(TicketBatchWriter.class.getName()).
									log(Level.FINER, null, e);
						}
					} else {
						currentIndex ++;
					}
				}
				if (null != batch) {
					// The write happens outside LOCK, so workers can keep storing meanwhile.
					write(batch);
					availableToRead.offer(batch);
				}
			}
			// store remaining batches:
			ArrayList<Long> indexes;
			synchronized (LOCK) {
				indexes = new ArrayList<Long>(
					waitingToStore.keySet());
			}
			// Leftover batches are written in ascending index order, skipping over any missing
			// index.
			Collections.sort(indexes);
			for (long index : indexes) {
				if (controller.isCancelRequested()) {
					break;
				}
				TicketBatch batch = waitingToStore.get(index);
				write(batch);
				availableToRead.offer(batch);
			}
		} catch (ThreadDeath td) {
			throw td;
		} catch (Throwable ex) {
			Exceptions.printStackTrace(ex);
		} finally {
			try {
				output.close();
			} catch (IOException ioE) {
				Logger.getLogger(TicketBatchWriter.class.getName()).
						log(Level.FINE, "Error while closing output file.", ioE);
				controller.report(ioE);
			}
		}
	}

	public TicketBatch store(TicketBatch batch, long batchIndex) {
		synchronized (LOCK) {
			// An empty batch whose turn it is advances the index at once and goes straight back to
			// the worker for reuse.
			if (batchIndex == currentIndex && batch.isEmpty()) {
				currentIndex ++;
				return batch;
			} else {
				waitingToStore.put(batchIndex, batch);
				LOCK.notifyAll();
			}
		}
		try {
			// On cancel or interrupt, the worker gets a freshly allocated batch instead of one
			// from the pool.
			while (!controller.isCancelRequested()) {
				batch = availableToRead.poll(1, TimeUnit.SECONDS);
				if (null != batch) {
					return batch;
				}
			}
		} catch (InterruptedException e) {
			Logger.getLogger(TicketBatchWriter.class.getName()).
				log(Level.FINER, null, e);
		}
		return factory.createTicketBatch(Utilities.getDefaultTicketBufferSize());
	}

	/**
	 * Notifies this queue that one of the worker threads finished its job.
	 */
	public void finished() {
		synchronized (LOCK) {
			finishedThreads.incrementAndGet();
			LOCK.notifyAll();
		}
	}

	void write(TicketBatch batch) {
		// Write errors are reported to the controller, and the batch is cleared either way.
		if (batch.isEmpty()) {
			return;
		}
		try {
			output.write(batch);
		} catch (IOException ioE) {
			Logger.getLogger(TicketBatchWriter.class.getName()).log(Level.WARNING,
				"Error while storing filtered tickets to file.", ioE);
			controller.report(ioE);
		}
		batch.clear();
	}
}
