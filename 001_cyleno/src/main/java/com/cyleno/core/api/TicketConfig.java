package com.cyleno.core.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes the numbers of a ticket (or of a draw): the main numbers, their
 * range and pools, and the bonus numbers with their pools.
 * <p>
 * Main numbers come either from a single pool (all main numbers are distinct
 * numbers of the range, their order does not matter) or from one pool per
 * position (e.g. pick-N digits: order is significant, repeats are allowed).
 * A bonus number comes either from the main pool (pool id {@link #MAIN_POOL})
 * or from a separate bonus pool with its own range.
 * Instances are immutable.
 */
public final class TicketConfig {

    /** The pool id of the single main pool; also used by bonus numbers drawn from the main pool. */
    public static final String MAIN_POOL = "main"; // NOI18N
    /** The value that stands for a masked number. */
    static final int MASKED_NUMBER = -1;

    static {
        com.cyleno.core.impl.Accessor.DEFAULT = new AccessorImpl();
    }

    private final int minNumber;
    private final int maxNumber;
    private final int mainCount;
    private final boolean singleMainPool;
    private final int[] minBonus;
    private final int[] maxBonus;
    private final String[] bonusPools;
    private final Map<String, String> bonusLabels;
    private final boolean sorted;
    private final boolean drawConfig;
    private final List<String> separateBonusPools;

    TicketConfig(int minNumber, int maxNumber, int mainCount, boolean singleMainPool,
            int[] minBonus, int[] maxBonus, String[] bonusPools, Map<String, String> bonusLabels,
            boolean sorted, boolean drawConfig) {
        this.minNumber = minNumber;
        this.maxNumber = maxNumber;
        this.mainCount = mainCount;
        this.singleMainPool = singleMainPool;
        this.minBonus = minBonus.clone();
        this.maxBonus = maxBonus.clone();
        this.bonusPools = bonusPools.clone();
        this.bonusLabels = null == bonusLabels ? Collections.<String, String>emptyMap() : new HashMap<>(bonusLabels);
        this.sorted = sorted;
        this.drawConfig = drawConfig;
        List<String> separate = new ArrayList<>(bonusPools.length);
        for (String id : bonusPools) {
            if (!MAIN_POOL.equals(id) && !separate.contains(id)) {
                separate.add(id);
            }
        }
        this.separateBonusPools = Collections.unmodifiableList(separate);
    }

    public int getMinNumber() {
        return minNumber;
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    /** The count of numbers in the main range: max - min + 1. */
    public int getNumberRange() {
        return maxNumber - minNumber + 1;
    }

    public int getMainNumberCount() {
        return mainCount;
    }

    /** True when all main numbers come from one pool (distinct numbers, order not significant). */
    public boolean isSingleMainPool() {
        return singleMainPool;
    }

    /**
     * The pool of the main number at the position: {@link #MAIN_POOL} for a
     * single main pool, otherwise "pos1", "pos2", ... (one pool per position).
     */
    public String getMainNumberPoolId(int position) {
        return singleMainPool ? MAIN_POOL : "pos" + (position + 1); // NOI18N
    }

    public int getBonusNumberCount() {
        return bonusPools.length;
    }

    /** The count of bonus numbers drawn from the pool. */
    public int getBonusNumberCount(String poolId) {
        int res = 0;
        for (String id : bonusPools) {
            if (id.equals(poolId)) {
                res++;
            }
        }
        return res;
    }

    /** The pool of the bonus number at the position; {@link #MAIN_POOL} when it comes from the main pool. */
    public String getBonusNumberPoolId(int position) {
        return bonusPools[position];
    }

    public int getMinBonus(int position) {
        return minBonus[position];
    }

    public int getMaxBonus(int position) {
        return maxBonus[position];
    }

    public int getMinBonus(String poolId) {
        return minBonus[firstBonusIndex(poolId)];
    }

    public int getMaxBonus(String poolId) {
        return maxBonus[firstBonusIndex(poolId)];
    }

    private int firstBonusIndex(String poolId) {
        for (int i = 0; i < bonusPools.length; i++) {
            if (bonusPools[i].equals(poolId)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown bonus pool: " + poolId);
    }

    /** The ids of the bonus pools other than the main pool, in order of first use. */
    public List<String> getSeparateBonusPoolIds() {
        return separateBonusPools;
    }

    /** The user-visible name of a separate bonus pool (e.g. "Powerball"); null if none is given. */
    public String getBonusPoolLabel(String poolId) {
        return bonusLabels.get(poolId);
    }

    /** True when the numbers of a single pool are kept in ascending order. */
    public boolean numbersAreSorted() {
        return sorted;
    }

    /** True for the config of draws (winning numbers), false for the config of tickets. */
    public boolean isDrawConfig() {
        return drawConfig;
    }

    /** The number value of a masked position. */
    public int getMaskedNumber() {
        return MASKED_NUMBER;
    }

    public boolean isMaskedNumber(int number) {
        return MASKED_NUMBER == number;
    }

    boolean isInBonusRange(int position, int number) {
        return number >= minBonus[position] && number <= maxBonus[position];
    }

    /** A description of the shape of the ticket, e.g. "6/1-49", "5/1-69 + 1/1-26 (pb)". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(mainCount).append('/').append(minNumber).append('-').append(maxNumber);
        if (!singleMainPool) {
            sb.append(" (positional)"); // NOI18N
        }
        for (int i = 0; i < bonusPools.length; i++) {
            sb.append(" + 1/").append(minBonus[i]).append('-').append(maxBonus[i]).append(" (").append(bonusPools[i]).append(')');
        }
        return sb.toString();
    }
}
