/*
 * Drop-down button that loads tickets from a TicketInputStreamProvider into the current
 * TicketPackage. Choosing insert, append, merge or remove in the popup stores that choice and
 * fires the button; a plain click repeats the last choice, which starts as insert. insertStream
 * opens a stream, builds a matching executor through PackageExecutorFactory, logs the activity and
 * hands the executor to the package's writeAccess. The caller's TaskListener is wrapped so that a
 * task finishing without abort brings a package window forward. When a temporary ticket file has
 * been set, insert replaces the package content with that file instead of reading the stream.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TicketFilterFactory;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketFileManager;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.io.TicketInputStreamProvider;
import com.cyleno.core.api.ticketpackage.PackageExecutorFactory;
import com.cyleno.core.api.ticketpackage.PackageTaskController;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.ticketpackage.WritePackageAccessor;
import com.cyleno.ui.support.DropDownButton;
import com.cyleno.ui.ticketpackage.PackageTableTopComponent;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.awt.Mnemonics;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.Parameters;
import org.openide.windows.TopComponent;

public final class TicketStreamButton extends DropDownButton
{
	private final TicketInputStreamProvider streamProvider;
	/**
	 * Temporary ticket file that replaces the stream on insert; null means the stream is read.
	 */
	private TicketFileDescriptor ticketFile;
	private final TaskListener callback;
	/**
	 * Last action chosen from the popup, used by every later click; only the four ACTION_
	 * constants below are ever stored here.
	 */
	private int actionToPerform = ACTION_INSERT;
	private final static int ACTION_INSERT = 0;
	private final static int ACTION_APPEND = 1;
	private final static int ACTION_MERGE = 2;
	private final static int ACTION_REMOVE = 3;

	public TicketStreamButton(TicketInputStreamProvider streamProvider, TaskListener callback)
	{
		Parameters.notNull("streamProvider", streamProvider);
		this.streamProvider = streamProvider;
		// The wrapper accepts a null listener and then only does the window activation.
		this.callback = new ActivatePackageWindowProxy(callback);
		ticketFile = null;
		Mnemonics.setLocalizedText(this, NbBundle.getMessage(TicketStreamButton.class, "Action_Insert"));
	}

	/**
	 * Accepts null, or a file that the current lottery's TicketFileManager reports as temporary;
	 * any other file throws IllegalStateException and leaves the previous value in place.
	 */
	public void setTicketFile(TicketFileDescriptor ticketFile)
	{
		if (null != ticketFile)
		{
			TicketFileManager fileManager = Lottery.getCurrent().getLookup().lookup(TicketFileManager.class);
			if (!fileManager.isTempTicketFile(ticketFile))
			{
				throw new IllegalStateException();
			}
		}
		this.ticketFile = ticketFile;
	}

	@Override
	protected void fireActionPerformed(ActionEvent event)
	{
		// Listeners are notified before the stream work starts.
		super.fireActionPerformed(event);
		insertStream(actionToPerform);
	}

	/**
	 * A new menu is built on each call, so the enabled states reflect the package at that moment.
	 * Insert needs only a current package; append, merge and remove also need a non-empty package
	 * with no write in progress.
	 */
	@Override
	protected JPopupMenu getPopupMenu()
	{
		final JPopupMenu popup = new JPopupMenu();
		final TicketPackage pkg = TicketPackage.getCurrent();
		AbstractAction item;

		item = new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionToPerform = ACTION_INSERT;
				// Resolves to the button's fireActionPerformed, which runs insertStream with the
				// stored action.
				fireActionPerformed(e);
			}
		};
		item.putValue(Action.SHORT_DESCRIPTION,
				NbBundle.getMessage(TicketStreamButton.class, "Action_Insert_Description"));
		item.setEnabled(null != pkg);
		Mnemonics.setLocalizedText(popup.add(item), NbBundle.getMessage(TicketStreamButton.class, "Action_Insert"));

		item = new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionToPerform = ACTION_APPEND;
				fireActionPerformed(e);
			}
		};
		item.putValue(Action.SHORT_DESCRIPTION,
				NbBundle.getMessage(TicketStreamButton.class, "Action_Append_Description"));
		item.setEnabled(null != pkg && !pkg.isWritingInProgress() && !pkg.isEmpty());
		Mnemonics.setLocalizedText(popup.add(item), NbBundle.getMessage(TicketStreamButton.class, "Action_Append"));

		item = new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionToPerform = ACTION_MERGE;
				fireActionPerformed(e);
			}
		};
		item.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(TicketStreamButton.class, "Action_Merge_Description"));
		item.setEnabled(null != pkg && !pkg.isWritingInProgress() && !pkg.isEmpty());
		Mnemonics.setLocalizedText(popup.add(item), NbBundle.getMessage(TicketStreamButton.class, "Action_Merge"));

		item = new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionToPerform = ACTION_REMOVE;
				fireActionPerformed(e);
			}
		};
		item.putValue(Action.SHORT_DESCRIPTION,
				NbBundle.getMessage(TicketStreamButton.class, "Action_Remove_Description"));
		item.setEnabled(null != pkg && !pkg.isWritingInProgress() && !pkg.isEmpty());
		Mnemonics.setLocalizedText(popup.add(item), NbBundle.getMessage(TicketStreamButton.class, "Action_Remove"));

		return popup;
	}

	private void insertStream(int action)
	{
		TicketPackage pkg = TicketPackage.getCurrent();
		// Without a current package nothing happens.
		if (null == pkg)
		{
			return;
		}
		PackageTaskController progress = PackageTaskController.create();
		// Insert with a ticket file set skips stream handling entirely.
		if (null != ticketFile && action == ACTION_INSERT)
		{
			pkg.writeAccess(new SetPackageFileExecutor(), callback);
			return;
		}
		TicketInputStream inputStream = null;
		BatchTicketInputStream batchInputStream = null;
		try
		{
			if (streamProvider.isBatchInputSupported())
			{
				batchInputStream = streamProvider.createBatchStream(progress);
				// The batch stream also serves as inputStream, so merge and remove, which have
				// only non-batch executors, still read from it.
				inputStream = batchInputStream;
			}
			else
			{
				inputStream = streamProvider.createStream(progress);
			}
		}
		catch (IOException ioE)
		{
			// A failure to open the stream is reported with a localized message, and the action is
			// dropped.
			Exceptions.attachLocalizedMessage(ioE, NbBundle.getMessage(TicketStreamButton.class, "Err_OpenTicketStream"));
			Exceptions.printStackTrace(ioE);
			return;
		}
		// A provider may return null instead of a stream; then nothing is run.
		if (null == inputStream && null == batchInputStream)
		{
			return;
		}
		TicketFilterFactory filterFactory = streamProvider.getTicketFilterFactory();
		TaskExecutor<WritePackageAccessor> executor = null;
		// Activity line; for example, merging from a provider described as "X" with a filter gives
		// "Package - merge with - X - filtered".
		StringBuilder activity = new StringBuilder();
		activity.append("Package");
		activity.append(" - ");
		switch (action)
		{
		case ACTION_INSERT:
			if (null != batchInputStream)
			{
				// The finished message is the localized text followed by the provider description
				// in parentheses.
				executor = PackageExecutorFactory.createBatchInsertExecutor(batchInputStream,
						streamProvider.getTicketCount(), filterFactory,
						NbBundle.getMessage(TicketStreamButton.class, "Task_Insert_Tickets"),
						streamProvider.getDescription(),
						NbBundle.getMessage(TicketStreamButton.class, "Task_Insert_Tickets_Finished") + " ("
								+ streamProvider.getDescription() + ")",
						progress);
			}
			else
			{
				executor = PackageExecutorFactory.createInsertExecutor(inputStream, streamProvider.getTicketCount(),
						filterFactory, NbBundle.getMessage(TicketStreamButton.class, "Task_Insert_Tickets"),
						streamProvider.getDescription(),
						NbBundle.getMessage(TicketStreamButton.class, "Task_Insert_Tickets_Finished") + " ("
								+ streamProvider.getDescription() + ")",
						progress);
			}
			activity.append("insert");
			break;
		case ACTION_APPEND:
			if (null != batchInputStream)
			{
				executor = PackageExecutorFactory.createBatchAppendExecutor(batchInputStream,
						streamProvider.getTicketCount(), filterFactory,
						NbBundle.getMessage(TicketStreamButton.class, "Task_Append_Tickets"),
						streamProvider.getDescription(),
						NbBundle.getMessage(TicketStreamButton.class, "Task_Append_Tickets_Finished") + " ("
								+ streamProvider.getDescription() + ")",
						progress);
			}
			else
			{
				executor = PackageExecutorFactory.createAppendExecutor(inputStream, streamProvider.getTicketCount(),
						filterFactory, NbBundle.getMessage(TicketStreamButton.class, "Task_Append_Tickets"),
						streamProvider.getDescription(),
						NbBundle.getMessage(TicketStreamButton.class, "Task_Append_Tickets_Finished") + " ("
								+ streamProvider.getDescription() + ")",
						progress);
			}
			activity.append("append");
			break;
		case ACTION_MERGE:
			executor = PackageExecutorFactory.createMergeExecutor(inputStream, streamProvider.getTicketCount(),
					filterFactory, NbBundle.getMessage(TicketStreamButton.class, "Task_Merge_Tickets"),
					streamProvider.getDescription(),
					NbBundle.getMessage(TicketStreamButton.class, "Task_Merge_Tickets_Finished") + " ("
							+ streamProvider.getDescription() + ")",
					progress);
			activity.append("merge with");
			break;
		case ACTION_REMOVE:
			executor = PackageExecutorFactory.createRemoveExecutor(inputStream, streamProvider.getTicketCount(),
					filterFactory, NbBundle.getMessage(TicketStreamButton.class, "Task_Remove_Tickets"),
					streamProvider.getDescription(),
					NbBundle.getMessage(TicketStreamButton.class, "Task_Remove_Tickets_Finished") + " ("
							+ streamProvider.getDescription() + ")",
					progress);
			activity.append("remove");
			break;
		default:
			assert false;
		}
		activity.append(" - ");
		activity.append(streamProvider.getDescription());
		if (null != filterFactory)
		{
			activity.append(" - filtered");
		}
		com.cyleno.core.api.Utilities.logActivity(activity.toString());
		// The package runs the executor under write access and reports start and finish to the
		// wrapped callback.
		pkg.writeAccess(executor, callback);
	}

	/**
	 * Replaces the package content with ticketFile unless cancellation was requested; its task
	 * name is the provider's description.
	 */
	private class SetPackageFileExecutor extends TaskExecutor<WritePackageAccessor>
	{
		public SetPackageFileExecutor()
		{
			super(streamProvider.getDescription());
		}

		@Override
		public void execute(WritePackageAccessor accessor, ProgressHandle progress) throws IOException
		{
			if (!accessor.isCancelRequested())
			{
				accessor.setPackageContent(ticketFile);
			}
		}
	}

	/**
	 * Forwards both callbacks to the real listener when there is one. After a finish without
	 * abort, it brings a package window forward on the Swing event thread.
	 */
	private static class ActivatePackageWindowProxy implements TaskListener
	{
		private final TaskListener realListener;

		public ActivatePackageWindowProxy(TaskListener realListener)
		{
			this.realListener = realListener;
		}

		@Override
		public void taskStarted()
		{
			if (null != realListener)
			{
				realListener.taskStarted();
			}
		}

		@Override
		public void taskFinished(boolean aborted)
		{
			if (null != realListener)
			{
				realListener.taskFinished(aborted);
			}
			if (!aborted)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						activateAnyPackageWindow();
					}
				});
			}
		}

		/**
		 * The first opened window whose lookup holds a TicketPackage is asked for attention only
		 * if it is not showing, and is otherwise left alone. If no such window is open, the
		 * package table window is opened and activated.
		 */
		private void activateAnyPackageWindow()
		{
			for (TopComponent tc : TopComponent.getRegistry().getOpened())
			{
				if (null != tc.getLookup().lookup(TicketPackage.class))
				{
					if (!tc.isShowing())
					{
						tc.requestAttention(true);
					}
					return;
				}
			}
			TopComponent tc = PackageTableTopComponent.findInstance();
			if (null != tc)
			{
				tc.open();
				tc.requestActive();
			}
		}
	}
}
