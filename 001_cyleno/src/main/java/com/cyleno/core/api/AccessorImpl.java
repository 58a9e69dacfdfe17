/*
 * Lets code that holds an Accessor create and reach this package's types: each method calls one
 * constructor of this package, or reads a factory's impl field. Members such as MatchResult's
 * package-private constructor can thus be used from com.cyleno.core.impl without being public.
 */
package com.cyleno.core.api;

import com.cyleno.core.impl.Accessor;
import com.cyleno.core.impl.TicketFactoryImpl;

import java.util.Map;

final class AccessorImpl extends Accessor {

    @Override
    public TicketConfig createTicketConfig(int minNumber, int maxNumber, int mainCount, boolean singleMainPool,
            int[] minBonus, int[] maxBonus, String[] bonusPools, Map<String, String> bonusLabels,
            boolean sorted, boolean isDrawConfig) {
        return new TicketConfig(minNumber, maxNumber, mainCount, singleMainPool, minBonus, maxBonus, bonusPools,
                bonusLabels, sorted, isDrawConfig);
    }

    @Override
    public TicketFactoryImpl getTicketFactoryImpl(TicketFactory factory) {
        // Hands out the factory's own impl field, not a copy.
        return factory.impl;
    }

    @Override
    public TicketFactory createTicketFactory(TicketConfig config) {
        return new TicketFactory(config);
    }

    @Override
    public TicketValidator createTicketValidator(TicketConfig config) {
        return new TicketValidator(config);
    }

    @Override
    public TicketSorter createTicketSorter(TicketConfig config) {
        return new TicketSorter(config);
    }

    @Override
    public TicketMatcher createTicketMatcher(TicketConfig config) {
        return new TicketMatcher(config);
    }

    @Override
    public MatchResult createMatchResult(int mainMatches, int bonusMatches) {
        return new MatchResult(mainMatches, bonusMatches);
    }

    @Override
    public ValidationResult createValidationResult(String message) {
        // A null message maps to the shared ValidationResult.VALID instance. Any other message,
        // even an empty one, gets a new result that carries it.
        return null == message ? ValidationResult.VALID : new ValidationResult(message);
    }
}
