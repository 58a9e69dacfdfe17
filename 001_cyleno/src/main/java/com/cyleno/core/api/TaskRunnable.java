package com.cyleno.core.api;

import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.io.TicketInputStreamProvider;
import com.cyleno.core.impl.io.ControlledStreams;

import java.io.IOException;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.util.Cancellable;
import org.openide.util.Exceptions;

/**
 * Runs a task: tells the listener, shows a cancellable progress bar and calls
 * the task with its accessor. Run it on a thread other than the Swing thread,
 * e.g. with a RequestProcessor.
 */
public final class TaskRunnable implements Runnable, Cancellable {

    private final TaskExecutor<? super StreamAccessor> task;
    private final TaskListener listener;
    private final StreamAccessor accessor;
    private volatile boolean cancelled;
    private volatile ProgressHandle handle;

    private TaskRunnable(TaskExecutor<? super StreamAccessor> task, TicketInputStreamProvider provider, TaskListener listener) {
        this.task = task;
        this.listener = listener;
        this.accessor = new StreamAccessor(provider);
    }

    /**
     * Create a runnable of a plain task.
     *
     * @param task the task.
     * @param l the listener, may be null.
     * @return the runnable.
     */
    public static TaskRunnable create(TaskExecutor<TaskAccessor> task, TaskListener l) {
        return new TaskRunnable(task, null, l);
    }

    /**
     * Create a runnable of a task over a ticket stream.
     *
     * @param task the task.
     * @param p the provider of the tickets.
     * @param l the listener, may be null.
     * @return the runnable.
     */
    public static TaskRunnable create(TaskExecutor<StreamTaskAccessor> task, TicketInputStreamProvider p, TaskListener l) {
        return new TaskRunnable(task, p, l);
    }

    @Override
    public void run() {
        boolean failed = false;
        if (null != listener) {
            listener.taskStarted();
        }
        try {
            ProgressHandle progress = ProgressHandle.createHandle(task.getDisplayName(), this);
            progress.start();
            handle = progress;
            try {
                task.execute(accessor, progress);
            } finally {
                progress.finish();
            }
        } catch (IOException | RuntimeException e) {
            failed = true;
            Exceptions.printStackTrace(e);
        } finally {
            if (null != listener) {
                listener.taskFinished(cancelled || failed);
            }
        }
    }

    @Override
    public boolean cancel() {
        cancelled = true;
        return true;
    }

    private final class StreamAccessor implements StreamTaskAccessor {

        private final TicketInputStreamProvider provider;

        StreamAccessor(TicketInputStreamProvider provider) {
            this.provider = provider;
        }

        @Override
        public boolean isCancelRequested() {
            return cancelled;
        }

        @Override
        public void progress(String message) {
            ProgressHandle progress = handle;
            if (null != progress) {
                progress.progress(message);
            }
        }

        @Override
        public void abort() {
            cancel();
        }

        @Override
        public TicketInputStream createStream(TaskController controller) throws IOException {
            return ControlledStreams.wrap(provider.createStream(controller), controller);
        }

        @Override
        public boolean isBatchInputSupported() {
            return provider.isBatchInputSupported();
        }

        @Override
        public BatchTicketInputStream createBatchStream(TaskController controller) throws IOException {
            if (provider.isBatchInputSupported()) {
                return ControlledStreams.wrap(provider.createBatchStream(controller), controller);
            }
            return ControlledStreams.toBatch(provider.createStream(controller),
                    Lottery.getCurrent().getTicketFactory(), controller);
        }

        @Override
        public TicketFilterFactory getTicketFilterFactory() {
            return provider.getTicketFilterFactory();
        }

        @Override
        public long getTicketCount() {
            return provider.getTicketCount();
        }

        @Override
        public String getDescription() {
            return provider.getDescription();
        }
    }
}
