package com.cyleno.core.impl.io;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketBatch;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.TicketInputStream;

import java.io.IOException;

/**
 * Ticket streams that stop reading once their task is cancelled.
 */
public final class ControlledStreams {

    private ControlledStreams() {
    }

    /**
     * @param in the stream to wrap, may be null.
     * @param controller the controller of the task reading the stream.
     * @return a stream that ends when the task is cancelled, null for null.
     */
    public static TicketInputStream wrap(TicketInputStream in, TaskController controller) {
        if (in instanceof BatchTicketInputStream) {
            return wrap((BatchTicketInputStream) in, controller);
        }
        return null == in ? null : new Controlled(in, controller);
    }

    /**
     * @param in the stream to wrap, may be null.
     * @param controller the controller of the task reading the stream.
     * @return a stream that ends when the task is cancelled, null for null.
     */
    public static BatchTicketInputStream wrap(BatchTicketInputStream in, TaskController controller) {
        return null == in ? null : new ControlledBatch(in, controller);
    }

    /**
     * A stream read in batches on top of a stream read ticket by ticket.
     *
     * @param in the stream, may be null.
     * @param factory the ticket factory of the tickets.
     * @param controller the controller of the task reading the stream.
     * @return a batch stream that ends when the task is cancelled, null for
     * null.
     */
    public static BatchTicketInputStream toBatch(TicketInputStream in, TicketFactory factory,
            TaskController controller) {
        if (in instanceof BatchTicketInputStream) {
            return wrap((BatchTicketInputStream) in, controller);
        }
        return null == in ? null : new Batched(in, factory.createTicketBuffer(), controller);
    }

    /**
     * Reads the tickets of a stream until the task is cancelled.
     */
    private static class Controlled implements TicketInputStream {

        private final TicketInputStream in;
        final TaskController controller;

        Controlled(TicketInputStream in, TaskController controller) {
            this.in = in;
            this.controller = controller;
        }

        @Override
        public boolean read(TicketBuffer buf) throws IOException {
            return !controller.isCancelRequested() && in.read(buf);
        }

        @Override
        public long skip(long ticketCount) throws IOException {
            return controller.isCancelRequested() ? 0 : in.skip(ticketCount);
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }

    /**
     * Reads the batches of a batch stream until the task is cancelled.
     */
    private static final class ControlledBatch extends Controlled implements BatchTicketInputStream {

        private final BatchTicketInputStream batches;

        ControlledBatch(BatchTicketInputStream in, TaskController controller) {
            super(in, controller);
            this.batches = in;
        }

        @Override
        public int read(TicketBatch batch) throws IOException {
            if (controller.isCancelRequested()) {
                batch.clear();
                return 0;
            }
            return batches.read(batch);
        }
    }

    /**
     * Fills batches ticket by ticket until the task is cancelled.
     */
    private static final class Batched extends Controlled implements BatchTicketInputStream {

        private final TicketBuffer buffer;

        Batched(TicketInputStream in, TicketBuffer buffer, TaskController controller) {
            super(in, controller);
            this.buffer = buffer;
        }

        @Override
        public int read(TicketBatch batch) throws IOException {
            batch.clear();
            while (!batch.isFull() && read(buffer)) {
                batch.add(buffer);
            }
            return batch.size();
        }
    }
}
