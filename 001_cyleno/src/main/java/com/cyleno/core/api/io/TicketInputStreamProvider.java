package com.cyleno.core.api.io;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketFilterFactory;

import java.io.IOException;

/**
 * A source of tickets for tasks.
 */
public interface TicketInputStreamProvider {

    /**
     * Open a stream of the tickets.
     *
     * @param controller the controller of the task that reads the stream.
     * @return the stream, may be null when there is nothing to read.
     * @throws IOException when the stream can't be opened.
     */
    TicketInputStream createStream(TaskController controller) throws IOException;

    /**
     * @return true when {@link #createBatchStream(TaskController)} can be
     * used.
     */
    boolean isBatchInputSupported();

    /**
     * Open a stream of the tickets that can be read in batches.
     *
     * @param controller the controller of the task that reads the stream.
     * @return the stream.
     * @throws IOException when the stream can't be opened.
     */
    BatchTicketInputStream createBatchStream(TaskController controller) throws IOException;

    /**
     * @return the factory of filters the tickets of the stream must pass, null
     * when all tickets are taken.
     */
    TicketFilterFactory getTicketFilterFactory();

    /**
     * @return the number of tickets in the stream, -1 when unknown.
     */
    long getTicketCount();

    /**
     * @return the description of the tickets for the user.
     */
    String getDescription();
}
