package com.cyleno.filtering.api;

import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.ui.impl.Utilities;

import java.io.IOException;

import org.openide.util.Parameters;

/**
 * Base class for filters which act on individual positions of the ticket
 * numbers.
 * <p>
 * A filter of this kind knows how many ticket numbers must pass an individual
 * test for each position in order to be accepted.
 *
 */
public abstract class PositionalTicketFilter implements TicketFilter {

    private int minToPass;
    private int maxToPass;
    private boolean[] positionsToUse = new boolean[0];
    private int enabledPositionCount;

    /**
     * Initializes this filter.
     * <p>
     * This method is called before the first call to the {@code accept} method
     * so the implementing class may prepare the positional tests in this
     * implementation.
     * <p>
     *
     * @param minToPass the minimal number of ticket numbers which must pass an
     *                  individual test for each selected position in order to
     *                  be accepted
     * @param maxToPass the maximal number of ticket numbers which must pass an
     *                  individual test for each selected position in order to
     *                  be accepted
     * @param positionsToUse    indicates the enabled flag of each ticket number
     *                          position
     */
    void initialize(int minToPass, int maxToPass, boolean[] positionsToUse) {
        Parameters.notNull("positionsToUse", positionsToUse);
        this.minToPass = minToPass;
        this.maxToPass = maxToPass;
        this.positionsToUse = Utilities.copyArray(positionsToUse);

        int posCount = 0;
        for (boolean enabled : positionsToUse) {
            if (enabled) {
                posCount++;
            }
        }
        this.enabledPositionCount = posCount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accept(TicketNumbers t) throws IOException {
        if (!preCondition(t)) {
            return false;
        }

        int count = 0;

        for (int i = 0; i < t.getMainNumberCount(); i++) {
            if (isPositionEnabled(i) && !t.isMaskedAt(i) && acceptPosition(i, t)) {
                count++;
                if (count > maxToPass) {
                    return false;
                }
            }
        }

        if (count < minToPass) {
            return false;
        }

        return postCondition(t);
    }

    /**
     * Checks whether the specified ticket numbers meet the general pre
     * condition of this filter for which the position does not matter.
     * <p>
     *
     * This implementation always returns {@code true}, thus accepting all
     * ticket numbers. If the implementing classes has a pre condition, it has
     * to override this method.
     *
     * @param t the ticket numbers to check
     *
     * @return {@code true} if the specified ticket numbers meet the general pre
     * condition of this filter, {@code false} otherwise
     *
     * @throws IOException
     */
    protected boolean preCondition(TicketNumbers t) throws IOException {
        return true;
    }

    /**
     * Checks whether the specified ticket numbers meet the positional condition
     * of this filter.
     * <p>
     *
     * @param position the position of the ticket number to check
     * @param t     the ticket numbers
     *
     * @return {@code true} if the specified ticket numbers meet the positional
     * condition of this filter, {@code false} otherwise
     *
     * @throws IOException
     */
    protected abstract boolean acceptPosition(int position, TicketNumbers t) throws IOException;

    /**
     * Checks whether the specified ticket numbers meet the general post
     * condition of this filter for which the position does not matter.
     * <p>
     *
     * This implementation always returns {@code true}, thus accepting all
     * ticket numbers. If the implementing classes has a post condition, it has
     * to override this method.
     *
     * @param t the ticket numbers to check
     *
     * @return {@code true} if the specified ticket numbers meet the general
     * post condition of this filter, {@code false} otherwise
     *
     * @throws IOException
     */
    protected boolean postCondition(TicketNumbers t) throws IOException {
        return true;
    }

    /**
     * Returns an indication whether the specified position is selected.
     * <p>
     *
     * Only selected positions are tested by this filter.
     *
     * @param pos the position code of interest
     *
     * @return {@code true} if the specified position is selected, {@code false}
     * otherwise
     */
    protected final boolean isPositionEnabled(int pos) {
        return pos < positionsToUse.length ? positionsToUse[pos] : false;
    }

    /**
     * Returns the number of the selected positions for this filter.
     * <p>
     *
     * Only selected positions are tested by this filter.
     *
     * @return the number of the positions selected for this filter
     */
    protected final int countEnabledPositions() {
        return enabledPositionCount;
    }
}
