/*
 * Serves a fixed list of ticket indexes as a one-way ticket stream. create passes the indexes
 * through Utilities.copyArray and stores the result. Each stream from createStream walks that
 * array from its start, reading each ticket by index from the current ticket package into the
 * caller's buffer. Batch input is not offered, and the ticket count is the number of indexes.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketFilterFactory;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.io.TicketInputStreamProvider;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.ui.impl.Utilities;

import java.io.IOException;

public class SelectedTicketsProvider implements TicketInputStreamProvider {
	
	private final int[] selectedIndexes;
	
	
	private SelectedTicketsProvider(int[] selectedIndexes) {
		this.selectedIndexes = selectedIndexes;
	}
	
	
	public static TicketInputStreamProvider create(int[] selTickets) {
		return new SelectedTicketsProvider(Utilities.copyArray(selTickets));
	}
	
	
		
	/**
	 * The controller is unused; each call returns a new stream with its own position over the
	 * shared, read-only array.
	 */
	public TicketInputStream createStream(TaskController controller) throws IOException {
		return new TicketInputStreamImpl(selectedIndexes);
	}

	public boolean isBatchInputSupported() {
		return false;
	}

	public BatchTicketInputStream createBatchStream(TaskController controller) throws IOException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public TicketFilterFactory getTicketFilterFactory() {
		return null;
	}

	public long getTicketCount() {
		return selectedIndexes.length;
	}

	public String getDescription() {
		return "Selected tickets";
	}
	
	private static class TicketInputStreamImpl implements TicketInputStream {
		
		private final int[] selectedIndexes;
		private int currentIndex;
		
		private TicketInputStreamImpl(int[] selIndexes) {
			currentIndex = 0;
			selectedIndexes = selIndexes;
		}
		
		

		public boolean read(TicketBuffer tb) throws IOException {
			if(currentIndex < selectedIndexes.length) {
				// The read's outcome becomes this call's result, so a failed lookup returns false
				// even when indexes remain.
				long ticketIndex = selectedIndexes[currentIndex++];
				return TicketPackage.getCurrent().readTicketAt(ticketIndex, tb);
			}
			else {
				return false;
			}
		}

		public long skip(long ticketCount) throws IOException {
			// Clamped before the int cast so it cannot wrap; e.g. position 3 skipping 10 lands at
			// 13, past a 5-entry array, so read then returns false.
			currentIndex = (int)Math.min(Integer.MAX_VALUE, currentIndex + ticketCount);
			return ticketCount;
		}

		public void close() throws IOException {
			// A position past any array length makes every later read return false.
			currentIndex = Integer.MAX_VALUE;
		}
	}
}
