/*
 * Filters a ticket package by position, marking every count-th ticket and either keeping only the
 * marked ones or dropping them. Tickets stream from the package into a temp file through one
 * reused buffer, and progress advances once per ticket. The temp file becomes the package content
 * only if the run was not cancelled, and a status message then reports how many tickets were
 * marked. Streams are closed in finally, and close errors are only logged.
 */
package com.cyleno.filtering.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketFileManager;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.core.api.ticketpackage.WritePackageAccessor;
import com.cyleno.util.ProgressHandleWrapper;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.awt.StatusDisplayer;
import org.openide.util.NbBundle;

final class SystematicSelectionExecutor extends TaskExecutor<WritePackageAccessor> {

	/**
	 * Selection period: the tickets at 1-based positions count, 2*count and so on are marked.
	 */
	private final int count;
	/**
	 * When true, only marked tickets are written; when false, marked tickets are skipped and all
	 * others kept.
	 */
	private final boolean accept;

	public SystematicSelectionExecutor(int count, boolean accept) {
		super(NbBundle.getMessage(SystematicSelectionExecutor.class, "TASK_SYSTEMATIC_SELECTION"));
		this.count = count;
		this.accept = accept;
	}

	@Override
	public void execute(WritePackageAccessor accessor, ProgressHandle progress) throws IOException {
		long ticketCount = accessor.getTicketCount();
		TicketInputStream input = null;
		TicketOutputStream output = null;
		ProgressHandleWrapper progressWrapper = new ProgressHandleWrapper(
				progress, ticketCount + count);
		Lottery lot = Lottery.getCurrent();
		TicketBuffer buffer = lot.getTicketFactory().createTicketBuffer();
		TicketFileManager fileManager = lot.getLookup().lookup(TicketFileManager.class);
		int counter = 0;
		long indexedCounter = 0;
		try {
			TicketFileDescriptor result = fileManager.createTempFile();
			input = accessor.createStream(accessor);
			output = result.getOutputStream();
			while (input.read(buffer) && !accessor.isCancelRequested()) {
				progressWrapper.increment(1L, NbBundle.getMessage(SystematicSelectionExecutor.class,
						"FILTERING TICKETS..."));
				// With count 3, counter runs 0,1,2,0,… so the 3rd, 6th and 9th tickets are marked;
				// with count 1 every ticket is marked.
				boolean isIndexed = (counter == count-1);
				if (isIndexed) {
					indexedCounter++;
				}
				counter ++;
				counter %= count;
				if (isIndexed && accept || !isIndexed && !accept) {
					output.write(buffer);
				}
			}
			// On cancel the temp file is not installed, so the package content stays unchanged.
			if (!accessor.isCancelRequested()) {
				// Closed before installation so the file is complete, then nulled so finally does
				// not close it twice.
				output.close();
				output = null;
				accessor.setPackageContent(result);
				String message;
				if (accept) {
					message = MessageFormat.format(NbBundle.getMessage(
							SystematicSelectionExecutor.class,
							"MSG_TICKETS_ACCEPTED"), indexedCounter);
				} else {
					message = MessageFormat.format(NbBundle.getMessage(
							SystematicSelectionExecutor.class,
							"MSG_TICKETS_REMOVED"), indexedCounter);
				}
				StatusDisplayer.getDefault().setStatusText(message);
			}
		} finally {
			// Close failures are logged at FINE and not rethrown, so they cannot mask an exception
			// from the try block.
			try {
				if (null != input) {
					input.close();
				}
				if (null != output) {
					output.close();
				}
			} catch (IOException ioE) {
				Logger.getLogger(SystematicSelectionExecutor.class.getName()).log(Level.FINE,
						"Error while closing ticket streams.", ioE);
			}
		}
	}
}
