package com.cyleno.core.api.io;

import com.cyleno.core.api.TicketBuffer;

import java.io.Closeable;
import java.io.IOException;

/**
 * Writes tickets one by one. The preferences of this package's module hold the
 * settings of text ticket files.
 */
public interface TicketOutputStream extends Closeable {

    /**
     * Write one ticket.
     *
     * @param buf the ticket to write.
     * @throws IOException when writing fails.
     */
    void write(TicketBuffer buf) throws IOException;

    /**
     * Close the stream. Closing it again does nothing.
     *
     * @throws IOException when closing fails.
     */
    @Override
    void close() throws IOException;
}
