package com.cyleno.core.api;

import com.cyleno.core.impl.TicketFactoryImpl;

/**
 * Creates tickets, ticket buffers and ticket batches of one ticket config.
 * The factory of the current lottery is {@link Lottery#getTicketFactory()}.
 */
public final class TicketFactory {

    private final TicketConfig config;
    final TicketFactoryImpl impl;

    TicketFactory(TicketConfig config) {
        this.config = config;
        this.impl = new TicketFactoryImpl(config);
    }

    public TicketConfig getTicketConfig() {
        return config;
    }

    /** A ticket with copies of the numbers; the numbers are taken as they are (see {@link TicketValidator}). */
    public Ticket createTicket(int[] numbers, int[] bonuses) {
        return createTicket(numbers, bonuses, 0);
    }

    public Ticket createTicket(int[] numbers, int[] bonuses, int flags) {
        if (numbers.length != config.getMainNumberCount() || bonuses.length != config.getBonusNumberCount()) {
            throw new IllegalArgumentException("Expected " + config.getMainNumberCount() + " numbers and "
                    + config.getBonusNumberCount() + " bonus numbers, got " + numbers.length + " and " + bonuses.length);
        }
        return new Ticket(config, numbers.clone(), bonuses.clone(), flags);
    }

    public TicketBuffer createTicketBuffer() {
        return new TicketBuffer(config);
    }

    /** A buffer holding the numbers and flags of the ticket. */
    public TicketBuffer createTicketBuffer(TicketNumbers t) {
        TicketBuffer res = new TicketBuffer(config);
        res.set(t);
        return res;
    }

    public TicketBatch createTicketBatch(int capacity) {
        return new TicketBatch(config, capacity);
    }
}
