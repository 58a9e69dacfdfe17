package com.cyleno.filtering.impl;

import com.cyleno.core.api.TicketBatch;
import com.cyleno.core.api.io.BatchTicketInputStream;

import java.io.IOException;

import org.openide.util.Parameters;

/**
 * Calls share one lock, so concurrent callers each get a distinct batch and index, counted 0, 1,
 * 2…
 */
public class TicketBatchReader {

	private BatchTicketInputStream input;
	private final Object LOCK = new Object();
	private long batchIndex;

	/**
	 * Creates a new instance of TicketBatchReader
	 */
	public TicketBatchReader(BatchTicketInputStream input) {
		Parameters.notNull("input", input);
		this.input = input;
	}

	/**
	 * Reads the next batch of tickets from stream.
	 *
	 * @param batch buffer where tickets will be stored.
	 * @return index of read batch, or -1 if the end of stream was reached.
	 */
	public long read(TicketBatch batch) throws IOException {
		synchronized (LOCK) {
			if (null == input) {
				return -1;
			}
			long size = input.read(batch);
			// The stream is closed once and nulled, so every later call returns -1.
			if (size <= 0) {
				input.close();
				input = null;
				return -1;
			}
			return batchIndex++;
		}
	}
}
