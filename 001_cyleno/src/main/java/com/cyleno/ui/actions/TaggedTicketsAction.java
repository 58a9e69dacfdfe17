/*
 * Filters the current ticket package by tag state. run() logs the activity and hands an Executor
 * to the package's write access. TagsExecutor.execute streams every ticket of the package through
 * rewrite into a temporary file and counts the tickets that rewrite reports as changed or dropped.
 * It swaps the temporary file in as the package content only when that count is above zero and no
 * cancel was requested. Executor writes a ticket only when its tag state equals keepTagged, so one
 * class serves both "keep" and "remove".
 */
package com.cyleno.ui.actions;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketFileManager;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.ticketpackage.WritePackageAccessor;
import com.cyleno.util.ProgressHandleWrapper;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.awt.StatusDisplayer;
import org.openide.util.NbBundle;

/**
 * Removes the tagged tickets from the package, or keeps only the tagged tickets in it.
 */
final class TaggedTicketsAction implements Runnable {

	private final boolean keepTagged;

	/**
	 * @param keepTagged true keeps only the tagged tickets, false removes them
	 */
	public TaggedTicketsAction(boolean keepTagged) {
		this.keepTagged = keepTagged;
	}

	@Override
	public void run() {
		TicketPackage pkg = TicketPackage.getCurrent();
		// Without a current package the action does nothing and logs nothing.
		if (null != pkg) {
			com.cyleno.core.api.Utilities.logActivity(keepTagged ? "Package - keep tagged." : "Package - remove tagged.");
			pkg.writeAccess(new Executor(keepTagged));
		}
	}

	static final class Executor extends TagsExecutor {
		private final boolean keepTagged;

		Executor(boolean keepTagged) {
			// The task key picks the progress title from the bundle; both modes share one status
			// message.
			super(keepTagged ? "Task_KeepTagged" : "Task_RemoveTagged", "Status_TicketsRemoved");
			this.keepTagged = keepTagged;
		}

		@Override
		boolean rewrite(TicketBuffer buffer, TicketOutputStream output) throws IOException {
			// Example: with keepTagged true, a tagged ticket is written and not counted, and an
			// untagged one is skipped and counted as removed.
			if (buffer.isTagged() == keepTagged) {
				output.write(buffer);
				return false;
			}
			return true; // removed
		}
	}

	/**
	 * Copies the package ticket by ticket; the copy becomes the package content
	 * when any ticket was changed or removed.
	 */
	abstract static class TagsExecutor extends TaskExecutor<WritePackageAccessor> {
		/**
		 * Bundle key of the status line shown after a finished run, formatted with the changed
		 * count.
		 */
		private final String statusKey;

		TagsExecutor(String taskKey, String statusKey) {
			super(NbBundle.getMessage(TaggedTicketsAction.class, taskKey));
			this.statusKey = statusKey;
		}

		/**
		 * Writes the ticket, changed or not, or leaves it out.
		 *
		 * @return true if the ticket was changed or left out
		 */
		abstract boolean rewrite(TicketBuffer buffer, TicketOutputStream output) throws IOException;

		@Override
		public void execute(WritePackageAccessor accessor, ProgressHandle progress) throws IOException {
			TicketInputStream input = null;
			TicketOutputStream output = null;
			Lottery lot = Lottery.getCurrent();
			// One buffer is refilled by each read, so rewrite sees a single ticket at a time and
			// must write it before returning.
			TicketBuffer buffer = lot.getTicketFactory().createTicketBuffer();
			// The progress is sized to the package's ticket count and advanced once per ticket
			// read.
			ProgressHandleWrapper progressWrapper = new ProgressHandleWrapper(progress, accessor.getTicketCount());
			long changed = 0;
			try {
				// New content goes to a temporary file, so the package stays untouched while the
				// copy is made.
				TicketFileDescriptor result = lot.getLookup().lookup(TicketFileManager.class).createTempFile();
				input = accessor.createStream(accessor);
				output = result.getOutputStream();
				while (input.read(buffer)) {
					progressWrapper.increment();
					if (rewrite(buffer, output)) {
						changed++;
					}
				}
				// The output is closed here, before the file may become the package content, not
				// only in finally.
				output.close();
				// A cancelled run leaves the package as it was and shows no status.
				if (!accessor.isCancelRequested()) {
					// With nothing changed the original content is kept, but the status line still
					// reports 0.
					if (changed > 0) {
						accessor.setPackageContent(result);
					}
					StatusDisplayer.getDefault().setStatusText(
						NbBundle.getMessage(TaggedTicketsAction.class, statusKey, changed));
				}
			} finally {
				// Close failures are only logged at FINE, so they cannot replace an exception
				// already thrown from the try block.
				try {
					if (null != input) {
						input.close();
					}
					if (null != output) {
						output.close();
					}
				} catch (IOException ioE) {
					Logger.getLogger(TaggedTicketsAction.class.getName()).log(Level.FINE, "Error while closing ticket streams.", ioE);
				}
			}
		}
	}
}
