package com.cyleno.core.impl;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.impl.io.TicketRecord;

/**
 * The implementation side of a ticket factory; reached through
 * {@link Accessor#getTicketFactoryImpl(com.cyleno.core.api.TicketFactory)}.
 */
public final class TicketFactoryImpl {

    private final TicketConfig config;

    public TicketFactoryImpl(TicketConfig config) {
        this.config = config;
    }

    /** The size in bytes of one ticket in a binary ticket file. */
    public int getTicketByteSize() {
        return TicketRecord.getSize(config);
    }
}
