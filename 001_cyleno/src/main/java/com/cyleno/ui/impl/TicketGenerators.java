/*
 * Supplies ticket-stream factories (random numbers and full wheel) that find the real generator at
 * the time a provider is requested. Each static method returns a
 * CustomizableStreamProvider.Factory. Its createStreamProvider looks up a TicketGenerators
 * implementation in the current Lottery's lookup, picks a ticket factory and delegates to the
 * matching abstract method. If no implementation is registered, the shared EMPTY_STREAM
 * placeholder is returned instead of null.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.TicketFilterFactory;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.ui.api.CustomizableStreamProvider;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.NbBundle;

/**
 * Abstract service: concrete generators are registered in a Lottery's lookup, and this class's
 * static factories find them there.
 */
public abstract class TicketGenerators
{
    /**
     * Placeholder used when no generator is registered: it reports an invalid stream, a ticket
     * count of zero, null streams and a null filter factory, and its description comes from the
     * bundle.
     */
    private final static CustomizableStreamProvider EMPTY_STREAM = new CustomizableStreamProvider()
    {
        @Override
        public boolean isValidStream()
        {
            return false;
        }

        @Override
        public TicketInputStream createStream(TaskController controller) throws IOException
        {
            return null;
        }

        @Override
        public boolean isBatchInputSupported()
        {
            return true;
        }

        @Override
        public BatchTicketInputStream createBatchStream(TaskController controller) throws IOException
        {
            return null;
        }

        @Override
        public TicketFilterFactory getTicketFilterFactory()
        {
            return null;
        }

        @Override
        public long getTicketCount()
        {
            return 0;
        }

        @Override
        public String getDescription()
        {
            return NbBundle.getMessage(TicketGenerators.class, "<ERROR>");
        }
    };
    
    /**
     * Protected so that only subclasses, such as registered implementations, can be created.
     */
    protected TicketGenerators() {}
    
    public abstract CustomizableStreamProvider createFullWheelGenerator(TicketFactory ticketFactory);
    public abstract CustomizableStreamProvider createRandomNumbersGenerator(TicketFactory ticketFactory, boolean unique);

    /**
     * Uses the TicketFactory returned by <code>Lottery.getCurrent().getTicketFactory()</code>
     * as default factory.
     */
    public static CustomizableStreamProvider.Factory randomNumbersFactory()
    {
        return randomNumbersFactory(null);
    }

    /**
     * A null ticketFactory is kept as null and resolved later in createStreamProvider, so the
     * fallback follows whichever Lottery is current at that moment.
     */
    public static CustomizableStreamProvider.Factory randomNumbersFactory(TicketFactory ticketFactory)
    {
        return new RandomNumbersFactoryImpl(ticketFactory);
    }

    /**
     * Uses the TicketFactory returned by <code>Lottery.getCurrent().getTicketFactory()</code>
     * as default factory.
     */
    public static CustomizableStreamProvider.Factory fullWheelFactory()
    {
        return fullWheelFactory(null);
    }

    public static CustomizableStreamProvider.Factory fullWheelFactory(TicketFactory ticketFactory)
    {
        return new FullWheelFactoryImpl(ticketFactory);
    }

    /**
     * Creates random-number providers; the lookup and factory choice happen on every
     * createStreamProvider call, not when the factory object is built.
     */
    private static class RandomNumbersFactoryImpl implements CustomizableStreamProvider.Factory
    {
        private final TicketFactory ticketFactory;

        public RandomNumbersFactoryImpl(TicketFactory ticketFactory)
        {
            this.ticketFactory = ticketFactory;
        }

        @Override
        public String getDisplayName()
        {
            return NbBundle.getMessage(TicketGenerators.class, "LBL_RandomNumbersStream");
        }

        @Override
        public CustomizableStreamProvider createStreamProvider()
        {
            // The generator is taken from the current Lottery, so the provider matches the lottery
            // active at the time of the call.
            Lottery lot = Lottery.getCurrent();
            TicketGenerators generators = lot.getLookup().lookup(TicketGenerators.class);
            if(null == generators)
            {
                Logger.getLogger(TicketGenerators.class.getName()).log(Level.CONFIG, "TicketGenerators implementation not found.");
                return EMPTY_STREAM;
            }
            
            
            // Falls back to the lottery's own ticket factory when none was given; for example,
            // randomNumbersFactory() always ends up here.
            TicketFactory factory = ticketFactory;
            if(null == factory)
                factory = lot.getTicketFactory();
            // Always asks for unique random numbers; this factory offers no way to request
            // non-unique ones.
            return generators.createRandomNumbersGenerator(factory, true);
        }
    }

    /**
     * Full-wheel counterpart of RandomNumbersFactoryImpl, with the same lookup and fallback steps.
     */
    private static class FullWheelFactoryImpl implements CustomizableStreamProvider.Factory
    {
        private final TicketFactory ticketFactory;

        public FullWheelFactoryImpl(TicketFactory ticketFactory)
        {
            this.ticketFactory = ticketFactory;
        }

        @Override
        public String getDisplayName()
        {
            return NbBundle.getMessage(TicketGenerators.class, "LBL_FullWheelStream");
        }

        @Override
        public CustomizableStreamProvider createStreamProvider()
        {
            Lottery lot = Lottery.getCurrent();
            TicketGenerators generators = lot.getLookup().lookup(TicketGenerators.class);
            if(null == generators)
            {
                Logger.getLogger(TicketGenerators.class.getName()).log(Level.CONFIG, "TicketGenerators implementation not found.");
                return EMPTY_STREAM;
            }

            // Same fallback as the random-number factory: a null factory given at construction
            // means the current lottery's factory.
            TicketFactory factory = ticketFactory;
            if(null == factory)
                factory = lot.getTicketFactory();
            return generators.createFullWheelGenerator(factory);
        }
    }
}
