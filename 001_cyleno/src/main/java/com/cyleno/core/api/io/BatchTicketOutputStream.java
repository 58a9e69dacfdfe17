package com.cyleno.core.api.io;

import com.cyleno.core.api.TicketBatch;

import java.io.Closeable;
import java.io.IOException;

/**
 * Writes tickets in batches.
 */
public interface BatchTicketOutputStream extends Closeable {

    /**
     * Write all tickets of the batch. The stream keeps no reference to the
     * batch.
     *
     * @param batch the tickets to write.
     * @throws IOException when writing fails.
     */
    void write(TicketBatch batch) throws IOException;

    /**
     * Close the stream. Closing it again does nothing.
     *
     * @throws IOException when closing fails.
     */
    @Override
    void close() throws IOException;
}
