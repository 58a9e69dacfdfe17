/*
 * Tests TaskRunnable: the listener hears of the start and then the end, and an abort from inside
 * the task stops the stream it reads. A task that throws is reported to the listener as aborted.
 */
package com.cyleno.core.api;

import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.io.TicketInputStreamProvider;
import com.cyleno.core.impl.Accessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.netbeans.api.progress.ProgressHandle;

import static org.junit.Assert.*;

public class TaskRunnableTest {

    /**
     * Shared by the endless stream and by the buffer the task reads into.
     */
    private static final TicketFactory FACTORY = Accessor.DEFAULT.createTicketFactory(
            Accessor.DEFAULT.createTicketConfig(1, 9, 3, true, new int[0], new int[0], new String[0], null, true, false));

    /** An endless stream of 1 2 3. */
    private static final TicketInputStreamProvider ENDLESS = new TicketInputStreamProvider() {
        @Override
        public TicketInputStream createStream(TaskController controller) {
            return new TicketInputStream() {
                @Override
                public boolean read(TicketBuffer buf) {
                    // This stream never runs out on its own, so only the abort can end the task's
                    // loop.
                    buf.set(FACTORY.createTicket(new int[]{1, 2, 3}, new int[0]));
                    return true;
                }

                @Override
                public long skip(long ticketCount) {
                    return ticketCount;
                }

                @Override
                public void close() {
                }
            };
        }

        @Override
        public boolean isBatchInputSupported() {
            // Batch input is off, so only createStream is used.
            return false;
        }

        @Override
        public BatchTicketInputStream createBatchStream(TaskController controller) {
            throw new UnsupportedOperationException();
        }

        @Override
        public TicketFilterFactory getTicketFilterFactory() {
            return null;
        }

        @Override
        public long getTicketCount() {
            // -1 gives no known ticket count.
            return -1;
        }

        @Override
        public String getDescription() {
            return "endless";
        }
    };

    @Test
    public void cancelStopsTheStreamsAndTellsTheListener() {
        final List<String> calls = new ArrayList<String>();
        TaskExecutor<StreamTaskAccessor> task = new TaskExecutor<StreamTaskAccessor>("read") {
            @Override
            public void execute(StreamTaskAccessor accessor, ProgressHandle progress) throws IOException {
                assertNotNull(progress);
                // The accessor is passed as its own controller, which lets its abort stop the
                // stream.
                TicketInputStream in = accessor.createStream(accessor);
                TicketBuffer buf = FACTORY.createTicketBuffer();
                int count = 0;
                while (in.read(buf)) {
                    // The abort comes at the third ticket, and the count of 3 asserted below shows
                    // the next read returned false.
                    if (++count == 3) {
                        accessor.abort();
                    }
                }
                in.close();
                calls.add("read " + count);
            }
        };
        TaskRunnable r = TaskRunnable.create(task, ENDLESS, new TaskListener() {
            @Override
            public void taskStarted() {
                calls.add("started");
            }

            @Override
            public void taskFinished(boolean aborted) {
                calls.add("finished " + aborted);
            }
        });
        r.run();
        // The task closes its stream and records its count before the listener is told it finished
        // aborted.
        assertEquals("[started, read 3, finished true]", calls.toString());

        // a failing task counts as aborted too
        calls.clear();
        TaskRunnable.create(new TaskExecutor<TaskAccessor>("fail") {
            @Override
            public void execute(TaskAccessor accessor, ProgressHandle progress) throws IOException {
                throw new IOException("expected");
            }
        }, new TaskListener() {
            @Override
            public void taskStarted() {
            }

            @Override
            public void taskFinished(boolean aborted) {
                calls.add("finished " + aborted);
            }
        }).run();
        // The IOException does not escape run, and the listener gets finished with aborted set to
        // true.
        assertEquals("[finished true]", calls.toString());
    }
}
