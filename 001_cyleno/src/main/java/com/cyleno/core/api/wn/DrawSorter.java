package com.cyleno.core.api.wn;

import com.cyleno.core.api.TicketConfig;

import java.util.Arrays;

/**
 * Puts the numbers of a draw in order: when the config keeps its numbers
 * sorted, the numbers of each pool (main numbers of one pool, bonus numbers
 * of one pool) are sorted ascending; positional pools stay as they are.
 */
public final class DrawSorter {

    DrawSorter() {
    }

    /**
     * @return a draw with the same date and sorted numbers; <code>d</code>
     * itself when it is already sorted
     */
    public Draw sort(Draw d) {
        TicketConfig config = d.getConfig();
        if (!config.numbersAreSorted()) {
            return d;
        }
        int[] numbers = d.getNumbers(null);
        int[] bonuses = d.getBonuses(null);
        boolean changed = false;
        for (int i = 0; i < numbers.length; i++) {
            changed |= sortPool(numbers, i, config.getMainNumberPoolId(i), true, config);
        }
        for (int i = 0; i < bonuses.length; i++) {
            changed |= sortPool(bonuses, i, config.getBonusNumberPoolId(i), false, config);
        }
        if (!changed) {
            return d;
        }
        return new Draw(d.getDate(), d.getFactory(), numbers, bonuses);
    }

    /**
     * Sorts the values of the positions that have the same pool as
     * <code>position</code>, when <code>position</code> is the first of them.
     */
    private static boolean sortPool(int[] values, int position, String poolId, boolean main, TicketConfig cfg) {
        int[] positions = new int[values.length];
        int count = 0;
        for (int i = 0; i < values.length; i++) {
            String id = main ? cfg.getMainNumberPoolId(i) : cfg.getBonusNumberPoolId(i);
            if (id.equals(poolId)) {
                if (count == 0 && i != position) {
                    return false;
                }
                positions[count++] = i;
            }
        }
        if (count < 2) {
            return false;
        }
        int[] sorted = new int[count];
        for (int i = 0; i < count; i++) {
            sorted[i] = values[positions[i]];
        }
        Arrays.sort(sorted);
        boolean changed = false;
        for (int i = 0; i < count; i++) {
            changed |= values[positions[i]] != sorted[i];
            values[positions[i]] = sorted[i];
        }
        return changed;
    }
}
