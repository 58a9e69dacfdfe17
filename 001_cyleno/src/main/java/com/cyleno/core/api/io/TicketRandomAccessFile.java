package com.cyleno.core.api.io;

import com.cyleno.core.api.TicketBuffer;

import java.io.Closeable;
import java.io.IOException;

/**
 * A ticket file read at any ticket position.
 */
public interface TicketRandomAccessFile extends Closeable {

    /**
     * @return the number of tickets the file has now (it may grow while it is
     * open).
     * @throws IOException when the file can't be read.
     */
    long getTicketCount() throws IOException;

    /**
     * Move to the ticket at the index.
     *
     * @param index the index of the ticket.
     * @throws IOException when the file can't be read.
     * @throws IllegalArgumentException when there is no ticket at the index.
     */
    void seekToTicketPosition(long index) throws IOException;

    /**
     * Read the ticket at the current position and move to the next one.
     *
     * @param buf the buffer to fill.
     * @return false at the end of the file.
     * @throws IOException when the file can't be read.
     */
    boolean read(TicketBuffer buf) throws IOException;

    @Override
    void close() throws IOException;
}
