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
 * Clears the tags of all tickets in the package, or inverts them.
 */
final class TicketTagsAction implements Runnable {

	private final boolean invert;

	/**
	 * @param invert true inverts the tags (tagged tickets become untagged and
	 * vice versa), false untags all tickets
	 */
	public TicketTagsAction(boolean invert) {
		this.invert = invert;
	}

	@Override
	public void run() {
		TicketPackage pkg = TicketPackage.getCurrent();
		if (null != pkg) {
			com.cyleno.core.api.Utilities.logActivity(invert ? "Package - invert tags." : "Package - clear tags.");
			pkg.writeAccess(new Executor(invert));
		}
	}

	static final class Executor extends TaskExecutor<WritePackageAccessor> {
		private final boolean invert;

		Executor(boolean invert) {
			super(NbBundle.getMessage(TicketTagsAction.class, invert ? "Task_InvertTags" : "Task_ClearTags"));
			this.invert = invert;
		}

		@Override
		public void execute(WritePackageAccessor accessor, ProgressHandle progress) throws IOException {
			TicketInputStream input = null;
			TicketOutputStream output = null;
			Lottery lot = Lottery.getCurrent();
			TicketBuffer buffer = lot.getTicketFactory().createTicketBuffer();
			ProgressHandleWrapper progressWrapper = new ProgressHandleWrapper(progress, accessor.getTicketCount());
			long changed = 0;
			try {
				TicketFileDescriptor result = lot.getLookup().lookup(TicketFileManager.class).createTempFile();
				input = accessor.createStream(accessor);
				output = result.getOutputStream();
				while (input.read(buffer)) {
					progressWrapper.increment();
					boolean tagged = TaggedTicketsAction.isTagged(buffer);
					boolean newTag = invert && !tagged;
					if (newTag != tagged) {
						buffer.setTagged(newTag);
						changed++;
					}
					output.write(buffer);
				}
				output.close();
				if (!accessor.isCancelRequested()) {
					if (changed > 0) {
						accessor.setPackageContent(result);
					}
					StatusDisplayer.getDefault().setStatusText(
						NbBundle.getMessage(TicketTagsAction.class, "Status_TagsChanged", changed));
				}
			} finally {
				try {
					if (null != input) {
						input.close();
					}
					if (null != output) {
						output.close();
					}
				} catch (IOException ioE) {
					Logger.getLogger(TicketTagsAction.class.getName()).log(Level.FINE, "Error while closing ticket streams.", ioE);
				}
			}
		}
	}
}
