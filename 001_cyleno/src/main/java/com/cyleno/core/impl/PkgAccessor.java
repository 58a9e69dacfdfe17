package com.cyleno.core.impl;

import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.io.TicketFileManager;
import com.cyleno.core.api.ticketpackage.TicketPackage;

/**
 * Gives the core and the program access to the non-public parts of
 * {@link TicketPackage}. {@link #DEFAULT} is set by the static initializer of
 * TicketPackage.
 */
public abstract class PkgAccessor {

    public static PkgAccessor DEFAULT;

    static {
        // forces the static initialization of TicketPackage, which sets DEFAULT
        Class<?> c = TicketPackage.class;
        try {
            Class.forName(c.getName(), true, c.getClassLoader());
        } catch (ClassNotFoundException ex) {
            assert false : ex;
        }
    }

    /**
     * Create the empty ticket package of a lottery being opened.
     *
     * @param files the ticket file manager of the lottery.
     * @param factory the ticket factory of the lottery.
     * @return the package.
     */
    public abstract TicketPackage createPackage(TicketFileManager files, TicketFactory factory);

    /**
     * @param pkg a package.
     * @return the description of the stream inserted into the package last,
     * null when none was inserted.
     */
    public abstract String getLastInsertedStreamName(TicketPackage pkg);
}
