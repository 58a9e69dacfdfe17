package com.cyleno.ui.actions;

import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.core.api.ticketpackage.TicketPackage;

import java.io.IOException;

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

	static final class Executor extends TaggedTicketsAction.TagsExecutor {
		private final boolean invert;

		Executor(boolean invert) {
			super(invert ? "Task_InvertTags" : "Task_ClearTags", "Status_TagsChanged");
			this.invert = invert;
		}

		@Override
		boolean rewrite(TicketBuffer buffer, TicketOutputStream output) throws IOException {
			boolean tagged = buffer.isTagged();
			boolean newTag = invert && !tagged;
			buffer.setTagged(newTag);
			output.write(buffer);
			return newTag != tagged;
		}
	}
}
