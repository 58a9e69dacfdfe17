package com.cyleno.core.api.wn;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.TicketValidator;
import com.cyleno.core.impl.Accessor;
import com.cyleno.core.impl.WnAccessor;

/**
 * Creates draws of one draw config. The factory of the lottery's draw
 * config is in the lottery's lookup.
 */
public final class DrawFactory {

    static {
        WnAccessor.DEFAULT = new WnAccessorImpl();
    }

    private final TicketConfig config;
    private TicketFactory ticketFactory;
    private TicketValidator ticketValidator;

    DrawFactory(TicketConfig drawConfig) {
        this.config = drawConfig;
    }

    /**
     * Creates a draw; the arrays are copied, the numbers are not checked
     * (see {@link DrawValidator}).
     */
    public Draw createDraw(DrawDate date, int[] mainNumbers, int[] bonusNumbers) {
        return new Draw(date, this, mainNumbers, bonusNumbers);
    }

    public TicketConfig getTicketConfig() {
        return config;
    }

    synchronized TicketFactory getTicketFactory() {
        if (null == ticketFactory) {
            ticketFactory = Accessor.DEFAULT.createTicketFactory(config);
        }
        return ticketFactory;
    }

    synchronized TicketValidator getTicketValidator() {
        if (null == ticketValidator) {
            ticketValidator = Accessor.DEFAULT.createTicketValidator(config);
        }
        return ticketValidator;
    }

    private static final class WnAccessorImpl extends WnAccessor {

        @Override
        public DrawFactory createDrawFactory(TicketConfig drawConfig) {
            return new DrawFactory(drawConfig);
        }
    }
}
