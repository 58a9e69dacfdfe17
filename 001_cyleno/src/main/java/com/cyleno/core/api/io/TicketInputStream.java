package com.cyleno.core.api.io;

import com.cyleno.core.api.TicketBuffer;

import java.io.Closeable;
import java.io.IOException;

/**
 * A stream of tickets read one by one.
 */
public interface TicketInputStream extends Closeable {

    /**
     * Read the next ticket.
     *
     * @param buf the buffer to fill with the numbers, flags and masked positions
     * of the next ticket.
     * @return false at the end of the stream (or when the task reading it was
     * cancelled).
     * @throws IOException when reading fails.
     */
    boolean read(TicketBuffer buf) throws IOException;

    /**
     * Skip tickets.
     *
     * @param ticketCount how many tickets to skip.
     * @return how many tickets were skipped, less at the end of the stream.
     * @throws IOException when reading fails.
     */
    long skip(long ticketCount) throws IOException;

    /**
     * Close the stream. Closing it again does nothing.
     *
     * @throws IOException when closing fails.
     */
    @Override
    void close() throws IOException;
}
