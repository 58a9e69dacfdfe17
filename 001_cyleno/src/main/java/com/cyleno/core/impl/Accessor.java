package com.cyleno.core.impl;

import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.TicketMatcher;
import com.cyleno.core.api.TicketSorter;
import com.cyleno.core.api.TicketValidator;
import com.cyleno.core.api.ValidationResult;
import com.cyleno.core.api.wn.DrawFactory;

import java.util.Map;

/**
 * Friend access to the non-public parts of com.cyleno.core.api.
 * {@link #DEFAULT} is set by the static initializer of {@link TicketConfig}.
 */
public abstract class Accessor {

    public static Accessor DEFAULT;

    static {
        // forces the static initialization of TicketConfig, which sets DEFAULT
        Class<?> c = TicketConfig.class;
        try {
            Class.forName(c.getName(), true, c.getClassLoader());
        } catch (ClassNotFoundException ex) {
            assert false : ex;
        }
    }

    /**
     * Creates a ticket config.
     *
     * @param minNumber the lowest main number
     * @param maxNumber the highest main number
     * @param mainCount the count of main numbers
     * @param singleMainPool true: one pool for all main numbers; false: one pool per position
     * @param minBonus the lowest number per bonus position
     * @param maxBonus the highest number per bonus position
     * @param bonusPools the pool id per bonus position ({@link TicketConfig#MAIN_POOL} for a bonus from the main pool)
     * @param bonusLabels user-visible names of the separate bonus pools
     * @param sorted whether numbers of a pool are kept ascending
     * @param isDrawConfig true for the config of draws
     */
    public abstract TicketConfig createTicketConfig(int minNumber, int maxNumber, int mainCount, boolean singleMainPool,
            int[] minBonus, int[] maxBonus, String[] bonusPools, Map<String, String> bonusLabels,
            boolean sorted, boolean isDrawConfig);

    public abstract TicketFactoryImpl getTicketFactoryImpl(TicketFactory factory);

    public abstract TicketFactory createTicketFactory(TicketConfig config);

    public abstract TicketValidator createTicketValidator(TicketConfig config);

    public abstract TicketSorter createTicketSorter(TicketConfig config);

    public abstract TicketMatcher createTicketMatcher(TicketConfig config);

    public abstract MatchResult createMatchResult(int mainMatches, int bonusMatches);

    /** A validation result: valid when the message is null, otherwise invalid with the message. */
    public abstract ValidationResult createValidationResult(String message);

    /** The DrawFactory of a draw config; implemented by com.cyleno.core.api.wn through {@link WnAccessor}. */
    public final DrawFactory createDrawFactory(TicketConfig drawConfig) {
        return WnAccessor.getDefault().createDrawFactory(drawConfig);
    }
}
