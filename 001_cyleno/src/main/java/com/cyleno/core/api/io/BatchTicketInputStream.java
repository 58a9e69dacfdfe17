package com.cyleno.core.api.io;

import com.cyleno.core.api.TicketBatch;
import com.cyleno.core.api.TicketBuffer;

import java.io.IOException;

/**
 * A stream of tickets that can also be read in batches.
 */
public interface BatchTicketInputStream extends TicketInputStream {

    /**
     * A stream without tickets.
     */
    BatchTicketInputStream EMPTY = new BatchTicketInputStream() {
        @Override
        public int read(TicketBatch batch) {
            batch.clear();
            return 0;
        }

        @Override
        public boolean read(TicketBuffer buf) {
            return false;
        }

        @Override
        public long skip(long ticketCount) {
            return 0;
        }

        @Override
        public void close() {
        }
    };

    /**
     * Read the next tickets. The content of the batch is replaced with up to as
     * many tickets as the batch can hold.
     *
     * @param batch the batch to fill.
     * @return the number of tickets read, 0 at the end of the stream.
     * @throws IOException when reading fails.
     */
    int read(TicketBatch batch) throws IOException;
}
