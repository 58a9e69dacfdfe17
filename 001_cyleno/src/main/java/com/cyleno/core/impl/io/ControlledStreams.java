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
    public static TicketInputStream wrap(final TicketInputStream in, final TaskController controller) {
        if (null == in) {
            return null;
        }
        if (in instanceof BatchTicketInputStream) {
            return wrap((BatchTicketInputStream) in, controller);
        }
        return new TicketInputStream() {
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
        };
    }

    /**
     * @param in the stream to wrap, may be null.
     * @param controller the controller of the task reading the stream.
     * @return a stream that ends when the task is cancelled, null for null.
     */
    public static BatchTicketInputStream wrap(final BatchTicketInputStream in, final TaskController controller) {
        if (null == in) {
            return null;
        }
        return new BatchTicketInputStream() {
            @Override
            public int read(TicketBatch batch) throws IOException {
                if (controller.isCancelRequested()) {
                    batch.clear();
                    return 0;
                }
                return in.read(batch);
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
        };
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
    public static BatchTicketInputStream toBatch(final TicketInputStream in, final TicketFactory factory,
            final TaskController controller) {
        if (null == in) {
            return null;
        }
        if (in instanceof BatchTicketInputStream) {
            return wrap((BatchTicketInputStream) in, controller);
        }
        return new BatchTicketInputStream() {
            private final TicketBuffer buffer = factory.createTicketBuffer();

            @Override
            public int read(TicketBatch batch) throws IOException {
                batch.clear();
                while (!batch.isFull() && read(buffer)) {
                    batch.add(buffer);
                }
                return batch.size();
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
        };
    }
}
