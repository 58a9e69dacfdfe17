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
 * The <code>PositionalWnFilterSettings</code>
 * is a subclass of {@link WnFilterSettings} that must be used
 * by filter settings services that filter draws based on
 * a set of numbers that take part at a specific position in
 * a game.
 *
 * @param <T> the filter class this settings will produce
 */
public abstract class PositionalWnFilterSettings<T extends PositionalWnTicketFilter> 
extends WnFilterSettings<T> {

    //// FIELDS //////////////////////////////////////////////////////////////
    
    private int minToPass;
    private int maxToPass;
    private boolean[] positionsToUse;
    
    //// CONSTRUCTORS ////////////////////////////////////////////////////////
    
    /**
     * Default constructor.
     *
     * @param displayName the display name for this settings
     * @param helpCtx the help context associated with this
     * settings
     */
    protected PositionalWnFilterSettings(String displayName, HelpCtx helpCtx) {
        super(displayName, helpCtx);
    }

    //// PROTECTED FINAL BOOTSTRAPPING ///////////////////////////////////////

    @Override
    protected final void initialize(TicketConfig config) {
        // by default all positions must pass
        minToPass = config.getMainNumberCount();
        maxToPass = minToPass;
        // all positions are used
        positionsToUse = new boolean[config.getMainNumberCount()];
        Arrays.fill(positionsToUse, true);
        
        // subclass-induced
        onInitialize(config);
    }
    
    /** Additional initialization callback to use by subclasses to
     * provide specific filter configurations from information
     * about the configuration of tickets for the selected game.
     * 
     * @param config information about the configuration of the
     * game tickets for the selected game.
     */
    protected abstract void onInitialize(TicketConfig config);
    
    //// PUBLIC METHODS //////////////////////////////////////////////////////
    
    @Override
    public final String describe() {
        StringBuilder res = new StringBuilder();

        // * optional pre-conditions
        String preCondition = describePreCondition();
        if (null != preCondition) {
            res.append(preCondition);
            res.append(", ");
        }
        
        // * position-specific conditions
        boolean separatorNeeded = false;
        for (int i=0; i<config.getMainNumberCount(); ++i) {
            // description is only required on positions to use
            if (isPositionEnabled(i)) {
                if (separatorNeeded)
                    res.append(", ");
                res.append(NbBundle.getMessage(
                    PositionalWnFilterSettings.class,
                    "DESCR_POSITION", i+1));
                res.append(describePosition(i));
                separatorNeeded = true;
            }
        }
        // min and max to pass
        res.append(", ");
        res.append(NbBundle.getMessage(
            PositionalWnFilterSettings.class,
            "DESCR_AT_LEAST_TO_PASS",
            minToPass, maxToPass));

        // * optional post-conditions
        String postCondition = describePostCondition();
        if (null != postCondition) {
            res.append(", ");
            res.append(postCondition);
        }        

        // final location
        res.append(" ");
        res.append(NbBundle.getMessage(
            PositionalWnFilterSettings.class, "DESCR_IN"));
        res.append(" ");
        res.append(describeDrawFilter());
        
        return res.toString();
    }

    /** Produces a short (one-line) textual description of the 
     * configuration settings for a given position.
     * 
     * @param position the position to describe
     * @return a string object containing only settings related
     * to the given position.
     * @see #isPositionEnabled(int) 
     */
    protected abstract String describePosition(int position);
    
    /** Produces a short (one-line) textual description of the 
     * pre-conditions for this filter.
     * 
     * @return a string object containing only pre-condition
     * settings unrelated to any position. Returns <code>null</code>
     * by default.
     */
    protected String describePreCondition() {
        return null;
    }
    
    /** Produces a short (one-line) textual description of the 
     * post-conditions for this filter.
     * 
     * @return a string object containing only post-condition
     * settings unrelated to any position. Returns <code>null</code>
     * by default.
     */
    protected String describePostCondition() {
        return null;
    }
    
    @Override
    protected final void onValidate(FilterValidationResult fvr) {
        // general validations
        int posCount = 0;
        for (int i=0; i<config.getMainNumberCount(); ++i) {
            // enabled: this position is being actively validated
            if (isPositionEnabled(i)) {
                validatePosition(i, fvr);
                ++posCount;
            }
        }
        
        // no positions to validate, no point in continuing
        if (posCount == 0) {
            fvr.addError(NbBundle.getMessage(
                PositionalWnFilterSettings.class, "ERR_NO_POS_SELECTED"));
            return;
        }
        
        // min to pass greater than max to pass
        if (minToPass > maxToPass)
            fvr.addWarning(NbBundle.getMessage(
                PositionalWnFilterSettings.class, "WARN_INVALID_POS_COUNT"));
        
        // custom validations
        validateOtherConditions(fvr);
    }
    
    /** Validates a given position and accumulates any errors,
     * warnings or messages to the provided object.
     * 
     * @param position the position to validate
     * @param fvr the validation result to accumulate messages to
     * @see #isPositionEnabled(int) 
     */
    protected abstract void validatePosition(int position, FilterValidationResult fvr);
    
    /** Invoked during validation to perform other validations
     * that are required by these filter settings.
     * By default does nothing.
     * 
     * @param fvr the validation result to accumulate messages to
     * @see #isPositionEnabled(int) 
     */
    protected void validateOtherConditions(FilterValidationResult fvr) {
    }    
    
    @Override
    public final TicketFilter[] createFilters(int filterCount) {
        PositionalWnTicketFilter[] res = doCreateFilters(filterCount);
        for (PositionalWnTicketFilter f : res)
            f.initialize(minToPass, maxToPass, positionsToUse);
        return res;
    }
    
    /**
     * Returns a newly-allocated array containing references to the
     * specific filters produced by this settings bean.
     *
     * @param filterCount the number of filters to create.
     *
     * @return a newly-allocated array containing references to the
     * specific filters produced by this settings bean.
     */
    protected abstract T[] doCreateFilters(int filterCount);
    
    /** Returns the maximum number of positions that may pass
     * for a ticket to be accepted.
     * 
     * @return the maximum number of positions that may pass
     * for a ticket to be accepted.
     * @see #isPositionEnabled(int) 
     */
    public final int getMaxPositionsToPass() {
        return maxToPass;
    }
    
    /**
     * Sets the maximum number of positions that may pass
     * for a ticket to be accepted.
     * 
     * @param maxToPass the maximum number of positions
     * that may pass for the ticket to be accepted.
     */
    final void setMaxPositionsToPass(int maxToPass) {
        this.maxToPass = maxToPass;
    }
    
    /** Returns the minimum number of positions that must pass
     * for a ticket to be accepted.
     * 
     * @return the minimum number of positions that must pass
     * for a ticket to be accepted.
     * @see #isPositionEnabled(int) 
     */
    public final int getMinPositionsToPass() {
        return minToPass;
    }

    /**
     * Sets the minimum number of positions that must pass
     * for a ticket to be accepted.
     * 
     * @param minToPass the min number of positions
     * that must pass for the ticket to be accepted.
     */
    final void setMinPositionsToPass(int minToPass) {
        this.minToPass = minToPass;
    }
    
    /** Set the array that determines what positions
     * are used and what positions are not.
     * 
     * @param positionsToUse a vector that determines what 
     * positions are used and what positions are not.
     * The array is copied.
     */
    final void setPositionsToUse(boolean[] positionsToUse) {
        this.positionsToUse = Utilities.copyArray(positionsToUse);
    }
    
    /** Return true if the given position is enabled, that is,
     * used by the filter.
     * 
     * @param position the position to query
     * @return <code>true</code> if the given position is enabled
     */
    public final boolean isPositionEnabled(int position) {
        return (position < positionsToUse.length) && positionsToUse[position];
    }
    
    /** Changes the status of a given position altering the filter
     * so that the position is used or not.
     * 
     * @param position the position to change
     * @param enabled true to enable the position, false otherwise
     */
    protected final void setPositionEnabled(int position, boolean enabled) {
        if (position < positionsToUse.length)
            positionsToUse[position] = enabled;
    }

    //// CONSTANTS ///////////////////////////////////////////////////////////

    public static final Image POSITIONAL_WN_FILTER_ICON = Utils.IMG_POS_WN_FILTER;
}
