/*
 * Swing action that asks the user for a target file and copies the tickets of a source file into
 * it on a new thread. The target decides the path: targets that support batch writing get
 * BatchCopyTask, others get CopyTask. Both tasks drive a progress handle sized by the ticket count
 * and report the saved count in the status bar on success. On cancel, a target that did not exist
 * before the copy is deleted, while an existing one is kept. Streams are closed in finally blocks,
 * and close errors are only logged.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.StreamTaskAccessor;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TaskRunnable;
import com.cyleno.core.api.TicketBatch;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.BatchTicketOutputStream;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketFileManager;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.io.TicketInputStreamProvider;
import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.util.ProgressHandleWrapper;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.awt.StatusDisplayer;
import org.openide.util.NbBundle;

public final class CopyTicketFileAction extends AbstractAction {

    private final TicketFileDescriptor sourceFile;
    private final String description;
    private final String fileBrowserTitle;
    private final TaskListener callback;
    private final TicketFileManager fileManager;
    private final TicketFactory factory;

    /**
     * Private; instances come from the create factories.
     */
    private CopyTicketFileAction(TicketFileDescriptor sourceFile, String description, String fileBrowserTitle,
            TaskListener callback, TicketFileManager fileManager, TicketFactory factory) {
        this.sourceFile = sourceFile;
        this.description = description;
        this.fileBrowserTitle = fileBrowserTitle;
        this.callback = callback;
        this.fileManager = fileManager;
        this.factory = factory;
    }

    public static Action create(TicketFileDescriptor sourceFile, String description, String fileBrowserTitle, TaskListener callback) {
        // This overload takes the file manager and ticket factory from the current Lottery's
        // lookup.
        return create(sourceFile, description, fileBrowserTitle, callback,
                Lottery.getCurrent().getLookup().lookup(TicketFileManager.class), Lottery.getCurrent().getTicketFactory());
    }

    public static Action create(TicketFileDescriptor sourceFile, String description, String fileBrowserTitle,
            TaskListener callback, TicketFileManager fileManager, TicketFactory ticketFactory) {

        return new CopyTicketFileAction(sourceFile, description, fileBrowserTitle, callback, fileManager, ticketFactory);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A null result means the user closed the browser, and the action then does nothing.
        TicketFileDescriptor exportFile = fileManager.browseForFile(null, false,
                Utilities.getLastUsedFolder(), fileBrowserTitle);
        if (null == exportFile) {
            return;
        }

        // Stores the chosen folder as the starting point for the next browse.
        Utilities.setLastUsedFolder(exportFile.getFile().getParentFile());

        TicketInputStreamProvider streamProvider = sourceFile.toInputStreamProvider(description);

        // Batch writing is chosen whenever the target supports it; otherwise tickets are copied
        // one at a time.
        TaskExecutor<StreamTaskAccessor> executor = null;
        if (exportFile.supportsBatchWriting()) {
            executor = new BatchCopyTask(exportFile, factory, description);
        } else {
            executor = new CopyTask(exportFile, factory, description);
        }

        com.cyleno.core.api.Utilities.logActivity("Save '" + description + "' to " + exportFile.toString()); //NOI18N

        TaskRunnable runnable = TaskRunnable.create(executor, streamProvider, callback);
        // The copy runs on a new thread, not on the thread that fired the action; the callback
        // passed to create is given to the TaskRunnable.
        new Thread(runnable).start();
    }

    private static class CopyTask extends TaskExecutor<StreamTaskAccessor> {

        private final TicketFileDescriptor targetFile;
        private final TicketFactory factory;

        public CopyTask(TicketFileDescriptor targetFile, TicketFactory factory, String title) {
            super(title);
            this.targetFile = targetFile;
            this.factory = factory;
        }

        @Override
        public void execute(StreamTaskAccessor accessor, ProgressHandle progress) throws IOException {
            // The total ticket count scales the progress wrapper.
            long count = accessor.getTicketCount();
            TicketBuffer buffer = factory.createTicketBuffer();
            TicketInputStream input = null;
            TicketOutputStream output = null;
            ProgressHandleWrapper progressWrapper = new ProgressHandleWrapper(progress, count);
            // The first zero-step increment puts the target file name on the progress display.
            progressWrapper.increment(0, targetFile.toString());
            long saveCounter = 0;
            // Checked before the output stream is opened, because opening may create the file, and
            // this flag decides whether a cancelled copy deletes it.
            boolean fileAlreadyExists = targetFile.getFile().exists();
            try {
                input = accessor.createStream(accessor);
                output = targetFile.getOutputStream();

                // A single buffer is reused for every ticket; the loop ends when read returns
                // false.
                while (input.read(buffer)) {
                    progressWrapper.increment();
                    output.write(buffer);
                    saveCounter++;
                }
                if (accessor.isCancelRequested()) {
                    // The output is closed and nulled before deleting, so the finally block does
                    // not close it a second time; deleteOnExit also marks the file for removal
                    // when the JVM exits.
                    if (!fileAlreadyExists) { 
                        output.close();
                        output = null;
                        targetFile.getFile().deleteOnExit();
                        targetFile.getFile().delete();
                    }          
                } else {
                    StatusDisplayer.getDefault().setStatusText(
                            NbBundle.getMessage(CopyTicketFileAction.class, "Task_ExportTickets_Finished", saveCounter, targetFile.toString()));
                }
            } finally {
                // Close errors are logged at FINE and not thrown, so they cannot replace an
                // exception from the copy itself.
                try {
                    if (null != input) {
                        input.close();
                    }
                    if (null != output) {
                        output.close();
                    }
                } catch (IOException e) {
                    Logger.getLogger(CopyTicketFileAction.class.getName()).log(Level.FINE, "Error while closing ticket streams.", e); //NOI18N
                }
            }
        }
    }

    private static class BatchCopyTask extends TaskExecutor<StreamTaskAccessor> {

        private final TicketFileDescriptor targetFile;
        private final TicketFactory factory;

        public BatchCopyTask(TicketFileDescriptor targetFile, TicketFactory factory, String title) {
            super(title);
            this.targetFile = targetFile;
            this.factory = factory;
        }

        @Override
        public void execute(StreamTaskAccessor accessor, ProgressHandle progress) throws IOException {
            long count = accessor.getTicketCount();
            // The batch capacity is the default ticket buffer size.
            TicketBatch batch = factory.createTicketBatch(Utilities.getDefaultTicketBufferSize());
            BatchTicketInputStream input = null;
            BatchTicketOutputStream output = null;
            ProgressHandleWrapper progressWrapper = new ProgressHandleWrapper(progress, count);
            progressWrapper.increment(0, targetFile.toString());
            long saveCounter = 0;
            boolean fileAlreadyExists = targetFile.getFile().exists();
            try {
                input = accessor.createBatchStream(accessor);
                output = targetFile.getBatchOutputStream();

                // read returns the number of tickets it filled; a result of 0 or less ends the
                // copy.
                while (input.read(batch) > 0) {
                    // Progress and the counter advance by whole batches, so three full batches of
                    // 1000 report 3000 tickets.
                    progressWrapper.increment(batch.size(), null);
                    saveCounter += batch.size();
                    output.write(batch);

                    // Cancellation is checked after each write, so the batch just read is still
                    // written before the loop stops.
                    if (accessor.isCancelRequested()) {
                        break;
                    }
                }

                if (accessor.isCancelRequested()) { 
                    if (!fileAlreadyExists) {
                        output.close();
                        output = null;
                        targetFile.getFile().deleteOnExit();
                        targetFile.getFile().delete();
                    }          
                    // Returning here skips the success message; the finally block still closes the
                    // input stream.
                    return;
                }

                StatusDisplayer.getDefault().setStatusText(NbBundle.getMessage(
                        CopyTicketFileAction.class, "Task_ExportTickets_Finished", saveCounter, targetFile.toString()));
            } finally {
                try {
                    if (null != input) {
                        input.close();
                    }
                    if (null != output) {
                        output.close();
                    }
                } catch (IOException e) {
                    Logger.getLogger(CopyTicketFileAction.class.getName()).log(Level.FINE, "Error while closing ticket streams.", e); //NOI18N
                }
            }
        }
    }
}
