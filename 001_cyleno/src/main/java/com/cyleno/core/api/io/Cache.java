package com.cyleno.core.api.io;

import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketNumbers;

/**
 * Tickets kept in memory, read as streams.
 */
public final class Cache {

    private Cache() {
    }

    /**
     * Create a stream reading the tickets of the array. Each stream has its own
     * position, so many streams may read the same array at once.
     *
     * @param tickets the tickets to read.
     * @param copy true to read a copy of the array (the caller may then change
     * the array), false to read the array itself.
     * @return the stream.
     */
    public static TicketInputStream createStream(TicketNumbers[] tickets, boolean copy) {
        final TicketNumbers[] data = copy ? tickets.clone() : tickets;
        return new TicketInputStream() {
            private int index;

            @Override
            public boolean read(TicketBuffer buf) {
                if (index >= data.length) {
                    return false;
                }
                buf.set(data[index++]);
                return true;
            }

            @Override
            public long skip(long ticketCount) {
                long skipped = Math.max(0, Math.min(ticketCount, data.length - (long) index));
                index += (int) skipped;
                return skipped;
            }

            @Override
            public void close() {
                index = data.length;
            }
        };
    }
}
