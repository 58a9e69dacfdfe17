package com.cyleno.filtering.api;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.filtering.impl.Utils;
import com.cyleno.ui.impl.Utilities;

import java.awt.Image;
import java.util.Arrays;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Base class for a configurable filter which works on individual positions of
 * the ticket numbers.
 * <p>
 * A filter of this kind has a pre or post condition and a separate condition
 * for each position.
 * <p>
 * The customizer of a filter of this kind should customize the configuration of
 * the condition for each position individually.
 * <p>
 * The number of ticket numbers which must pass the tests selected for each
 * position is configurable and it can be a single number or a range.
 * <p>
 * The exact type of ticket filter created by a ticket filter of this kind
 * depends on the {@code PositionalTicketFilter} returned by the
 * implementation of the {@code doCreateFilters} method.
 *
 */
public abstract class PositionalFilterSettings extends FilterSettings {

    private int minToPass;
    private int maxToPass;
    private boolean[] positionsToUse;

    protected PositionalFilterSettings(String displayName, HelpCtx helpCtx) {
        super(displayName, helpCtx);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void initialize(TicketConfig config) {
        minToPass = config.getMainNumberCount();
        maxToPass = minToPass;
        positionsToUse = new boolean[config.getMainNumberCount()];
        Arrays.fill(positionsToUse, Boolean.TRUE);
        onInitialize(config);
    }

    /**
     * Initializes this filter settings.
     * <p>
     * @param config    the ticket configuration
     */
    protected abstract void onInitialize(TicketConfig config);

    /**
     * {@inheritDoc}
     */
    @Override
    public final String describe() {
        StringBuilder res = new StringBuilder();
        String preCondition = describePreCondition();
        if (null != preCondition) {
            res.append(preCondition);
            res.append(", ");
        }

        boolean separatorNeeded = false;

        for (int i = 0; i < config.getMainNumberCount(); i++) {
            if (isPositionEnabled(i)) {
                if (separatorNeeded) {
                    res.append(", ");
                }
                res.append(NbBundle.getMessage(PositionalFilterSettings.class, "DESCR_POSITION", i + 1));
                res.append(' ');
                res.append(describePosition(i));
                separatorNeeded = true;
            }
        }
        res.append(", ");
        res.append(NbBundle.getMessage(PositionalFilterSettings.class, "DESCR_AT_LEAST_TO_PASS", minToPass, maxToPass));
        String postCondition = describePostCondition();
        if (null != postCondition) {
            res.append(", ");
            res.append(postCondition);
        }
        return res.toString();
    }

    /**
     * Describes the configuration of the specified position.
     * <p>
     * @param position  the position
     *
     * @return a human readable description of how the specified position is
     * configured
     */
    protected abstract String describePosition(int position);

    /**
     * Describes the configuration of the general pre condition.
     * <p>
     * By default, this method will return {@code null}, and not include any
     * pre condition in the descriptive text.
     * <p>
     * When a specific implementation has a pre condition the method should be
     * overriden.
     *
     * @return a human readable description of the pre condition
     */
    protected String describePreCondition() {
        return null;
    }

    /**
     * Describes the configuration of the general post condition.
     * <p>
     * By default, this method will return {@code null}, and not include any
     * post condition in the descriptive text.
     * <p>
     * When a specific implementation has a post condition the method should be
     * overriden.
     *
     * @return a human readable description of the post condition
     */
    protected String describePostCondition() {
        return null;
    }

    /**
     * Validates the configuration of this filter settings.
     * <p>
     *
     * @param fvr   the validation result
     */
    @Override
    public final void validate(FilterValidationResult fvr) {
        int posCount = 0;

        for (int i = 0; i < config.getMainNumberCount(); i++) {
            if (isPositionEnabled(i)) {
                validatePosition(i, fvr);
                posCount++;
            }
        }

        if (posCount == 0) {
            fvr.addError(NbBundle.getMessage(PositionalFilterSettings.class, "ERR_NO_POS_SELECTED"));
            return;
        }

        if (minToPass > maxToPass) {
            fvr.addWarning(NbBundle.getMessage(PositionalFilterSettings.class, "WARN_INVALID_POS_COUNT"));
        }

        validateOtherConditions(fvr);
    }

    /**
     * Validates the position's test.
     * <p>
     * @param position  the position
     * @param fvr       the validation result
     */
    protected abstract void validatePosition(int position, FilterValidationResult fvr);

    /**
     * Validates any other conditions not related to the individual positions'
     * tests.
     * <p>
     * @param fvr   the validation result
     */
    protected void validateOtherConditions(FilterValidationResult fvr) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final TicketFilter[] createFilters(int filterCount) {
        PositionalTicketFilter[] res = doCreateFilters(filterCount);

        for (PositionalTicketFilter f : res) {
            f.initialize(minToPass, maxToPass, positionsToUse);
        }

        return res;
    }

    /**
     * Creates and returns the respective {@code PositionalTicketFilter} objects
     * according to the current setup of this filter settings.
     * <p>
     * @param filterCount   the number of filters to return
     *
     * @return the respective {@code PositionalTicketFilter} objects according to
     * the current setup of this filter settings.
     */
    protected abstract PositionalTicketFilter[] doCreateFilters(int filterCount);

    /**
     * Returns the maximal number of ticket numbers to be accepted.
     * <p>
     *
     * @return the maximal number of ticket numbers to be accepted.
     *
     * @see #setMaxPositionsToPass
     */
    public final int getMaxPositionsToPass() {
        return maxToPass;
    }

    /**
     * Sets the maximal number of ticket numbers to be accepted.
     * <p>
     *
     * @param maxToPass the maximal number of ticket numbers to be accepted.
     *
     * @see #getMaxPositionsToPass
     */
    final void setMaxPositionsToPass(int maxToPass) {
        this.maxToPass = maxToPass;
    }

    /**
     * Returns the minimal number of ticket numbers to be accepted.
     * <p>
     *
     * @return the minimal number of ticket numbers to be accepted.
     *
     * @see #setMinPositionsToPass
     */
    public final int getMinPositionsToPass() {
        return minToPass;
    }

    /**
     * Sets the minimal number of ticket numbers to be accepted.
     * <p>
     *
     * @param minToPass the minimal number of ticket numbers to be accepted.
     *
     * @see #getMinPositionsToPass
     */
    final void setMinPositionsToPass(int minToPass) {
        this.minToPass = minToPass;
    }

    /**
     * Sets the positions to use.
     * <p>
     * @param positionsToUse    the positions to use
     */
    final void setPositionsToUse(boolean[] positionsToUse) {
        this.positionsToUse = Utilities.copyArray(positionsToUse);
    }

    /**
     * Returns an indication whether the specified position is used.
     * <p>
     * @param position  the position
     *
     * @return {@code true} if the position is used, {@code false} otherwise
     */
    public final boolean isPositionEnabled(int position) {
        return position < positionsToUse.length ? positionsToUse[position] : false;
    }

    /**
     * Sets the position enabled or disabled, thus configuring whether it will
     * be used or not.
     * <p>
     * @param position  the position
     * @param enabled   the new flag value
     */
    protected final void setPositionEnabled(int position, boolean enabled) {
        if (position < positionsToUse.length) {
            positionsToUse[position] = enabled;
        }
    }

    /**
     * Standard icon for a positional filter type.
     */
    public static final Image POSITIONAL_FILTER_ICON = Utils.IMG_POS_FILTER;
}
