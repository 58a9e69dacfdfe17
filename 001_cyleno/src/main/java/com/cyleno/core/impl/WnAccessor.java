package com.cyleno.core.impl;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.DrawFactory;

/**
 * Gives the core access to the non-public parts of
 * <code>com.cyleno.core.api.wn</code>. {@link #DEFAULT} is set by the
 * static initializer of {@link DrawFactory}.
 */
public abstract class WnAccessor {

    public static WnAccessor DEFAULT;

    static {
        // forces the static initialization of DrawFactory, which sets DEFAULT
        Class<?> c = DrawFactory.class;
        try {
            Class.forName(c.getName(), true, c.getClassLoader());
        } catch (ClassNotFoundException ex) {
            assert false : ex;
        }
    }

    public static WnAccessor getDefault() {
        return DEFAULT;
    }

    /**
     * @return a new draw factory of the draw config
     */
    public abstract DrawFactory createDrawFactory(TicketConfig drawConfig);
}
